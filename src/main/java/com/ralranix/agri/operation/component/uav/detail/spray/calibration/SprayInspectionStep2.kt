/*
 * Runs a spray system self-check on a UAV as one step of a calibration flow, showing live status
 * and then a pass or fail result. Resuming the fragment starts an InspectionTask that sends two
 * start commands and then polls inspection data every 500 ms, passing each reading to update.
 * Pausing or pressing cancel cancels that task and sends a separate stop command. Either outcome
 * overlays a SimpleResultFragment on R.id.root and reports the step state to the parent.
 */
package com.ralranix.agri.operation.component.uav.detail.spray.calibration

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.xa.xdk.common.Res
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.model.uav.SpraySystemData
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.session.SessionManager
import com.ralranix.agri.operation.base.util.OperationRes
import com.ralranix.agri.operation.base.util.executor.AbstractProgressTask
import com.ralranix.agri.operation.base.util.executor.SimpleTask
import com.ralranix.agri.operation.base.util.kit.KitUtil
import com.ralranix.agri.operation.component.uav.detail.xsense.calibration.SimpleResultFragment
import com.ralranix.agri.operation.session.exception.CommandException
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.fc.model.spray.v5.SprayInspectionDataResult
import com.ralranix.agri.operation.session.protocol.fc.spray.v5.model.SprayMode5ControlData

class SprayInspectionStep2 : StepFragment() {
    /**
     * Must be assigned before the fragment resumes, because onResume and onPause both read it when
     * building the tasks.
     */
    lateinit var uav: Uav

