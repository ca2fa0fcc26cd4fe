/*
 * Runs a three-step XSense calibration as a full-window dialog, with a step bar whose adapter
 * decides which child fragment fills the container. The first step's action starts a background
 * task that sends START and then polls the calibration status every 500 ms. Each polled result is
 * written into one shared XSenseCalibrationContext, which the later step fragments read.
 * Dismissing or cancelling the dialog cancels any running task and sends STOP. The uav field must
 * be set before the second step is shown or a task runs, because both dereference it.
 */
package com.ralranix.agri.operation.component.uav.detail.xsense.calibration

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.constant.XSenseCalibrationStatus
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.session.SessionManager
import com.ralranix.agri.operation.base.util.executor.AbstractProgressTask
import com.ralranix.agri.operation.base.util.executor.AbstractTask
import com.ralranix.agri.operation.base.util.executor.SimpleTask
import com.ralranix.agri.operation.component.uav.detail.spray.calibration.StepDelegate
import com.ralranix.agri.operation.component.uav.detail.spray.calibration.StepFragment
import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.fc.model.xsense.XSenseCalibration
import com.ralranix.agri.operation.view.dialog.BaseFullWindowDialogFragment
import com.ralranix.agri.operation.view.step.Step
import com.ralranix.agri.operation.view.step.StepAdapter
import com.ralranix.agri.operation.view.step.StepBar
import com.dorravia.support.design.dialog.Interface.OnDismissOrCancelListener

/**
 * Acts as the StepDelegate for its step fragments and as the listener the StepAdapter calls when
 * the current step changes.
 */
class XSenseCalibrationFragmentV2 : BaseFullWindowDialogFragment(), StepDelegate, StepAdapter.OnStepListener {

    /**
     * Each step change builds a fresh fragment, so state kept inside a step fragment does not
     * survive a step change. Indexes other than STEP1 to STEP3 are ignored.
     */
    override fun onStep(controller: StepAdapter, stepIndex: Int) {
        when (stepIndex) {
            STEP1 -> {
                showStep1()
            }
            STEP2 -> {
                showStep2()
            }
            STEP3 -> {
                showStep3()
            }
        }
    }

    /**
     * At most one start task and one stop task are tracked, and both start paths cancel the
     * previous pair before starting a new one.
     */
    private var startTask: AbstractProgressTask<XSenseCalibration.Result, XSenseCalibration.Result>? = null
    private var stopTask: AbstractTask<Boolean>? = null
    private lateinit var step_view: StepBar

    /**
     * Step fragments move the flow forward through these delegate methods, which forward to the
     * same adapter that drives onStep.
     */
    override fun nextStep() {
        mStepAdapter.nextStep()
    }

    override fun setCurrentStepState(state: Int) {
        mStepAdapter.setCurrentStepState(state)
    }

    /**
     * This is lazy because the constructor needs a Context, and it is first used in onViewCreated,
     * when the fragment is attached.
     */
    private val mStepAdapter by lazy {
        StepAdapter(context!!)
    }
    /**
     * This one instance is written by the start task's callbacks and is handed by reference to the
     * second and third steps, so they see the latest image count and status.
     */
    private val mCalibrationContext = XSenseCalibrationContext()

