/*
 * Runs a motor idling check on a UAV. The four motor checkboxes are folded into a bit mask, which
 * is sent to the flight controller as a dynamical system test command; a zero mask ends the test.
 * The host calls startIdlingCheck to show the checkboxes and buttons, and stopIdlingCheck to send
 * the zero mask and hide them. isIdlingCheck reports the testing flag, which only the commands'
 * success callbacks change. Both commands run through Task.singleTask and are refused while the
 * UAV task is running or its flight status is above STOP.
 */
package com.ralranix.agri.operation.component.uav.detail.power

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.base.BaseFragment
import com.ralranix.agri.operation.base.constant.FlightStatus
import com.ralranix.agri.operation.base.constant.TaskStatus
import com.ralranix.agri.operation.base.exception.FailureException
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.session.SessionManager
import com.ralranix.agri.operation.base.util.kit.KitUtil
import com.ralranix.agri.operation.session.protocol.CommandManager

class PowerIdlingCheckFragment : BaseFragment() {

    /**
     * Chooses which nibble startTest(Boolean) fills. Nothing in this class changes it, so the
     * masks use bits 0-3.
     */
    private var useMotorA = true
    private var testing = false

    /**
     * Must be assigned before any command task runs, because both task bodies read it first.
     */
    lateinit var uav: Uav

    override fun getLayoutId(): Int {
        return R.layout.operation_uav_detail_power_idling_check
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Every click rebuilds the mask from all four boxes, so the command carries the whole
        // current selection and not just the toggled motor.
        view.findViewById<CheckBox>(R.id.cb_m1).setOnClickListener { startTest(useMotorA) }
        view.findViewById<CheckBox>(R.id.cb_m2).setOnClickListener { startTest(useMotorA) }
        view.findViewById<CheckBox>(R.id.cb_m3).setOnClickListener { startTest(useMotorA) }
        view.findViewById<CheckBox>(R.id.cb_m4).setOnClickListener { startTest(useMotorA) }

        view.findViewById<ImageButton>(R.id.btn_open_all).setOnClickListener {
            view.findViewById<CheckBox>(R.id.cb_m1).isChecked = true
            view.findViewById<CheckBox>(R.id.cb_m2).isChecked = true
            view.findViewById<CheckBox>(R.id.cb_m3).isChecked = true
            view.findViewById<CheckBox>(R.id.cb_m4).isChecked = true
            startTest(useMotorA)
        }
        // With every box cleared the mask is 0, the same value stopTest sends. Because this goes
        // through startTest, a successful send sets testing to true rather than false.
        view.findViewById<ImageButton>(R.id.btn_open_none).setOnClickListener {
            view.findViewById<CheckBox>(R.id.cb_m1).isChecked = false
            view.findViewById<CheckBox>(R.id.cb_m2).isChecked = false
            view.findViewById<CheckBox>(R.id.cb_m3).isChecked = false
            view.findViewById<CheckBox>(R.id.cb_m4).isChecked = false
            startTest(useMotorA)
        }
    }

