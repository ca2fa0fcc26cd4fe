/*
 * Shows the status of a drone's spreading system and lets the user run a manual roller and fan
 * test. initView wires the click handlers and seeds the manual speeds, and onUpdate is called
 * repeatedly to refresh every status row from uav.spreadData. onUpdate also gathers a list of
 * Problem entries that sets the problem count and fills the error banner. The two option dialogs
 * store the chosen roller flow and fan percentage in fields, and the checkboxes and dialogs all
 * send commands through updateManualTest to the SpreadCommandOperation built in initView. The
 * recorder field is shared with SpreadRecordSwitchListener, which starts and stops it.
 */
package com.ralranix.agri.operation.component.uav.detail.spread

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import com.xa.kit.widget.item.GroupSaoItem
import com.xa.kit.widget.item.TextSaoItem
import com.xa.xdk.common.Res
import com.ralranix.agri.base.widget.ItemXSeekBarAdapter
import com.ralranix.agri.base.widget.XSeekBarAdapter
import com.ralranix.agri.common.device.Version
import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.agri.common.utils.HexString
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.config.AppConfig
import com.ralranix.agri.operation.base.model.problem.Problem
import com.ralranix.agri.operation.base.util.OperationRes
import com.ralranix.agri.operation.base.util.kit.KitUtil
import com.ralranix.agri.operation.base.util.sp.SPUtils
import com.ralranix.agri.operation.component.uav.detail.UavDetailFragmentBase
import com.ralranix.agri.operation.component.uav.detail.module.Banner
import kotlin.math.max
import kotlin.math.min

class DetailFragmentSpread : UavDetailFragmentBase() {

    companion object {
        /**
         * Each fan has a 2-bit status field in data.fanStatus, and this mask isolates one field
         * after shifting.
         */
        private const val FAN_STATUS_MASK = 0x3
        private const val KEY_SPREAD_MANUAL_MOTOR_FLOW = "SPREAD_MANUAL_MOTOR_FLOW"
        private const val KEY_SPREAD_MANUAL_FAN_RPM = "SPREAD_MANUAL_FAN_RPM"
    }

    override fun getLayoutId(): Int = R.layout.operation_uav_detail_spread
    override fun getTabIcon(): Int = R.drawable.operation_selector_tab_spray
    /**
     * Created in initView, so showGranuleManage, the option dialogs, updateManualTest and onPause
     * must not run before initView.
     */
    private lateinit var mOperation: SpreadCommandOperation
    /**
     * Manual-test roller flow in g/min, set to motorFlowMin at init and after the granule dialog
     * closes.
     */
    private var manualTestRollerSpeed = 0
    /**
     * Manual-test fan speed in percent; it must be one of the entries offered by showFanRpmOption
     * (0 or 21..100).
     */
    private var manualTestFanSpeed = 100

