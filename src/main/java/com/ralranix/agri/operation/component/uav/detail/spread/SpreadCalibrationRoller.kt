/*
 * Runs the roller calibration step as a three-state button: calibrateStatus 0 is idle, 1 is
 * running and 2 is complete. An idle press starts startCalibrateRoller, a press while running
 * stops it and returns to idle, and a press after success advances by notifying the host. The skip
 * button notifies the host at any time, and pausing stops calibration. The host must assign
 * operation before the view is used or paused.
 */
package com.ralranix.agri.operation.component.uav.detail.spread

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.xa.xdk.common.Res
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.util.kit.KitUtil

class SpreadCalibrationRoller: Fragment() {
    /**
     * In this code every call passes true, whether the user completed the run or skipped it.
     */
    private var mListener: ((Boolean)->Unit)? = null

    /**
     * Changed only by start, the calibration callbacks, a cancel press and onPause.
     */
    private var calibrateStatus = 0
    private var isCalibrating = false
    lateinit var operation: SpreadCommandOperation

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.spread_calibration_roller, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Button>(R.id.btn_start).setOnClickListener {
            when (calibrateStatus) {
                1 -> {//进行中。可以取消
                    // Stops the run and then restores the idle label and an empty status, matching
                    // what onPause does.
                    operation.stopCalibration()
                    calibrateStatus = 0
                    requireView().findViewById<Button>(R.id.btn_start).text = Res.getString(R.string.operation_spread_roller_calibration_start)
                    requireView().findViewById<TextView>(R.id.tv_status).text = ""
                }
                2 -> {//完成，下一步

                    mListener?.invoke(true)
                }
                else -> {//未开始，提示错误
                    start()
                }
            }

        }
        requireView().findViewById<Button>(R.id.btn_skip).setOnClickListener {
            mListener?.invoke(true)
        }

    }

    /**
     * The status is set to 1 before the request is sent, so a press during the run takes the
     * cancel branch.
     */
    private fun start() {
        calibrateStatus = 1
        requireView().findViewById<Button>(R.id.btn_start).text =
            Res.getString(R.string.base_button_cancel)
        requireView().findViewById<TextView>(R.id.tv_status).text = ""


        operation.startCalibrateRoller(object : SpreadCommandOperation.OnCalibrationListener {
            override fun onProgress(time: Long) {
                requireView().findViewById<TextView>(R.id.tv_status).text =
                    Res.getString(R.string.operation_calibrating, time.toString())
            }

            // After success, skip is hidden and the button becomes Next; the status shows the
            // roller number reported by the UAV.
            override fun onSuccess() {
                calibrateStatus = 2
                requireView().findViewById<Button>(R.id.btn_start).setText(R.string.common_next)
                requireView().findViewById<TextView>(R.id.tv_status).text = Res.getString(
                    R.string.operation_spread_calibration_completed
                ) + "\n" + Res.getString(R.string.operation_spread_batcher_number) + ": " + operation.uav.spreadData.rollerNumber
                requireView().findViewById<Button>(R.id.btn_skip).visibility = View.GONE
            }

            // Returns to idle so the next press starts again; the label uses a different string
            // from the one used by cancel and pause.
            override fun onError(msg: String?) {
                calibrateStatus = 0
                requireView().findViewById<Button>(R.id.btn_start)
                    .setText(R.string.main_uav_spray_calibration_btn_start)
                requireView().findViewById<TextView>(R.id.tv_status).text = msg

                // The message is spoken only if it is present; a null or empty message just clears
                // the status text.
                if (!TextUtils.isEmpty(msg)) {
                    KitUtil.speak(msg!!)
                }
            }
        })
    }

    override fun onPause() {
        super.onPause()
        // Stops on every pause, running or not. A running calibration returns to idle, so after
        // resuming a press starts a new run.
        operation.stopCalibration()
        // Only a running state is reset, so a completed status of 2 survives the pause and still
        // offers Next.
        if (calibrateStatus == 1) {
            calibrateStatus = 0
            requireView().findViewById<Button>(R.id.btn_start).text = Res.getString(R.string.operation_spread_roller_calibration_start)
            requireView().findViewById<TextView>(R.id.tv_status).text = ""
        }
    }

    fun setOnCompleteListener(listener: ((Boolean)->Unit)?){
        mListener = listener
    }

}
