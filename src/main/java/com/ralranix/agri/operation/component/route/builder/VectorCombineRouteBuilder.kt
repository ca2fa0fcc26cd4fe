/*
 * Builds one route across several lands of a RouteProject. Each land gets its own VectorRoute, and
 * the next land takes off where the previous one ended. The waypoints are appended into one
 * VectorCombineRoute with continuous indexes. setRouteProject must be called before build.
 * Obstacles from every land feed one shared AvoidPathAlgorithm, which reshapes the first leg of
 * each land's route. After the loop, the combined route gets length, area, time and dosage figures
 * in its summary.
 */
package com.ralranix.agri.operation.component.route.builder

import com.vividsolutions.jts.geom.Polygon
import com.ralranix.agri.operation.base.algorithm.AvoidPathAlgorithm
import com.ralranix.agri.operation.base.algorithm.BufferedBoundaryAlgorithm
import com.ralranix.agri.operation.base.config.AppConfig
import com.ralranix.agri.operation.base.interfaces.land.ILand
import com.ralranix.agri.operation.base.interfaces.land.IObstacle
import com.ralranix.agri.operation.base.interfaces.land.IRefLine
import com.ralranix.agri.operation.base.util.RouteGeometryUtil
import com.ralranix.agri.operation.component.route.model.BreakPoint
import com.ralranix.agri.operation.component.route.model.VectorCombineRoute
import com.ralranix.agri.operation.component.route.model.VectorRoute
import com.ralranix.agri.operation.component.route.model.WayPoint
import com.ralranix.agri.operation.component.route.model.WayPointBuilder
import com.ralranix.agri.operation.component.route.model.build.RouteProject
import com.ralranix.agri.operation.component.route.util.RouteUtil
import com.ralranix.agri.operation.session.util.JsonUtils
import com.dorravia.support.geo.LatLng
import com.dorravia.support.geo.LatLngAlt
import com.dorravia.support.geo.SimpleProjection
import com.dorravia.support.math.jts.JtsHelper

class VectorCombineRouteBuilder : AbstractRouteBuilder<VectorCombineRoute>() {

    private val DEFAULT_HEAD_TYPE_FORWARD = if (AppConfig.DEBUG.ENABLED_HEAD_TYPE_X) WayPoint.HEAD_TYPE_GO_AND_TURN else WayPoint.HEAD_TYPE_FORWARD
    private var mLeftToRight: Boolean = false
    private var roundPoints: List<LatLng>? = null
    /**
     * One instance is reused by every build call: build clears its waypoints and returns it again,
     * so a route returned earlier changes when build runs again.
     */
    private val route = VectorCombineRoute()

    var breakPoint: BreakPoint? = null

    private var project: RouteProject? = null

    private var obstacles: ArrayList<Polygon>? = null
    private var algorithmAvoidance = AvoidPathAlgorithm(RouteGeometryUtil.getGeometryFactory())
    private val roundPointAlgorithm = BufferedBoundaryAlgorithm(JtsHelper.getGeometryFactory())
    private val mNoSprayZones = ArrayList<Polygon>()
    private var refLines: List<IRefLine>? = null

    private var boundaryList: List<Polygon> = ArrayList()

    //是否包含立体航线
    var hasStereo = false

