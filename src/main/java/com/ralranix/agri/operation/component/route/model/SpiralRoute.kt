/*
 * Spiral route type. Its Option adds spiral flight settings to RouteOption and resets several base
 * defaults. updateProgress turns a TaskData report into progress, but only when the report names
 * this route's task, land and guid and the route has waypoints. It then adds the ref_index of each
 * spiral waypoint up to the reported one to the progress info. mProgressInfo is the same
 * RouteProgressInfo that init hands to the base progressInfo, so updates made through it show
 * there.
 */
package com.ralranix.agri.operation.component.route.model

import com.google.gson.annotations.SerializedName
import com.ralranix.agri.operation.base.model.uav.TaskData

open class SpiralRoute : Route<SpiralRoute.Option>() {

    /**
     * Transient, so Gson skips this field.
     */
    @Transient
    private val mProgressInfo = RouteProgressInfo()

    init {
        type = 4
        option = Option()
        progressInfo = mProgressInfo
    }

    class Option : RouteOption() {
        companion object {
            const val MODE_SPIRAL = 0
            const val MODE_HOVER = 1
        }

        @SerializedName("spiral_speed")
        @JvmField
        var spiralSpeed = 0.0
        @SerializedName("spiral_maxheight")
        @JvmField
        var spiralMaxHeight = 0.0
        @SerializedName("spiral_deltaheight")
        @JvmField
        var spiralDeltaHeight = 0.0
        @SerializedName("spiral_point_indexes")
        @JvmField
        var spiralPointIndexes = mutableListOf<Int>()
        @SerializedName("spiral_hover_radius")
        @JvmField
        var spiralHoverRadius = 0.0
        @SerializedName("spiral_mode")
        @JvmField
        var spiralMode = MODE_SPIRAL
        @SerializedName("spiral_rounds")
        @JvmField
        var spiralRounds = 0
        @SerializedName("spiral_hover_time")
        @JvmField
        var spiralHoverTime = 0
        @SerializedName("spiral_pass_through")
        @JvmField
        var passThrough = false

        /**
         * Runs after RouteOption's initializers and after the property defaults above, so these
         * values win; spiralSpeed, for example, ends at 0.5, not 0.0.
         */
        init {
            autoObstacleAvoid = false
            sprayDosage = 2.0
            sprayEnabled = true
            heightProtectionEnabled = false
            heightProtectionFactor = 0.0
            // Changes the TerrainOption that RouteOption already created, not a new one.
            terrain.mode = RouteOption.TERRAIN_MODE_NONE
            terrain.radarEnabled = false
            spiralSpeed = 0.5
            spiralMaxHeight = 5.0
            spiralDeltaHeight = 2.0
            spiralPointIndexes = mutableListOf()
            spiralHoverRadius = 1.0
            spiralRounds = 2
            spiralHoverTime = 5
        }

        override fun toString(): String {
            return StringBuilder()
                .append("Option(")
                .append("spiralSpeed=").append(spiralSpeed)
                .append(", spiralMaxHeight=").append(spiralMaxHeight)
                .append(", spiralDeltaHeight=").append(spiralDeltaHeight)
                .append(", spiralPointIndexes=").append(spiralPointIndexes)
                .append(", spiralHoverRadius=").append(spiralHoverRadius)
                .append(", spiralMode=").append(spiralMode)
                .append(", spiralRounds=").append(spiralRounds)
                .append(", spiralHoverTime=").append(spiralHoverTime)
                .append(", passThrough=").append(passThrough)
                .append(")")
                .toString()
        }
    }

    override fun updateProgress(task: TaskData) {
        // Returns at once unless type equals TYPE_SPIRAL; init sets type to 4.
        if (type != TYPE_SPIRAL) return
        if (taskId != task.taskId || landId != task.landId
            || guid != task.routeGuid || wayPoints.isEmpty()
        ) return

        // Statuses 5 and 7 count every way point as passed
        var len = if (task.status == 5 || task.status == 7) {
            wayPoints.size
        } else {
            // With 10 waypoints and currentPoint 3, points 0 to 3 are counted (len 4). A
            // currentPoint of 12 is capped at 10, and -1 gives len 0.
            if (task.currentPoint < wayPoints.size) task.currentPoint + 1 else wayPoints.size
        }

        mProgressInfo.taskStatus = task.status
        mProgressInfo.taskWayPointIndex = task.currentPoint

        for (i in 0 until len) {
            val point = wayPoints[i]
            // Only spiral waypoints with a reference count. Indexes are only ever added, so they
            // build up across reports.
            if (point.ref_index > -1 && point.type == WayPoint.TYPE_SPIRAL) {
                mProgressInfo.addCompletedRefIndex(point.ref_index)
            }
        }
    }
}
