/*
 * Shows a bottom sheet that spins the UAV's motors for a power check, by sending a motor bitmask
 * to the flight controller. Four checkboxes and two buttons pick the motors, and a radio group,
 * shown only in debug mode, picks motor set A (low four bits) or the other set (high four bits).
 * Every change rebuilds the whole mask from all four boxes and sends it through a SimpleTask.
 * onResume sends the current selection and onPause sends a zero mask. The uav must be assigned
 * before the sheet resumes.
 */
package com.ralranix.agri.operation.component.uav.detail.power

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.config.AppConfig
import com.ralranix.agri.operation.base.constant.FlightStatus
import com.ralranix.agri.operation.base.constant.TaskStatus
import com.ralranix.agri.operation.base.exception.FailureException
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.session.SessionManager
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.base.util.executor.SimpleTask
import com.ralranix.agri.operation.base.util.kit.KitUtil
import android.widget.Button
import android.widget.CheckBox
import android.widget.RadioGroup

class PowerCheckDrawerFragment : BottomSheetDialogFragment(), View.OnClickListener {
    /**
     * True selects motor set A; only the radio group listener changes it.
     */
    private var mOutputType = true
    /**
     * Both tasks dereference this and its localEndpoint with !!, so it must be set before onResume
     * first runs.
     */
    lateinit var uav: Uav
    /**
     * Set to true after startTest's command is accepted and to false after stopTest's command is
     * accepted.
     */
    private var testing = false
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.uav_detail_power_motor_check, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initListener()
        initSubscribe()
    }

    override fun onResume() {
        super.onResume()
        // On first show every box has just been cleared and set A is selected, so the mask sent is
        // 0.
        startTest(mOutputType)
    }

    override fun onPause() {
        super.onPause()
        // A zero mask selects no motor in either set.
        stopTest(false)
    }

    private fun initView() {
        // This runs before initListener attaches the change listener, so the initial check sends
        // nothing.
        rg_motor.check(R.id.rb_motor_a)
        rg_motor.visibility = if (AppConfig.isDebugMode()) View.VISIBLE else View.GONE
    }

    private fun initSubscribe() {}

    private fun initListener() {
        // Each box is cleared before its listener is attached, and all four share this fragment's
        // onClick.
        cb_m1.isChecked = false
        cb_m1.setOnClickListener(this)
        cb_m2.isChecked = false
        cb_m2.setOnClickListener(this)
        cb_m3.isChecked = false
        cb_m3.setOnClickListener(this)
        cb_m4.isChecked = false
        cb_m4.setOnClickListener(this)
        rg_motor.setOnCheckedChangeListener { _, checkedId ->
            mOutputType = if (checkedId == R.id.rb_motor_a) {
                true
            } else {
                false
            }
            startTest(mOutputType)
        }
        // Setting isChecked from code does not fire the click listeners, so exactly one command
        // follows the four changes.
        btn_open_all.setOnClickListener {
            cb_m1.isChecked = true
            cb_m2.isChecked = true
            cb_m3.isChecked = true
            cb_m4.isChecked = true
            startTest(mOutputType)
        }
        btn_open_none.setOnClickListener {
            cb_m1.isChecked = false
            cb_m2.isChecked = false
            cb_m3.isChecked = false
            cb_m4.isChecked = false
            startTest(mOutputType)
        }
    }

    /**
     * A click on any checkbox rebuilds the full mask rather than toggling a single bit.
     */
    override fun onClick(v: View) {
        startTest(mOutputType)
    }

    // Motor set A maps the checked motors to the low four bits, the other set to the high four bits
    private fun startTest(motorA: Boolean) {
        // For example, with m1 and m3 checked, set A gives 0x01 or 0x04 = 0x05, and the other set
        // gives 0x10 or 0x40 = 0x50.
        var units = 0
        if (motorA) {
            if (cb_m1.isChecked) {
                units = units or 0x01
            }
            if (cb_m2.isChecked) {
                units = units or 0x02
            }
            if (cb_m3.isChecked) {
                units = units or 0x04
            }
            if (cb_m4.isChecked) {
                units = units or 0x08
            }
        } else {
            if (cb_m1.isChecked) {
                units = units or 0x10
            }
            if (cb_m2.isChecked) {
                units = units or 0x20
            }
            if (cb_m3.isChecked) {
                units = units or 0x40
            }
            if (cb_m4.isChecked) {
                units = units or 0x80
            }
        }
        // The Int argument selects the overload below, so this call does not recurse.
        startTest(units)
    }

    private fun startTest(units: Int) {
        // Each call creates and starts a new task, and it does not cancel any earlier one.
        object : SimpleTask<Boolean>() {
            override fun run(): Boolean {
                val session = SessionManager.getLocalSession()!!
                val endPoint = uav.localEndpoint!!
                // The motors are not driven while a task runs or the flight status is past STOP,
                // and onError matches the message "running".
                if (uav.taskData.status == TaskStatus.RUNNING || uav.fcData.flightStatus > FlightStatus.STOP) {
                    throw RuntimeException("running")
                }
                // A null result counts as a refusal, the same as false.
                val result = session.call(CommandManager.fcCommand.setDynamicalSystemTest(units)).setTo(endPoint).execute().result ?: false
                if (!result) {
                    throw FailureException()
                }
                testing = true
                return result
            }

            override fun onError(error: Throwable) {
                super.onError(error)
                // Only the guard's "running" error shows a toast, and every other error goes only
                // to super.onError.
                if (error is RuntimeException) {
                    if (error.message != null && error.message.equals("running", ignoreCase = true)) {
                        KitUtil.showToast(R.string.message_can_not_operate_in_fly)
                    }
                }
            }
        }.start()
    }

    private fun stopTest(showErrorMessage: Boolean) {
        object : SimpleTask<Boolean>() {
            override fun run(): Boolean {
                val session = SessionManager.getLocalSession()!!
                val endPoint = uav.localEndpoint!!
                // The stop command is refused under the same guard, so it is not sent while a task
                // runs or the UAV is flying.
                if (uav.taskData.status == TaskStatus.RUNNING || uav.fcData.flightStatus > FlightStatus.STOP) {
                    throw RuntimeException("running")
                }
                val result = session.call(CommandManager.fcCommand.setDynamicalSystemTest(0)).setTo(endPoint).execute().result ?: false
                if (!result) {
                    throw FailureException()
                }
                testing = false
                return result
            }
        }.start()
    }
}

// The views of uav_detail_power_motor_check that this file reads by id.
private val PowerCheckDrawerFragment.btn_open_all: Button get() = requireView().findViewById(R.id.btn_open_all)
/**
 * Each getter calls findViewById again on requireView(), so reading one before onViewCreated or
 * after the view is destroyed throws IllegalStateException.
 */
private val PowerCheckDrawerFragment.btn_open_none: Button get() = requireView().findViewById(R.id.btn_open_none)
private val PowerCheckDrawerFragment.cb_m1: CheckBox get() = requireView().findViewById(R.id.cb_m1)
private val PowerCheckDrawerFragment.cb_m2: CheckBox get() = requireView().findViewById(R.id.cb_m2)
private val PowerCheckDrawerFragment.cb_m3: CheckBox get() = requireView().findViewById(R.id.cb_m3)
private val PowerCheckDrawerFragment.cb_m4: CheckBox get() = requireView().findViewById(R.id.cb_m4)
private val PowerCheckDrawerFragment.rg_motor: RadioGroup get() = requireView().findViewById(R.id.rg_motor)
