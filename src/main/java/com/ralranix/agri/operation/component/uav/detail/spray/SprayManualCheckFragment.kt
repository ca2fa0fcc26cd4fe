/*
 * Drives a manual spray test screen. Four check boxes pick which spray units run, and two
 * bottom-sheet pickers set a pump flow and an atomizer level, which are saved to settings and
 * shown as labels. Each change to the boxes or values rebuilds the enabled set and sends control
 * commands to the drone over the local session on a background task. Pausing the screen sends a
 * stop command. The uav property must be assigned before the view is created, because initView
 * reads its spray profile, and initView must run before initListener, which wires the check-box
 * array that initView fills.
 */
package com.ralranix.agri.operation.component.uav.detail.spray

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.ImageButton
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
import com.ralranix.agri.operation.base.util.sp.SettingHelper
import com.ralranix.agri.operation.component.uav.detail.spray.calibration.CommonBottomSheetDialog
import com.ralranix.agri.operation.component.uav.detail.spray.calibration.IntegerValueAdapter
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.fc.spray.v5.model.SprayMode1ControlData
import kotlin.math.max
import kotlin.math.min

class SprayManualCheckFragment : BaseFragment() {

    /**
     * Must be set before onViewCreated, since initView, the commands and both pickers read its
     * spray profile, endpoint and task status.
     */
    lateinit var uav: Uav

    /**
     * Selectable atomizer entries, where position 0 is SprayProfile.Atom.ZERO and the rest copy
     * profile.atomLevels; picker positions index this list.
     */
    private val atoms: MutableList<SprayProfile.Atom> = mutableListOf()
    /**
     * Pump flow in mL/min sent to each enabled unit; 200 is used until settings supply a stored
     * value.
     */
    private var mOptPumpRate = 200

    /**
     * Holds an atomizer level, not a list position; the label shows it times 1000 as RPM.
     */
    private var mOptAtomLevel = 1
    private var mDataType: Int = 0

    private val mPumpStates = booleanArrayOf(false, false, false, false)
    private val mAtomStates = booleanArrayOf(false, false, false, false)

    /**
     * Check boxes for units 1 to 4, filled in initView; a slot left null counts as unchecked in
     * enables.
     */
    private var cb_m: Array<CheckBox?> = arrayOfNulls(4)

    companion object {
        private const val STEP_PUMP_RPM = 50
        private const val MAX_SPRAY_UNIT = 4
        private const val MAX_PUMP_RPM = 800

        const val ATOMIZER_BASE_RPM = 8000

        const val MAX_ATOM_LEVEL = 16

        const val KEY_SPRAY_MANUAL_PUMP_RPM = "SPRAY_MANUAL_PUMP_RPM"
        const val KEY_SPRAY_MANUAL_ATOM_LEVEL = "SPRAY_MANUAL_ATOM_LEVEL"
    }

    override fun getLayoutId(): Int {
        return R.layout.operation_uav_detail_spray_manual_check
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initListener()
    }

    override fun onResume() {
        super.onResume()
        // Refreshes both labels from the fields each time the screen comes back.
        updateAtomLevel()
        updateTestPumpFlow()
    }

    override fun onPause() {
        super.onPause()
        // Leaving the screen asks the drone to stop spraying, so spraying started here is not left
        // on.
        closeSpray()
    }

    private fun initView() {
        val profile = uav.sprayData.profile
        atoms.clear()
        // The zero entry goes first so position 0 exists as the fallback position in initView and
        // showAtomOption.
        atoms.add(SprayProfile.Atom.ZERO)
        atoms.addAll(profile.atomLevels)

        mOptPumpRate = SettingHelper.getInstance().getInt(KEY_SPRAY_MANUAL_PUMP_RPM, 200)
        mOptAtomLevel = SettingHelper.getInstance().getInt(KEY_SPRAY_MANUAL_ATOM_LEVEL, 1)
        // The stored value is a level and is turned into a position in atoms; a level not found
        // falls back to position 0, the zero entry. Example: a stored level missing from atoms
        // gives -1, then 0.
        mOptAtomLevel = SprayProfile.AtomArrays.indexOfLevel(atoms, mOptAtomLevel)
        if (mOptAtomLevel < 0) {
            mOptAtomLevel = 0
        }
        // The field then holds the level of that entry again.
        mOptAtomLevel = atoms[mOptAtomLevel].level

        cb_m[0] = requireView().findViewById(R.id.cb_m1)
        cb_m[1] = requireView().findViewById(R.id.cb_m2)
        cb_m[2] = requireView().findViewById(R.id.cb_m3)
        cb_m[3] = requireView().findViewById(R.id.cb_m4)
    }