    override fun onResume() {
        super.onResume()
        // Each resume hides the controls, so the panel shows the stopped layout until
        // startIdlingCheck is called again.
        onCheckStopped()
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Index i of enables drives the warning icon of motor i+1. The length check returns before any
     * indexing, so an array of the wrong size never throws here.
     */
    fun setWarnings(enables: BooleanArray) {
        safeUI {
            if (enables.size != 4) {
                view!!.findViewById<ImageView>(R.id.iv_warning_m1).visibility = View.GONE
                view!!.findViewById<ImageView>(R.id.iv_warning_m1).visibility = View.GONE
                view!!.findViewById<ImageView>(R.id.iv_warning_m1).visibility = View.GONE
                view!!.findViewById<ImageView>(R.id.iv_warning_m1).visibility = View.GONE
                return@safeUI
            }

            view!!.findViewById<ImageView>(R.id.iv_warning_m1).visibility =
                if (enables[0]) View.VISIBLE else View.GONE
            view!!.findViewById<ImageView>(R.id.iv_warning_m2).visibility =
                if (enables[1]) View.VISIBLE else View.GONE
            view!!.findViewById<ImageView>(R.id.iv_warning_m3).visibility =
                if (enables[2]) View.VISIBLE else View.GONE
            view!!.findViewById<ImageView>(R.id.iv_warning_m4).visibility =
                if (enables[3]) View.VISIBLE else View.GONE
        }
    }


    // Motor set A uses bits 0-3, motor set B uses bits 4-7
    private fun startTest(motorA: Boolean) {
        // Example: with m1 and m3 checked, set A gives 0x01 | 0x04 = 0x05 and set B gives 0x10 |
        // 0x40 = 0x50.
        val builder = if (motorA) {
            var surface = 0
            if (view!!.findViewById<CheckBox>(R.id.cb_m1).isChecked) surface = surface or 0x01
            if (view!!.findViewById<CheckBox>(R.id.cb_m2).isChecked) surface = surface or 0x02
            if (view!!.findViewById<CheckBox>(R.id.cb_m3).isChecked) surface = surface or 0x04
            if (view!!.findViewById<CheckBox>(R.id.cb_m4).isChecked) surface = surface or 0x08
            surface
        } else {
            var battery = 0
            if (view!!.findViewById<CheckBox>(R.id.cb_m1).isChecked) battery = battery or 0x10
            if (view!!.findViewById<CheckBox>(R.id.cb_m2).isChecked) battery = battery or 0x20
            if (view!!.findViewById<CheckBox>(R.id.cb_m3).isChecked) battery = battery or 0x40
            if (view!!.findViewById<CheckBox>(R.id.cb_m4).isChecked) battery = battery or 0x80
            battery
        }
        startTest(builder)
    }

    private fun startTest(units: Int) {
        Task.singleTask {

            // A missing session or endpoint ends the task with an exception. The error handler
            // below ignores that case, so no message is shown.
            val session = SessionManager.getLocalSession() ?: throw NullPointerException()
            val endpoint = uav.localEndpoint ?: throw NullPointerException()
            // Blocks the test while a task is running or the aircraft is past STOP. The "running"
            // message is the marker the error handler matches on.
            if (uav.taskData.status == TaskStatus.RUNNING || uav.fcData.flightStatus > FlightStatus.STOP) {
                throw RuntimeException("running")
            }

            val command =
                CommandManager.fcCommand.setDynamicalSystemTest(units)
            val result =
                session.call(command).setTo(endpoint).execute().result
            // Only an explicit true counts as success. A false or null result raises
            // FailureException and leaves testing unchanged.
            if (result == true) {
            } else {
                throw FailureException()
            }

        }
            .success {
                // testing becomes true only after the flight controller acknowledges the command.
                testing = true
            }
            .error { error ->
                if (error is RuntimeException && error.message != null && error.message.equals(
                        "running",
                        ignoreCase = true
                    )
                ) {
                    KitUtil.showToast(R.string.message_can_not_operate_in_fly)
                }
            }
            .start()
    }


    /**
     * Sends the same guarded command as startTest with an all-zero mask. There is no error
     * handler, so after a failed stop testing keeps its earlier value.
     */
    private fun stopTest(showErrorMessage: Boolean) {
        Task.singleTask {
            val session = SessionManager.getLocalSession() ?: throw NullPointerException()
            val endpoint = uav.localEndpoint ?: throw NullPointerException()
            if (uav.taskData.status == TaskStatus.RUNNING || uav.fcData.flightStatus > FlightStatus.STOP) {
                throw RuntimeException("running")
            }

            val command = CommandManager.fcCommand.setDynamicalSystemTest(0)
            val result =
                session.call(command).setTo(endpoint).execute().result
            if (result == true) {
            } else {
                throw FailureException()
            }
        }
            .success {
                // testing is cleared only when the zero-mask command succeeds.
                testing = false
            }
            .start()
    }

    fun isIdlingCheck(): Boolean {
        return testing
    }

    fun startIdlingCheck() {
        onCheckStarted()
    }

    /**
     * stopTest only queues the task. The controls are hidden at once, without waiting for the stop
     * result.
     */
    fun stopIdlingCheck() {
        stopTest(false)
        onCheckStopped()
    }

    /**
     * view!! needs the fragment's view to exist, so this and onCheckStopped must be called between
     * view creation and destruction.
     */
    private fun onCheckStarted() {
        view!!.findViewById<ImageView>(R.id.img_guideline).visibility = View.VISIBLE
        view!!.findViewById<CheckBox>(R.id.cb_m1).visibility = View.VISIBLE
        view!!.findViewById<CheckBox>(R.id.cb_m2).visibility = View.VISIBLE
        view!!.findViewById<CheckBox>(R.id.cb_m3).visibility = View.VISIBLE
        view!!.findViewById<CheckBox>(R.id.cb_m4).visibility = View.VISIBLE
        view!!.findViewById<LinearLayout>(R.id.vg_buttons).visibility = View.VISIBLE
    }

    private fun onCheckStopped() {
        view!!.findViewById<ImageView>(R.id.img_guideline).visibility = View.GONE
        view!!.findViewById<CheckBox>(R.id.cb_m1).visibility = View.GONE
        view!!.findViewById<CheckBox>(R.id.cb_m2).visibility = View.GONE
        view!!.findViewById<CheckBox>(R.id.cb_m3).visibility = View.GONE
        view!!.findViewById<CheckBox>(R.id.cb_m4).visibility = View.GONE
        view!!.findViewById<LinearLayout>(R.id.vg_buttons).visibility = View.GONE
    }
}
