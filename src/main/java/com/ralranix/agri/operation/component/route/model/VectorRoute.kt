package com.ralranix.agri.operation.component.route.model

import com.google.gson.annotations.SerializedName
import com.ralranix.agri.operation.base.model.uav.TaskData
import com.ralranix.agri.operation.component.route.util.RouteUtil

/**
 * A route of type 8 whose progress is rebuilt from task reports.
 */
open class VectorRoute : Route<VectorRoute.Option>() {

    class Option : RouteOption() {
        @JvmField
        @SerializedName("spray_width")
        var sprayWidth = 0.0

        @JvmField
        @SerializedName("selected_indexes")
        var selectedIndexes: MutableList<Int> = mutableListOf()

        @JvmField
        @SerializedName("waypoint_range_start")
        var wpRangeStart = -1

        @JvmField
        @SerializedName("waypoint_range_end")
        var wpRangeEnd = -1

        @JvmField
        @SerializedName("use_altitude")
        var useAltitude = true
    }

    /**
     * Kept out of Gson serialization; init hands this same object to progressInfo.
     */
    @Transient
    private val mProgressInfo = RouteProgressInfo()

    init {
        // route type of a vector route
        type = 8
        option = Option()
        progressInfo = mProgressInfo
    }

    /**
     * Ignores the report unless this is still a type 8 route with matching task, land and route
     * guid, and has at least one waypoint.
     */
    override fun updateProgress(task: TaskData) {
        if (type != TYPE_VECTOR) {
            return
        }

        if (taskId != task.taskId
                || landId != task.landId
                || guid != task.routeGuid) {
            return
        }

        val ends = wayPoints
        if (ends.size <= 0) {
            return
        }

        // task statuses 5 and 7 mean the whole route has been run through
        val isDone = (task.status == 5
                || task.status == 7)

        // Waypoints up to and including the current one count as reached; a finished task or an
        // index past the end counts all of them.
        val endIndex = if (isDone || task.currentPoint >= ends.size)
            ends.size
        else
            task.currentPoint + 1

        mProgressInfo.taskStatus = task.status
        mProgressInfo.taskWayPointIndex = task.currentPoint
        // Saved with the route: the planning screen resumes a continued mission at this waypoint.
        option.breakPointIndex = task.currentPoint
        // The total length is computed once and then cached; only the progress length is
        // recomputed per report.
        if (mProgressInfo.getTotalLength() == 0.0) {
            mProgressInfo.setTotalLength(RouteUtil.computeRouteLength(this))
        }
        mProgressInfo.setProgressLength(RouteUtil.computeRouteLength(this, task.currentPoint))

        // A ref index counts as completed once a later reached waypoint carries a different one.
        // For ref indexes [0,0,1,1,2] at current point 2, only 0 is completed. Waypoints with a
        // ref index of -1 are skipped.
        var lastRefIndex = -1
        for (i in 0 until endIndex) {
            val wayPoint = ends[i]
            if (wayPoint.ref_index > -1) {
                if (lastRefIndex != wayPoint.ref_index && lastRefIndex != -1) {
                    mProgressInfo.addCompletedRefIndex(lastRefIndex)
                }
                lastRefIndex = wayPoint.ref_index
            }
        }

        // The last ref group has no later waypoint, so it only completes when the task is done.
        if (isDone && lastRefIndex != -1) {
            mProgressInfo.addCompletedRefIndex(lastRefIndex)
        }

    }
}
