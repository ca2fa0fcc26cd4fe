/*
 * Shows the outcome of a spray calibration read from a SprayCalibrationContext. When the context
 * reports completion it shows a success icon and message. Otherwise it shows a failure icon and
 * message plus a summary chosen by the context's status code. setData must be called before the
 * view is created, because initView reads the lateinit context and throws if it is unset. The
 * setters only store fields; initView fills them and then copies them into the views once, so a
 * setter call after that does not change the screen. The single button reports a close through the
 * listener.
 */
package com.ralranix.agri.operation.component.uav.detail.spray.calibration

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.xa.xdk.common.Res
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.listener.OnCloseListener
import com.ralranix.agri.operation.component.uav.detail.spray.SprayCalibrationContext

class SprayCalibrationResult : Fragment() {

    private var type: Int = 0
    private var message: String? = null
    private var summary: String? = null
    /**
     * This holds the image resource id that initView picks for each branch.
     */
    private var icon: Int = 0

    private var mOnCloseListener: OnCloseListener? = null

    /**
     * Set through setData before the view is created.
     */
    private lateinit var sprayCalibrationContext: SprayCalibrationContext

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.spray_calibration_result, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initListener()
    }

    private fun initView() {
        requireView().findViewById<Button>(R.id.btn_action).setText(R.string.common_btn_close)

        if (sprayCalibrationContext.isCompleted()) {
            setType(SUCCESS)
            setIcon(R.mipmap.ic_success)
            setMessage(Res.getString(R.string.main_uav_info_spray_calibration_success))
            setSummary(null)
        } else {
            setType(FAILURE)
            setIcon(R.mipmap.ic_failure)
            setMessage(Res.getString(R.string.common_calibration_failure))
            // -3, -2 and -1 each have their own text, and 0 and 2 both read as a user cancel. Any
            // other code is shown in hex, so status 26 shows "1a" inside the unknown text.
            val summary = when (sprayCalibrationContext.status) {
                -3 -> {
                    getString(R.string.main_uav_info_spray_calibration_failure_3)
                }
                -2 -> {
                    getString(R.string.main_uav_info_spray_calibration_failure_2)
                }
                -1 -> {
                    getString(R.string.main_uav_info_spray_calibration_failure_1)
                }
                0, 2 -> {
                    getString(R.string.main_uav_info_spray_calibration_user_cancel)
                }
                else -> {
                    getString(
                        R.string.common_unknown_0x,
                        Integer.toHexString(sprayCalibrationContext.status)
                    )
                }
            }
            setSummary(summary)
        }

        // Both branches set icon, so it is never left at 0 here.
        requireView().findViewById<ImageView>(R.id.tv_id).setImageResource(icon)
        // Both branches set message, so the else path is taken only if a caller clears it some
        // other way. INVISIBLE keeps the view's layout space.
        if (message != null) {
            requireView().findViewById<TextView>(R.id.tv_message).text = message
            requireView().findViewById<TextView>(R.id.tv_message).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.tv_message).visibility = View.INVISIBLE
        }
        // The success branch sets summary to null, so the view is hidden but keeps its space.
        if (summary != null) {
            requireView().findViewById<TextView>(R.id.tv_summary).text = summary
            requireView().findViewById<TextView>(R.id.tv_summary).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.tv_summary).visibility = View.INVISIBLE
        }
    }

    private fun initListener() {
        // A click with no listener set does nothing.
        requireView().findViewById<Button>(R.id.btn_action).setOnClickListener { v: View? ->
            if (null == mOnCloseListener) {
                return@setOnClickListener
            }
            mOnCloseListener?.onClose()
        }
    }

    fun setMessage(message: String) {
        this.message = message
    }

    fun setSummary(summary: String?) {
        this.summary = summary
    }

    fun setIcon(icon: Int) {
        this.icon = icon
    }

    fun setType(type: Int) {
        this.type = type
    }

    fun setData(data: SprayCalibrationContext) {
        sprayCalibrationContext = data
    }

    fun setOnCloseListener(onCloseListener: OnCloseListener) {
        mOnCloseListener = onCloseListener
    }

    companion object {
        /**
         * Values passed to setType; initView picks one from the context's completion state.
         */
        const val SUCCESS = 1
        const val FAILURE = -1

    }

}
