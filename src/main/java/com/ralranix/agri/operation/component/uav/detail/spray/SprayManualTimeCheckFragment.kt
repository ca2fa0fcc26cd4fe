/*
 * Runs a timed manual spray check on a UAV. The user sets a pump rate, an atomizer level, a
 * countdown length and which of the four spray units take part. The three options are saved
 * through SettingHelper under the companion keys and read back in initView. Start sends the
 * control data, turns spraying on and counts down on a background task, then turns spraying off
 * and reports how much the pump flow counter rose. The testRun counter gives each start an id, so
 * stopping or restarting makes callbacks from older runs do nothing.
 */
package com.ralranix.agri.operation.component.uav.detail.spray

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import com.xa.kit.widget.item.TextSaoItem
import com.xa.xdk.common.Res
import com.xa.xdk.device.spray.SprayProfile
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.base.BaseFragment
import com.ralranix.agri.operation.base.constant.TaskStatus
import com.ralranix.agri.operation.base.listener.OnValueChangedListener
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.session.SessionManager
import com.ralranix.agri.operation.base.util.executor.SimpleTask
import com.ralranix.agri.operation.base.util.sp.SettingHelper
import com.ralranix.agri.operation.component.uav.detail.spray.calibration.CommonBottomSheetDialog
import com.ralranix.agri.operation.component.uav.detail.spray.calibration.IValueAdapter
import com.ralranix.agri.operation.component.uav.detail.spray.calibration.IntegerValueAdapter
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.fc.spray.v5.model.SprayMode1ControlData
import com.ralranix.agri.base.widget.dialog.Dialogs

class SprayManualTimeCheckFragment : BaseFragment() {

    /**
     * Must be assigned before the view is created, because initView reads its spray profile at
     * once.
     */
    lateinit var uav: Uav

    /**
     * Chooses what the start button does: true makes the next press stop the test, false makes it
     * start one.
     */
    private var testing = false

    /**
     * Counter for test runs. startTest takes the incremented value as its run id and stopTest
     * increments it again. The background loop and every callback compare their id with it, so any
     * older run stops or is ignored. It is volatile because the countdown loop reads it from a
     * worker thread.
     */
    @Volatile
    private var testRun = 0

    /**
     * Index 0 is Atom.ZERO and the profile's levels follow it, so dialog indexes map straight onto
     * this list.
     */
    private val atoms = mutableListOf<SprayProfile.Atom>()

    private var mOptPumpRate = 200

    /**
     * After initView this holds an atomizer level taken from atoms, not an index into atoms.
     */
    private var mOptAtomLevel = 1

    /**
     * Number of countdown ticks, each about one second. It is 0 to 180 when chosen from the
     * dialog.
     */
    private var mOptTimeout = 30

    override fun getLayoutId(): Int {
        return R.layout.operation_uav_detail_spray_manual_check_coundown
    }

