/*
 * Builds one localized status line for a drone by checking conditions in priority order:
 * connectivity first, then selected flight states, then whether a task exists, then the task
 * status itself.
 */
package com.ralranix.agri.operation.component.uav.util

import com.xa.xdk.common.Res
import com.ralranix.agri.common.utils.HexString
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.constant.FlightStatus
import com.ralranix.agri.operation.base.constant.TaskStatus
import com.ralranix.agri.operation.base.model.uav.Uav

object UavStatusUtils {

    /**
     * 获取无人机当前状态
     */
    fun getUavCurrentStatus(uav: Uav?): String {
        // A null drone yields an empty string rather than an offline label.
        if (null == uav) {
            return ""
        }

        val statuStr: String
        val fcData = uav.fcData
        val taskData = uav.taskData

        // Order matters: an offline drone reports offline even if its last flight status was
        // hover, and RC, STOP or HOVER hide any task status.
        statuStr = when {
            !uav.isOnline() ->
                Res.getString(R.string.uav_status_offline)
            fcData.flightStatus == FlightStatus.RC ->
                Res.getString(R.string.uav_status_rc)
            fcData.flightStatus == FlightStatus.STOP ->
                Res.getString(R.string.uav_status_idle)
            fcData.flightStatus == FlightStatus.HOVER ->
                Res.getString(R.string.uav_status_hover)
            // The no-task text needs UN_DEFINE plus a zero task id or land id; UN_DEFINE with both
            // ids set falls through to the nothing text.
            taskData.status == TaskStatus.UN_DEFINE && (taskData.taskId == 0L || taskData.landId == 0L) ->
                Res.getString(R.string.uav_info_no_task)
            else -> {
                // RTB shares the FAULT string, and unknown codes append 0x and the HexString form
                // of the status.
                when (taskData.status) {
                    TaskStatus.UN_DEFINE,
                    TaskStatus.UN_RUN ->
                        Res.getString(R.string.uav_task_status_nothing)
                    TaskStatus.RUNNING ->
                        Res.getString(R.string.uav_task_status_2)
                    TaskStatus.STOPPED ->
                        Res.getString(R.string.uav_task_status_4)
                    TaskStatus.PAUSED ->
                        Res.getString(R.string.uav_task_status_3)
                    TaskStatus.DONE ->
                        Res.getString(R.string.uav_task_status_5)
                    TaskStatus.FAULT ->
                        Res.getString(R.string.uav_task_status_6)
                    TaskStatus.RTH ->
                        Res.getString(R.string.uav_task_status_7)
                    TaskStatus.RTB ->
                        Res.getString(R.string.uav_task_status_6)
                    TaskStatus.DELAY ->
                        Res.getString(R.string.uav_task_status_9)
                    else ->
                        Res.getString(R.string.uav_status_unknown_taskstatus) + "0x" + HexString.valueOf(taskData.status)
                }
            }
        }
        return statuStr
    }
}