    override fun initListener() {
        for (i in 0..3) {
            // The listener reads enables, pumpFlow and atomizerSpeed at click time, so the command
            // carries the box states after the click.
            cb_m[i]?.setOnClickListener { updateTest(enables, pumpFlow, atomizerSpeed) }
        }

        requireView().findViewById<TextSaoItem>(R.id.item_manual_check_pump).setOnClickAction {
            showPumpOption()
        }

        requireView().findViewById<TextSaoItem>(R.id.item_manual_check_atom).setOnClickAction {
            showAtomOption()
        }

        // Setting isChecked in code does not fire the boxes' click listeners, so each preset
        // button sends the update itself after setting all four boxes.
        requireView().findViewById<ImageButton>(R.id.btn_open_1_2).setOnClickListener {
            cb_m[0]?.isChecked = true
            cb_m[1]?.isChecked = true
            cb_m[2]?.isChecked = false
            cb_m[3]?.isChecked = false
            updateTest(enables, pumpFlow, atomizerSpeed)
        }

        requireView().findViewById<ImageButton>(R.id.btn_open_3_4).setOnClickListener {
            cb_m[0]?.isChecked = false
            cb_m[1]?.isChecked = false
            cb_m[2]?.isChecked = true
            cb_m[3]?.isChecked = true
            updateTest(enables, pumpFlow, atomizerSpeed)
        }

        requireView().findViewById<ImageButton>(R.id.btn_open_all).setOnClickListener {
            cb_m[0]?.isChecked = true
            cb_m[1]?.isChecked = true
            cb_m[2]?.isChecked = true
            cb_m[3]?.isChecked = true
            updateTest(enables, pumpFlow, atomizerSpeed)
        }

        requireView().findViewById<ImageButton>(R.id.btn_open_none).setOnClickListener {
            cb_m[0]?.isChecked = false
            cb_m[1]?.isChecked = false
            cb_m[2]?.isChecked = false
            cb_m[3]?.isChecked = false
            updateTest(enables, pumpFlow, atomizerSpeed)
        }
    }

    private fun updateAtomLevel() {
        // Example: level 3 is shown as 3000RPM.
        val level = mOptAtomLevel * 1000
        requireView().findViewById<TextSaoItem>(R.id.item_manual_check_atom).setText("${level}RPM")
    }

    private fun updateTestPumpFlow() {
        val flow = mOptPumpRate
        requireView().findViewById<TextSaoItem>(R.id.item_manual_check_pump).setText("${flow}mL/min")
    }

    private fun closeSpray() {
        // Runs off the main thread; the stop is sent only when a local session exists.
        Task.singleTask {
            val session = SessionManager.getLocalSession()
            if (session != null) {
                val endpoint = uav.localEndpoint
                // The throw ends the task before the stop command, so spray control is left alone
                // while the drone's task is RUNNING.
                if (uav.taskData.status == TaskStatus.RUNNING) throw RuntimeException("running")

                val command = CommandManager.sprayV5Command.setSprayControl(0)
                session.call(command).setTo(endpoint).execute()
            }
        }.start()
    }

    /**
     * Reads the four boxes fresh on each access; index i is unit i+1.
     */
    private val enables: BooleanArray
        get() {
            val bArr = BooleanArray(4)
            for (i in 0..3) {
                bArr[i] = cb_m[i]?.isChecked ?: false
            }
            return bArr
        }

    val pumpFlow: Int
        get() = mOptPumpRate

    val atomizerSpeed: Int
        get() = mOptAtomLevel

    private fun updateTest(enables: BooleanArray, sprayFlow : Int, spraySpeed : Int) {
        Task.singleTask {
            // A missing session or endpoint ends the task with an exception before any command is
            // built.
            val session = SessionManager.getLocalSession() ?: throw NullPointerException()

            val endpoint = uav.localEndpoint ?: throw NullPointerException()

            val sprayMode1ControlData = SprayMode1ControlData()
            var enableCounts = 0
            for (i in 0..3) {
                if (enables[i]) {
                    enableCounts++
                }
            }

            // With no unit enabled, the same stop command as closeSpray is sent instead of control
            // data.
            return@singleTask if (enableCounts <= 0) {
                val result = CommandManager.sprayV5Command.setSprayControl(0)
                session.call(result).setTo(endpoint).execute().result ?: false
            }
            else {
                // Only enabled units get the flow and level written; entries for the other units
                // keep whatever SprayMode1ControlData starts with.
                for (i in 0..3) {
                    if (enables[i]) {
                        sprayMode1ControlData.PumpRate[i] = sprayFlow
                        sprayMode1ControlData.AtomizerSpeedLevel[i] = spraySpeed.toShort()
                    }
                }

                // The control data goes out before setSprayControl(1), so the mode is switched on
                // after the per-unit values have been sent.
                var result = CommandManager.sprayV5Command.setSprayControlData(1, sprayMode1ControlData)
                session.call(result).setTo(endpoint).execute().result

                result = CommandManager.sprayV5Command.setSprayControl(1)
                session.call(result).setTo(endpoint).execute().result ?: false
            }

        }.start()
    }

