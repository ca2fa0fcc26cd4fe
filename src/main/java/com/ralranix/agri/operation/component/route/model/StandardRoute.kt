/*
 * Standard route type. Its Option adds spray width, a start and end index pair, sections, a path
 * choice and a Round sub-option on top of RouteOption. updateProgress accepts a TaskData report
 * only when it names this route's task, land and guid and the route has waypoints. It then records
 * the status and current waypoint, stores the current waypoint as option.breakPointIndex, and adds
 * the ref_index of every waypoint up to that point to the progress info. mProgressInfo is the same
 * object init puts into the base progressInfo.
 */
package com.ralranix.agri.operation.component.route.model

import com.google.gson.annotations.SerializedName
import com.ralranix.agri.operation.base.model.uav.TaskData

open class StandardRoute : Route<StandardRoute.Option>() {

    /**
     * Transient, so Gson skips this field.
     */
    @Transient
    private val mProgressInfo = RouteProgressInfo()

    init {
        type = 1
        option = Option()
        progressInfo = mProgressInfo
    }

    class Option : RouteOption() {
        companion object {
            /**
             * PATH_STANDARD, PATH_ROUND and PATH_HEAD are plain vars in the companion, shared by
             * all Options. An Option built after one is changed takes the new PATH_STANDARD as its
             * default paths.
             */
            var PATH_STANDARD = 1//标准路线
            var PATH_ROUND = 2//环形轨迹
            // Picked by the combined route for the ranges (0,1) and (2,3).
            var PATH_HEAD = 4
        }

        @SerializedName("spray_width")
        @JvmField
        var sprayWidth = 0.0
        @SerializedName("start_index")
        @JvmField
        var startIndex = 0
        @SerializedName("end_index")
        @JvmField
        var endIndex = 0
        @SerializedName("spray_strategy")
        @JvmField
        var sprayStrategy = 0
        @SerializedName("reverse")
        @JvmField
        var reverse = false
        /**
         * Null until set, so code that reads it must handle null as well as an empty list.
         */
        @SerializedName("sections")
        @JvmField
        var sections: MutableList<Section>? = null
        @SerializedName("paths")
        @JvmField
        var paths = PATH_STANDARD
        @SerializedName("round")
        @JvmField
        var round = Round()

        /**
         * startIndex 5 with endIndex 2 gives false; equal indexes count as in sequence.
         */
        fun isSequenceIndex(): Boolean {
            return startIndex <= endIndex
        }

        override fun toString(): String {
            return super.toString() + "sprayWidth=" + sprayWidth + ", startIndex=" + startIndex + ", endIndex=" + endIndex + ", sprayStrategy=" + sprayStrategy + ", reverse=" + reverse + ", sections=" + sections + ", paths=" + paths + ", round=" + round + ")"
        }

        class Section : Cloneable {
            @SerializedName("start")
            @JvmField
            var start = 0
            @SerializedName("end")
            @JvmField
            var end = 0
            @SerializedName("reverse")
            @JvmField
            var isReverse = false
            @SerializedName("landId")
            @JvmField
            var landId: Long = 0

            /**
             * start 7 with end 3 gives false; start equal to end gives true.
             */
            fun isSequenceIndex(): Boolean {
                return start <= end
            }

            /**
             * Every field is a primitive, so the copy is independent of the original.
             */
            @Throws(CloneNotSupportedException::class)
            public override fun clone(): Any {
                return super.clone()
            }

            override fun toString(): String {
                return "Section{" +
                        "landId=" + landId +
                        ", start=" + start +
                        ", end=" + end +
                        ", reverse=" + isReverse +
                        '}'.toString()
            }
        }

        class Round : Cloneable {
            @SerializedName("reverse")
            @JvmField
            var reverse = false
            @SerializedName("start_index")
            @JvmField
            var startIndex = 0
            @SerializedName("end_index")
            @JvmField
            var endIndex = 0
            @SerializedName("spray_strategy")
            @JvmField
            var sprayStrategy = 0

            /**
             * Every field is a primitive, so the copy is independent of the original.
             */
            @Throws(CloneNotSupportedException::class)
            public override fun clone(): Any {
                return super.clone()
            }

            override fun toString(): String {
                return StringBuilder()
                    .append("(reverse=").append(reverse)
                    .append(", startIndex=").append(startIndex)
                    .append(", endIndex=").append(endIndex)
                    .append(", sprayStrategy=").append(sprayStrategy)
                    .append(")")
                    .toString()
            }
        }
    }

    override fun updateProgress(task: TaskData) {
        // Returns at once unless type equals TYPE_STANDARD; init sets type to 1.
        if (type != TYPE_STANDARD) return
        if (taskId != task.taskId || landId != task.landId
            || guid != task.routeGuid || wayPoints.size <= 0
        ) return
        // Statuses 5 and 7 count every way point as passed
        val len = if (task.status == 5 || task.status == 7) {
            wayPoints.size
        } else {
            // With 8 waypoints and currentPoint 2, points 0 to 2 are counted (len 3). A
            // currentPoint past the end is capped at 8.
            if (task.currentPoint < wayPoints.size) task.currentPoint + 1 else wayPoints.size
        }

        mProgressInfo.taskStatus = task.status
        mProgressInfo.taskWayPointIndex = task.currentPoint
        // Saved with the route: the planning screen resumes a continued mission at this waypoint.
        option.breakPointIndex = task.currentPoint

        for (i in 0 until len) {
            val point = wayPoints[i]
            // Unlike SpiralRoute, any waypoint type counts as long as it has a reference index.
            if (point.ref_index > -1) {
                mProgressInfo.addCompletedRefIndex(point.ref_index)
            }
        }
    }

}