    /**
     * Counts only the repository problems matching this code; onUpdate later replaces this count
     * with its own error list size.
     */
    override fun checkProblem() {
        setProblemCount(uav.problemRepo.getProblemCount(1048580))
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        super.initView(view, savedInstanceState)
        Banner.setTitle(requireView().findViewById(R.id.banner), Res.getString(R.string.spread_system))
        mOperation = SpreadCommandOperation(uav)
        manualTestRollerSpeed = uav.spreadData.motorFlowMin
        manualTestFanSpeed = 100
        // A motorFlowMin of 0 means no flow range is known, so the flow option is disabled and
        // shows a placeholder instead of a value.
        if (manualTestRollerSpeed == 0) {
            requireView().findViewById<TextSaoItem>(R.id.item_motor_option).isEnabled = false
            requireView().findViewById<TextSaoItem>(R.id.item_motor_option).text = Res.getString(R.string.operation_0228_5)
        } else {
            requireView().findViewById<TextSaoItem>(R.id.item_motor_option).isEnabled = true
            requireView().findViewById<TextSaoItem>(R.id.item_motor_option).text = "${manualTestRollerSpeed}${Res.getString(R.string.operation_0228_4)}"
        }
        // Opening the granule manager is refused while either manual-test checkbox is checked.
        requireView().findViewById<FrameLayout>(R.id.item_granule).setOnClickListener {
            if (requireView().findViewById<CheckBox>(R.id.rb_roller).isChecked || requireView().findViewById<CheckBox>(R.id.rb_fan).isChecked) {
                KitUtil.showErrorToast("正在进行手动测试,请稍后再操作！")
            } else {
                showGranuleManage()
            }
        }
        requireView().findViewById<TextSaoItem>(R.id.item_motor_option).setOnClickAction {
            showMotorRpmOption()
        }
        // The fan speed option is shown only in debug mode; otherwise the fan test always uses the
        // default 100%.
        requireView().findViewById<TextSaoItem>(R.id.item_fan_option).isVisible =
                AppConfig.isDebugMode()
        requireView().findViewById<TextSaoItem>(R.id.item_fan_option).text = "$manualTestFanSpeed" + "%"
        requireView().findViewById<TextSaoItem>(R.id.item_fan_option).setOnClickAction {
            showFanRpmOption()
        }

        // Both checkboxes resend the full state, and updateManualTest zeroes whichever part is
        // unchecked.
        requireView().findViewById<CheckBox>(R.id.rb_roller).setOnClickListener {
            updateManualTest(manualTestRollerSpeed, manualTestFanSpeed)
        }
        requireView().findViewById<CheckBox>(R.id.rb_fan).setOnClickListener {
            updateManualTest(manualTestRollerSpeed, manualTestFanSpeed)
        }
        requireView().findViewById<GroupSaoItem>(R.id.group_debug).visibility = View.GONE
    }

    override fun onPause() {
        super.onPause()
        // Calibration is stopped when leaving the screen only while the spreader reports mode 1.
        if (uav.spreadData.mode == 1) {
            mOperation.stopCalibration()
        }
    }

    override fun onStop() {
        super.onStop()
        // Closes a dialog left under the "TAG_DIALOG" tag in the child manager, so it does not
        // stay open while the fragment is stopped.
        val tag = childFragmentManager.findFragmentByTag("TAG_DIALOG")
        if (tag != null && tag is DialogFragment) {
            tag.dismiss()
        }
    }