    private fun showPumpOption() {
        val profile = uav.sprayData.profile
        val pumpFlows = mutableListOf<Int>()
        pumpFlows.add(0)
        // The choices are 0, then the profile's start rate rounded half up, then steps of 50 up to
        // the rounded maximum. Example: start 150.4 and max 400.6 give 0, 150, 200, 250, 300, 350,
        // 400.
        var i = (profile.pumpStartRate + 0.5).toInt()
        val iMaxFlow = (profile.pumpMaxRate + 0.5).toInt()
        while (i <= iMaxFlow) {
            pumpFlows.add(i)
            i += STEP_PUMP_RPM
        }

        // A stored flow that is not in the list falls back to position 4.
        var index = pumpFlows.indexOf(mOptPumpRate)
        if (index < 0) {
            index = 4
        }

        val adapter = IntegerValueAdapter()
        adapter.min = 0
        adapter.max = pumpFlows.size - 1
        adapter.setStep(1)
        // The adapter works on list positions, and the formatter maps each position to its flow
        // for display.
        adapter.value = index
        adapter.setValueFormatter{ _, it -> pumpFlows[it].toString() }
        adapter.setOnValueChangedListener(object : OnValueChangedListener<Int?> {
            override fun onValueChangeCompleted(progress: Int, data: Int?) {
                // data is the chosen position, which is looked up in pumpFlows to get the flow.
                mOptPumpRate = pumpFlows[data!!]
                val maxAtomLevelFromFlow = profile.getMaxAtomLevel(mOptPumpRate.toDouble())
                val maxAtomLevel = min(maxAtomLevelFromFlow, profile.maxLevel)
                // Clamps the level to the range 0 to min(the profile's limit for this flow,
                // profile.maxLevel). Example: level 5 with a flow limit of 3 and a maxLevel of 4
                // gives 3.
                mOptAtomLevel = min(max(mOptAtomLevel, 0), maxAtomLevel)

                updateTestPumpFlow()
                updateAtomLevel()

                updateTest(enables, pumpFlow, atomizerSpeed)

                // Both values are saved because the clamp above may have changed the level as
                // well.
                SettingHelper.getInstance().put(KEY_SPRAY_MANUAL_PUMP_RPM, mOptPumpRate)
                SettingHelper.getInstance().put(KEY_SPRAY_MANUAL_ATOM_LEVEL, mOptAtomLevel)
            }
        })

        val dlg = CommonBottomSheetDialog()
        dlg.setTitle(Res.getString(R.string.main_uav_spray_manualcheck_option_pump_flow))
        dlg.setUnit(Res.getString(R.string.common_unit_mLpmin))
        dlg.setAdapter(adapter)
        dlg.show(requireFragmentManager(), "option_dialog")
    }

    private fun showAtomOption() {
        val profile = uav.sprayData.profile
        val maxAtomLevelFromFlow = profile.getMaxAtomLevel(mOptPumpRate.toDouble())
        val maxAtomLevel = min(maxAtomLevelFromFlow, profile.maxLevel)
        val maxIndex = SprayProfile.AtomArrays.count(atoms) - 1
        // The picker starts at the current level's position, or at the zero entry when the level
        // is not in atoms.
        var index = SprayProfile.AtomArrays.indexOfLevel(atoms, mOptAtomLevel)
        if (index < 0) {
            index = 0
        }

        val adapter = IntegerValueAdapter()
        adapter.min = 0
        adapter.max = maxIndex
        adapter.setStep(1)
        adapter.value = index
        // Positions that SprayProfile.AtomArrays.get cannot resolve are shown as --.
        adapter.setValueFormatter{ _, it ->
            SprayProfile.AtomArrays.get(atoms, it)?.let {
                (it.level * 1000).toString()
            } ?: "--"
        }
        adapter.setOnValueChangedListener(object : OnValueChangedListener<Int?> {
            override fun onValueChangeCompleted(progress: Int, data: Int?) {
                // data is a position in atoms, and the field stores that entry's level.
                mOptAtomLevel = atoms[data!!].level
                val minFlowFromAtomLevel = profile.getMaxPumpFromAtomLevel(mOptAtomLevel)
                // Caps the flow at the limit the profile gives for this level, truncated to a
                // whole mL/min. Example: a flow of 300 with a limit of 250.9 becomes 250.
                mOptPumpRate = min(mOptPumpRate, minFlowFromAtomLevel.toInt())

                updateTestPumpFlow()
                updateAtomLevel()

                updateTest(enables, pumpFlow, atomizerSpeed)

                // Both values are saved because the cap above may have lowered the flow.
                SettingHelper.getInstance().put(KEY_SPRAY_MANUAL_PUMP_RPM, mOptPumpRate)
                SettingHelper.getInstance().put(KEY_SPRAY_MANUAL_ATOM_LEVEL, mOptAtomLevel)

            }
        })

        val dlg = CommonBottomSheetDialog()
        dlg.setTitle(Res.getString(R.string.main_uav_spray_manualcheck_option_atomizer_speed))
        dlg.setUnit("RPM")
        dlg.setAdapter(adapter)
        dlg.show(requireFragmentManager(), "option_dialog")
    }
}
