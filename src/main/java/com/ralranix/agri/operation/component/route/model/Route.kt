/*
 * Abstract base for all route kinds. It carries the serialized waypoints, the ids of its task,
 * contract and land, a build summary and a type-specific option T. Subclasses set type and option
 * in init and implement updateProgress. Fields marked Transient (the land cache, progress,
 * spray-disable segments, the DSM table and id) stay out of the JSON. The TYPE codes are the ones
 * that build on RouteEntity matches to choose the subclass.
 */
package com.ralranix.agri.operation.component.route.model

import com.ralranix.agri.operation.base.constant.RouteBuildState
import com.ralranix.agri.operation.base.db.db.personal.PrivateDB
import com.ralranix.agri.operation.base.interfaces.land.ILand
import com.ralranix.agri.operation.base.model.route.RouteSummary
import com.ralranix.agri.operation.base.model.uav.TaskData
import com.ralranix.agri.operation.component.route.model.spray.SprayDisableSegment
import com.dorravia.support.geo.LatLngAlt
import java.util.UUID

abstract class Route<T : RouteOption> : Cloneable {
    companion object {
        const val TYPE_STANDARD = 1
        const val TYPE_CUSTOM = 16
        const val TYPE_SPIRAL = 4
        const val TYPE_VECTOR = 8
        const val ACTION_FLIGHT_ONLY = 100
        const val ACTION_SPRAY = 101
        const val ACTION_SPREAD = 102
        const val ACTION_EXPRESS = 201
    }

    @Transient
    var dsmTable2: MutableList<String> = mutableListOf()

    @Transient
    var land: ILand? = null
        get() {
            if (field != null) {
                return field
            }
            val landEntity = PrivateDB.getDatabase().contractLandDao().query(landId)
            if (landEntity != null) {
                field = ILand.from(landEntity)
                return field
            }
            return null
        }

    /**
     * 32 lowercase hex characters with the dashes removed.
     */
    var guid = UUID.randomUUID().toString().replace("-", "").toLowerCase()

    @Transient
    var id: Long = 0

    var type: Int = 0

    var action: Int = Route.ACTION_FLIGHT_ONLY

    var wayPoints: MutableList<WayPoint> = mutableListOf()

    var tag: String? = null
    var sequence: Int = 0
    var recovery: Boolean = false
    var taskId: Long = 0
    var taskUid: String? = null
    var contractId: Long = 0

    var contractUid: String? = null
    var landId: Long = 0
    var landUid: String? = null
    var landType: Int = 0
    var landFieldId: Long = 0

    var landFieldUid: String? = null
    var multiLand = false
    var landHistoryGuid: String? = null
    var summary: RouteSummary = RouteSummary()
    var state: Int = 0

    //路线的配置信息
    lateinit var option: T

    var sections: MutableList<RouteSection> = mutableListOf()

    var fullRoute: FullRouteInfo = FullRouteInfo()

    var rangeOfEntireRouteWayPoints: FullRouteInfo = FullRouteInfo()

    @Transient
    var progressInfo: RouteProgressInfo? = null

    var emulator = false

    var emulator_type = 0

    var takeOffPoint: LatLngAlt? = null

    var createAt: Long = 0
    var updateAt: Long = 0

    @Transient
    var logOnCompleted = false

    //喷洒关闭区间列表
    @Transient
    var sprayDisableSegments: MutableList<SprayDisableSegment> = mutableListOf()

    /**
     * Needs a nonzero type and a build_state entry in the summary equal to BUILD_STATE_OK; a
     * missing key counts as invalid.
     */
    val isValid: Boolean
        get() = type != 0 && summary.containsKey("build_state")
                && summary.getInt("build_state") == RouteBuildState.BUILD_STATE_OK

    public override fun clone(): Any {
        return try {
            val route = super.clone() as Route<*>
            // The clone gets a fresh guid in the standard dashed UUID form, and its own shallow
            // copy of the waypoint list. Option, sections, summary and the other lists are shared
            // with the original.
            route.guid = UUID.randomUUID().toString()
            route.wayPoints = ArrayList(wayPoints)
            route
        } catch (e: CloneNotSupportedException) {
            super.clone()
        }
    }

    val lastWayPoint: WayPoint?
        get() = if (wayPoints.size == 0) null else wayPoints[wayPoints.size - 1]

    abstract fun updateProgress(task: TaskData)

    class FullRouteInfo {
        var wayPoints: MutableList<WayPoint> = mutableListOf()
    }

    class RouteSection {

        var id: Long = 0

        var guid: String? = null

        var landId: Long = 0

        var landGuid: String? = null

        var indexOfWayPoint = 0

        var wayPointCount = 0

        var summary: RouteSummary? = null

        override fun toString(): String {
            return "{id=$id, guid='$guid', landId=$landId, landGuid='$landGuid', indexOfWayPoint=$indexOfWayPoint, wayPointCount=$wayPointCount}"
        }

    }
}
