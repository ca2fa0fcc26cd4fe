/*
 * Runs the fourth spray calibration step: the user types a measured flow, and the fragment checks
 * that it lies in 700..2000. SetConfigTask then reads the pump count from the drone and divides
 * the flow by it to get a coefficient. It sends that coefficient with the current time as the
 * calibration config, then reads the status again. On success a SprayCalibrationResult fragment is
 * added over the layout; on failure the user hears and may see an error and can retry. Next stays
 * disabled while an attempt is running, and calibrationContext must be set before Next is pressed.
 */
package com.ralranix.agri.operation.component.uav.detail.spray.calibration

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import com.a2.dorravia.util.SoftInputUtils
import com.xa.xdk.common.Res
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.exception.FailureException
import com.ralranix.agri.operation.base.session.SessionManager
import com.ralranix.agri.operation.base.util.executor.SimpleTask
import com.ralranix.agri.operation.base.util.kit.KitUtil
import com.ralranix.agri.operation.component.uav.detail.spray.SprayCalibrationContext
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.fc.model.spray.v5.SetSprayCalibrationConfigData
import com.ralranix.agri.operation.session.protocol.fc.spray.v5.model.Time
import com.ralranix.agri.operation.base.listener.OnCloseListener
import com.ralranix.agri.operation.session.exception.CommandException
import android.widget.Button
import android.widget.EditText
import java.util.Calendar
import java.util.concurrent.TimeoutException

class SprayCalibrationStep4V2 : StepFragment() {

