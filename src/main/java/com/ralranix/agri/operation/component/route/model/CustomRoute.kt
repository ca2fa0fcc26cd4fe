/*
 * Defines the custom kind of route, with its own settings and a way to turn task reports into
 * progress. The init block fixes the type and a default Option, and it publishes a private
 * progress object through the inherited progressInfo field. updateProgress acts only when the
 * task's taskId, landId and routeGuid all match this route. It then writes the task status and
 * current point into that shared object and marks spiral waypoints up to the reached point as
 * completed.
 */
package com.ralranix.agri.operation.component.route.model

import com.google.gson.annotations.SerializedName
import com.ralranix.agri.operation.base.model.uav.TaskData

class CustomRoute : Route<CustomRoute.Option>() {

    /**
     * Transient so Gson leaves it out; init hands the same instance to progressInfo, so readers of
     * progressInfo see every update.
     */
    @Transient
    private val mProgressInfo: RouteProgressInfo = RouteProgressInfo()

    init {
        type = TYPE_CUSTOM
        option = Option()
        progressInfo = mProgressInfo
    }

    override fun updateProgress(task: TaskData) {
        // type is a public var, so it can differ from the value init set.
        if (type != TYPE_CUSTOM) {
            return
        }
        if (taskId == task.taskId && landId == task.landId) {
            if (guid == task.routeGuid && wayPoints.isNotEmpty()) {
                //是否完成
                val completed: Boolean = (task.status == 5 || task.status == 7)

                // A finished task scans every waypoint. Otherwise the scan stops at currentPoint,
                // clamped to the list: with 10 waypoints, currentPoint 3 scans indices 0 to 3, and
                // currentPoint 12 scans all 10.
                val wayPointSize: Int = if (completed) wayPoints.size else {
                    if (task.currentPoint < wayPoints.size) task.currentPoint + 1 else wayPoints.size
                }

                mProgressInfo.taskStatus = task.status
                mProgressInfo.taskWayPointIndex = task.currentPoint
                for (i in 0 until wayPointSize) {
                    val wayPoint = wayPoints[i]
                    // Only spiral waypoints with a non-negative ref_index are recorded.
                    if (wayPoint.ref_index > -1) {
                        if (wayPoint.type == WayPoint.TYPE_SPIRAL) {
                            mProgressInfo.addCompletedRefIndex(wayPoint.ref_index)
                        }
                    }
                }

            }
        }
    }

    class Option : RouteOption() {
        //路线属性选择
        @SerializedName("custom_scheme")
        var schemeIndex = 0
        //是否镜像构建作业路径
        @SerializedName("reverse")
        var reverse = false

        //喷洒策略
        @SerializedName("spray_strategy")
        var sprayStrategy = 0

        //喷幅
        @SerializedName("spray_width")
        var sprayWidth = 0.0

        /**
         * Stays null when the JSON has no leg_indexes key.
         */
        @SerializedName("leg_indexes")
        var legIndexes: List<Int>? = null

        //从第几个航段开始执行
        @SerializedName("start_index")
        var startIndex = 0

        //航段执行到第几个结束
        @SerializedName("end_index")
        var endIndex = 0

    }
}
