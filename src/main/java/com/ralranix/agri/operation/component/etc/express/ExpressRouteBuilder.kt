/*
 * Turns a list of geographic points into a VectorRoute. setPoints stores the points and sets a
 * projection anchored at the first point, while setOption and setReversed configure the build.
 * build then adds the start, work and go-home segments before computing area, length and estimated
 * flight time. setPoints and setOption must be called before build, because getOption unwraps the
 * option with !! and the start segment reads the first path point. Reversal is applied on each
 * build into tempPath and leaves originPath unchanged, so the same builder can produce both
 * directions.
 */
package com.ralranix.agri.operation.component.etc.express

import com.ralranix.agri.operation.base.config.AppConfig
import com.ralranix.agri.operation.component.route.builder.AbstractRouteBuilder
import com.ralranix.agri.operation.component.route.builder.RouteFlightComputer
import com.ralranix.agri.operation.component.route.model.Route
import com.ralranix.agri.operation.component.route.model.RouteOption
import com.ralranix.agri.operation.component.route.model.VectorRoute
import com.ralranix.agri.operation.component.route.model.WayPoint
import com.ralranix.agri.operation.component.route.model.WayPointBuilder
import com.ralranix.agri.operation.component.route.util.RouteUtil
import com.dorravia.support.geo.ILatLngAlt
import com.dorravia.support.geo.LatLng
import com.dorravia.support.geo.LatLngAlt
import com.dorravia.support.geo.SimpleProjection
import kotlin.math.max

class ExpressRouteBuilder : AbstractRouteBuilder<Route<*>>() {

    companion object {
        /**
         * Heading used for every work waypoint; it is chosen once when the class loads, so
         * changing the debug flag afterwards does not affect it.
         */
        val DEFAULT_HEAD_TYPE_FORWARD =
            if (AppConfig.DEBUG.ENABLED_HEAD_TYPE_X) WayPoint.HEAD_TYPE_GO_AND_TURN else WayPoint.HEAD_TYPE_FORWARD
    }

    private var __option: VectorRoute.Option? = null

    private var reversed = false

    /**
     * 这是源始的地图点信息
     */
    private var originPath: ExpressPath = ExpressPath(ArrayList())
    private var tempPath: ExpressPath = ExpressPath(ArrayList())

    override fun build(): Route<*> = buildRoute(reversed)

    private fun buildRoute(reversed: Boolean): Route<*> {
        // Reversing makes a new list, so originPath keeps its order; when reversed is false,
        // tempPath is the same object as originPath.
        tempPath = if (reversed) ExpressPath(originPath.points.reversed().toMutableList()) else originPath

        var buildState = 0

        val route: VectorRoute = VectorRoute().apply {
            type = 8
            option = this@ExpressRouteBuilder.getOption()
            takeOffPoint = this@ExpressRouteBuilder.getTakeOffPoint().clone()
            wayPoints = ArrayList()
            action = 201
        }
        //开始航段
        buildStartRoute(route)
        //施药航段
        buildWorkRoute(route)

        // Must run after the work segment, since it reads the last waypoint's height and position.
        buildGoHomeRoute(route)

        val route2 = route as Route<VectorRoute.Option>
        val totalSize = RouteUtil.computeAreaSize(route2)
        // progressInfo may be null, in which case neither the count nor the area is recorded.
        route.progressInfo?.totalCount = 1
        route.progressInfo?.setTotalAreaSize(totalSize)

        // Section details are added before RouteFlightComputer runs, so the time computation sees
        // the route after this step.
        if (getOption().writeRouteSectionInfo) {
            supplyWayPointDetail(route2, 0L)
        }
        //航程的整体计算
        val reviseRoute = route2
        val totalTime = RouteFlightComputer().compute(reviseRoute)
        // build_state is 1 when canFinish accepts the estimated total time, otherwise 0.
        if (canFinish(totalTime)) {
            buildState = 1
        } else {
            buildState = 0
        }
        val int = buildState
        val columns = RouteUtil.computeRouteLength(route2)
        route.summary.put("build_state", int)
        route.summary.put("cloumns", columns)
        // The estimate is truncated to Int, e.g. 125.9 becomes 125.
        route.summary.put("estimate_time", totalTime.toInt())

        return reviseRoute
    }


    /**
     * An empty list fails require with IllegalArgumentException. The projection origin is the
     * first point's latitude and longitude, and each point is wrapped into a new LatLngAlt.
     */
    fun setPoints(points: List<ILatLngAlt>) = apply {
        require(points.isNotEmpty()) { "没有路径点信息" }
        setProjection(SimpleProjection(LatLng(points[0].latitude, points[0].longitude)))
        val localPonints = points.map { LatLngAlt(it) }
        this.originPath = ExpressPath(localPonints)
    }

    private fun getHeadType(obstacleAvoid: Boolean) {
        if (obstacleAvoid) {
            WayPoint.HEAD_TYPE_FORWARD
        } else {
            WayPoint.HEAD_TYPE_HOLD
        }
    }

