/*
 * Shows the spread system's status in a bottom sheet built from info_bottom_sheet_spread. Each
 * onUpdateViews call masks the sheet when the drone or its module 25 is offline and picks a mode
 * formatter by the module's hardware version. It then writes the motor, material and fan readings
 * into views. Those views are looked up by id on every access through the extension properties at
 * the end, so they need the fragment's view, and requireView throws if it is absent.
 */
package com.ralranix.agri.operation.component.uav.bottomsheet

import android.widget.TextView
import com.xa.xdk.common.Res
import com.ralranix.agri.common.device.Version
import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.agri.common.utils.HexString
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.util.OperationRes
import com.ralranix.agri.operation.component.uav.detail.spread.SpreadContentHelper

class InfoBottomSheetUavSpread : BaseUavSheet() {

    override fun getTitleRes(): Int = R.string.spread_system

    override fun setContentView(): Int {
        return R.layout.info_bottom_sheet_spread
    }

    override fun onUpdateViews(uav: Uav) {
        // 25 is the spread system module type
        val online = uav.isOnline() && uav.moduleManager.isOnline(25)
        // The mask only covers the sheet; the fields below are still refreshed while offline.
        whiteMask.setVisible(!online)
        // find can return null, and then the version check fails and the older mode formatter is
        // used.
        val moduleInfo = uav.moduleManager.find(25)
        val data = uav.spreadData
        // Only an exact 2.2.0 hardware version takes the V2 formatter; any other version, such as
        // 2.2.1, takes the older one.
        if (moduleInfo != null && moduleInfo.hardwareVersion == Version.toLong("2.2.0")) {
            tv_system_mode.text = SpreadContentHelper.systemModeToStringV2(data.mode)
        } else {
            tv_system_mode.text = SpreadContentHelper.systemModeToString(data.mode)
        }
        tv_materiel_status.text = getMaterielStatusString(data.materielStatus)

        tv_rpm_state.text = getMotorStateString(data.motorSpeedStatus)

        // Raw value with the unit appended and no space, so 1200 becomes "1200RPM".
        tv_motor_rpm.text = "${data.motorRPM}RPM"

        // motorCurrent is divided by 1000 before FloatFormat.f1 formats it; 12345 becomes 12.345
        // before formatting.
        tv_motor_current.text = "${FloatFormat.f1(data.motorCurrent.toDouble() / 1000.0)}A"

        tv_current_state.text = getMotorStateString(data.motorCurrentStatus)

        val fanSpeeds = data.fanSpeeds

        // With fewer than 8 entries the fan views are not touched and keep their previous text;
        // entries past index 7 are ignored.
        if (fanSpeeds.size >= 8) {
            // Even indices are inlets and odd ones outlets, so fan n reads index 2(n-1) in and
            // 2(n-1)+1 out.
            tv_fan1_in.setFanView(fanSpeeds[0])
            tv_fan2_in.setFanView(fanSpeeds[2])
            tv_fan3_in.setFanView(fanSpeeds[4])
            tv_fan4_in.setFanView(fanSpeeds[6])

            tv_fan1_out.setFanView(fanSpeeds[1])
            tv_fan2_out.setFanView(fanSpeeds[3])
            tv_fan3_out.setFanView(fanSpeeds[5])
            tv_fan4_out.setFanView(fanSpeeds[7])
        }
    }

    /**
     * 0 and 1 map to two fixed strings; any other value is shown as unknown together with its
     * HexString form.
     */
    private fun getMotorStateString(state: Int): String {
        return when (state) {
            0 -> Res.getString(R.string.operation_0228_159)
            1 -> Res.getString(R.string.operation_0228_161)
            else -> Res.getString(R.string.common_unknown_0x, HexString.valueOf(state))
        }
    }

    /**
     * Uses the same mapping as getMotorStateString.
     */
    private fun getMaterielStatusString(state: Int): String {
        return when (state) {
            0 -> Res.getString(R.string.operation_0228_159)
            1 -> Res.getString(R.string.operation_0228_161)
            else -> Res.getString(R.string.common_unknown_0x, HexString.valueOf(state))
        }
    }

    /**
     * Zero is drawn in light gray; any other value, including a negative one, uses the primary
     * color.
     */
    private fun TextView.setFanView(value: Int) {
        text = "$value"
        if (value == 0) {
            setTextColor(OperationRes.getColor(R.color.base_color_gray_light))
        } else {
            setTextColor(OperationRes.getColor(R.color.base_color_primary))
        }
    }
}

// The views of info_bottom_sheet_spread that this file reads by id.
private val InfoBottomSheetUavSpread.tv_current_state: TextView get() = requireView().findViewById(R.id.tv_current_state)
/**
 * Each access runs a new findViewById lookup; nothing is cached.
 */
private val InfoBottomSheetUavSpread.tv_fan1_in: TextView get() = requireView().findViewById(R.id.tv_fan1_in)
private val InfoBottomSheetUavSpread.tv_fan1_out: TextView get() = requireView().findViewById(R.id.tv_fan1_out)
private val InfoBottomSheetUavSpread.tv_fan2_in: TextView get() = requireView().findViewById(R.id.tv_fan2_in)
private val InfoBottomSheetUavSpread.tv_fan2_out: TextView get() = requireView().findViewById(R.id.tv_fan2_out)
private val InfoBottomSheetUavSpread.tv_fan3_in: TextView get() = requireView().findViewById(R.id.tv_fan3_in)
private val InfoBottomSheetUavSpread.tv_fan3_out: TextView get() = requireView().findViewById(R.id.tv_fan3_out)
private val InfoBottomSheetUavSpread.tv_fan4_in: TextView get() = requireView().findViewById(R.id.tv_fan4_in)
private val InfoBottomSheetUavSpread.tv_fan4_out: TextView get() = requireView().findViewById(R.id.tv_fan4_out)
private val InfoBottomSheetUavSpread.tv_materiel_status: TextView get() = requireView().findViewById(R.id.tv_materiel_status)
private val InfoBottomSheetUavSpread.tv_motor_current: TextView get() = requireView().findViewById(R.id.tv_motor_current)
private val InfoBottomSheetUavSpread.tv_motor_rpm: TextView get() = requireView().findViewById(R.id.tv_motor_rpm)
private val InfoBottomSheetUavSpread.tv_rpm_state: TextView get() = requireView().findViewById(R.id.tv_rpm_state)
private val InfoBottomSheetUavSpread.tv_system_mode: TextView get() = requireView().findViewById(R.id.tv_system_mode)
