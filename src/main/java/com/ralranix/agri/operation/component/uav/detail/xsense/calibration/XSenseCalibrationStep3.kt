/*
 * Runs the final step of an XSense calibration. On each UI update event it refreshes an
 * elapsed-time label and watches the calibration status held by caliContext. Once the status
 * leaves CALIBRATING for success or one of three error codes, or six minutes pass, it reports the
 * outcome to the step host, speaks it, and overlays a result fragment whose button closes the
 * flow. caliContext must be assigned before the fragment resumes, since the event handler reads
 * it; events arrive only while resumed, and stepFinish makes the outcome fire once.
 */
package com.ralranix.agri.operation.component.uav.detail.xsense.calibration

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.xa.xdk.common.Res
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.constant.XSenseCalibrationStatus
import com.ralranix.agri.operation.base.event.UIUpdateEvent
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.util.Bus
import com.ralranix.agri.operation.base.util.TimeFormat
import com.ralranix.agri.operation.base.util.kit.KitUtil
import com.ralranix.agri.operation.component.uav.detail.spray.calibration.StepFragment

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class XSenseCalibrationStep3 : StepFragment() {
    lateinit var caliContext: XSenseCalibrationContext
    lateinit var uav: Uav

    /**
     * Status seen on the previous event. It starts at 0, so an outcome is accepted only after
     * CALIBRATING has been observed at least once.
     */
    private var lastStatus = 0
    /**
     * Set on every resume, so both the displayed time and the timeout restart after a pause.
     */
    private var startTime: Long = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.xsense_calibration_step3, container, false)
    }

    /**
     * Once true, every later event is ignored, so the result overlay, voice prompt and step
     * notification happen once for this fragment instance.
     */
    private var stepFinish: Boolean = false

    override fun onResume() {
        super.onResume()
        KitUtil.speak(R.string.xsense_calibration_message_10)

        startTime = System.currentTimeMillis()

        // Registered here and unregistered in onPause, so updates arrive only while the step is
        // resumed.
        Bus.register(this)
    }

    override fun onPause() {
        super.onPause()
        Bus.unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUIUpdateEvent(event: UIUpdateEvent) {

        // Guards requireView below, which throws when the fragment has no view.
        if (!isAdded) {
            return
        }

        if (stepFinish) {
            return
        }

        val tvTime = requireView().findViewById<TextView>(R.id.tv_used_time)
        // Whole seconds by integer division, e.g. 125300 ms elapsed gives 125.
        tvTime.text = TimeFormat.formatSeconds((System.currentTimeMillis() - startTime) / 1000)

        val status = caliContext.status

        // Only a transition out of CALIBRATING counts; a status that is already SUCCESS or an
        // error on the first event is not treated as a result.
        if (lastStatus == XSenseCalibrationStatus.CALIBRATING) {
            if (status == XSenseCalibrationStatus.SUCCESS) {
                notifyStepSuccess()

                val fragment = SimpleResultFragment.createSuccess()
                fragment.message = Res.getString(R.string.common_calibration_completed)
                fragment.actionButtonClickListener = object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        dispatchAction(ACTION_CLOSE)
                    }

                }

                KitUtil.speak(R.string.common_calibration_completed)

                childFragmentManager.beginTransaction().add(R.id.root, fragment).commit()

                stepFinish = true
            } else if (status == XSenseCalibrationStatus.BOARD_ERROR
                    || status == XSenseCalibrationStatus.CAPTURE_TIMEOUT
                    || status == XSenseCalibrationStatus.ERROR_TOO_LARGE) {
                notifyStepFailed()


                val fragment = SimpleResultFragment.createFailure()
                fragment.message = Res.getString(R.string.common_calibration_failure)
                fragment.summary = XSenseContentHelper.calibrationStatusToString(status)
                fragment.actionButtonClickListener = object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        dispatchAction(ACTION_CLOSE)
                    }

                }

                KitUtil.speak(R.string.common_calibration_failure)

                childFragmentManager.beginTransaction().add(R.id.root, fragment).commit()

                stepFinish = true
            }
        }

        // Updated after the transition check, so the comparison above always uses the status from
        // the previous event.
        lastStatus = status

        // Checked after the status branch and guarded by stepFinish, so a result found in this
        // same event prevents a second, timeout-based failure.
        if (System.currentTimeMillis() - startTime > CALIBRATION_TIMEOUT && !stepFinish) {
            notifyStepFailed()
            val fragment = SimpleResultFragment.createFailure()
            fragment.message = Res.getString(R.string.common_calibration_failure)
            fragment.summary = Res.getString(R.string.common_calibration_timeout)
            fragment.actionButtonClickListener = object : View.OnClickListener {
                override fun onClick(v: View?) {
                    dispatchAction(ACTION_CLOSE)
                }

            }

            KitUtil.speak(R.string.common_calibration_failure)
            childFragmentManager.beginTransaction().add(R.id.root, fragment).commit()
            stepFinish = true
        }
    }


    companion object {
        /**
         * 6 * 60 * 1000 = 360000 ms, compared against the milliseconds elapsed since the last
         * resume.
         */
        private var CALIBRATION_TIMEOUT = 6 * 60 * 1000 // 6 minute timeout
    }
}