    override fun build(): VectorCombineRoute {

        val lands = project?.lands ?: throw RuntimeException("project is null")
        val uav = project!!.uav

        val fatherLands = arrayListOf<ILand>()
        val sonLands = arrayListOf<ILand>()
        // This must run before the projection read below, because it is what assigns projection;
        // it also loads the obstacles used by the avoidance step.
        initAvoidPathAlgorithm()

        val projection = projection ?: throw NullPointerException("Projection is null")

        route.wayPoints.clear()

        route.takeOffPoint = getTakeOffPoint()

        // Current flight controller position; the last land's go-home point is set to it.
        val takeOffPoint = LatLngAlt(uav.fcData.latitude, uav.fcData.longitude, uav.fcData.altitude)

        var start = LatLngAlt(uav.fcData.latitude, uav.fcData.longitude, uav.fcData.altitude)

        lands.forEach {
            val vb = VectorRouteBuilder()
            // Lands with no entry in fieldOptions are skipped and add no waypoints.
            val option = project!!.fieldOptions[it.guid] ?: return@forEach
            if (it == lands.last()) {
                // This writes to the option stored in fieldOptions before it is cloned, so the
                // change stays in the project after build.
                option.goHome.homePoint.latitude = takeOffPoint.latitude
                option.goHome.homePoint.longitude = takeOffPoint.longitude
            }
            vb.setLand(it)
            vb.setOption(option.clone() as VectorRoute.Option)
            vb.setTakeOffPoint(start.latitude, start.longitude, start.altitude)
            val vr = vb.build()

            //非最后一个地块移除降落点
            if (it != lands.last()) {
                // Loops over a copy so that removing from vr.wayPoints does not disturb the
                // iteration.
                val arr = arrayListOf<WayPoint>()
                arr.addAll(vr.wayPoints)
                arr.forEach { wp ->
                    if (wp.isRefType(WayPoint.REF_TYPE_FLAG_GOHOME)) {
                        vr.wayPoints.remove(wp)
                    }
                }
            }

            // At least two waypoints must remain after go-home removal, or these index reads
            // throw.
            val from = vr.wayPoints[0]
            val to = vr.wayPoints[1]

            //拓展第一个航点到障碍点
            BuilderUtil.getOptimizeLineToOb(
                    from,
                    to,
                    projection,
                    algorithmAvoidance,
                    WayPointBuilder()
                            .setRefType(WayPoint.REF_TYPE_FLAG_START)
                            .setHeadType(if (option.autoObstacleAvoid) WayPoint.HEAD_TYPE_FORWARD else WayPoint.HEAD_TYPE_HOLD)
                            .setAvoid(if (option.autoObstacleAvoid) WayPoint.AVOID_ENABLE else WayPoint.AVOID_DISABLE)
                            .setSpeed(option.speed)
                            .setHeight(option.height)
            ).let { l ->
                vr.wayPoints.remove(from)
                vr.wayPoints.remove(to)
                // The optimized first leg replaces the two original front points.
                vr.wayPoints.addAll(0, l)
            }

            if (it != lands.first()) {
                vr.wayPoints.forEach { wp ->
                    if (wp.isRefType(WayPoint.REF_TYPE_FLAG_START)) {
                        // Only the first land keeps a START flag, so the combined route has a
                        // single start.
                        wp.ref_type = WayPoint.REF_TYPE_FLAG_WORK or WayPoint.REF_TYPE_SHIFT //生成航线的起点
                    }
                }
            }


            val lastPoint = vr.wayPoints.last()

            // The next land takes off from this land's last waypoint. It keeps the UAV's starting
            // altitude, because start.altitude is copied forward unchanged.
            start = LatLngAlt(lastPoint.lat, lastPoint.lng, start.altitude)

            buildCombineRoute(vr.wayPoints)

        }

        // Throws ClassCastException if the project option is not a VectorRoute.Option.
        val option = project!!.option as VectorRoute.Option
        val routeLength = RouteUtil.computeRouteLength(route)
        val areaSize = RouteUtil.computeAreaSize(route)
        val estTime = RouteFlightComputer().compute(route)

        val canFinishInSingleFly = canFinish(estTime)
        // 1 when canFinish accepts the estimated time, otherwise 0.
        route.summary["build_state"] = if (canFinishInSingleFly) 1 else 0
        route.summary["selected_indexes"] = JsonUtils.gson.toJson(option.selectedIndexes)
        route.summary["area_size"] = areaSize
        route.summary["cloumns"] = routeLength
        route.summary["estimate_time"] = estTime.toInt()
        // Area size times dosage per unit area; for example, an area of 2.0 at a dosage of 1.5
        // gives 3.0.
        route.summary["estimate_dosage"] = areaSize * option.sprayDosage

        route.multiLand = true

        return route
    }

    fun setRouteProject(project: RouteProject) {
        this.project = project
    }

    @Throws(Throwable::class)
    fun getProject(): RouteProject {
        // Throws instead of returning null when setRouteProject has not been called.
        return project ?: throw RuntimeException("project is null")
    }

    private fun buildCombineRoute(wayPointList: List<WayPoint>) {
        // Indexes continue from the current size: with 12 points already added, a 5-point list
        // gets indexes 12 to 16.
        var index = route.wayPoints.size

        wayPointList.forEach { wp ->
            wp.index = index
            route.wayPoints.add(wp)
            index += 1
        }
    }

    private fun initAvoidPathAlgorithm() {
        val land = project!!.getLand()
        // The first point of the main land's first boundary is the projection origin, so every
        // obstacle below is projected relative to it.
        projection = SimpleProjection(land.bounds[0].points[0].latitude, land.bounds[0].points[0].longitude)
        val obstacleList = arrayListOf<Polygon>()
        project!!.lands.forEach {
            it.obstacles.forEach { obj: IObstacle ->
                if (obj.points.isEmpty()) {
                    // This skips only the current obstacle, because the label returns from the
                    // inner lambda.
                    return@forEach
                }
                obstacleList.add(RouteGeometryUtil.toPolygon(projection!!, obj.points))
            }
        }
        algorithmAvoidance.setObstacles(obstacleList)
        // The offset comes from the main land only, while obstacles come from every land.
        algorithmAvoidance.setObstacleOffset(land.barrierSafeDistance)
    }


}