    override fun onUpdate(timestamp: Long) {
        // Updates can arrive after the fragment is detached, and then requireView would throw.
        if (!isAdded)
            return
        val uav = uav
        val module = uav.moduleManager.find(25)
        // Without the module the screen is left unmasked and nothing else is refreshed.
        if (module == null) {
            whiteMask.setVisible(false)
            return
        }
        // The white mask covers the panel when either the drone or the spreader module is offline.
        whiteMask.setVisible(!(uav.isOnline() && module.isOnline()))
        val data = uav.spreadData
        // Problems collected below are counted, and their messages are joined into the error
        // banner at the end.
        val error = ArrayList<Problem>()

        /// 物料仓状态
        if (data.materielStatus == 1) {
            error.add(Problem("SPREAD_MATERIEL_ERROR", 0, Res.getString(R.string.operation_0228_10)))
        }
        /// 电机转速异常
        if (data.motorSpeedStatus == 1) {
            error.add(
                Problem(
                    "SPREAD_MOTOR_SPEED_ERROR", 0, Res.getString(R.string.operation_0228_112)
                )
            )
        }
        /// 电机电流异常
        if (data.motorCurrentStatus == 1) {
            error.add(
                Problem(
                    "SPREAD_MOTOR_CURRENT_ERROR", 0,
                    Res.getString(R.string.operation_0228_275)
                )
            )
        }
        /// 滚筒异常
        if (data.rollerStatus == 1) {
            error.add(Problem("SPREAD_ROLLER_ERROR", 0, "滚筒异常"))
        }
        /// 风机状态
        for (i in 0..3) {
            if (data.fanStatus shr i * 2 and FAN_STATUS_MASK != 0) {
                error.add(
                    Problem(
                        "SPREAD_MOTOR_FAN_${i + 1}_ERROR", 0,
                        Res.getString(R.string.operation_spread_fan_error, i + 1)
                    )
                )
            }
        }

        // Adds a problem when the module firmware is older than 1.5.8, compared as Version.toLong
        // values.
        if (module.firmwareVersion < Version.toLong("1.5.8")) {
            error.add(Problem("SPREAD_FIRMWARE_REQUIRE", 0, Res.getString(R.string.operation_0228_14)))
        }
        requireView().findViewById<TextSaoItem>(R.id.item_container).text =
            getMaterielStatusString(data.materielStatus)
        requireView().findViewById<TextSaoItem>(R.id.item_roller).text =
            data.motorRPM.toString() + "RPM"
        // Only hardware exactly 2.2.0 shows the roller-count row and uses the V2 mode labels;
        // other versions use the older mode text.
        if (module.hardwareVersion == Version.toLong("2.2.0")) {
            val rollerNumber = if (data.rollerNumber > 0) {
                "${data.rollerNumber}"
            } else {
                Res.getString(R.string.operation_0228_9)
            }
            requireView().findViewById<TextSaoItem>(R.id.item_roller2).text = rollerNumber
            requireView().findViewById<TextSaoItem>(R.id.item_roller2).visibility = View.VISIBLE
            requireView().findViewById<TextSaoItem>(R.id.item_mode).text =
                SpreadContentHelper.systemModeToStringV2(data.mode)
        } else {
            requireView().findViewById<TextSaoItem>(R.id.item_mode).text =
                SpreadContentHelper.systemModeToString(data.mode)
        }
        // Debug mode overwrites the roller text with the current as well, treating motorCurrent as
        // milliamps, so 2350 becomes 2.35 before f1 formatting.
        if (AppConfig.isDebugMode()) {
            requireView().findViewById<TextSaoItem>(R.id.item_roller).text =
                "${data.motorRPM}RPM, ${FloatFormat.f1(data.motorCurrent.toDouble() / 1000.0)}A"
        }

        val fanSpeeds = data.fanSpeeds
        // The speeds are read in pairs, with even indices as fan inlets and odd indices as
        // outlets, so at least 8 values are needed for four fans.
        if (fanSpeeds.size >= 8) {
            setFanView(requireView().findViewById(R.id.tv_fan1_in), fanSpeeds[0])
            setFanView(requireView().findViewById(R.id.tv_fan2_in), fanSpeeds[2])
            setFanView(requireView().findViewById(R.id.tv_fan3_in), fanSpeeds[4])
            setFanView(requireView().findViewById(R.id.tv_fan4_in), fanSpeeds[6])
            setFanView(requireView().findViewById(R.id.tv_fan1_out), fanSpeeds[1])
            setFanView(requireView().findViewById(R.id.tv_fan2_out), fanSpeeds[3])
            setFanView(requireView().findViewById(R.id.tv_fan3_out), fanSpeeds[5])
            setFanView(requireView().findViewById(R.id.tv_fan4_out), fanSpeeds[7])
        }

        // This is true only when the drone is airborne and has a task route; manual testing and
        // granule selection are then hidden or disabled.
        if (uav.isOnTheAir() && (!uav.isOnTheAir() || uav.taskData.route != null)) {
            requireView().findViewById<LinearLayout>(R.id.ll_manual_check).visibility = View.GONE
            requireView().findViewById<FrameLayout>(R.id.item_granule).isEnabled = false
            requireView().findViewById<TextView>(R.id.item_granule_name)
                .setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_manual_check).visibility = View.VISIBLE
            requireView().findViewById<FrameLayout>(R.id.item_granule).isEnabled = true
            requireView().findViewById<TextView>(R.id.item_granule_name)
                .setCompoundDrawablesRelativeWithIntrinsicBounds(
                    0, 0, R.drawable.kit_widget_ic_right_arrow, 0
                )
        }
        val granule = data.granuleManager.selectedGranule
        if (granule != null) {
            requireView().findViewById<TextView>(R.id.item_granule_name).text = granule.name
            // A selected granule that is not calibrated adds a problem carrying its name.
            if (!granule.isCalibrated()) {
                error.add(
                    Problem(
                        "SPREAD_Granule_ERROR", 0,
                        "${granule.name}" + Res.getString(R.string.operation_0228_9)
                    )
                )
            }
        } else {
            requireView().findViewById<TextView>(R.id.item_granule_name).text = ""
        }