    /**
     * Holds the running inspection so stopInspection can cancel it; a new task replaces it on
     * every resume.
     */
    private var task: AbstractProgressTask<SprayInspectionDataResult, Boolean>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.spray_inspection_step2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<View>(R.id.btn_cancel).setOnClickListener {
            stopInspection()
            dispatchAction(ACTION_CLOSE)
        }
    }

    override fun onResume() {
        super.onResume()
        // Starting here and stopping in onPause means each return to the screen begins a fresh
        // inspection.
        this.startInspection()
    }

    override fun onPause() {
        super.onPause()
        this.stopInspection()
    }

    private fun startInspection() {
        this.task = InspectionTask(uav).onProgress {
            this.update(it)
        }.onSuccess {
            KitUtil.showToast(Res.getString(R.string.main_uav_spray_selfcheck_completed))
            KitUtil.speak(Res.getString(R.string.main_uav_spray_selfcheck_completed_voice))
            showInspectionResult()
        }.onError {
            KitUtil.showToast(Res.getString(R.string.main_uav_spray_selfcheck_error))
            KitUtil.speak(Res.getString(R.string.main_uav_spray_selfcheck_error_voice))
            showError(it)
        }

        task?.start()
    }

    private fun stopInspection() {
        // Cancel only ends local polling; the UAV receives setSprayControl(0) from the task below,
        // sent with retry(10), and its outcome is only logged.
        task?.cancel()

        StopInspectionTask(uav)
                .onSuccess {
                    Log.d("DEBUG", "spray inspection stopped")
                }
                .onError {
                    Log.e("DEBUG", "spray inspection stop error")
                    it?.printStackTrace()
                }
                .start()
    }

    /**
     * Reports failure to the parent and shows a CommandException as a communication timeout, and
     * any other error by its message or, if it has none, by toString.
     */
    private fun showError(error: Throwable) {
        val fragment = SimpleResultFragment().apply {
            actionButtonClickListener = View.OnClickListener { dispatchAction(ACTION_CLOSE) }
            icon = R.mipmap.ic_failure
            message = Res.getString(R.string.main_uav_spray_selfcheck_error)
            if (error is CommandException) {
                summary = Res.getString(R.string.common_communication_timeout)
            } else {
                summary = error.message ?: error.toString()
            }
        }

        notifyStepFailed()

        childFragmentManager.beginTransaction().add(R.id.root, fragment).commit()
    }

    private fun showInspectionResult() {
        val fragment = SimpleResultFragment().apply {
            actionButtonClickListener = View.OnClickListener { dispatchAction(ACTION_CLOSE) }
        }

        // The verdict comes from uav.sprayData rather than the last polled reading.
        val errors = getErrors(uav.sprayData)
        if (errors.isNotEmpty()) {
            fragment.icon = R.mipmap.ic_failure
            // Counts error strings, not parts: if pump 1 yields two strings and atomizer 2 one,
            // the message shows 3.
            fragment.message = String.format(Res.getString(R.string.main_uav_spray_selfcheck_problem_found), errors.size)

            val sb = StringBuilder()
            for (error in errors) {
                sb.append(error)
                sb.append("\n")
            }
            fragment.summary = sb.toString()

            notifyStepFailed()
        } else {
            fragment.icon = R.mipmap.ic_success
            fragment.message = Res.getString(R.string.main_uav_spray_selfcheck_completed)
            fragment.summary = Res.getString(R.string.main_uav_spray_selfcheck_problem_none)

            notifyStepSuccess()
        }

        childFragmentManager.beginTransaction().add(R.id.root, fragment).commit()
    }

    /**
     * Index becomes a 1-based id, so pumpStatus [0, 4] reports pump 2 with status 4. Statuses of
     * zero or below add nothing, and empty arrays give an empty list.
     */
    private fun getErrors(spray: SpraySystemData): List<String> {
        val errors = arrayListOf<String>()

        spray.pumpStatus.forEachIndexed { index, status ->
            val pumpId = index + 1
            if (status > 0) {
                errors.addAll(OperationRes.getSprayPumpErrors(pumpId, status))
            }
        }

        spray.atomizerStatus.forEachIndexed { index, status ->
            val atomizerId = index + 1
            if (status > 0) {
                errors.addAll(OperationRes.getSprayAtomizerErrors(atomizerId, status))
            }
        }

        return errors
    }

    private fun update(result: SprayInspectionDataResult?) {
        // Readings can arrive after detach, and a failed poll can publish null, so both are
        // ignored.
        if (isAdded && result != null) {
            val message = requireView().findViewById<TextView>(R.id.tv_message)
            message.text = OperationRes.getSprayTestStatusString(result.Status.toInt())
        }
    }

    /**
     * Returning true triggers onSuccess, and an exception thrown before the wait loop triggers
     * onError.
     */
    class InspectionTask(private val uav: Uav) : AbstractProgressTask<SprayInspectionDataResult, Boolean>() {
        override fun run(): Boolean {
            // 启动打药
            val data = SprayMode5ControlData().apply {
                PumpSpeed = 11000
                AtomizerSpeedLevel = 10
            }
            // A missing session or endpoint throws an NPE without a message, so showError falls
            // back to its toString.
            val session = SessionManager.getLocalSession()
                    ?: throw NullPointerException()
            val endpoint = uav.localEndpoint
                    ?: throw NullPointerException()
            // Control data is sent before the mode-5 switch; a false or null reply to either
            // command throws with its own message.
            var command = CommandManager.getSprayV5Command().setSprayControlData(5, data)
            val result1 = session.call(command).setTo(endpoint).execute().result
            if (result1 == null || !result1) {
                throw RuntimeException(Res.getString(R.string.uav_spray_command_error1))
            }
            command = CommandManager.getSprayV5Command().setSprayControl(5)
            val result2 = session.call(command).setTo(endpoint).execute().result
            if (result2 == null || !result2) {
                throw RuntimeException(Res.getString(R.string.uav_spray_command_error2))
            }

            // 等待自检结束
            try {
                // Ends on status 6 or when the task stops running. Poll failures are printed and
                // retried after 500 ms, so a silent UAV keeps the loop going until cancelled.
                while (isRunning()) {
                    try {
                        var data = CommandManager.getSprayV5Command().sprayInspectionData
                        val result = session.call(data).setTo(endpoint).execute().result
                        publishProgress(result)
                        // A null reply throws here and is caught below, so it counts as a failed
                        // poll.
                        if (result!!.Status.toInt() == 6) {
                            break
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }

                    Thread.sleep(500)
                }
                Thread.sleep(500)
            } catch (ex: InterruptedException) {
            }
            // Reached after status 6 and also after the loop exits on cancel or interruption,
            // since the interruption is swallowed.
            return true
        }
    }

    /**
     * Returns false when there is no local session or the reply value is null.
     */
    class StopInspectionTask(private val uav: Uav) : SimpleTask<Boolean>() {
        override fun run(): Boolean {
            var result = false

            SessionManager.getLocalSession()?.apply {
                val command = CommandManager.getSprayV5Command().setSprayControl(0)
                val value = call(command)?.setTo(uav.localEndpoint)?.retry(10)?.execute()?.result
                if (value != null) {
                    result = value
                }
            }

            return result
        }
    }
}
