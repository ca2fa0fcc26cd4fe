/*
 * Answers satellite and RTK checks and picks a localized status string for a Uav. The satellite
 * threshold is a process-wide setting, 6 until setMinSatellites changes it. getUavCurrentStatus
 * checks connectivity first, then the flight status, then whether a task is assigned, and only
 * then maps the task status, so an earlier match hides later ones.
 */
package com.ralranix.agri.operation.base.util

import com.xa.xdk.common.Res
import com.ralranix.agri.common.utils.HexString
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.constant.FlightStatus
import com.ralranix.agri.operation.base.constant.TaskStatus
import com.ralranix.agri.operation.base.model.uav.Uav

object UavStatusUtil {
    private var MIN_SATELLITES = 6

    fun setMinSatellites(minSatellites: Int) {
        MIN_SATELLITES = minSatellites
    }

    /**
     * A null uav counts as not lacking satellites. With the default threshold, 5 satellites
     * returns true and 6 returns false.
     */
    fun isLackOfSatellites(uav: Uav?): Boolean {
        return uav?.run {
            this.fcData.satelliteNumber < MIN_SATELLITES
        } ?: false
    }

    fun isRtkMode(uav: Uav?): Boolean {
        // True only when fixMode is exactly 6; a null uav gives false.
        return uav?.run { this.fcData.fixMode == 6 } ?: false
    }

    fun getUavCurrentStatus(uav: Uav): String {
        val fcData = uav.fcData
        val taskData = uav.taskData
        return when {
            !uav.isOnline() -> {
                Res.getString(R.string.uav_status_offline)
            }
            fcData.flightStatus == FlightStatus.RC -> {
                Res.getString(R.string.uav_status_rc)
            }
            fcData.flightStatus == FlightStatus.STOP -> {
                Res.getString(R.string.uav_status_idle)
            }
            fcData.flightStatus == FlightStatus.HOVER -> {
                Res.getString(R.string.uav_status_hover)
            }
            // Reached only when the uav is online and not in RC, STOP or HOVER. An undefined
            // status with a zero task id or land id means no task is assigned, while UN_DEFINE
            // with both ids set falls through to the same text as UN_RUN.
            taskData.status == TaskStatus.UN_DEFINE && (taskData.taskId == 0L || taskData.landId == 0L) -> {
                Res.getString(R.string.uav_info_no_task)
            }
            else -> {
                when (taskData.status) {
                    TaskStatus.UN_DEFINE, TaskStatus.UN_RUN -> {
                        Res.getString(R.string.uav_task_status_nothing)
                    }
                    TaskStatus.RUNNING -> {
                        Res.getString(R.string.uav_task_status_2)
                    }
                    TaskStatus.STOPPED -> {
                        Res.getString(R.string.uav_task_status_4)
                    }
                    TaskStatus.PAUSED -> {
                        Res.getString(R.string.uav_task_status_3)
                    }
                    TaskStatus.DONE -> {
                        Res.getString(R.string.uav_task_status_5)
                    }
                    TaskStatus.FAULT -> {
                        Res.getString(R.string.uav_task_status_6)
                    }
                    TaskStatus.RTH -> {
                        Res.getString(R.string.uav_task_status_7)
                    }
                    TaskStatus.RTB -> {
                        Res.getString(R.string.uav_task_status_6)
                    }
                    TaskStatus.DELAY -> {
                        Res.getString(R.string.uav_task_status_9)
                    }
                    else -> {
                        // Any other status shows the unknown-status text followed by 0x and the
                        // HexString form of the raw value.
                        Res.getString(R.string.uav_status_unknown_taskstatus) + "0x" + HexString.valueOf(taskData.status)
                    }
                }
            }
        }
    }

}