        // This count replaces the repository-based count set by checkProblem.
        setProblemCount(error.size)
        if (error.size != 0) {
            requireView().findViewById<View>(R.id.layout_error).visibility = View.VISIBLE
            val message = StringBuilder()
            var i = 0
            val size = error.size
            // Joins the messages with ", " and adds no separator after the last one.
            while (i < size) {
                message.append(error[i].message)
                if (i < error.size - 1)
                    message.append(", ")
                i++
            }
            requireView().findViewById<View>(R.id.layout_error).findViewById<TextView>(R.id.tv_message)
                .text = message.toString()
        } else {
            requireView().findViewById<View>(R.id.layout_error).visibility = View.GONE
        }
    }

    /**
     * Status 0 and 1 have fixed labels, and any other value is shown as unknown with its hex form.
     */
    private fun getMaterielStatusString(state: Int): CharSequence {
        return when (state) {
            0 -> {
                Res.getString(R.string.operation_0228_159)
            }

            1 -> {
                Res.getString(R.string.operation_0228_10)
            }

            else -> Res.getString(R.string.common_unknown_0x, HexString.valueOf(state))
        }
    }

    /**
     * A zero speed is greyed out, and any other value uses the primary color.
     */
    private fun setFanView(view: TextView, speed: Int) {
        view.text = speed.toString()
        if (speed == 0) {
            view.setTextColor(OperationRes.getColor(R.color.base_color_gray_light))
        } else {
            view.setTextColor(OperationRes.getColor(R.color.base_color_primary))
        }
    }

    private fun showGranuleManage() {
        val fragment = SpreadGranuleManagerFragment()
        fragment.operation = mOperation
        // When the dialog closes, the roller speed is reset to the current motorFlowMin and both
        // option labels are refreshed, with the same 0 check as initView.
        fragment.setOnDismissListener {
            manualTestRollerSpeed = uav.spreadData.motorFlowMin
            if (manualTestRollerSpeed == 0) {
                requireView().findViewById<TextSaoItem>(R.id.item_motor_option).isEnabled = false
                requireView().findViewById<TextSaoItem>(R.id.item_motor_option).text =
                    Res.getString(R.string.operation_0228_5)
            } else {
                requireView().findViewById<TextSaoItem>(R.id.item_motor_option).isEnabled = true
                requireView().findViewById<TextSaoItem>(R.id.item_motor_option).text =
                    "${manualTestRollerSpeed}${Res.getString(R.string.operation_0228_4)}"
            }
            requireView().findViewById<TextSaoItem>(R.id.item_fan_option).text =
                "$manualTestFanSpeed" + "%"
        }
        fragment.show(childFragmentManager, "MANAGE")
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Started and stopped by SpreadRecordSwitchListener with this fragment's uav.
     */
    val recorder = SpreadFileRecorder()

    /**
     * 马达流量
     */
    private fun showMotorRpmOption() {
        // The dialog offers every integer flow from min to max inclusive; if min is above max the
        // list is empty.
        val flowMin: Int = mOperation.uav.spreadData.motorFlowMin
        val flowMax: Int = mOperation.uav.spreadData.motorFlowMax
        val list = ArrayList<Int>()
        for (flow in flowMin..flowMax) {
            list.add(flow)
        }

        val adapter = ItemXSeekBarAdapter(list)
        // Clamps the stored speed into range; for example min 10, max 50 and a stored 0 preselect
        // 10.
        adapter.setValue(max(min(flowMax, manualTestRollerSpeed), flowMin))
        adapter.setValueFormatter(object : XSeekBarAdapter.ValueTextFormatter<Int> {
            override fun format(adapter: XSeekBarAdapter<Int>, index: Int, value: Int): String {
                return value.toString()
            }
        })
        adapter.setOnValueChangedListener(object : XSeekBarAdapter.OnValueChangedListener<Int> {
            override fun onValueChanged(adapter: XSeekBarAdapter<Int>, index: Int, value: Int) {
                var fanRPM = 0
                // A value change is sent to the drone only while the roller test is on, and the
                // fan speed goes with it only if the fan test is also on.
                if (requireView().findViewById<CheckBox>(R.id.rb_roller).isChecked) {
                    if (requireView().findViewById<CheckBox>(R.id.rb_fan).isChecked) {
                        fanRPM = manualTestFanSpeed
                    }
                    updateManualTest(value, fanRPM)
                }
                manualTestRollerSpeed = value
                requireView().findViewById<TextSaoItem>(R.id.item_motor_option).text =
                    "${manualTestRollerSpeed} g/min"
                // The new flow is stored under its preference key only if the fragment still has a
                // context.
                context?.let { SPUtils.getInstance(it).put(KEY_SPREAD_MANUAL_MOTOR_FLOW, manualTestRollerSpeed) }
            }
        })

        val v = CommonOptionDialogV3()
        v.setTitle(Res.getString(R.string.operation_spread_seeding_rate))
        v.setUnit("g/min")
        v.adapter = adapter
        v.show(parentFragmentManager, "option_dialog")
    }

    /**
     * 风机转速
     */
    private fun showFanRpmOption() {
        // The choices are 0 (off) followed by 21..100, 81 entries in all, so the fan cannot be set
        // between 1 and 20.
        val list = ArrayList<Int>()
        list.add(0)
        for (i in 1..80) {
            list.add(20 + i)
        }

        val adapter = ItemXSeekBarAdapter(list)
        adapter.setValue(manualTestFanSpeed)
        adapter.setValueFormatter(object : XSeekBarAdapter.ValueTextFormatter<Int> {
            override fun format(adapter: XSeekBarAdapter<Int>, index: Int, value: Int): String {
                return value.toString()
            }
        })
        adapter.setOnValueChangedListener(object : XSeekBarAdapter.OnValueChangedListener<Int> {
            override fun onValueChanged(adapter: XSeekBarAdapter<Int>, index: Int, value: Int) {
                Log.d("TAG", "routeProgress =" + index + ",value =" + value)
                var fanRPM = 0
                // Mirrors the flow dialog: the command is sent only while the fan test is on, with
                // the roller flow included only if the roller test is also on.
                if (requireView().findViewById<CheckBox>(R.id.rb_fan).isChecked) {
                    if (requireView().findViewById<CheckBox>(R.id.rb_roller).isChecked) {
                        fanRPM = manualTestRollerSpeed
                    }
                    updateManualTest(fanRPM, value)
                }
                manualTestFanSpeed = value
                requireView().findViewById<TextSaoItem>(R.id.item_fan_option).text =
                    "$manualTestFanSpeed" + "%"
                // Unlike the flow dialog, this throws if the fragment has lost its context.
                SPUtils.getInstance(context!!).put(KEY_SPREAD_MANUAL_FAN_RPM, manualTestFanSpeed)
            }
        })

        val v = CommonOptionDialogV3()
        v.setTitle(Res.getString(R.string.operation_0228_2))
        v.setUnit("%")
        v.adapter = adapter
        v.show(parentFragmentManager, "option_dialog")
    }

    /**
     * The test counts as enabled if either box is checked, and the speed for an unchecked part is
     * forced to 0; with both unchecked this sends (false, 0, 0).
     */
    private fun updateManualTest(motorSpeed: Int, fanSpeed: Int) {
        val enable = requireView().findViewById<CheckBox>(R.id.rb_roller).isChecked ||
                requireView().findViewById<CheckBox>(R.id.rb_fan).isChecked
        var motorSpeed = motorSpeed
        var fanSpeed = fanSpeed
        if (!requireView().findViewById<CheckBox>(R.id.rb_roller).isChecked) {
            motorSpeed = 0
        }
        if (!requireView().findViewById<CheckBox>(R.id.rb_fan).isChecked) {
            fanSpeed = 0
        }
        mOperation.manualTest(enable, motorSpeed, fanSpeed)
    }
}
