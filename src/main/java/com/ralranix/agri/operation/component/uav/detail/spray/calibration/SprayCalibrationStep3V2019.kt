/*
 * Runs the third step of spray calibration. When the fragment resumes, a background task sends the
 * pump channel and rpm in mode 6, switches spray control to mode 6, then polls calibration data
 * every 500 ms. Each poll writes status, pump count and flow into the shared calibrationContext,
 * which the success callback reads to overlay a result or failure child fragment on R.id.root. The
 * cancel button sends control 0 through a stop task and closes at once. Each start or stop cancels
 * both the startTask and the stopTask before creating its own. calibrationContext must be assigned
 * before onResume.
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
import com.ralranix.agri.operation.base.listener.OnCloseListener
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.session.SessionManager
import com.ralranix.agri.operation.base.util.executor.AbstractProgressTask
import com.ralranix.agri.operation.base.util.executor.AbstractTask
import com.ralranix.agri.operation.base.util.executor.SimpleTask
import com.ralranix.agri.operation.base.util.kit.KitUtil
import com.ralranix.agri.operation.component.uav.detail.spray.SprayCalibrationContext
import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.fc.spray.v5.model.SprayMode6ControlData

class SprayCalibrationStep3V2019 : StepFragment() {

    /**
     * Shared with the polling task, which writes status, pumpCount and pumpFlow into this same
     * object; the success callback then reads them. Reading it before assignment throws, because
     * it is lateinit.
     */
    lateinit var calibrationContext: SprayCalibrationContext

    /**
     * When this is null, no calibration has been started for the current view. onResume checks it,
     * and onDestroyView resets it so that a recreated view starts again.
     */
    private var startTask: AbstractProgressTask<SprayCalibrationContext, SprayCalibrationContext>? = null

    /**
     * Holds the control-0 command task. startCalibration and stopCalibration both cancel it before
     * replacing either task.
     */
    private var stopTask: AbstractTask<Boolean>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.spray_calibration_step3_2019, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initListener()
    }

    override fun onResume() {
        super.onResume()
        // Runs once per view; startCalibration cancels any running start or stop task, so only
        // one start task is active at a time.
        if (startTask == null) {
            startCalibration(calibrationContext)
            KitUtil.speak(Res.getString(R.string.main_uav_info_spray_calibration_running, calibrationContext.channel))
        }
    }

    override fun onDestroyView() {
        // Cancelling before clearing the reference means the next view's onResume finds null and
        // starts a fresh task instead of reusing this one.
        startTask?.cancel()
        startTask = null
        super.onDestroyView()
    }

    private fun initView() {}

    private fun initListener() {
        requireView().findViewById<Button>(R.id.btn_cancel)
            .setOnClickListener {
                // silent is true, so a successful stop does not call nextStep. The close is
                // dispatched immediately and does not wait for the stop command's result.
                stopCalibration(calibrationContext, true)
                dispatchAction(ACTION_CLOSE)
            }
    }

    private fun startCalibration(context: SprayCalibrationContext) {
        val messageView = requireView().findViewById<TextView>(R.id.tv_loading_message)
        messageView.text = Res.getString(R.string.main_uav_info_spray_calibration_running, context.channel)
        // Cancelling a pending stop first keeps its control-0 command from running alongside the
        // new mode-6 start.
        stopTask?.cancel()
        startTask?.cancel()
        startTask = SprayCalibrationTask(context)
            .onSuccess(AbstractProgressTask.Action {
                safeUI {
                    // Status 2 means the calibration finished; negative values are device errors
                    if (context.status == 2) {
                        val result = SprayCalibrationResult()
                        result.setData(context)
                        result.setOnCloseListener(
                            OnCloseListener {
                                dispatchAction(ACTION_CLOSE)
                            })
                        childFragmentManager
                            .beginTransaction()
                            .add(R.id.root, result)
                            .commit()
                        KitUtil.speak(Res.getString(R.string.operation_0228_1))
                    } else if (context.status < 0) {
                        showCalibrationError(context)
                    } else {
                        showThrowableError(RuntimeException(Res.getString(R.string.unknown)))
                    }
                }
            })
            .onError(AbstractProgressTask.Action {
                // Only this path calls notifyStepFailed. A success callback that shows a failure
                // overlay does not call it.
                it.printStackTrace()
                safeUI {
                    showThrowableError(it)
                    notifyStepFailed()
                }
            })
        startTask?.start()
    }

    private fun stopCalibration(context: SprayCalibrationContext, silent: Boolean) {
        stopTask?.cancel()
        startTask?.cancel()
        stopTask = StopCalibrationTask(context)
            .onSuccess(AbstractTask.Action {
                // A failed stop calls notifyStepFailed whether or not silent is set.
                if (!silent) {
                    nextStep()
                }
            })
            .onError(AbstractTask.Action {
                notifyStepFailed()
            })
        stopTask?.start()
    }

    fun showThrowableError(throwable: Throwable) {
        val fragment = SprayCalibrationFailed()
        fragment.setIcon(R.mipmap.ic_failure)
        fragment.setButtonText(Res.getString(R.string.common_btn_close))
        fragment.setMessage(Res.getString(R.string.common_calibration_failure))
        // The string template turns a null message into the text "null". A FailureException built
        // with no argument takes this path.
        fragment.setSummary("${throwable.message}")
        fragment.setOnClickListener(View.OnClickListener {
            dispatchAction(ACTION_CLOSE)

        })
        childFragmentManager
            .beginTransaction()
            .add(R.id.root, fragment)
            .commit()
        KitUtil.speak(Res.getString(R.string.common_calibration_failure))
    }

    fun showCalibrationError(context: SprayCalibrationContext) {
        val fragment = SprayCalibrationFailed()
        fragment.setIcon(R.mipmap.ic_failure)
        fragment.setButtonText(Res.getString(R.string.common_btn_close))
        fragment.setMessage(Res.getString(R.string.common_calibration_failure))
        // Used for negative statuses; the summary text comes from the context's own error mapping.
        fragment.setSummary(context.getErrorString())
        fragment.setOnClickListener(View.OnClickListener {
            dispatchAction(ACTION_CLOSE)

        })
        childFragmentManager
            .beginTransaction()
            .add(R.id.root, fragment)
            .commit()
        KitUtil.speak(Res.getString(R.string.common_calibration_failure))
    }

    /**
     * Runs the full start-and-poll sequence and returns the same context it was given. Failures
     * are thrown so they reach the onError action.
     */
    class SprayCalibrationTask(private val context: SprayCalibrationContext) :
        AbstractProgressTask<SprayCalibrationContext, SprayCalibrationContext>() {

        private var mStartTime: Long = 0

        @Throws(InterruptedException::class)
        override fun run(): SprayCalibrationContext {
            // A missing uav, local session or endpoint throws NullPointerException before any
            // command is sent.
            val uav: Uav = context.uav ?: throw NullPointerException()
            val session: ISession = SessionManager.getLocalSession() ?: throw NullPointerException()
            val endpoint: IEndPoint = uav.localEndpoint ?: throw NullPointerException()
            val channel = context.channel
            val rpm = context.rpm

            // The first command sets control data for mode 6 with the channel narrowed to a short,
            // and is retried up to 10 times. A null result counts as false and raises E001.
            val startResult = session
                .call(
                    CommandManager.sprayV5Command
                        .setSprayControlData(
                            6,
                            SprayMode6ControlData(channel.toShort(), rpm)
                        )
                )
                .setTo(endpoint).retry(10).execute().result
                ?: false
            if (!startResult) {
                throw FailureException(Res.getString(R.string.main_uav_info_spray_calibration_failure_E001))
            }
            // This command actually switches control to mode 6. It has no retry, and a false or
            // null result raises E002.
            val controlResult = session
                .call(
                    CommandManager.sprayV5Command
                        .setSprayControl(0x6)
                )
                .setTo(endpoint).execute().result ?: false
            if (!controlResult) {
                throw FailureException(Res.getString(R.string.main_uav_info_spray_calibration_failure_E002))
            }

            mStartTime = System.currentTimeMillis()
            // Waits 500 ms before the first poll so the device has a moment after the mode switch.
            Thread.sleep(500)

            // Counts consecutive failed polls. Any successful poll resets it to zero, so four
            // failures followed by one success start the count over.
            var errorRetry = 0

            while (isRunning()) {
                try {
                    val queryResult = session
                        .call(
                            CommandManager.sprayV5Command
                                .sprayCalibrationDataV2
                        )
                        .setTo(endpoint).execute().notNullResult
                    context.status = queryResult.Status
                    context.pumpCount = queryResult.PumpCount
                    context.pumpFlow = queryResult.PumpFlow
                    // Progress carries the same mutable context object, not a copy.
                    publishProgress(context)
                    errorRetry = 0

                    if (context.status == 2) {
                        break
                    }
                    if (context.status < 0) {
                        break
                    }
                    Thread.sleep(500)

                } catch (e: InterruptedException) {
                    // An interrupt ends polling quietly, and the task returns the context with
                    // whatever status it last held.
                    break
                } catch (e: Exception) {
                    e.printStackTrace()
                    errorRetry++
                    if (errorRetry == 5) {
                        throw FailureException()
                    }
                    try {
                        Thread.sleep(500)
                    } catch (ie: InterruptedException) {
                        break
                    }
                }
            }

            return context
        }
    }

    /**
     * Sends spray control 0 and returns true only once the device confirms it.
     */
    class StopCalibrationTask(private val context: SprayCalibrationContext) : SimpleTask<Boolean>() {

        override fun run(): Boolean {
            val uav = context.uav ?: throw NullPointerException()
            val session = SessionManager.getLocalSession() ?: throw NullPointerException()
            val endpoint = uav.localEndpoint ?: throw NullPointerException()

            // Uses a 300 ms timeout with up to 8 retries. A null result is treated as false and
            // raises E003.
            val submit = session
                .call(CommandManager.sprayV5Command.setSprayControl(0))
                .setTo(endpoint)
                .timeout(300L)
                .retry(8)
                .execute()
                .result ?: false

            if (!submit) {
                throw FailureException(Res.getString(R.string.main_uav_info_spray_calibration_failure_E003))
            }

            return true
        }
    }
}