    /**
     * Adds a single start waypoint at the first path point. Heading and avoidance both follow
     * autoObstacleAvoid: forward with avoidance enabled, or hold with avoidance disabled.
     */
    private fun buildStartRoute(route: VectorRoute) {
        val startRoute = getOption().start
        val homePoint = getTakeOffPoint()
        val startPoint = tempPath.points.first()
        val height = getHeight(startPoint)
        val startWayPointBuilder = WayPointBuilder()
            .setRefType(WayPoint.REF_TYPE_FLAG_START)
            .setHeadType(if (startRoute.autoObstacleAvoid) WayPoint.HEAD_TYPE_FORWARD else WayPoint.HEAD_TYPE_HOLD)
            .setAvoid(if (startRoute.autoObstacleAvoid) WayPoint.AVOID_ENABLE else WayPoint.AVOID_DISABLE)
            .setSpeed(startRoute.speed)
            .setHeight(height)
            .setHeightType(getHeightType())

        route.wayPoints.add(startWayPointBuilder.build(startPoint))
    }

    /**
     * Adds one waypoint per path point, so a path of n points gives n work waypoints after the
     * start waypoint.
     */
    private fun buildWorkRoute(route: VectorRoute) {
        val option = getOption()
        val lastWayPoint = route!!.wayPoints.last()
        var wayPointBuilder = WayPointBuilder()
            .setRefType(WayPoint.REF_TYPE_FLAG_WORK or WayPoint.REF_TYPE_TASK)
            .setHeadType(DEFAULT_HEAD_TYPE_FORWARD)
            .setSpeed(option.speed)
            .setHeight(option.height)
            .setHeightType(getHeightType())

        val pathPoints = tempPath.points
        if (pathPoints.isEmpty()) {
            return
        }

        for (i in 0 until pathPoints.size) {
            val pt = pathPoints[i]
            val wayPoint = wayPointBuilder.build(pt)
            //高度相关
            wayPoint.ref_index = 0
            wayPoint.ref_altitude = pt.altitude

            // Replaces the builder's fixed option.height with the per-point value from getHeight.
            wayPoint.height = getHeight(pt)

            // The first work point is the same location as the start waypoint; spray is closed
            // there and set forward from the second point onward.
            if (i == 0) {
                wayPoint.spray = WayPoint.SPRAY_ALL_CLOSE
            } else {
                wayPoint.spray = WayPoint.SPRAY_FORWARD
            }

            route!!.wayPoints.add(wayPoint)
        }
    }

    /**
     * Works on a clone of the option and returns early when go-home is disabled. Otherwise it
     * marks the last waypoint as go-home type and writes that waypoint's position into
     * goHomeRoute's home point with index 1.
     */
    private fun buildGoHomeRoute(route: VectorRoute) {
        val option = getOption().clone() as VectorRoute.Option
        if (!option.goHomeEnabled) {
            return
        }

        val homePoint = getTakeOffPoint()
        val goHomeRoute = option.goHome
        // In DSM terrain mode the go-home height is used as is; otherwise it is raised to at least
        // the last waypoint's height, e.g. last 12 and go-home 8 gives 12.
        val wayPointBuilder = WayPointBuilder()
            .setRefType(WayPoint.REF_TYPE_FLAG_GOHOME)
            .setHeadType(WayPoint.HEIGHT_TYPE_1)
            .setAvoid(if (goHomeRoute.autoObstacleAvoid) WayPoint.AVOID_ENABLE else WayPoint.AVOID_DISABLE)
            .setSpeed(goHomeRoute.speed)
            .setHeight(if (option.terrain.mode == RouteOption.TERRAIN_MODE_DSM) goHomeRoute.height else max(
                route!!.wayPoints.last().height,
                goHomeRoute.height
            ))
            .setHeightType(getHeightType())


        route!!.wayPoints.last().type = WayPoint.TYPE_GO_HOME

        goHomeRoute.index = 1
        goHomeRoute.homePoint.latitude = route!!.wayPoints.last().lat
        goHomeRoute.homePoint.longitude = route!!.wayPoints.last().lng
    }

    /**
     * With useAltitude the height is relative to the take-off point: a point at altitude 105,
     * take-off at 100 and option height 3 gives 8. Without it, every point gets option.height.
     */
    private fun getHeight(pt: ILatLngAlt): Double {
        val option = getOption()
        return if (option.useAltitude) {
            pt.altitude - getTakeOffPoint().altitude + option.height
        } else {
            option.height
        }
    }

    /**
     * Uses the same useAltitude test as getHeight: type 3 with altitude-relative heights, type 1
     * with the fixed option height.
     */
    private fun getHeightType(): Int {
        return if (getOption().useAltitude) {
            WayPoint.HEIGHT_TYPE_3
        } else {
            WayPoint.HEIGHT_TYPE_1
        }
    }

    /**
     * Throws NullPointerException if setOption has not been called.
     */
    private fun getOption(): VectorRoute.Option {
        return __option!!
    }

    fun getReversed(): Boolean {
        return reversed
    }

    /**
     * Only read when build runs, so it must be set before build to take effect.
     */
    fun setReversed(reversed: Boolean) {
        this.reversed = reversed
    }

    fun setOption(option: VectorRoute.Option) {
        this.__option = option
    }
}
