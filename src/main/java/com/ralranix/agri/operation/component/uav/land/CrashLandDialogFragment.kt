/*
 * Shows a dialog with one control cell for each deployed UAV. From each cell the operator can
 * pause or resume that UAV's task, or start a crash landing with a vertical unlock gesture.
 * onViewCreated attaches the adapter. Each onResume reloads the deployed UAVs, sizes the layout
 * manager by their count and subscribes to the bus. UIUpdateEvent refreshes the pause/resume
 * button of the cells that are on screen until onPause unsubscribes. Releasing a key that
 * KeyIdentifier reports as custom closes the dialog.
 */
package com.ralranix.agri.operation.component.uav.land

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.xa.kit.widget.xrtk.station.adapter.SelectableViewHolder
import com.xa.kit.widget.xrtk.station.adapter.SimpleDataAdapter
import com.xa.xdk.common.Res
import com.ralranix.agri.common.utils.Bus
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.app.home.KeyIdentifier
import com.ralranix.agri.operation.base.constant.TaskStatus
import com.ralranix.agri.operation.base.event.UIUpdateEvent
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.component.uav.UavManager
import com.ralranix.agri.operation.component.uav.task.LandingTask
import com.ralranix.agri.operation.component.uav.task.ResumeTask
import com.ralranix.agri.operation.component.uav.util.IndicatorColor
import com.ralranix.agri.operation.component.uav.util.UavOperationHelper
import com.ralranix.agri.operation.view.NoScrollLayoutManager
import com.ralranix.agri.operation.view.VerticalUnlock
import com.ralranix.agri.operation.view.dialog.BaseDialogFragment

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CrashLandDialogFragment : BaseDialogFragment() {

    private lateinit var mAdapter: ControlItemAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.main_uav_critical_control_panel, container, false)
    }

    /**
     * Removes the title and uses a transparent window background, so only the inflated panel
     * layout is visible.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setOnKeyListener { di, i, event ->
                val b = KeyIdentifier.ifCustomKey(i)
                // Only the release of a custom key closes the dialog and is consumed. Its press
                // and every other key return false, so the dialog handles them as usual.
                if (b && event.action == KeyEvent.ACTION_UP) {
                    this@CrashLandDialogFragment.dismiss()
                    true
                } else {
                    false
                }
            }
        }
        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter starts empty here. onResume fills it, so the list is empty until the
        // fragment is resumed.
        mAdapter = ControlItemAdapter()
        requireView().findViewById<RecyclerView>(R.id.rv_containers).apply {
            layoutManager = NoScrollLayoutManager(this@CrashLandDialogFragment.context, 3)
            adapter = mAdapter
        }
    }

    override fun onResume() {
        super.onResume()
        val deploys = UavManager.getDeploys()
        val uavCount = deploys.count()
        // With no deployed UAVs, the method returns early. The list keeps its previous contents
        // and layout manager, and the fragment is not registered on the bus.
        if (uavCount == 0) {
            return
        }
        // The layout manager is rebuilt with the UAV count, so the grid tracks the number of
        // deployed UAVs. For example, 2 UAVs give a count of 2, where onViewCreated used 3.
        val layoutManager = NoScrollLayoutManager(context, uavCount)
        requireView().findViewById<RecyclerView>(R.id.rv_containers).apply {
            this.layoutManager = layoutManager
            // Clearing before adding means repeated resumes do not duplicate UAVs.
            // notifyDataSetChanged rebinds every cell.
            mAdapter.clear()
            mAdapter.addAll(deploys)
            mAdapter.notifyDataSetChanged()
        }
        Bus.register(this)
    }

    override fun onPause() {
        super.onPause()
        Bus.unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUIUpdated(event: UIUpdateEvent) {
        // The event can arrive after the fragment is detached. Without this check, requireView
        // would throw.
        if (!isAdded) {
            return
        }
        repeat(mAdapter.itemCount) {
            val uav = mAdapter.getItem(it)
            val vh =
                requireView().findViewById<RecyclerView>(R.id.rv_containers)
                    .findViewHolderForAdapterPosition(it)
            if (vh is ControlItemViewHolder) {
                vh.updateState(uav)
            }
        }
    }

    private inner class ControlItemAdapter : SimpleDataAdapter<RecyclerView.ViewHolder, Uav>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return ControlItemViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.main_uav_critical_control_panel_item, parent, false)
            )
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = getItem(position)
            if (holder is ControlItemViewHolder) {
                holder.bind(item)
                holder.itemView.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Holders are reused across positions, so bind resets all listeners and widget state for the
     * new UAV.
     */
    inner class ControlItemViewHolder(view: View) : SelectableViewHolder(view) {

        private val iv_color: ImageView = view.findViewById(R.id.iv_color)
        private val tv_uav_name: TextView = view.findViewById(R.id.tv_uav_name)
        private val btn_stop: ImageButton = view.findViewById(R.id.btn_stop)
        private val tv_stop: TextView = view.findViewById(R.id.tv_stop)
        private val unlock: VerticalUnlock = view.findViewById(R.id.unlock)

        fun bind(uav: Uav?) {
            if (null == uav) {
                return
            }

            // Assumes the layout gives iv_color a GradientDrawable background. Any other
            // background type throws ClassCastException here.
            val drawable: GradientDrawable = iv_color.background as GradientDrawable
            drawable.setColor(IndicatorColor.getColor(uav.color))

            tv_uav_name.text = uav.name

            // status 4: the task is resumed, otherwise it is stopped
            btn_stop.setOnClickListener {
                // The status is read when the button is clicked, not when the cell is bound. A
                // status change after binding therefore changes which action runs.
                if (uav.taskData.status == TaskStatus.PAUSED) {
                    ResumeTask(uav).success { msg ->
                        UavOperationHelper.onOpSuccess(msg, Res.getString(R.string.main_uav_control_task_resume))
                    }.error {
                        UavOperationHelper.onOpError()
                    }.start()
                } else {
                    UavOperationHelper.stopTask(uav, null)
                }
            }

            // Resets the gesture widget left from a previous bind of this recycled holder before
            // it gets the new UAV's landing listener.
            unlock.reset()
            unlock.setOnUnlockListener {
                // A completed unlock gesture starts a landing task for this cell's UAV. Success
                // and failure are reported through UavOperationHelper, as with resume.
                LandingTask().setUav(uav).success { msg ->
                    UavOperationHelper.onOpSuccess(
                        msg,
                        Res.getString(R.string.uav_op_crash_landing)
                    )
                }.error {
                    UavOperationHelper.onOpError()
                }.start()
            }

            // Sets the button label and icon right away, without waiting for the first
            // UIUpdateEvent.
            updateState(uav)
        }

        /**
         * A null UAV leaves the label and icon unchanged. A paused task shows the resume option,
         * and any other status shows pause, matching the click handler above.
         */
        fun updateState(uav: Uav?) {
            if (uav != null) {
                if (uav.taskData.status == TaskStatus.PAUSED) {
                    tv_stop.setText(R.string.main_uav_control_task_resume)
                    btn_stop.setImageResource(R.drawable.ic_op_resume_grey)
                } else {
                    tv_stop.setText(R.string.operation_uav_btn_pause)
                    btn_stop.setImageResource(R.drawable.ic_op_pause_grey)
                }
            }
        }
    }
}
