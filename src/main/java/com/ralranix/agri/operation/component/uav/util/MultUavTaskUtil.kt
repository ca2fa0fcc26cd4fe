/*
 * Chooses drawables and string resources that summarize a drone in a multi-drone list, reading
 * link status, flight status, task status, battery charge and problem count from the Uav model.
 * Link 1 (held as rcLink) and link 2 (lteLink) both count: a drone is shown offline only when both
 * are offline, and that check wins over everything else. Flight states come before task states, so
 * a drone taking off shows takeoff whatever its task.
 */
package com.ralranix.agri.operation.component.uav.util

import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.constant.FlightStatus
import com.ralranix.agri.operation.base.constant.TaskStatus
import com.ralranix.agri.operation.base.model.uav.Uav

object MultUavTaskUtil {

    fun isUavAbnormal(uav: Uav):Boolean {
        // Any nonzero problem count from the drone's problem repository marks it abnormal.
        return uav.problemRepo.getProblemCount() != 0
    }

    fun getUavStatueImg(uav: Uav): Int {
        val flightStatus = uav.fcData.flightStatus
        val taskStatus = uav.taskData.status
        val rcLink = uav.getLinkStatus(1)
        val lteLink = uav.getLinkStatus(2)

        return when {
            !rcLink.isOnLine() && !lteLink.isOnLine() -> R.drawable.operation_ic_uav_offline_small
            flightStatus == FlightStatus.TAKEOFF -> R.drawable.operation_ic_uav_takeoff_small
            flightStatus == FlightStatus.LANDING -> R.drawable.operation_ic_uav_land_small
            // Hover, spiral and both track states share the hover icon; the text method has no
            // such branch.
            flightStatus == FlightStatus.HOVER || flightStatus == FlightStatus.SPIRAL || flightStatus == FlightStatus.TRACK_IN || flightStatus == FlightStatus.TRACK_OUT -> R.drawable.operation_ic_uav_hover_small // 悬停
            else -> when (taskStatus) {
                TaskStatus.UN_DEFINE -> R.drawable.operation_ic_uav_notask_small // 无任务
                TaskStatus.UN_RUN -> R.drawable.operation_ic_uav_ready_small // 任务准备
                TaskStatus.RUNNING -> R.drawable.operation_ic_uav_working_small // 任务中
                TaskStatus.DONE -> R.drawable.operation_ic_uav_finish_small // 任务完成
                TaskStatus.RTH -> R.drawable.operation_ic_uav_gohome_small // 返航
                else -> R.drawable.operation_ic_uav_notask_small // 无任务
            }
        }
    }

    /**
     * Mirrors getUavStatueImg but skips the hover flight branch, shows PAUSED tasks as hovering,
     * and maps unknown task codes to the offline text rather than no task.
     */
    fun getUavStatueText(uav: Uav): Int {
        val flightStatus = uav.fcData.flightStatus
        val taskStatus = uav.taskData.status
        val rcLink = uav.getLinkStatus(1)
        val lteLink = uav.getLinkStatus(2)

        return when {
            !rcLink.isOnLine() && !lteLink.isOnLine() -> R.string.operation_offline
            flightStatus == FlightStatus.TAKEOFF -> R.string.operation_takeoff
            flightStatus == FlightStatus.LANDING -> R.string.operation_landing
            else -> when (taskStatus) {
                TaskStatus.UN_DEFINE -> R.string.operation_no_task
                TaskStatus.UN_RUN -> R.string.operation_ready
                TaskStatus.RUNNING -> R.string.operation_working
                TaskStatus.PAUSED -> R.string.operation_hovering
                TaskStatus.DONE -> R.string.operatio_task_finish
                TaskStatus.RTH -> R.string.operation_turn_back
                else -> R.string.operation_offline
            }
        }
    }

    fun getUavBatteryImg(uav: Uav): Int {
        // After toInt, values outside 0 to 100 show the empty icon, e.g. 120 or -5.
        val battery = uav.batteryData.soc.toInt()
        return when (battery) {
            0 -> R.drawable.operation_ic_battery_0_small
            in 1..20 -> R.drawable.operation_ic_battery_20_small
            in 21..40 -> R.drawable.operation_ic_battery_40_small
            in 41..60 -> R.drawable.operation_ic_battery_60_small
            in 61..80 -> R.drawable.operation_ic_battery_80_small
            in 81..100 -> R.drawable.operation_ic_battery_100_small
            else -> R.drawable.operation_ic_battery_0_small
        }
    }

    fun getUavSignalImg(uav: Uav): Int {
        val rcLink = uav.getLinkStatus(1)
        val lteLink = uav.getLinkStatus(2)
        return when {
            // Only when RC is online does its quality pick a bar icon; 15 hits the 11..15 branch
            // first, so four bars start at 16, and negatives show zero bars.
            rcLink.isOnLine() -> when (rcLink.getQuality()) {
                0 -> R.drawable.operation_ic_rssi_0_small
                in 1..5 -> R.drawable.operation_ic_rssi_1_small
                in 6..10 -> R.drawable.operation_ic_rssi_2_small
                in 11..15 -> R.drawable.operation_ic_rssi_3_small
                in 15..Integer.MAX_VALUE -> R.drawable.operation_ic_rssi_4_small
                else -> R.drawable.operation_ic_rssi_0_small
            }
            // LTE alone shows the cloud icon without any quality level.
            lteLink.isOnLine() -> R.drawable.operation_ic_cloud_full_small
            else -> R.drawable.operation_ic_norssi_small
        }
    }
}
