/*
 * Bottom sheet for manually testing a UAV's four spray channels, each with a pump and an atomizer.
 * Four checkboxes choose the channels, and a pump rate and atomizer level come from option
 * dialogs; both values are saved with SettingHelper. Any change sends a V5 spray command from a
 * SimpleTask: per-channel control data followed by spray-on, or spray-off when no channel is
 * checked. The uav property must be set before the view is created, since initView reads its spray
 * profile. Pausing the sheet always sends spray-off.
 */
package com.ralranix.agri.operation.component.uav.detail.spray

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.xa.xdk.common.Res
import com.xa.xdk.device.spray.SprayProfile
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.constant.TaskStatus
import com.ralranix.agri.operation.base.listener.OnValueChangedListener
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.session.SessionManager
import com.ralranix.agri.operation.base.util.executor.SimpleTask
import com.ralranix.agri.operation.base.util.kit.KitUtil
import com.ralranix.agri.operation.base.util.sp.SettingHelper
import com.ralranix.agri.operation.component.uav.detail.spray.calibration.CommonBottomSheetDialog
import com.ralranix.agri.operation.component.uav.detail.spray.calibration.IValueAdapter
import com.ralranix.agri.operation.component.uav.detail.spray.calibration.IntegerValueAdapter
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.fc.spray.v5.model.SprayMode1ControlData
import com.ralranix.agri.operation.view.dialog.bottomsheet.InfoBottomSheetBase

class SprayManualTestFragmentV5 : InfoBottomSheetBase() {
    override fun getTitleRes(): Int {
        return R.string.main_uav_spray_manualcheck_title
    }

    override fun setContentView(): Int {
        return R.layout.spray_manual_test_v2
    }

    private var mDataType: Int = 0

    /**
     * Must be assigned before onViewCreated runs: initView reads its spray profile, and every
     * command is sent to its localEndpoint.
     */
    lateinit var uav: Uav
    /**
     * Selectable atomizer entries: ZERO at index 0, then the profile's atomLevels in order, so a
     * dialog position is an index into this list.
     */
    private val atoms = mutableListOf<SprayProfile.Atom>()

    /**
     * Pump rate in mL/min sent for each checked channel; replaced in initView by the saved
     * setting.
     */
    private var mOptPumpRate = 200
    /**
     * Holds an atomizer level value, not a list index; the options dialog converts between the two
     * with indexOfLevel.
     */
    private var mOptAtomLevel = 1

    private val mPumpStates = booleanArrayOf(false,false,false,false)
    private val mAtomStates = booleanArrayOf(false,false,false,false)
    private val ivPumpViews = arrayOfNulls<ImageView>(4)
    private val ivAtomizerViews = arrayOfNulls<ImageView>(4)
    private val tvPumpViews = arrayOfNulls<TextView>(4)
    private val tvAtomizerViews = arrayOfNulls<TextView>(4)

    private val tvPumpUnitViews = arrayOfNulls<TextView>(4)
    private val tvAtomizerUnitViews = arrayOfNulls<TextView>(4)

