/*
 * Runs the live stage of a spray pump calibration. On each resume a background task configures
 * spray control mode 6 with the context's channel and rpm, starts it, then polls calibration
 * status every 500 ms, copying status, pump count and flow into the shared
 * SprayCalibrationContext. A negative status, or any task error, adds a failure panel over the
 * step. The Next button, the Cancel button and onPause each run a stop task that sends mode 0, and
 * only the Next path moves to the next step once the stop is acknowledged.
 */
package com.ralranix.agri.operation.component.uav.detail.spray.calibration

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.xa.xdk.common.Res
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.exception.FailureException
import com.ralranix.agri.operation.base.session.SessionManager
import com.ralranix.agri.operation.base.util.executor.AbstractProgressTask
import com.ralranix.agri.operation.base.util.executor.AbstractTask
import com.ralranix.agri.operation.base.util.executor.SimpleTask
import com.ralranix.agri.operation.base.util.kit.KitUtil
import com.ralranix.agri.operation.component.uav.detail.spray.SprayCalibrationContext
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.fc.spray.v5.model.SprayMode6ControlData

class SprayCalibrationStep3V2 : StepFragment() {

    /**
     * Must be assigned before the fragment resumes, because onResume, onPause and both buttons
     * read it; the polling task writes its readings into this same object.
     */
    lateinit var calibrationContext: SprayCalibrationContext
    /**
     * Kept so that a later stop or restart can cancel the polling run before replacing it.
     */
    private var startTask: AbstractProgressTask<SprayCalibrationContext, SprayCalibrationContext>? =
        null
    private var stopTask: AbstractTask<Boolean>? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.spray_calibration_step3, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initListener()
    }

    override fun onResume() {
        super.onResume()
        val calibrationContext = this.calibrationContext
        startCalibration(calibrationContext)

        KitUtil.speak(
            Res.getString(
                R.string.main_uav_info_spray_calibration_running,
                calibrationContext.channel
            )
        )
    }

    override fun onPause() {
        // The run is stopped silently here and starts again on the next resume.
        stopCalibration(calibrationContext, true)
        super.onPause()
    }

    private fun initListener() {
        // Next stops with silent false, so the step advances only after the stop task succeeds,
        // meaning the uav acknowledged mode 0.
        requireView().findViewById<Button>(R.id.btn_next).setOnClickListener {
            stopCalibration(calibrationContext, false)
        }
        // Cancel closes at once and does not wait for the stop task to finish.
        requireView().findViewById<Button>(R.id.btn_cancel).setOnClickListener {
            stopCalibration(calibrationContext, true)
            dispatchAction(ACTION_CLOSE)
        }
    }

    private fun startCalibration(calibrationContext: SprayCalibrationContext) {
        requireView().findViewById<TextView>(R.id.tv_loading_message).text =
            Res.getString(R.string.main_uav_info_spray_calibration_running, calibrationContext.channel)

        // Both stored tasks are cancelled before the new run is stored, so a stop still pending
        // from onPause does not run alongside the restarted calibration.
        stopTask?.cancel()
        startTask?.cancel()
        startTask =
            SprayCalibrationTask(calibrationContext)
                .onProgress {

                }.onSuccess {
                    // The run ends normally either on a negative status or when polling stops
                    // without one; the first shows the context's error text and the second shows a
                    // generic unknown message.
                    safeUI {
                        if (calibrationContext.status < 0) {
                            showCalibrationError(calibrationContext)
                        } else {
                            showThrowableError(RuntimeException(Res.getString(R.string.unknown)))
                        }
                    }
                }.onError {
                    // The thrown message, such as the E001 or E002 text, becomes the panel
                    // summary, and the step reports failure.
                    it.printStackTrace()
                    safeUI {
                        showThrowableError(it)
                        notifyStepFailed()
                    }
                }
        startTask?.start()
    }

    private fun stopCalibration(calibrationContext: SprayCalibrationContext, silent: Boolean) {
        stopTask?.cancel()
        startTask?.cancel()
        stopTask =
            StopCalibrationTask(calibrationContext)
                .onSuccess {
                    if (!silent) {
                        nextStep()
                    }
                }.onError {
                    // A rejected stop reports failure even on the silent paths.
                    notifyStepFailed()
                }
        stopTask?.start()
    }

    /**
     * Adds a failure panel into R.id.root over the step layout, using the exception message as its
     * summary; its button closes the whole flow.
     */
    internal fun showThrowableError(ex: Throwable) {
        val next = SprayCalibrationFailed()
        next.setIcon(R.mipmap.ic_failure)
        next.setButtonText(Res.getString(R.string.common_btn_close))
        next.setMessage(Res.getString(R.string.common_calibration_failure))
        next.setSummary(ex.message.toString())
        next.setOnClickListener {
            dispatchAction(ACTION_CLOSE)
        }
        childFragmentManager.beginTransaction().add(R.id.root, next).commit()
        KitUtil.speak(Res.getString(R.string.common_calibration_failure))
    }

    /**
     * Same panel, but the summary comes from the context's own error text, for the case where the
     * uav reported a negative status.
     */
    internal fun showCalibrationError(calibrationContext: SprayCalibrationContext) {
        val next = SprayCalibrationFailed()
        next.setIcon(R.mipmap.ic_failure)
        next.setButtonText(Res.getString(R.string.common_btn_close))
        next.setMessage(Res.getString(R.string.common_calibration_failure))
        next.setSummary(calibrationContext.getErrorString())
        next.setOnClickListener {
            dispatchAction(ACTION_CLOSE)
        }
        childFragmentManager.beginTransaction().add(R.id.root, next).commit()
        KitUtil.speak(Res.getString(R.string.common_calibration_failure))
    }

    private fun initView() {

    }

    class StopCalibrationTask(private val context: SprayCalibrationContext) :
        SimpleTask<Boolean>() {
        override fun run(): Boolean {
            var result = false
            // A missing uav, session or endpoint throws here, which reaches the caller's onError.
            val uav = context.uav ?: throw NullPointerException()
            val localSession = SessionManager.getLocalSession() ?: throw NullPointerException()
            val endpoint = uav.localEndpoint ?: throw NullPointerException()
            // Spray control mode 0 ends the calibration run
            val command = CommandManager.getSprayV5Command()
                .setSprayControl(0)
            // The stop command has a 300 timeout and 8 retries, while the start commands below
            // keep the call's default timeout.
            var call = localSession.call(command).setTo(endpoint).timeout(300)
                .retry(8)
            // A null result counts as a rejection.
            result = call.execute().result ?: false
            if (!result) {
                throw FailureException(Res.getString(R.string.main_uav_info_spray_calibration_failure_E003))
            }
            return result
        }

    }

    class SprayCalibrationTask(private val context: SprayCalibrationContext) :
        AbstractProgressTask<SprayCalibrationContext, SprayCalibrationContext>() {
        private var mStartTime = 0L

        override fun run(): SprayCalibrationContext {
            val uav = context.uav ?: throw NullPointerException()
            val localSession = SessionManager.getLocalSession() ?: throw NullPointerException()
            val endpoint = uav.localEndpoint ?: throw NullPointerException()

            val channel = context.channel
            val rpm = context.rpm
            // Spray control mode 6 is configured with the pump channel and rpm, then started
            var command = CommandManager.getSprayV5Command().setSprayControlData(
                6, SprayMode6ControlData(channel.toShort(), rpm)
            )
            // Configuration is retried up to 10 times, while the start command that follows is
            // sent without retries.
            var call = localSession.call(command).setTo(endpoint).retry(10)
            var result = call.execute().result ?: false
            if (!result) {
                throw FailureException(Res.getString(R.string.main_uav_info_spray_calibration_failure_E001))
            }

            command = CommandManager.getSprayV5Command()
                .setSprayControl(6)
            call = localSession.call(command).setTo(endpoint)
            result = call.execute().result ?: false
            if (!result) {
                throw FailureException(Res.getString(R.string.main_uav_info_spray_calibration_failure_E002))
            }

            // The first status poll waits 500 ms after the start command.
            mStartTime = System.currentTimeMillis()
            Thread.sleep(500)
            var errorRetry = 0
            // Polling continues until isRunning is false, a thread interrupt arrives or the status
            // turns negative.
            while (isRunning) {
                try {
                    val statusCommand = CommandManager.getSprayV5Command().sprayCalibrationDataV2
                    val statusCall = localSession.call(statusCommand).setTo(endpoint)
                    // Any exception from the status call counts as a failed poll and is handled
                    // below.
                    val data = statusCall.execute().notNullResult

                    publishProgress(context)
                    context.status = data.Status
                    context.pumpCount = data.PumpCount
                    context.pumpFlow = data.PumpFlow
                    // A successful poll resets the counter, so only consecutive failures count:
                    // four failures, one success and four more never reach five.
                    errorRetry = 0

                    // Returning here hands the context to onSuccess, which then shows the error
                    // text for this status.
                    if (context.status < 0) {
                        return context
                    }

                    Thread.sleep(500)
                } catch (e: InterruptedException) {
                    break
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    // A null progress value marks a failed poll for progress listeners.
                    publishProgress(null)
                    // Five failed polls in a row end the run as a failure.
                    if (++errorRetry == 5) throw FailureException()
                    // The backoff sleep has its own catch, so an interrupt during it also ends the
                    // loop.
                    try {
                        Thread.sleep(500)
                    } catch (ie: InterruptedException) {
                        break
                    }
                }
            }

            // Reached only when polling stopped without a negative status; the context holds the
            // last readings copied in.
            return context
        }
    }
}
