/*
 * Renders task, execution and flight status codes as display text and computes a drone's route
 * progress percentage. The string methods are independent lookups: unknown codes in the localized
 * ones show a generic message with the hex code, while flight statuses use hard-coded Chinese
 * labels. getTaskProgress reads the route, current point, status and progress counters from the
 * drone's task data.
 */
package com.ralranix.agri.operation.component.uav.util

import com.xa.xdk.common.Res
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.constant.TaskStatus
import com.ralranix.agri.operation.base.model.uav.Uav

/**
 * Description: 任务状态显示
 */
object TaskStatusUtil {

    /**
     * Matches raw numbers, not TaskStatus constants: 0 and 1 share the nothing text, 3 uses the _4
     * string and 4 the _3 string, and 6 and 8 share one.
     */
    fun statusToString(status: Int): String {
        return when (status) {
            0, 1 -> Res.getString(R.string.uav_task_status_nothing)
            2 -> Res.getString(R.string.uav_task_status_2)
            3 -> Res.getString(R.string.uav_task_status_4)
            4 -> Res.getString(R.string.uav_task_status_3)
            5 -> Res.getString(R.string.uav_task_status_5)
            6 -> Res.getString(R.string.uav_task_status_6)
            7 -> Res.getString(R.string.uav_task_status_7)
            8 -> Res.getString(R.string.uav_task_status_6)
            9 -> Res.getString(R.string.uav_task_status_9)
            else -> Res.getString(R.string.common_unknown_0x, Integer.toHexString(status))
        }
    }

    /**
     * Same mapping as getTaskStatusString, except that DELAY has no branch here and falls to the
     * unknown message.
     */
    fun executionStatusToString(status: Int): String {
        return when (status) {
            TaskStatus.UN_DEFINE -> Res.getString(R.string.operation_0228_343)
            TaskStatus.UN_RUN -> Res.getString(R.string.operation_0228_344)
            TaskStatus.RUNNING -> Res.getString(R.string.operation_0228_345)
            TaskStatus.STOPPED -> Res.getString(R.string.operation_0228_347)
            TaskStatus.PAUSED -> Res.getString(R.string.operation_0228_346)
            TaskStatus.DONE -> Res.getString(R.string.operation_0228_348)
            TaskStatus.FAULT -> Res.getString(R.string.operation_0228_349)
            TaskStatus.RTH -> Res.getString(R.string.operation_0228_351)
            TaskStatus.RTB -> Res.getString(R.string.operation_0228_350)
            else -> Res.getString(R.string.common_unknown_0x, Integer.toHexString(status))
        }
    }

    /**
     * Labels are prefixed with the number, e.g. 3 gives 3起飞; unmatched codes return just the
     * number.
     */
    fun flightStatusToString(status: Int): String {
        return when (status) {
            0 -> "${status}受控"
            1 -> "${status}停止"
            2 -> "${status}UN_DEFINE"
            3 -> "${status}起飞"
            4 -> "${status}降落"
            5 -> "${status}下降"
            6 -> "${status}爬升"
            7 -> "${status}旋转"
            8 -> "${status}航线"
            9 -> "${status}悬停"
            10 -> "${status}螺旋"
            else -> "${status}"
        }
    }

    fun getTaskProgress(uav: Uav?) : Int {
        // 获取 处于当前航线段的航线点 任务进度和航线点
        if (uav == null) {
            return 0
        }
        val taskData = uav.taskData

        val route = taskData.route
        if (route != null) {
            val size = route.wayPoints.size
            // Progress is computed only when the route has waypoints and the current point index
            // is below their count; otherwise the result is 0.
            if (size > 0 && taskData.currentPoint < size) {

                // Finished or RTH tasks report 100 regardless of the counters.
                if (taskData.status == TaskStatus.DONE
                    || taskData.status == TaskStatus.RTH) {
                    return 100
                }

                // Guards the division below against a zero requirement.
                if (taskData.routeCompletedRequired.toInt() == 0) {
                    return 0
                }

                // E.g. progress 30 of 120 required gives 25; results are clamped to 0..100, so 150
                // of 120 gives 100.
                return Math.min(Math.max((taskData.routeProgress.toDouble() * 100 / taskData.routeCompletedRequired.toDouble()).toInt(), 0), 100)
            }
        }

        return 0
    }

    /**
     *  获取任务执行状态字符串
     */
    fun getTaskStatusString(status: Int): String = when(status) {
        TaskStatus.UN_DEFINE -> Res.getString(R.string.operation_0228_343)
        TaskStatus.UN_RUN -> Res.getString(R.string.operation_0228_344)
        TaskStatus.RUNNING -> Res.getString(R.string.operation_0228_345)
        TaskStatus.PAUSED -> Res.getString(R.string.operation_0228_346)
        TaskStatus.STOPPED -> Res.getString(R.string.operation_0228_347)
        TaskStatus.DONE -> Res.getString(R.string.operation_0228_348)
        TaskStatus.FAULT -> Res.getString(R.string.operation_0228_349)
        TaskStatus.RTB -> Res.getString(R.string.operation_0228_350)
        TaskStatus.RTH -> Res.getString(R.string.operation_0228_351)
        TaskStatus.DELAY -> Res.getString(R.string.operation_0228_352)
        else -> Res.getString(R.string.common_unknown_0x, Integer.toHexString(status))
    }
}