    lateinit var uav: Uav

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        setContentView(inflater, R.layout.uav_xsense_calibration_v2)
        return super.onCreateView(
            inflater, container, savedInstanceState
        )
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // These are added in the same order as the STEP1 to STEP3 constants, so adapter indexes 0,
        // 1 and 2 match the when branches in onStep.
        mStepAdapter.add(Step("准备"))
        mStepAdapter.add(Step("采集"))
        mStepAdapter.add(Step("校准"))
        mStepAdapter.setOnStepListener(this)
        mStepAdapter.notifyDataSetChanged()
        step_view = view.findViewById(R.id.step_view)
        step_view.attach(mStepAdapter)
        // Closing the dialog in any way, including the dismiss() calls from the second and third
        // steps, sends a STOP to the device.
        setOnDismissOrCancelListener(object : OnDismissOrCancelListener {
            override fun onDismissOrCancel() {
                stopCalibrate()
            }

        })
    }

    override fun onResume() {
        super.onResume()
        // Every resume jumps back to the first step, which replaces whichever step fragment was
        // showing before.
        mStepAdapter.gotoStep(STEP1)
    }

    /**
     * Cancelling the start task first keeps its polling from continuing while STOP is sent. A
     * fresh stop task is created on each call, so repeated dismisses each send one STOP.
     */
    private fun stopCalibrate() {
        startTask?.cancel()
        stopTask?.cancel()
        stopTask = StopCalibrationTask()
        stopTask?.start()
        Log.d("DEBUG", "xsense stop calibration")
    }

    private fun startCalibration() {
        startTask?.cancel()
        stopTask?.cancel()
        // onProgress receives the START reply and then every polled status. onSuccess receives the
        // final result, which is the STOP reply once the device reports SUCCESS.
        val task = StartCalibrationTask()
            .onProgress(object : AbstractProgressTask.Action<XSenseCalibration.Result> {
                override fun call(t: XSenseCalibration.Result) {
                    mCalibrationContext.imageCount = t.current_img_num
                    mCalibrationContext.status = t.calib_status
                }
            }).onSuccess(object : AbstractProgressTask.Action<XSenseCalibration.Result> {
                override fun call(t: XSenseCalibration.Result) {
                    mCalibrationContext.status = t.calib_status
                }
            }).onError(object : AbstractProgressTask.Action<Throwable> {
                override fun call(t: Throwable) {
                    // mark the current step as failed
                    mStepAdapter.setCurrentStepState(3)
                }
            })
        startTask = task
        startTask?.start()
    }

    private fun showStep1() {
        val fragment = XSenseCalibrationStep1()
            fragment.setOnActionListener(object : StepFragment.OnActionListener {
                override fun onAction(actionId: Int) {
                    // Any action from the first step starts or restarts calibration, whatever the
                    // actionId.
                    startCalibration()
                }

            })
        showFragment(fragment)
    }

    private fun showStep2() {
        val fragment = XSenseCalibrationStep2().apply {
            this.caliContext = mCalibrationContext
            this.uav = this@XSenseCalibrationFragmentV2.uav
        }
        fragment.setOnActionListener(object : StepFragment.OnActionListener {
            override fun onAction(actionId: Int) {
                // Only ACTION_CLOSE closes the dialog here. Other actions from the second step are
                // ignored.
                if (actionId == StepFragment.ACTION_CLOSE) {
                    dismiss()
                }
            }
        })
        showFragment(fragment)
        Log.d("DEBUG", "show step2")
    }

    private fun showStep3() {
        val fragment = XSenseCalibrationStep3().apply {
            this.caliContext = mCalibrationContext
            this.uav = this@XSenseCalibrationFragmentV2.uav
        }
        fragment.setOnActionListener(object : StepFragment.OnActionListener {
            override fun onAction(actionId: Int) {
                // Any action from the final step closes the dialog, and that also triggers the
                // dismiss listener's stop.
                dismiss()
            }
        })
        showFragment(fragment)
    }

    private fun showFragment(fragment: Fragment) {
        // Replace removes the previous step's fragment from the container, so only one step
        // fragment is attached at a time.
        childFragmentManager.beginTransaction().replace(R.id.container_fragment, fragment)
            .commit()
    }

    /**
     * A null result and any exception from the call, including after the five retries, are both
     * turned into one RuntimeException with a fixed message. The original cause is dropped.
     */
    private fun stopCommand(session: ISession, endPoint: IEndPoint): XSenseCalibration.Result {
        try {
            val command = CommandManager.xSenseCommand
                .setCalibration(XSenseCalibration.Param(XSenseCalibration.Param.STOP))
            val result = session.call(command).setTo(endPoint).retry(5).execute().result
            return result ?: throw NullPointerException()
        } catch (e: Exception) {
            throw RuntimeException("停止校准失败")
        }
    }

    private fun startCommand(session: ISession, endPoint: IEndPoint): XSenseCalibration.Result {
        try {
            val command = CommandManager.xSenseCommand
                .setCalibration(XSenseCalibration.Param(XSenseCalibration.Param.START))
            val result = session.call(command).setTo(endPoint).retry(5).execute().result
            return result ?: throw NullPointerException()
        } catch (e: Exception) {
            throw RuntimeException("启动校准失败")
        }
    }

    /**
     * Status polling uses retry(0), so a single failed poll throws straight away. The polling loop
     * catches it and simply tries again 500 ms later.
     */
    private fun getStatusCommand(session: ISession, endPoint: IEndPoint): XSenseCalibration.Result {
        try {
            val command = CommandManager.xSenseCommand
                .setCalibration(XSenseCalibration.Param(XSenseCalibration.Param.STATUS))
            val result = session.call(command).setTo(endPoint).retry(0).execute().result
            return result ?: throw NullPointerException()
        } catch (e: Exception) {
            throw RuntimeException("获取校准状态失败")
        }
    }

    inner class StartCalibrationTask :
        AbstractProgressTask<XSenseCalibration.Result, XSenseCalibration.Result>() {
        /**
         * Trace: START is sent with retries and its reply is published. Then the loop polls the
         * status, and when a poll returns SUCCESS it sends STOP and returns that reply. A START
         * failure or a missing session or endpoint throws out of run.
         */
        override fun run(): XSenseCalibration.Result {
            val session = SessionManager.getLocalSession() ?: throw NullPointerException()
            val endPoint = uav.localEndpoint ?: throw NullPointerException()
            var status: XSenseCalibration.Result = startCommand(session, endPoint)
            publishProgress(status)
            var running = true
            while (running) {
                // This fixes the polling interval at roughly 500 ms plus the round-trip time of
                // each status call.
                Thread.sleep(500)
                try {
                    status = getStatusCommand(session, endPoint)
                    publishProgress(status)
                    if (status.calib_status == XSenseCalibrationStatus.SUCCESS) {
                        running = false
                        // If stopCommand throws here, the catch below swallows it. Because running
                        // is already false, the loop then exits and the last SUCCESS status is
                        // returned instead.
                        return stopCommand(session, endPoint)
                    }
                } catch (e: Exception) {
                    // Poll errors are only logged, so the loop keeps going until the device
                    // reports SUCCESS.
                    e.printStackTrace()
                }
            }
            return status
        }
    }

    inner class StopCalibrationTask : SimpleTask<Boolean>() {
        override fun run(): Boolean {
            val session = SessionManager.getLocalSession() ?: throw NullPointerException()
            val endPoint = uav.localEndpoint ?: throw NullPointerException()
            val command = CommandManager.xSenseCommand.setCalibration(XSenseCalibration.Param(XSenseCalibration.Param.STOP))
            // The stop task has no retry and reports success only when a non-null result comes
            // back. A missing session or endpoint throws instead.
            val result = session.call(command).setTo(endPoint).execute().result
            return result != null
        }
    }

    companion object {
        /**
         * These are adapter indexes, and they must stay in the order in which the steps are added
         * in onViewCreated.
         */
        const val STEP1 = 0
        const val STEP2 = 1
        const val STEP3 = 2
    }
}