    /**
     * One checkbox per spray unit, filled in initView and read by getEnables.
     */
    private val cb_m = arrayOfNulls<CheckBox>(MAX_SPRAY_UNIT)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initView()
        initListener()
    }

    override fun onResume() {
        super.onResume()

        // Refreshes all three option labels each time the fragment resumes.
        updateAtomLevel()
        updateTestPumpFlow()
        view!!.findViewById<TextSaoItem>(R.id.item_manual_check_timeout).setText("${mOptTimeout}${Res.getString(R.string.operation_0228_44)}")
    }

    override fun onPause() {
        super.onPause()
        // Sends spray-off whenever the fragment pauses. closeSpray skips this while the UAV task
        // status is RUNNING.
        closeSpray()
    }

    private fun initView() {
        val profile = uav.sprayData.profile

        atoms.clear()
        atoms.add(SprayProfile.Atom.ZERO)
        atoms.addAll(profile.atomLevels)

        mOptPumpRate = SettingHelper.getInstance().getInt(KEY_SPRAY_MANUAL_PUMP_RPM, 200)
        mOptAtomLevel = SettingHelper.getInstance().getInt(KEY_SPRAY_MANUAL_ATOM_LEVEL, 1)
        // Turns the stored level into its index in atoms. A negative result, meaning the level is
        // not in the list, is replaced by index 0 below.
        mOptAtomLevel = SprayProfile.AtomArrays.indexOfLevel(atoms, mOptAtomLevel)
        mOptTimeout = SettingHelper.getInstance().getInt(KEY_SPRAY_MANUAL_TIMEOUT, 30)

        if (mOptAtomLevel < 0) mOptAtomLevel = 0
        // The field then holds the level of that entry again.
        mOptAtomLevel = atoms[mOptAtomLevel].level

        // The four fixed ids match MAX_SPRAY_UNIT and fill cb_m in unit order.
        cb_m[0] = view!!.findViewById(R.id.cb_m1)
        cb_m[1] = view!!.findViewById(R.id.cb_m2)
        cb_m[2] = view!!.findViewById(R.id.cb_m3)
        cb_m[3] = view!!.findViewById(R.id.cb_m4)
    }

    override fun initListener() {

        view!!.findViewById<TextSaoItem>(R.id.item_manual_check_pump).setOnClickAction {
            showPumpOption()
        }

        view!!.findViewById<TextSaoItem>(R.id.item_manual_check_atom).setOnClickAction {
            showAtomOption()
        }

        view!!.findViewById<TextSaoItem>(R.id.item_manual_check_timeout).setOnClickAction {
            showCountDownOption()
        }


        // One button both starts and stops the test, depending on testing.
        view!!.findViewById<Button>(R.id.btn_start).setOnClickListener {
            if (testing) {
                stopTest()
            } else {
                startTest(getEnables(), mOptPumpRate, mOptTimeout)
            }
        }
    }

    private fun updateAtomLevel() {
        val mOptAtomLevel = this.mOptAtomLevel
        // Shows the level times 1000, so level 3 shows "3000RPM".
        view!!.findViewById<TextSaoItem>(R.id.item_manual_check_atom).setText((mOptAtomLevel * 1000).toString() + "RPM")
    }

    private fun updateTestPumpFlow() {
        val mOptPumpRate = this.mOptPumpRate
        view!!.findViewById<TextSaoItem>(R.id.item_manual_check_pump).setText("${mOptPumpRate}mL/min")
    }

    /**
     * Sends spray-off on a SimpleTask. It throws instead of sending while a task is running.
     * Errors are only printed.
     */
    private fun closeSpray() {
        object : SimpleTask<Boolean>() {
            override fun run(): Boolean? {
                val session = SessionManager.getLocalSession()
                val endPoint = uav.localEndpoint

                // 2: a task is currently running
                if (uav.taskData.status == TaskStatus.RUNNING) {
                    throw RuntimeException("running")
                }
                val cmd = CommandManager.getSprayV5Command().setSprayControl(0)
                // With no local session the safe-call chain yields null, and the result becomes
                // false.
                val response = session?.call(cmd)?.setTo(endPoint)?.execute()

                return response?.getResult<Boolean>() ?: false
            }

            override fun onError(error: Throwable) {
                error.printStackTrace()
            }
        }.start()
    }

    /**
     * Called from task callbacks, so the button text is changed through safeUI.
     */
    fun onTestStop() {
        testing = false
        safeUI {
            view!!.findViewById<Button>(R.id.btn_start).setText("START")
        }
    }

    /**
     * A unit counts as enabled only if its checkbox exists and is checked.
     */
    private fun getEnables(): BooleanArray {
        val enables = BooleanArray(MAX_SPRAY_UNIT)
        for (i in 0 until MAX_SPRAY_UNIT) {
            enables[i] = cb_m[i]?.isChecked ?: false
        }
        return enables
    }

    /**
     * The background work runs in this order: send control data, turn spray on, count down, turn
     * spray off, return the flow difference. The atom level is read before the task starts, so
     * changes made during a run do not affect it.
     */
    private fun startTest(enables: BooleanArray, sprayFlow: Int, timeout: Int = 30) {
        testing = true
        val run = ++testRun
        val atomLevel = mOptAtomLevel

        Task.progressTask<Int, Int> { t ->
            val session = SessionManager.getLocalSession() ?: throw NullPointerException()
            val endPoint = uav.localEndpoint ?: throw NullPointerException()
            // Reads the cumulative pump flow before spraying. Example: 1200 before and 1350 after
            // gives a result of 150.
            var preFlow = uav.sprayData.pumpFlow
            var countDown = timeout


            val controlData = SprayMode1ControlData()


            var countEn = 0
            for (i in 0 until MAX_SPRAY_UNIT) {
                if (enables[i]) countEn++
            }

            // With no unit checked the task fails at once. The error callback then calls
            // onTestStop and resets the button.
            if (countEn == 0) throw RuntimeException("没有选中泵单元")

            // Only checked units get the chosen pump rate and atomizer level. Unchecked units
            // stay as the new SprayMode1ControlData holds them.
            for (i in 0 until MAX_SPRAY_UNIT) {
                if (enables[i]) {
                    controlData.PumpRate[i] = sprayFlow
                    controlData.AtomizerSpeedLevel[i] = atomLevel.toShort()
                }
            }

            // 1: manual spray mode
            var cmd = CommandManager.getSprayV5Command().setSprayControlData(1, controlData)
            // Each command must return true. A null or false result aborts the test before
            // spraying is turned on.
            var r = session.call(cmd).setTo(endPoint).execute().getResult<Boolean>()
            if (r == null || !r) throw RuntimeException("指令操作失败")

            // Spraying is turned on only after the control data has been accepted.
            cmd = CommandManager.getSprayV5Command().setSprayControl(1)
            r = session.call(cmd).setTo(endPoint).execute().getResult<Boolean>()
            if (r == null || !r) throw RuntimeException("指令操作失败")

            // Publishes the remaining count each tick. With a timeout of 30, the button shows 29
            // down to 0. A timeout of 0 skips the loop and stops at once.
            // Once stopTest runs, the loop ends and spray-off is left to stopTest.
            while (countDown > 0 && run == testRun) {
                // Each tick lasts 999 ms, so the count roughly follows seconds.
                Thread.sleep(999)
                countDown--
                t.publishProgress(countDown)
            }
            // A stopped run throws here, so no result dialog appears. Its error callback does not
            // reset the UI, because the run ids no longer match.
            if (run != testRun) throw RuntimeException("stopped")


            // The result of the spray-off command is not checked.
            cmd = CommandManager.getSprayV5Command().setSprayControl(0)
            session.call(cmd).setTo(endPoint).execute()


            // This last expression is the task result passed to success.
            uav.sprayData.pumpFlow - preFlow
        }.progress {
            // Countdown updates from older runs are ignored.
            if (run == testRun) {
                safeUI {
                    view!!.findViewById<Button>(R.id.btn_start).setText("${it}${Res.getString(R.string.operation_0228_44)}")
                }
            }
        }.success {
            if (run == testRun) {
                onTestStop()
                safeUI {
                    // Shows the difference in the flow counter measured during this run.
                    Dialogs.successOK("流量 $it ml").show(fragmentManager)
                }
            }
        }.error {
            it.printStackTrace()
            if (run == testRun) onTestStop()
        }.start()
    }


    private fun stopTest() {
        testing = false
        // Bumping the run id first makes the running loop exit within one tick, and its callbacks
        // are then ignored.
        testRun++
        Task.singleTask<Unit> {
            val session = SessionManager.getLocalSession() ?: throw NullPointerException()
            val endPoint = uav.localEndpoint ?: throw NullPointerException()

            val cmd = CommandManager.getSprayV5Command().setSprayControl(0)
            session.call(cmd).setTo(endPoint).execute().getResult<Boolean>()

        }.success {
            // The UI is reset whether or not the spray-off command succeeds.
            onTestStop()
        }.error {
            it.printStackTrace()
            onTestStop()
        }.start()
    }

    /**
     * The options are 0 followed by the pump start rate up to the max rate in steps of 50, each
     * rate rounded half up. Example: start 100.4 and max 300.6 give 0, 100, 150, 200, 250, 300.
     */
    private fun showPumpOption() {

        val profile = uav.sprayData.profile

        val levels = mutableListOf<Int>()
        levels.add(0)

        for (i in (profile.pumpStartRate + 0.5).toInt()..(profile.pumpMaxRate + 0.5).toInt() step 50) {
            levels.add(i)
        }

        val findIndex = levels.indexOf(mOptPumpRate)
        // A rate not in the list opens the dialog at index 4.
        val processValue = if (findIndex < 0) 4 else findIndex

        val intOptionAdapter = IntegerValueAdapter()
        intOptionAdapter.min = 0
        // The adapter works with list indexes, and the formatter shows the rate at each index.
        intOptionAdapter.max = levels.size - 1
        intOptionAdapter.setStep(1)
        intOptionAdapter.value = processValue

        intOptionAdapter.valueFormatter = IValueAdapter.ValueFormatter { data, value ->
            levels[value!!].toString()
        }

        intOptionAdapter.setOnValueChangedListener(object : OnValueChangedListener<Int?> {
            override fun onValueChangeCompleted(which: Int, data: Int?) {
                // Turns the chosen index back into a rate, saves it and refreshes the label.
                mOptPumpRate = levels[data!!]
                SettingHelper.getInstance().put(KEY_SPRAY_MANUAL_PUMP_RPM, mOptPumpRate)
                updateTestPumpFlow()
            }
        })

        val dialog = CommonBottomSheetDialog()
        dialog.setTitle(Res.getString(R.string.main_uav_spray_manualcheck_option_pump_flow))
        dialog.setUnit(Res.getString(R.string.common_unit_mLpmin))
        dialog.setAdapter(intOptionAdapter)
        dialog.show(fragmentManager!!, "option_dialog")
    }

    private fun showAtomOption() {


        val min = 0
        // The selectable range is every index in atoms, including the ZERO entry at 0.
        val max: Int = SprayProfile.AtomArrays.count(atoms) - 1
        val step = 1

        val findIndex = SprayProfile.AtomArrays.indexOfLevel(atoms, mOptAtomLevel)
        val processValue = if (findIndex < 0) 0 else findIndex


        val valueAdapter = IntegerValueAdapter()
        valueAdapter.min = min
        valueAdapter.max = max
        valueAdapter.setStep(step)
        valueAdapter.value = processValue

        valueAdapter.valueFormatter = IValueAdapter.ValueFormatter { data, value ->
            val atom = SprayProfile.AtomArrays.get(atoms, value ?: 0)
            (atom?.level ?: 0).toString()
        }

        valueAdapter.setOnValueChangedListener(object : OnValueChangedListener<Int?> {
            override fun onValueChangeCompleted(which: Int, data: Int?) {
                // Saves the level of the chosen entry rather than its index, matching what
                // initView expects to read back.
                mOptAtomLevel = atoms[data!!].level
                SettingHelper.getInstance().put(KEY_SPRAY_MANUAL_ATOM_LEVEL, mOptAtomLevel)
                updateAtomLevel()
            }
        })

        val dialog = CommonBottomSheetDialog()
        dialog.setTitle(Res.getString(R.string.main_uav_spray_manualcheck_option_atomizer_speed))
        dialog.setUnit("RPM")
        dialog.setAdapter(valueAdapter)
        dialog.show(fragmentManager!!, "option_dialog")
    }

    private fun showCountDownOption() {

        val min = 0
        val max: Int = 180
        val step = 1

        // The dialog always opens at 30, whatever timeout is currently set.
        val processValue = 30


        val valueAdapter = IntegerValueAdapter()
        valueAdapter.min = min
        valueAdapter.max = max
        valueAdapter.setStep(step)
        valueAdapter.value = processValue

        valueAdapter.valueFormatter = IValueAdapter.ValueFormatter { data, value ->
            value!!.toString()
        }

        valueAdapter.setOnValueChangedListener(object : OnValueChangedListener<Int?> {
            override fun onValueChangeCompleted(which: Int, data: Int?) {
                // A null value leaves the timeout and the saved setting unchanged.
                if (data != null) {
                    mOptTimeout = data
                    SettingHelper.getInstance().put(KEY_SPRAY_MANUAL_TIMEOUT, mOptTimeout)
                    view!!.findViewById<TextSaoItem>(R.id.item_manual_check_timeout).setText("${mOptTimeout}${Res.getString(R.string.operation_0228_44)}")
                }
            }
        })

        val dialog = CommonBottomSheetDialog()
        dialog.setTitle("计时")
        dialog.setUnit(Res.getString(R.string.operation_0228_44))
        dialog.setAdapter(valueAdapter)
        dialog.show(fragmentManager!!, "option_dialog")

    }

    companion object {
        /**
         * Sets the size of the checkbox and enable arrays, and the range of control-data units
         * that get written.
         */
        private const val MAX_SPRAY_UNIT = 4

        /**
         * The three keys below hold the saved pump rate, atomizer level and timeout in
         * SettingHelper.
         */
        const val KEY_SPRAY_MANUAL_PUMP_RPM = "SPRAY_MANUAL_PUMP_RPM"

        const val KEY_SPRAY_MANUAL_ATOM_LEVEL = "SPRAY_MANUAL_ATOM_LEVEL"

        const val KEY_SPRAY_MANUAL_TIMEOUT = "SPRAY_MANUAL_TIMEOUT"
    }
}
