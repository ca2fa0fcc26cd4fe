/*
 * Shows the capture step of the XSense calibration, with a rocking board image and a spoken
 * prompt. On each UI update event from the bus, it reads the status shared by the parent dialog's
 * polling task. It keeps the previously seen status, so that it can react to changes: it warns
 * when the light turns dim, moves to the next step when calibrating begins, and shows a failure
 * result on board, timeout or too-large-error statuses. Events are handled only while the fragment
 * is resumed.
 */
package com.ralranix.agri.operation.component.uav.detail.xsense.calibration

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.xa.xdk.common.Res
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.constant.XSenseCalibrationStatus
import com.ralranix.agri.operation.base.event.UIUpdateEvent
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.util.Bus
import com.ralranix.agri.operation.base.util.OperationRes
import com.ralranix.agri.operation.base.util.kit.KitUtil
import com.ralranix.agri.operation.component.uav.detail.spray.calibration.StepFragment

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class XSenseCalibrationStep2 : StepFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.xsense_calibration_step2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initListener()
    }

    /**
     * Once set, every later event is ignored, so a failure is reported and shown only once.
     */
    private var stepFinish = false

    override fun onResume() {
        super.onResume()
        startRotateAnimation()
        KitUtil.speak(R.string.xsense_calibration_message_20)
        // Registering on resume and unregistering on pause means status changes that happen while
        // paused are only noticed on the first event after resuming.
        Bus.register(this)
    }

    override fun onPause() {
        super.onPause()
        Bus.unregister(this)
    }

    private fun initListener() {
        requireView().findViewById<Button>(R.id.btn_cancel).setOnClickListener {
        }
    }

    lateinit var caliContext: XSenseCalibrationContext
    lateinit var uav: Uav

    /**
     * The image swings from +20 to -20 degrees around its center, with each sweep taking 500 ms
     * and reversing forever. It restarts on every resume.
     */
    private fun startRotateAnimation() {
        val rotate = RotateAnimation(
            20f, -20f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )
        rotate.duration = 500
        rotate.interpolator = AccelerateDecelerateInterpolator()
        rotate.repeatMode = Animation.REVERSE
        rotate.repeatCount = Animation.INFINITE
        requireView().findViewById<ImageView>(R.id.iv_board).startAnimation(rotate)
    }

    private fun initView() {

    }

    /**
     * Starting at CAPTURING lets the first event already apply the capture-phase transitions
     * below.
     */
    private var lastStatus = XSenseCalibrationStatus.CAPTURING
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUIUpdateEvent(e: UIUpdateEvent) {
        // Events can arrive after the fragment is detached, and then requireView would throw.
        if(!isAdded) {
            return
        }
        if(stepFinish) {
            return
        }
        val status = caliContext.status
        // The warning is set and spoken only on the event where the status first becomes
        // LIGHT_DIM. Every other event clears the status text, so repeated dim readings do not
        // repeat the speech.
        if (lastStatus != XSenseCalibrationStatus.LIGHT_DIM
            && status == XSenseCalibrationStatus.LIGHT_DIM
        ) {
            requireView().findViewById<TextView>(R.id.tv_status)
                .setText(R.string.xsense_cali_status_08)
            requireView().findViewById<TextView>(R.id.tv_status)
                .setTextColor(OperationRes.getColor(R.color.operation_color_red))
            KitUtil.speak(R.string.xsense_cali_status_08)
        } else {
            requireView().findViewById<TextView>(R.id.tv_status).text = ""
        }
        // Transitions are checked only while the previous status was a capture-phase status.
        // Example: from CAPTURING, CALIBRATING advances the step, CAPTURE_TIMEOUT shows a failure,
        // and anything else updates the image count.
        if (lastStatus == XSenseCalibrationStatus.CAPTURING ||
            lastStatus == XSenseCalibrationStatus.LIGHT_DIM) {
            if (status == XSenseCalibrationStatus.CALIBRATING) {
                nextStep()
            } else if (status == XSenseCalibrationStatus.BOARD_ERROR ||
                status == XSenseCalibrationStatus.CAPTURE_TIMEOUT ||
                status == XSenseCalibrationStatus.ERROR_TOO_LARGE
            ) {
                // This is set before the failure overlay is added, so that events arriving during
                // the transaction cannot add a second overlay.
                stepFinish = true
                notifyStepFailed()
                // The result fragment is added on top of R.id.root instead of replacing the step,
                // with its summary text built from the status that failed.
                SimpleResultFragment.createFailure().also {
                    it.message = Res.getString(R.string.common_calibration_failure)
                    it.summary = XSenseContentHelper.calibrationStatusToString(status)
                }.also {
                    childFragmentManager.beginTransaction().add(R.id.root, it).commit()
                }
            } else {
                // This progress text shows the latest image count that the polling task copied
                // into the shared context.
                requireView().findViewById<TextView>(R.id.tv_summary).text =
                    Res.getString(R.string.xsense_calibration_message_22, caliContext.imageCount)
            }
        }
        // This is updated on every handled event, so each check above compares the current status
        // only with the status from the previous event.
        lastStatus = status
    }

}