    /**
     * Shared with SetConfigTask, which reads uav and pumpCount from it and writes status,
     * pumpCount and completion; it is also handed to the result fragment on success.
     */
    lateinit var calibrationContext: SprayCalibrationContext

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.spray_calibration_step4, parent, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initListener()
    }

    override fun onResume() {
        super.onResume()
        // Every resume focuses the flow field, opens the keyboard for it and speaks the step
        // prompt again, and onPause hides the keyboard.
        et_flow.requestFocus()
        val imm: InputMethodManager = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(et_flow, 0)
        KitUtil.speak(R.string.main_uav_spray_calibration_text_4)
    }

    override fun onPause() {
        super.onPause()
        SoftInputUtils.hideInput(et_flow)
    }

    private fun initView() {
        et_flow.isFocusable = true
        et_flow.isFocusableInTouchMode = true
    }

    private fun initListener() {
        // The keyboard is hidden as soon as setupRealFlow returns, which can be before the task
        // reports back, since results only arrive through the task callbacks.
        btn_next.setOnClickListener {
            setupRealFlow()
            SoftInputUtils.hideInput(et_flow)
        }
        btn_cancel.setOnClickListener {
            dispatchAction(ACTION_CLOSE)
        }
    }

    private fun setupRealFlow() {
        // Disabled first so repeated taps cannot start a second task; every early return below and
        // both task callbacks enable it again.
        btn_next.isEnabled = false
        val flow: Long

        try {
            // Strips leading and trailing characters at or below space, then parses; empty text,
            // decimals such as 12.5 or letters throw and land in the catch.
            flow = et_flow.text.toString().trim { it <= ' ' }.toLong()
        } catch (e: Exception) {
            et_flow.error = Res.getString(R.string.operation_0228_328)
            btn_next.isEnabled = true
            return
        }

        // The accepted range is 700 to 2000 inclusive: 700 and 2000 pass, while 699 and 2001 are
        // rejected, each with its own message.
        if (flow < 700) {
            et_flow.error = Res.getString(R.string.operation_0228_329)
            btn_next.isEnabled = true
            return
        }

        if (flow > 2000) {
            et_flow.error = Res.getString(R.string.operation_0228_330)
            btn_next.isEnabled = true
            return
        }

        SetConfigTask(calibrationContext, flow)
                .onSuccess {
                    safeUI {
                        btn_next.isEnabled = true
                        notifyStepSuccess()

                        // The result fragment is added on top of R.id.root in this fragment's
                        // child manager rather than replacing anything, and closing it closes the
                        // calibration through ACTION_CLOSE.
                        val fragment = SprayCalibrationResult()
                        fragment.setData(calibrationContext)
                        fragment.setOnCloseListener(object : OnCloseListener {
                            override fun onClose() {
                                dispatchAction(ACTION_CLOSE)
                            }
                        })
                        childFragmentManager
                            .beginTransaction()
                            .add(R.id.root, fragment)
                            .commit()

                        KitUtil.speak(Res.getString(R.string.operation_0228_331))
                    }
                }
                .onError {
                    safeUI {
                        // Only a CommandException caused by a timeout gets the timeout toast and
                        // speech, and any other CommandException shows nothing. Every other
                        // exception gets the general message, including the NullPointerException
                        // and FailureException thrown by the task. All cases enable Next again and
                        // report the step failed.
                        if (it is CommandException) {
                            if (it.cause is TimeoutException) {
                                KitUtil.showErrorToast(Res.getString(R.string.operation_0228_332))
                                KitUtil.speak(Res.getString(R.string.operation_0228_333))
                            }
                        } else {
                            KitUtil.showErrorToast(Res.getString(R.string.operation_0228_334))
                            KitUtil.speak(Res.getString(R.string.operation_0228_335))
                        }
                        btn_next.isEnabled = true
                        notifyStepFailed()
                    }
                }
                .start()
    }

    /**
     * Does the device round trip for one flow value, changing and then returning the same context
     * object it was given.
     */
    class SetConfigTask(private val context: SprayCalibrationContext, private val actualFlow: Long) : SimpleTask<SprayCalibrationContext>() {

        @Throws(InterruptedException::class)
        override fun run(): SprayCalibrationContext {
            // A missing drone, local session or endpoint fails the task before any command is
            // sent.
            val uav = context.uav ?: throw NullPointerException()
            val session = SessionManager.getLocalSession() ?: throw NullPointerException()
            val endpoint = uav.localEndpoint ?: throw NullPointerException()

            // retry(5) is set on this first read only; if it still fails, the check below sees
            // whatever pumpCount the context already held.
            try {
                val result = session
                    .call(CommandManager.sprayV5Command.sprayCalibrationDataV2)
                    .setTo(endpoint)
                    .retry(5)
                    .execute()
                    .notNullResult
                context.status = result.Status
                context.pumpCount = result.PumpCount
            } catch (e: Exception) {
                // keep the values already held by the context
            }

            // 计算新的系数
            if (context.pumpCount.toInt() == 0) throw IllegalArgumentException("Invalid Data")
            // Example: a flow of 1000 with pumpCount 500 gives 1000f / 500 = 2.0; a pumpCount of 0
            // is rejected above instead of being divided by.
            val coefficient = (actualFlow.toFloat() / context.pumpCount).toFloat()

            val calendar = Calendar.getInstance()
            // Calendar.MONTH is zero-based (January = 0) and Calendar.HOUR_OF_DAY is the 24-hour field.
            // Both values are sent exactly as read.
            val lastCalibrationTime = Time().apply {
                Year = calendar.get(Calendar.YEAR)
                Month = calendar.get(Calendar.MONTH)
                Day = calendar.get(Calendar.DAY_OF_MONTH)
                Hour = calendar.get(Calendar.HOUR_OF_DAY)
                Minute = calendar.get(Calendar.MINUTE)
            }

            // 下发配置
            val command = CommandManager.sprayV5Command.setSprayCalibrationConfig(SetSprayCalibrationConfigData(coefficient, lastCalibrationTime))
            val configResult = session.call(command)
                .setTo(endpoint)
                .execute()
                .result
            // A false or null result both count as failure and raise FailureException.
            if (configResult != true) throw FailureException()

            // Pauses 500 ms between sending the config and reading the calibration data again;
            // this read has no retry, and its failure fails the whole task.
            Thread.sleep(500)

            val result = session
                .call(CommandManager.sprayV5Command.sprayCalibrationDataV2)
                .setTo(endpoint)
                .execute()
                .notNullResult
            context.status = result.Status
            // Completion is set only after the config was accepted and the new status was stored.
            context.setCompleted(true)
            return context
        }
    }
}

// The views of spray_calibration_step4 that this file reads by id.
private val SprayCalibrationStep4V2.btn_cancel: Button get() = requireView().findViewById(R.id.btn_cancel)
/**
 * Each access looks the view up again through requireView, so these work only while the fragment
 * has a view.
 */
private val SprayCalibrationStep4V2.btn_next: Button get() = requireView().findViewById(R.id.btn_next)
private val SprayCalibrationStep4V2.et_flow: EditText get() = requireView().findViewById(R.id.et_flow)
