/*
 * Provides a drawer panel whose slide-to-unlock control starts a landing task for uav. On success
 * it reports the operation and closes. On error it reports the failure and resets the slider for
 * another try. The task is kept so that unlocks made while it runs are ignored, and onDestroy
 * cancels it.
 */
package com.ralranix.agri.operation.component.uav.mission

import android.widget.ImageButton

import com.xa.xdk.common.Res
import com.ralranix.agri.common.executor.SingleTask
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.base.BaseDrawerFragment
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.component.uav.task.LandingTask
import com.ralranix.agri.operation.component.uav.util.UavOperationHelper
import com.ralranix.agri.operation.view.SlideToUnlockView

class LandingFragment : BaseDrawerFragment() {

    /**
     * Must be set before the user slides, since onUnlock uses uav!!.
     */
    var uav: Uav? = null

    var task: SingleTask<Int>? = null

    override fun getLayoutId(): Int {
        return R.layout.uav_landing
    }

    override fun initListener() {
        view!!.findViewById<SlideToUnlockView>(R.id.unlock).setOnUnlockListener(object : SlideToUnlockView.OnUnlockListener {
            override fun onUnlock() {
                // Ignores further unlocks while a landing task is still running.
                if (task?.isRunning == true) return

                task = LandingTask().setUav(uav!!)
                        .success {
                            // Results can arrive after the fragment is removed, so the UI work is
                            // skipped then.
                            if (!isAdded) return@success

                            UavOperationHelper.onOpSuccess(it, Res.getString(R.string.uav_op_landing))
                            close()
                        }
                        .error {
                            if (!isAdded) return@error

                            UavOperationHelper.onOpError()
                            // Resets the slider so the user can slide again after a failure.
                            view!!.findViewById<SlideToUnlockView>(R.id.unlock).reset()
                        }.start()
            }
        })

        view!!.findViewById<ImageButton>(R.id.btn_close).setOnClickListener { close() }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Cancels a running landing, then drops the reference so the callbacks are not kept alive.
        task?.cancel()
        task = null

        // Null-aware calls, because the view may already be gone when onDestroy runs.
        view?.findViewById<SlideToUnlockView>(R.id.unlock)?.setOnUnlockListener(null)
        view?.findViewById<ImageButton>(R.id.btn_close)?.setOnClickListener(null)
    }
}