    /**
     * The checkboxes are the only source of channel selection; the enables getter reads them each
     * time a command is built.
     */
    private val cb_m = arrayOfNulls<CheckBox>(4)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
         super.onViewCreated(view, savedInstanceState)
        initView()
        initListener()
    }

    override fun onResume() {
        super.onResume()
        // Labels are rebuilt from the fields each time the sheet resumes; initView has already
        // loaded the saved values by then.
        updateAtomLevel()
        updateTestPumpFlow()
    }

    override fun onPause() {
        super.onPause()
        // Sends spray-off whenever the sheet leaves the foreground, so a test does not keep
        // running while the sheet is not shown.
        closeSpray()
    }

    private fun initView() {
        val profile = uav.sprayData.profile
        atoms.clear()
        atoms.add(SprayProfile.Atom.ZERO)
        atoms.addAll(profile.atomLevels)
        mOptPumpRate = SettingHelper.getInstance().getInt(KEY_SPRAY_MANUAL_PUMP_RPM, 200)
        mOptAtomLevel = SettingHelper.getInstance().getInt(KEY_SPRAY_MANUAL_ATOM_LEVEL, 1)
        // Turns the saved level into its index in atoms; for example, saved level 2 with atoms
        // [ZERO, 1, 2, 3] gives index 2.
        mOptAtomLevel = SprayProfile.AtomArrays.indexOfLevel(atoms, mOptAtomLevel)
        // A saved level missing from this profile gives a negative index and falls back to the
        // ZERO entry.
        if (mOptAtomLevel < 0) mOptAtomLevel = 0
        // The field then holds the level of that entry again.
        mOptAtomLevel = atoms[mOptAtomLevel].level

        ivPumpViews[0] = view!!.findViewById(R.id.iv_pump1)
        ivPumpViews[1] = view!!.findViewById(R.id.iv_pump2)
        ivPumpViews[2] = view!!.findViewById(R.id.iv_pump3)
        ivPumpViews[3] = view!!.findViewById(R.id.iv_pump4)
        ivAtomizerViews[0] = view!!.findViewById(R.id.iv_atomizer1)
        ivAtomizerViews[1] = view!!.findViewById(R.id.iv_atomizer2)
        ivAtomizerViews[2] = view!!.findViewById(R.id.iv_atomizer3)
        ivAtomizerViews[3] = view!!.findViewById(R.id.iv_atomizer4)
        tvPumpViews[0] = view!!.findViewById(R.id.tv_pump1_rate)
        tvPumpViews[1] = view!!.findViewById(R.id.tv_pump2_rate)
        tvPumpViews[2] = view!!.findViewById(R.id.tv_pump3_rate)
        tvPumpViews[3] = view!!.findViewById(R.id.tv_pump4_rate)

        tvAtomizerViews[0] = view!!.findViewById(R.id.tv_atomizer1_rate)
        tvAtomizerViews[1] = view!!.findViewById(R.id.tv_atomizer2_rate)
        tvAtomizerViews[2] = view!!.findViewById(R.id.tv_atomizer3_rate)
        tvAtomizerViews[3] = view!!.findViewById(R.id.tv_atomizer4_rate)

        tvPumpUnitViews[0]=view!!.findViewById(R.id.tv_pump1_unit)
        tvPumpUnitViews[1]=view!!.findViewById(R.id.tv_pump2_unit)
        tvPumpUnitViews[2]=view!!.findViewById(R.id.tv_pump3_unit)
        tvPumpUnitViews[3]=view!!.findViewById(R.id.tv_pump4_unit)

        tvAtomizerUnitViews[0]=view!!.findViewById(R.id.tv_atomizer1_unit)
        tvAtomizerUnitViews[1]=view!!.findViewById(R.id.tv_atomizer2_unit)
        tvAtomizerUnitViews[2]=view!!.findViewById(R.id.tv_atomizer3_unit)
        tvAtomizerUnitViews[3]=view!!.findViewById(R.id.tv_atomizer4_unit)

        cb_m[0] = view!!.findViewById(R.id.cb_m1)
        cb_m[1] = view!!.findViewById(R.id.cb_m2)
        cb_m[2] = view!!.findViewById(R.id.cb_m3)
        cb_m[3] = view!!.findViewById(R.id.cb_m4)
    }

    private fun initListener() {
        for(index in 0..3){
            // A plain click listener on each checkbox, fired after the user toggles it, sends the
            // new channel set. The enables, pumpFlow and atomizerSpeed arguments are read when the
            // click is handled, so the task works on that snapshot.
            cb_m[index]?.setOnClickListener {
                updateTest(enables, pumpFlow, atomizerSpeed)
            }
        }
        view!!.findViewById<FrameLayout>(R.id.btn_test_opt_pump_flow).setOnClickListener {
            showPumpOption()
        }
        view!!.findViewById<FrameLayout>(R.id.btn_test_opt_atomizer_speed).setOnClickListener {
            showAtomOption()
        }
        // Presets set the checkboxes in code. Setting isChecked does not fire click listeners, so
        // each preset sends updateTest itself.
        view!!.findViewById<ImageButton>(R.id.btn_open_1_2).setOnClickListener {
            cb_m[0]?.isChecked = true
            cb_m[1]?.isChecked = true
            cb_m[2]?.isChecked = false
            cb_m[3]?.isChecked = false
            updateTest(enables, pumpFlow, atomizerSpeed)
        }
        view!!.findViewById<ImageButton>(R.id.btn_open_3_4).setOnClickListener {
            cb_m[0]?.isChecked = false
            cb_m[1]?.isChecked = false
            cb_m[2]?.isChecked = true
            cb_m[3]?.isChecked = true
            updateTest(enables, pumpFlow, atomizerSpeed)
        }
        view!!.findViewById<ImageButton>(R.id.btn_open_all).setOnClickListener {
            cb_m[0]?.isChecked = true
            cb_m[1]?.isChecked = true
            cb_m[2]?.isChecked = true
            cb_m[3]?.isChecked = true
            updateTest(enables, pumpFlow, atomizerSpeed)
        }
        view!!.findViewById<ImageButton>(R.id.btn_open_none).setOnClickListener {
            cb_m[0]?.isChecked = false
            cb_m[1]?.isChecked = false
            cb_m[2]?.isChecked = false
            cb_m[3]?.isChecked = false
            updateTest(enables, pumpFlow, atomizerSpeed)
        }
    }

    private fun updateAtomLevel() {
        val level = mOptAtomLevel
        val tv = view!!.findViewById<TextView>(R.id.tv_test_atomizer_speed)
        // The level is shown as thousands of RPM: level 3 is displayed as "3000RPM".
        tv.text = "${level*1000}RPM"
    }

    private fun updateTestPumpFlow() {
        val flow = mOptPumpRate
        val tv = view!!.findViewById<TextView>(R.id.tv_test_pump_flow)
        tv.text = "${flow}mL/min"
    }

    /**
     * Stop command used on pause. If there is no local session, the safe-call chain yields null
     * and the task returns false without sending anything.
     */
    private fun closeSpray() {
        object : SimpleTask<Boolean>() {
            override fun onError(error: Throwable) {
                error.printStackTrace()
            }

            override fun run(): Boolean {
                val localSession = SessionManager.getLocalSession()
                val localEndpoint = uav.localEndpoint
                // No command is sent while the UAV's task is RUNNING. This path has no toast and
                // onError only prints the trace.
                if ((uav.taskData.status == TaskStatus.RUNNING)) {
                    throw RuntimeException("running")
                }
                val command = CommandManager.getSprayV5Command().setSprayControl(0)
                val result = localSession?.call(command)?.setTo(localEndpoint)?.execute()?.result
                return result ?: false
            }
        }.start()
    }

    /**
     * Builds a new array from the four checkboxes; a missing checkbox counts as unchecked.
     */
    private val enables: BooleanArray
        get() {
            val enable = BooleanArray(4)
            for(index in 0..3){
                enable[index] = cb_m[index]?.isChecked ?: false
            }
            return enable
        }

    val pumpFlow: Int
        get() = mOptPumpRate

    val atomizerSpeed: Int
        get() = mOptAtomLevel

    /**
     * Sends either a start or a stop depending on how many channels are enabled. At least one
     * enabled channel gives control data in mode 1 plus spray-on; none gives spray-off.
     */
    private fun updateTest(enables:BooleanArray, sprayFlow: Int, spraySpeed: Int) {
        object : SimpleTask<Boolean>() {
            override fun run(): Boolean {
                // A missing session or endpoint throws NullPointerException, which onError only
                // prints, so no command is sent.
                val localSession = SessionManager.getLocalSession() ?: throw NullPointerException()
                val localEndpoint = uav.localEndpoint ?: throw NullPointerException()
                if ((uav.taskData.status == TaskStatus.RUNNING)) {
                    // The message "running" is the marker that onError matches, ignoring case, to
                    // show the cannot-operate-in-flight toast; changing one side requires changing
                    // the other.
                    throw RuntimeException("running")
                }
                var result: Boolean
                val sprayV5SControlData = SprayMode1ControlData()

                var enableCount = 0
                for(index in 0..3){
                    if(enables[index])
                        enableCount++
                }
                // Only checked channels get pumpFlow and the atomizer level in the control data.
                // With channels 1 and 3 checked and a rate of 200, only PumpRate[0] and
                // PumpRate[2] are set to 200.
                if (enableCount > 0) {
                    for(index in 0..3){
                        if(enables[index]){
                            sprayV5SControlData.PumpRate[index] = sprayFlow
                            sprayV5SControlData.AtomizerSpeedLevel[index]= spraySpeed.toShort()
                        }
                    }
                    // The control data is sent first and spray-on second, so the UAV already holds
                    // the per-channel values when spraying starts. The value returned is the
                    // result of the second call.
                    result = localSession.call(
                        CommandManager.getSprayV5Command().setSprayControlData(
                            1,
                            sprayV5SControlData
                        )
                    ).setTo(localEndpoint).execute().result ?: false
                    result = localSession.call(
                        CommandManager.getSprayV5Command().setSprayControl(1)
                    ).setTo(localEndpoint).execute().result ?: false
                } else {
                    result = localSession.call(CommandManager.getSprayV5Command().setSprayControl(0))
                        .setTo(localEndpoint).execute().result ?: false
                }
                return result
            }
            override fun onError(error: Throwable) {
                error.printStackTrace()
                if ((error is RuntimeException) && error.message != null && error.message.equals("running", true)) {
                    KitUtil.showToast(R.string.message_can_not_operate_in_fly)
                }
            }
        }.start()
    }

    private fun showPumpOption() {
        val profile = uav.sprayData.profile
        val pumpFlowList = ArrayList<Int>()
        pumpFlowList.add(0)
        // Rates are rounded to the nearest integer by adding 0.5 before truncating, then stepped
        // by STEP_PUMP_RPM. For example, start 100.4 and max 249.6 give 100 and 250, so the list
        // is [0, 100, 150, 200, 250]. A 0 entry is always first.
        var i = (profile.pumpStartRate + 0.5).toInt()
        val i1 = (profile.pumpMaxRate + 0.5).toInt()
        while (i <= i1) {
            pumpFlowList.add(i)
            i += STEP_PUMP_RPM
        }
        val indexOf = pumpFlowList.indexOf(mOptPumpRate)
        var index = indexOf
        if (indexOf < 0) index = 4

        // The picker works on list positions from 0 to size-1, and the formatter shows the rate at
        // each position. With the list above, position 3 is displayed as "200".
        val adapter = IntegerValueAdapter()
        adapter.min = 0
        adapter.max = pumpFlowList.size - 1
        adapter.setStep(1)
        adapter.value = index
        adapter.valueFormatter =
            IValueAdapter.ValueFormatter { progress, integer -> (pumpFlowList[integer!!]).toString() }
        adapter.onValueChangedListener = object : OnValueChangedListener<Int?>{
            // Stores the chosen rate, not its position. It then refreshes the label, resends the
            // test with the current channels and saves the rate for the next time the sheet opens.
            override fun onValueChangeCompleted(progress: Int, value: Int?) {
                mOptPumpRate=pumpFlowList[value!!]
                updateTestPumpFlow()
                updateTest(enables, pumpFlow, atomizerSpeed)
                SettingHelper.getInstance().put(KEY_SPRAY_MANUAL_PUMP_RPM, mOptPumpRate)
            }
        }

        val dialog = CommonBottomSheetDialog()
        dialog.setTitle(Res.getString(R.string.main_uav_spray_manualcheck_option_pump_flow))
        dialog.setUnit(Res.getString(R.string.common_unit_mLpmin))
        dialog.setAdapter(adapter)
        dialog.show(parentFragmentManager, "option_dialog")
    }

    private fun showAtomOption() {
        // The highest position is the last entry of atoms, which includes the leading ZERO entry.
        val i = SprayProfile.AtomArrays.count(atoms)-1
        // The current level is mapped back to its position in atoms; a level that is not found
        // opens the picker on the ZERO entry.
        val indexOfLevel = SprayProfile.AtomArrays.indexOfLevel(atoms, mOptAtomLevel)
        var index = indexOfLevel
        if(indexOfLevel<0) index = 0

        val adapter = IntegerValueAdapter()
        adapter.min = 0
        adapter.max = i
        adapter.setStep(1)
        adapter.value = index
        adapter.valueFormatter =
            IValueAdapter.ValueFormatter { progress, integer ->
                val atom = SprayProfile.AtomArrays.get(atoms, integer ?: 0)
                (atom?.level ?: 0).toString()
            }
        adapter.onValueChangedListener = object : OnValueChangedListener<Int?>{
            override fun onValueChangeCompleted(progress: Int, value: Int?) {
                // Converts the picked position back to a level value, since mOptAtomLevel holds
                // levels. The same level is sent, shown and saved.
                mOptAtomLevel = atoms[value!!].level
                updateAtomLevel()
                updateTest(enables, pumpFlow, atomizerSpeed)
                SettingHelper.getInstance().put(KEY_SPRAY_MANUAL_ATOM_LEVEL, mOptAtomLevel)
            }

        }
        val dialog = CommonBottomSheetDialog()
        dialog.setTitle(Res.getString(R.string.main_uav_spray_manualcheck_option_atomizer_speed))
        dialog.setUnit("RPM")
        dialog.setAdapter(adapter)
        dialog.show(parentFragmentManager, "option_dialog")
    }

    private fun setPumpValue(pump: IntArray) {
        for (index in 0..3) {
            if(mPumpStates[index]){
                if(pump[index]>0){
                    ivPumpViews[index]?.setImageResource(R.mipmap.ic_uav_spray_pump_running)
                }else{
                    ivPumpViews[index]?.setImageResource(R.mipmap.ic_uav_spray_pump)
                }
            }else{
                ivPumpViews[index]?.setImageResource(R.mipmap.ic_uav_spray_pump_error)
            }
            tvPumpViews[index]?.text = pump[index].toString()
        }
    }

    private fun setAtomizerValue(atomizer: IntArray) {
        for (index in 0..3) {
            if(mAtomStates[index]){
                if(atomizer[index]>0){
                    ivAtomizerViews[index]?.setImageResource(R.mipmap.ic_uav_spray_atomizer_running)
                }else{
                    ivAtomizerViews[index]?.setImageResource(R.mipmap.ic_uav_spray_atomizer)
                }
            }else{
                ivAtomizerViews[index]?.setImageResource(R.mipmap.ic_uav_spray_atomizer_error)
            }
            tvAtomizerViews[index]?.text = atomizer[index].toString()
        }
    }

    companion object {
        /**
         * Settings keys shared by initView, which reads the saved values, and the option dialogs,
         * which write them.
         */
        const val KEY_SPRAY_MANUAL_ATOM_LEVEL: String = "SPRAY_MANUAL_ATOM_LEVEL"
        const val KEY_SPRAY_MANUAL_PUMP_RPM: String = "SPRAY_MANUAL_PUMP_RPM"

        /**
         * Spacing between consecutive entries in the pump-rate list.
         */
        private const val STEP_PUMP_RPM: Int = 50

        private const val MAX_PUMP_RPM: Int = 800
        const val ATOMIZER_BASE_RPM: Int = 8000
        const val MAX_ATOM_LEVEL: Int = 16
        private const val MAX_SPRAY_UNIT: Int = 4
    }
}
