/*
 * Shows a UAV's battery readings as a list of text rows, built once in onViewCreated and refreshed
 * through onUpdateViews on each UI update event from the base sheet. Raw values from batteryData
 * are scaled and given unit suffixes here. The whole list is masked while either the UAV or its
 * battery module is offline. Instances come from of(), which supplies the UAV.
 */
package com.ralranix.agri.operation.component.uav.bottomsheet

import android.os.Bundle
import android.view.View

import com.xa.xdk.common.Res
import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.constant.FlightStatus
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.util.TimeFormat
import com.ralranix.agri.operation.view.TextItemHolder

import java.text.DecimalFormat
import java.text.NumberFormat

class InfoBottomSheetUavBattery : CommonUavSheet() {
    private var prop_cell_temp: TextItemHolder? = null
    private var prop_pcb_temp: TextItemHolder? = null
    private var prop_current: TextItemHolder? = null
    private var prop_voltage: TextItemHolder? = null
    private var prop_soc: TextItemHolder? = null
    private var prop_remain_time: TextItemHolder? = null

    private lateinit var mPercentFormat: NumberFormat

    override fun getTitleRes(): Int {
        return R.string.module_name_battery
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        prop_soc = TextItemHolder(listContainer).setName(R.string.operation_uav_detail_battery_soc)
        prop_remain_time = TextItemHolder(listContainer).setName(R.string.operation_uav_detail_battery_remaining_time)
        prop_voltage = TextItemHolder(listContainer).setName(R.string.battery_info_voltage)
        prop_current = TextItemHolder(listContainer).setName(R.string.battery_info_current)
        prop_cell_temp = TextItemHolder(listContainer).setName(R.string.battery_info_temperature_1)
        prop_pcb_temp = TextItemHolder(listContainer).setName(R.string.battery_info_temperature_3)

        // The percent format multiplies by 100 itself, uses no grouping and shows at most one
        // decimal, which is why soc is divided by 100 below.
        mPercentFormat = DecimalFormat.getPercentInstance()
        mPercentFormat.isGroupingUsed = false
        mPercentFormat.maximumFractionDigits = 1
    }

    override fun onUpdateViews(uav: Uav) {
        // module 12: battery
        val online = uav.isOnline() && uav.moduleManager.isOnline(12)
        whiteMask.setVisible(!online)
        val fcData = uav.fcData
        val BatteryData = uav.batteryData
        prop_remain_time?.apply {
            // A stopped flight status takes priority over the remaining time, and values above
            // 3600 seconds show a calculating text instead of a duration.
            setText(if (fcData.flightStatus == FlightStatus.STOP) {
                Res.getString(R.string.battery_info_remaintime_stopped)
            } else if (BatteryData.remainTime>3600){
                Res.getString(R.string.battery_info_remaintime_calculating)
            }else {
                TimeFormat.formatSeconds(BatteryData.remainTime.toLong(), Res.getString(R.string.common_unit_hour), Res.getString(R.string.common_unit_minute), Res.getString(R.string.common_unit_second))
            })
        }

        prop_soc?.apply {
            // A soc of 50 becomes 0.5 and prints as 50%.
            setText(mPercentFormat.format(BatteryData.soc / 100))
        }

        prop_voltage?.apply {
            setText("${FloatFormat.f1(BatteryData.voltage)}V")
        }

        prop_current?.apply {
            // Current is divided by 1000 before formatting, so a raw 12500 becomes 12.5 ahead of
            // the A suffix.
            setText("${ FloatFormat.f2((BatteryData.current / 1000f))}A")
        }
        prop_cell_temp?.apply {
            // Each value is divided by 10, so 253 gives 25.3 before formatting; the array needs at
            // least two entries or this throws.
            setText("${FloatFormat.f1(BatteryData.cellTemperatures[0] / 10f)}℃  |  ${FloatFormat.f1( BatteryData.cellTemperatures[1] / 10f)}℃")
        }
        prop_pcb_temp?.apply {
            setText("${FloatFormat.f1( BatteryData.pcbTemperature / 10f)}℃")
        }
    }

    companion object {
        /**
         * Assigns the lateinit uav that onUpdateViews reads as soon as the sheet resumes.
         */
        fun of(uav: Uav): InfoBottomSheetUavBattery {
            val sheet = InfoBottomSheetUavBattery()
            sheet.uav = uav
            return sheet
        }
    }
}
