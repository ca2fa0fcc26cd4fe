/*
 * Builds a standard spraying route as a flat list of waypoints from a land's reference lines, an
 * optional ring of round points and the current option. setLand sets the shared projection,
 * boundary, obstacles and avoidance algorithm; build then reads them. For that reason
 * setMultiObstacles must be called before setLand, and setLand and setOption before build. build
 * works on per-build clones of the reference lines: it clamps the work range, orients the lines,
 * and may trim one line at a break point. It then appends the start leg, the work lines and/or
 * round ring, and the go-home leg in that order, with each step continuing from
 * route.wayPoints.last(). Finally it splits legs that cross no-spray zones and writes the estimate
 * and collision results into route.summary.
 */
package com.ralranix.agri.operation.component.route.builder

import android.util.Log

import com.vividsolutions.jts.algorithm.CGAlgorithms
import com.vividsolutions.jts.algorithm.distance.DiscreteHausdorffDistance
import com.vividsolutions.jts.geom.Coordinate
import com.vividsolutions.jts.geom.Geometry
import com.vividsolutions.jts.geom.LineString
import com.vividsolutions.jts.geom.Point
import com.vividsolutions.jts.geom.Polygon
import com.xa.xdk.common.Res
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.algorithm.AvoidPathAlgorithm
import com.ralranix.agri.operation.base.algorithm.GeometryUtil
import com.ralranix.agri.operation.base.algorithm.LogListener
import com.ralranix.agri.operation.base.config.AppConfig
import com.ralranix.agri.operation.base.constant.AppProfileConst
import com.ralranix.agri.operation.base.exception.RouteBuildException
import com.ralranix.agri.operation.base.interfaces.land.ILand
import com.ralranix.agri.operation.base.interfaces.land.IRefLine
import com.ralranix.agri.operation.base.interfaces.land.IRefPoint
import com.ralranix.agri.operation.base.map.util.Vector
import com.ralranix.agri.operation.base.model.route.RouteSummary
import com.ralranix.agri.operation.base.util.For
import com.ralranix.agri.operation.base.util.RouteGeometryUtil
import com.ralranix.agri.operation.component.route.model.BreakPoint
import com.ralranix.agri.operation.component.route.model.Route
import com.ralranix.agri.operation.component.route.model.RouteOption
import com.ralranix.agri.operation.component.route.model.StandardRoute
import com.ralranix.agri.operation.component.route.model.WayPoint
import com.ralranix.agri.operation.component.route.model.WayPointBuilder
import com.ralranix.agri.operation.component.route.util.RouteUtil
import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.LatLng
import com.dorravia.support.geo.SimpleProjection
import com.dorravia.support.math.jts.JtsHelper

/**
 * 标准航线构建器
 */
class StandardRouteBuilder : AbstractRouteBuilder<StandardRoute>() {

    /**
     * Fixed once per builder from a debug flag. addPoint and getGoHomeHeadType use it as their
     * forward heading, and addPoint's spray choice compares against it, so both must read the same
     * value. Start, round and forced-shift points use WayPoint.HEAD_TYPE_FORWARD directly.
     */
    private val DEFAULT_HEAD_TYPE_FORWARD = if (AppConfig.DEBUG.ENABLED_HEAD_TYPE_X)
        WayPoint.HEAD_TYPE_GO_AND_TURN else WayPoint.HEAD_TYPE_FORWARD

    /**
     * Set only through setLand; checkConditions makes build throw when it is still null.
     */
    private var land: ILand? = null
    /**
     * Working clones of the land's type-1 reference lines, rebuilt by adjustRefLines on every
     * build and then reversed or trimmed in place. Positions in this list are what
     * option.startIndex/endIndex and WayPoint.ref_index refer to.
     */
    private var refLines: MutableList<IRefLine>? = null
    /**
     * Projected polygon of the land's first bound only; it becomes the avoidance algorithm's
     * boundary.
     */
    private var boundary: Polygon? = null
    /**
     * Projected obstacle polygons rebuilt by each setLand call, with multiObstacles appended;
     * handed to the avoidance algorithm.
     */
    private var obstacles: ArrayList<Polygon>? = null
    /**
     * Extra obstacle polygons that are merged only when initAvoidOptimizer runs, so they must be
     * set before setLand.
     */
    private var multiObstacles: ArrayList<Polygon>? = null

    /**
     * Until setLand receives a land with a boundary, this instance has no boundary or obstacles.
     * Every detour request from getOptimizeWayPoints goes through it.
     */
    private var algorithmAvoidance: AvoidPathAlgorithm = AvoidPathAlgorithm(RouteGeometryUtil.getGeometryFactory())

    /**
     * 续喷
     */
    var breakPoint: BreakPoint? = null

    /**
     * 配置
     */
    var option: StandardRoute.Option? = null

    /**
     * 是否装有 XSense
     */
    var hasXsense: Boolean = false

    /**
     * 是否从左往右喷洒
     */
    private var mLeftToRight: Boolean = false

    // 禁喷区整合
    private val mNoSprayZones = ArrayList<Polygon>()

    /**
     * Returns the builder for chaining. build later writes the clamped startIndex/endIndex back
     * into this same Option object.
     */
    fun setOption(option: StandardRoute.Option): StandardRouteBuilder {
        this.option = option
        return this
    }

    /**
     * Besides storing the land, this creates the projection on first use, anchored at the first
     * boundary point, and rebuilds the avoidance state. A null land, or one without boundary
     * points, leaves the previous avoidance setup in place.
     */
    fun setLand(land: ILand?) {
        this.land = land
        this.initAvoidOptimizer(land)
    }

    /**
     * True whenever a break point is set, even if adjustBreakPointOnRefLine later finds its
     * indices invalid and leaves the lines untrimmed.
     */
    fun isRecovery(): Boolean {
        return breakPoint != null
    }

    /**
     * Ring of points flown by roundPath; option.round.startIndex/endIndex are positions in this
     * list.
     */
    private var roundPoints: List<LatLng> = ArrayList()

    fun setRoundPoints(points: List<LatLng>) {
        this.roundPoints = points
    }

    override fun build(): StandardRoute {
        // Filled by checkCollision and stored in the summary only when it ends up non-empty.
        val collisions = ArrayList<ILatLng>()

        // Runs before the null checks below, so a missing land surfaces as a RouteBuildException
        // rather than the NullPointerException thrown next.
        checkConditions()

        // Null when setLand never got a land whose first bound has points, because only
        // initAvoidOptimizer creates the projection.
        val projection = this.projection ?: throw NullPointerException("Projection is null")
        val land = this.land ?: throw NullPointerException("land is null")
        val option = this.option ?: throw NullPointerException("option is null")

        var startIndex = option.startIndex
        var endIndex = option.endIndex
        Log.d("DEBUG", "原始航线作业区域: startIndex=" + startIndex + ", endIndex=" + endIndex)
        // The work range is clamped into 0..(type-1 line count)-1 and written back into option. With 10
        // lines, startIndex 12 becomes 9 and -3 becomes 0. buildWorkRoute and addPoint read
        // option.startIndex/endIndex, so they depend on this write-back.
        startIndex = Math.max(0, Math.min(startIndex, land!!.refLine.count { it.type == 1 } - 1))
        // With no type-1 lines the upper bound is -1, so max(0, ...) yields 0 for both indices.
        // refLines then stays empty, and checkAdjustRefLine throws.
        endIndex = Math.max(0, Math.min(endIndex, land!!.refLine.count { it.type == 1 } - 1))
        option.startIndex = startIndex
        option.endIndex = endIndex
        Log.d("DEBUG", "校正后航线作业区域: startIndex=" + startIndex + ", endIndex=" + endIndex)
        // The steps up to the paths check must stay in this order. The lines are cloned and
        // pre-reversed first, then trimmed at the break point, validated, and finally reversed as
        // a whole so the start line's first point is the end nearer the take-off point.
        adjustRefLines(land!!)

        // Replaces the builder's zone list with this land's no-spray polygons in projected
        // coordinates, for computeNoSpray to use after the waypoints exist.
        adjustNoSprayZones(land!!)

        // 续喷处理
        adjustBreakPointOnRefLine(false)

        // 验证参数
        checkAdjustRefLine()

        // 根据起飞点位置和参考航线关系调整航线方向
        Log.d("DEBUG", "参考线是否颠倒: " + adjustRefLinesByTakeOffPoint(startIndex))

        // paths is a bit set (PATH_STANDARD, PATH_ROUND); zero selects neither, so no work route
        // could be built.
        if (option.paths == 0) {
            throw RuntimeException(Res.getString(R.string.route_option_no_route))
        }

        val route = StandardRoute()
        route.type = Route.TYPE_STANDARD
        route.takeOffPoint = takeOffPoint.clone()
        route.landId = land.id
        route.landUid = land.guid
        route.option = option
        route.summary = RouteSummary()
        route.recovery = isRecovery()
        route.sprayDisableSegments = ArrayList()
        route.land = land

        // The three segments are appended in this order, and each one begins from
        // route.wayPoints.last(). Reordering them would connect legs to the wrong end point.
        buildStartRoute(startIndex, route)

        buildWorkRoute(route)

        buildGoHomeRoute(route)

        // Runs only after every waypoint exists, because it inserts extra waypoints between
        // existing ones.
        computeNoSpray(route)

        // These debug overrides apply in sequence, so when several are enabled the last one,
        // HEAD_TYPE_HOLD, decides every waypoint's heading.
        if (AppConfig.DEBUG.ROUTE_ALWAYS_HEAD_FORWARD) {
            for (index in route.wayPoints.indices) {
                route.wayPoints[index].headType = WayPoint.HEAD_TYPE_FORWARD
            }
        }
        if (AppConfig.DEBUG.ROUTE_ALWAYS_HEAD_FORWARD_X) {
            for (index in route.wayPoints.indices) {
                route.wayPoints[index].headType = WayPoint.HEAD_TYPE_GO_AND_TURN
            }
        }
        if (AppConfig.DEBUG.ROUTE_ALWAYS_HEAD_HOLD) {
            for (index in route.wayPoints.indices) {
                route.wayPoints[index].headType = WayPoint.HEAD_TYPE_HOLD
            }
        }
        if (option.writeRouteSectionInfo) {
            supplyWayPointDetail(route, land.id)
        }

        if (AppConfig.DEBUG.DEV_ROUTE_3D) {
            updateFor3DRoute(route)
        }

        // 计算
        var state = 0
        // state is a bit set: 1 when canFinish accepts the estimated time, 2 when any collision
        // was found. A route that can finish but collides gets 3.
        val estimateTime = RouteFlightComputer().compute(route)
        if (canFinish(estimateTime)) {
            state = state or 1
        }

        // 碰撞检查
        checkCollision(projection, land, route, collisions)
        if (collisions.isNotEmpty()) {
            state = state or 2
            // Stored as the geographic points produced by checkCollision.
            route.summary["collisions"] = collisions
        }

        route.summary["build_state"] = state
        route.summary["start_index"] = startIndex
        route.summary["end_index"] = endIndex
        val areaSize = RouteUtil.computeAreaSize(route)
        route.summary["area_size"] = areaSize
        route.summary["estimate_time"] = estimateTime.toInt()
        // Estimated dosage is the computed area times option.sprayDosage; for example, area 2.0
        // and dosage 1.5 give 3.0.
        route.summary["estimate_dosage"] = areaSize * option.sprayDosage
        return route
    }

    /**
     * 更新3D航线
     */
    fun updateFor3DRoute(route: Route<*>) {
        // Index 0 is skipped, and only work-flagged hover points are changed to TYPE_2D3D; all
        // other types keep their value.
        route.wayPoints.forEachIndexed { index, wp ->
            // 除首个航点外，作业悬停点设置为 2D3D
            if (index > 0 && wp.isRefType(WayPoint.REF_TYPE_FLAG_WORK)) {
                if (wp.type == WayPoint.TYPE_HOVER) {
                    wp.type = WayPoint.TYPE_2D3D
                }
            }
        }
    }

    /**
     * 构建起飞区域的航点
     */
    private fun buildStartRoute(startIndex: Int, route: StandardRoute) {
        // Appends the leg from the take-off point to the first point of the start line, or to the
        // first ring point for a pure round route. It passes through guide points when they are
        // enabled and through avoidance detours.
        val option = this.option ?: throw NullPointerException("option is null")
        val refLines = this.refLines ?: throw NullPointerException("RefLine is null")
        val startOption = option.start

        // Tracks where the previous leg ended, so that each detour search starts from there.
        var lastPoint: ILatLng = takeOffPoint

        // With autoObstacleAvoid the start leg flies heading forward with avoidance enabled;
        // otherwise it holds heading with avoidance disabled. The terrain height type comes from
        // the start options.
        val builder: WayPointBuilder =
            WayPointBuilder().setRefType(WayPoint.REF_TYPE_FLAG_START)
                .setHeadType(if (option.autoObstacleAvoid) WayPoint.HEAD_TYPE_FORWARD else WayPoint.HEAD_TYPE_HOLD)
                .setAvoid(
                    if (option.autoObstacleAvoid) WayPoint.AVOID_ENABLE else WayPoint.AVOID_DISABLE
                )
                .setSpeed(startOption.speed).setHeight(startOption.height).setHeightType(
                    getHeightType(
                        option.terrain.mode,
                        startOption.terrainEnabled
                    )
                )

        // After adjustRefLinesByTakeOffPoint this is the end of the start line nearer the take-off
        // point, unless option.reverse flipped it back. The round check tests for equality, so
        // when both path bits are set the standard start line is still used.
        var stopPoint: ILatLng = refLines[startIndex].points[0]
        if (option.paths == StandardRoute.Option.PATH_ROUND) {
            /* 环形 */
            stopPoint = getRoundFirstPoint() ?: stopPoint
        }

        var wp_start: WayPoint

        // The first waypoint always sits on the take-off point with a non-terrain height type,
        // since getHeightType(..., false) gives HEIGHT_TYPE_1.
        route.wayPoints.add(
            builder.build(lastPoint).apply {
                heightType = getHeightType(option.terrain.mode, false)
            }
        )

        if (option.start.isGuideEnabled()) {
            /* 多段式-引导线 有引导点 */
            if (startOption.terrainEnabled) {
                // With DSM terrain enabled for the start leg, a second waypoint is added at the
                // take-off position, again with the non-terrain height type.
                if (option.terrain.mode == RouteOption.TERRAIN_MODE_DSM) {
                    wp_start = builder.build(lastPoint).apply {
                        heightType = getHeightType(option.terrain.mode, false)
                    }
                    route.wayPoints.add(wp_start)
                }
            }

            // The list already holds the take-off waypoint at this point, so lastPoint becomes
            // that waypoint, or the DSM copy of it.
            if (!route.wayPoints.isEmpty()) {
                lastPoint = route.wayPoints.last()
            }

            // Each guide point is cloned into a waypoint flagged both guide and start. A detour is
            // searched only when the leg from the previous point is at least 0.1 long; the detour
            // points go before the guide waypoint.
            startOption.guidePoints.forEach { point ->
                val dispatch = BuilderUtil.getDistance(lastPoint, point)
                val dest = point.clone()
                val wp = builder.build(
                    dest,
                    WayPoint.REF_TYPE_GUIDE or WayPoint.REF_TYPE_FLAG_START
                )

                if (dispatch < 0.1) {
                    route.wayPoints.add(wp)
                } else {
                    // 避障
                    val avoids = getOptimizeWayPoints(lastPoint, wp, builder)
                    if (avoids.isNotEmpty()) {
                        route.wayPoints.addAll(avoids)
                        route.wayPoints.add(wp)
                    } else {
                        route.wayPoints.add(wp)
                    }
                }

                // Continues from the guide point itself rather than from its waypoint clone; both
                // have the same position.
                lastPoint = point
            }

            // guideHeightMode 1 switches the shared builder to option.height. That height applies
            // to this extra waypoint at the last guide point and to every later start-leg point,
            // including the stop point.
            if (startOption.guideHeightMode == 1) {
                /* 绝对高度 */
                builder.setHeight(option.height)
                route.wayPoints.add(builder.build(lastPoint))
            }

            // The final transit from the last guide point to stopPoint may be split by avoidance
            // detours before the stop waypoint is appended.
            val avoids = getOptimizeWayPoints(lastPoint, stopPoint, builder)
            if (avoids.isNotEmpty()) {
                route.wayPoints.addAll(avoids)
                route.wayPoints.add(builder.build(stopPoint))
            } else {
                route.wayPoints.add(builder.build(stopPoint))
            }
        } else {

            // Without guide points, DSM terrain on the start leg again adds a second take-off
            // waypoint with the non-terrain height type.
            if (option.terrain.mode == RouteOption.TERRAIN_MODE_DSM && startOption.terrainEnabled) {
                wp_start = builder.build(lastPoint).apply {
                    heightType = getHeightType(option.terrain.mode, false)
                }
                route.wayPoints.add(wp_start)
            }

            val avoids = getOptimizeWayPoints(lastPoint, stopPoint, builder)
            // The detour is always computed, but its points are inserted only when
            // params.isObstacleAvoid is set; otherwise the leg goes straight to stopPoint.
            if (params.isObstacleAvoid) {
                if (avoids.isNotEmpty()) {
                    route.wayPoints.addAll(avoids)
                }
            }
            /* 构建点 */
            route.wayPoints.add(builder.build(stopPoint))
        }
    }

    /**
     * 构建作业航线
     */
    private fun buildWorkRoute(route: StandardRoute) {
        // Walks the reference lines from option.startIndex to option.endIndex, flying alternate
        // lines in opposite directions. Between lines it inserts shift and detour points. When the
        // round bit is set, the ring is flown afterwards.
        val option = this.option ?: throw NullPointerException("option is null")
        val refLines = this.refLines ?: throw NullPointerException("RefLine is null")

        val start = option.startIndex
        val end = option.endIndex
        // Positions come from For.next()/position, which start at the clamped startIndex and stop
        // at endIndex.
        val forword = For(start, end)
        // Direction toggles only after a line is actually added. A line skipped for having fewer
        // than two points does not flip it.
        var forwardInNextLine = true
        var lastPointInLastLine: IRefPoint? = null

        val builder =
            WayPointBuilder().setRefType(WayPoint.REF_TYPE_FLAG_WORK)
                .setHeadType(WayPoint.HEAD_TYPE_HOLD).setSpeed(option.speed)
                .setHeight(option.height)
                .setHeightType(
                    getHeightType(
                        option.terrain.mode,
                        option.terrain.mode != RouteOption.TERRAIN_MODE_NONE
                    )
                )

        // Bit test, so a paths value with both bits set flies the standard lines first and then
        // the ring.
        if (option.paths and StandardRoute.Option.PATH_STANDARD == StandardRoute.Option.PATH_STANDARD) {
            while (forword.next()) {
                val line: IRefLine = refLines[forword.position]
                if (line.points.size < 2) {
                    continue
                }
                if (lastPointInLastLine != null) {
                    // 间隔处理

                    // 计算端点距离
                    val endpointIndex = if (forwardInNextLine) 0 else line.points.size - 1
                    // The end of the next line that will be flown first: index 0 when it is flown
                    // forward, otherwise its last point. Both the distance check and the detour
                    // target this point.
                    val nextLineFirstPoint = line.points[endpointIndex]
                    // A forced shift is needed only with autoObstacleAvoid, when the gap exceeds
                    // twice the spray width. With sprayWidth 5, a gap of 12 exceeds 10 and forces
                    // a shift; a gap of 9 does not.
                    var mustShift =
                        if (option.autoObstacleAvoid) {
                            val dispatch =
                                BuilderUtil.getDistance(
                                    lastPointInLastLine as ILatLng,
                                    nextLineFirstPoint as ILatLng
                                )
                            dispatch > option.sprayWidth * 2// 端点距离大于两倍喷幅
                        } else {
                            false
                        }

                    // Detour points between the end of one line and the start of the next all get
                    // the SHIFT flag. When a shift is forced they also get a forward heading.
                    val optimizeWayPoints =
                        getOptimizeWayPoints(
                            lastPointInLastLine as ILatLng,
                            nextLineFirstPoint as ILatLng,
                            builder
                        )
                    val size = optimizeWayPoints.size
                    for (i in 0 until size) {
                        val wp: WayPoint = optimizeWayPoints[i]
                        // 强制平移
                        wp.ref_type = wp.ref_type or WayPoint.REF_TYPE_SHIFT

                        if (mustShift) {
                            wp.headType = WayPoint.HEAD_TYPE_FORWARD
                        }
                    }
                    if (optimizeWayPoints.isNotEmpty()) {
                        route.wayPoints.addAll(optimizeWayPoints)
                    }

                    // 必须平移
                    if (mustShift) {
                        // Puts a forward-heading shift waypoint exactly on the next line's first
                        // point. addLine then adds a work waypoint at the same position.
                        val shiftLast = builder.build(nextLineFirstPoint as ILatLng)
                        shiftLast.headType = WayPoint.HEAD_TYPE_FORWARD
                        shiftLast.ref_type = shiftLast.ref_type or WayPoint.REF_TYPE_SHIFT
                        // 灌入航点
                        route.wayPoints.add(shiftLast)
                    }
                } else {
                    // 第一个航点
                    if (option.terrain.mode == RouteOption.TERRAIN_MODE_DSM) {
                        // For the first line under DSM, the last start-leg position is repeated
                        // with HEIGHT_TYPE_6 and a tag before the work points begin.
                        val wp = builder.build(route.wayPoints.last() as ILatLng)
                        wp.heightType = WayPoint.HEIGHT_TYPE_6
                        wp.tag = "进入后，作业第一个分段头"
                        route.wayPoints.add(wp)
                    }
                }

                // The returned point is the last point of the line as flown, which becomes the gap
                // origin for the next line.
                lastPointInLastLine = addLine(
                    route,
                    line,
                    forwardInNextLine,
                    mLeftToRight,
                    lastPointInLastLine
                )

                forwardInNextLine = !forwardInNextLine
            }
        }

        // 环形
        if ((option.paths and StandardRoute.Option.PATH_ROUND) == StandardRoute.Option.PATH_ROUND) {
            // The ring continues from whatever waypoint is last at this point: the end of the
            // standard lines, or the start-leg stop point.
            roundPath(route)
        }
    }

    /**
     * Appends the return leg from the last work waypoint, through optional guide points and
     * detours, to the home point, then marks the final waypoint as TYPE_GO_HOME. When go-home is
     * disabled, nothing is appended and no waypoint gets that type.
     */
    private fun buildGoHomeRoute(route: StandardRoute) {
        val option: StandardRoute.Option =
            this.option ?: throw NullPointerException("option is null")

        if (!option.goHomeEnabled) {
            return
        }

        val start = takeOffPoint
        val goHomeOption = option.goHome
        val end = goHomeOption.homePoint

        // Heading comes from getGoHomeHeadType, avoidance follows autoObstacleAvoid, and speed,
        // height and terrain follow the go-home options.
        val builder: WayPointBuilder =
            WayPointBuilder().setRefType(WayPoint.REF_TYPE_FLAG_GOHOME)
                .setHeadType(getGoHomeHeadType(option))
                .setAvoid(
                    if (option.autoObstacleAvoid) WayPoint.AVOID_ENABLE else WayPoint.AVOID_DISABLE
                )
                .setSpeed(goHomeOption.speed).setHeight(goHomeOption.height).setHeightType(
                    getHeightType(
                        option.terrain.mode,
                        goHomeOption.terrainEnabled
                    )
                )

        // Guide branch: it repeats the last work position as a go-home waypoint, transits to
        // guidePoints[0], then visits every guide point in order, and finally transits to the home
        // point.
        if (goHomeOption.isGuideEnabled) {
            // 存在引导航点
            val lastGuidePoint = goHomeOption.guidePoints[0]
            // The last waypoint of the work route, including any round points, is where the return
            // leg begins.
            val lastPoint = route.wayPoints.last()

            // This copy of the last work position keeps that point's ref_index and ref_altitude.
            // guideHeightMode 1 keeps the work height; any other mode uses the go-home height.
            var wp: WayPoint = builder.build(lastPoint).apply {
                ref_type = ref_type or WayPoint.REF_TYPE_FLAG_GOHOME
                ref_index = lastPoint.ref_index
                ref_altitude = lastPoint.ref_altitude
            }

            if (goHomeOption.guideHeightMode == 1) {
                wp.height = lastPoint.height
            } else {
                wp.height = goHomeOption.height
            }
            if (goHomeOption.terrainEnabled) {
                if (option.terrain.mode == RouteOption.TERRAIN_MODE_DSM)
                    wp.heightType = WayPoint.HEIGHT_TYPE_6
            }
            route.wayPoints.add(wp)

            // Detour points toward the first guide point get the go-home flag. In mode 1 they keep
            // the last work point's height.
            val guides = getOptimizeWayPoints(lastPoint, lastGuidePoint, builder)
            if (guides.isNotEmpty()) {
                guides.forEach {
                    it.ref_type = it.ref_type or WayPoint.REF_TYPE_FLAG_GOHOME
                    // 绝对高度
                    if (goHomeOption.guideHeightMode == 1) {
                        it.height = lastPoint.height
                    }
                }
                route.wayPoints.addAll(guides)
            }


            // The first guide point is appended without the guide flag; in mode 1 it takes
            // option.height.
            val point = builder.build(lastGuidePoint)
            point.ref_type = (point.ref_type) or WayPoint.REF_TYPE_FLAG_GOHOME

            // 绝对高度
            if (goHomeOption.guideHeightMode == 1) {
                point.height = option.height
            }
            route.wayPoints.add(point)

            // The loop starts again from guidePoints[0]. A leg shorter than 0.1 skips the detour
            // search only when the previous waypoint carries the guide flag. The waypoint from the
            // previous step lacks that flag, so its zero-length leg still goes through
            // getOptimizeWayPoints.
            for (i in goHomeOption.guidePoints) {
                val lastpt = route.wayPoints.last()
                val dispatch = BuilderUtil.getDistance(lastpt, i)

                val dest = i.clone()
                var wp = builder.build(
                    dest,
                    WayPoint.REF_TYPE_FLAG_GOHOME or WayPoint.REF_TYPE_GUIDE
                )

                if (dispatch < 0.1
                    && (lastpt.ref_type) and WayPoint.REF_TYPE_GUIDE == WayPoint.REF_TYPE_GUIDE
                ) {
                    route.wayPoints.add(wp)
                } else {
                    // 避障
                    val guides = getOptimizeWayPoints(lastpt, wp, builder)
                    if (guides.isNotEmpty()) {
                        route.wayPoints.addAll(guides)
                        route.wayPoints.add(wp)
                    } else {
                        route.wayPoints.add(wp)
                    }
                }
            }

            // 终点
            val lastpt = route.wayPoints.last()
            // Detour points on the final transit to the home point are appended as returned, with
            // only the avoid flag the helper adds.
            val avoids = getOptimizeWayPoints(lastpt, end, builder)
            if (avoids.isNotEmpty()) {
                route.wayPoints.addAll(avoids)
            }

            // Every branch appends the home waypoint. Its ref_type is overwritten with FLAG_GOHOME
            // alone, which drops the guide and avoid bits the builder may have set.
            if (goHomeOption.terrainEnabled) {
                if (option.terrain.mode == RouteOption.TERRAIN_MODE_DSM) {
                    wp = builder.build(end)
                    wp.ref_type = WayPoint.REF_TYPE_FLAG_GOHOME
                    route.wayPoints.add(wp)
                } else {
                    wp = builder.build(end)
                    wp.ref_type = WayPoint.REF_TYPE_FLAG_GOHOME
                    route.wayPoints.add(wp)
                }
            } else {
                wp = builder.build(end)
                wp.ref_type = WayPoint.REF_TYPE_FLAG_GOHOME
                route.wayPoints.add(wp)
            }
        } else {
            // No guide points: under DSM with go-home terrain enabled, the last work position is
            // repeated with HEIGHT_TYPE_6 before the direct transit home.
            var lastPoint = route.wayPoints.last()
            var wp: WayPoint

            if (option.terrain.mode == RouteOption.TERRAIN_MODE_DSM) {
                if (goHomeOption.terrainEnabled) {
                    wp = builder.build(lastPoint)
                    wp.heightType = WayPoint.HEIGHT_TYPE_6
                    route.wayPoints.add(wp)
                }
            }

            val avoids = getOptimizeWayPoints(lastPoint, end, builder)

            if (avoids.isNotEmpty()) {
                route.wayPoints.addAll(avoids)
            }

            if (option.terrain.mode == RouteOption.TERRAIN_MODE_DSM) {
                if (goHomeOption.terrainEnabled) {
                    wp = builder.build(end)
                    wp.ref_type = WayPoint.REF_TYPE_FLAG_GOHOME
                    route.wayPoints.add(wp)
                } else {
                    wp = builder.build(end)
                    wp.ref_type = WayPoint.REF_TYPE_FLAG_GOHOME
                    route.wayPoints.add(wp)
                }
            } else {
                wp = builder.build(end)
                wp.ref_type = WayPoint.REF_TYPE_FLAG_GOHOME
                route.wayPoints.add(wp)
            }
        }

        // With go-home avoidance, the final waypoint is duplicated, and the copy keeps only the
        // low four bits of its head type. That copy is what gets marked TYPE_GO_HOME below.
        if (option.goHome.autoObstacleAvoid) {
            route.wayPoints[route.wayPoints.size - 1].run {
                val pt = clone()
                pt.headType = pt.headType and 15
                route.wayPoints.add(pt)
            }
        }

        route.wayPoints.last().run {
            type = WayPoint.TYPE_GO_HOME
        }
    }

    /**
     * Without autoObstacleAvoid the heading is held. With it, an XSense-equipped aircraft uses the
     * configured forward type, and any other aircraft flies backward.
     */
    private fun getGoHomeHeadType(option: StandardRoute.Option): Int {
        return if (option.autoObstacleAvoid) {
            if (hasXsense) {
                DEFAULT_HEAD_TYPE_FORWARD
            } else {
                WayPoint.HEAD_TYPE_BACKWARD
            }
        } else {
            WayPoint.HEAD_TYPE_HOLD
        }
    }

    /**
     * 航线构建完成后，计算禁喷区
     */
    private fun computeNoSpray(route: Route<*>) {

        // Nothing is split when the current land yields no no-spray zones.
        if (mNoSprayZones.size == 0) {
            return
        }
        Log.d("DEBUG", "禁喷区数量：" + mNoSprayZones.size)

        // All zones are merged into one multipolygon and buffered by 1.5 projected units, so legs
        // are split slightly outside the drawn zone edges.
        val p = JtsHelper.getGeometryFactory().createMultiPolygon(mNoSprayZones.toTypedArray())
        var zone = GeometryUtil.buffer(p, 1.5) ?: throw RuntimeException("禁喷区生成失败")

        Log.d("DEBUG", "禁喷区：" + zone.toText())

        // Iterates over a snapshot, because new points are inserted into route.wayPoints during
        // the loop.
        val array = ArrayList(route.wayPoints)
        var last: WayPoint? = null

        array.forEach { wp ->
            if (last != null) {
                // Legs whose end waypoint already has spray fully closed are not split.
                if (wp.spray != WayPoint.SPRAY_ALL_CLOSE) {

                    val line =
                        RouteGeometryUtil.toLineString(projection!!, last as ILatLng, wp as ILatLng)
                    if (line.intersects(zone)) {
                        val s = line.startPoint
                        val t = line.endPoint
                        // Intersection coordinates matching the leg start are skipped. One
                        // matching the leg end closes spray at the end waypoint. Every other
                        // coordinate becomes a clone of the end waypoint inserted just before it.
                        // Even-indexed clones keep the end waypoint's spray and odd-indexed ones
                        // close it: a leg crossing a zone once yields entry (index 0, keeps spray)
                        // then exit (index 1, closed), both placed before the end waypoint.
                        var ret = line.intersection(zone)
                        ret.coordinates.forEachIndexed { index, coordinate ->

                            if (!coordinate.equals2D(s.coordinate, 1e-3)) {
                                // 生成点
                                if (coordinate.equals2D(t.coordinate, 1e-3)) {
                                    // 终点关闭
                                    wp.spray = WayPoint.SPRAY_ALL_CLOSE
                                } else {
                                    // 关闭喷洒
                                    val dest =
                                        projection!!.Point2GeoPoint(coordinate.x, coordinate.y)

                                    val point = wp.clone()
                                    point.latitude = dest.latitude
                                    point.longitude = dest.longitude
                                    point.spray = if (index % 2 == 0) {
                                        wp.spray
                                    } else {
                                        WayPoint.SPRAY_ALL_CLOSE
                                    }
                                    // Looked up on each insert, because earlier inserts move the
                                    // end waypoint's position.
                                    var insertIndex = route.wayPoints.indexOf(wp)
                                    route.wayPoints.add(insertIndex, point)
                                }
                            }
                        }
                    }
                }
            }
            last = wp
        }
    }

    /**
     * Shortens the working copy of the reference line that holds the break waypoint, so work
     * resumes at the break position. It matches the break waypoint and the one before it against
     * the line's points within 1e-8 degrees. Example with points p0..p4: if the break waypoint is
     * p3 and the previous one p2, the line becomes [B, p3, p4]; if the break waypoint is p1 and
     * the previous one p2, it becomes [p0, p1, B].
     */
    private fun adjustBreakPointOnRefLine(reversed: Boolean) {
        // 续喷点
        val breakPoint = breakPoint ?: return

        val route = breakPoint.route ?: return
        // An index outside the saved route's waypoint list leaves all lines untouched.
        if (breakPoint.pointIndex > -1 && breakPoint.pointIndex < route.wayPoints.size) {
        } else {
            // 无效 续喷索引
            return
        }

        val wp = route.wayPoints[breakPoint.pointIndex]!!
        var lastPoint: WayPoint? = null

        val lastIndex = breakPoint.pointIndex - 1
        if (lastIndex >= 0) {
            lastPoint = route.wayPoints[lastIndex]
        }

        // The break waypoint's ref_index must name a line in refLines, which holds only type-1
        // lines; otherwise nothing is trimmed.
        if (wp.ref_index > -1 && wp.ref_index < refLines!!.size) {

        } else {
            return
        }

        val refLine = refLines!![wp.ref_index]
        val array: MutableList<IRefPoint> = ArrayList(refLine.points)

        // 未找到时取 0
        var startIndexOnArray = 0
        // When neither waypoint is matched, both indices stay 0, and the line becomes the break
        // point followed by all of its points.
        var endIndexOnArray = 0

        for (i in array.indices) {
            val point = array[i]!!

            if (Math.abs(point.latitude - wp.latitude) < 1e-8) {
                if (Math.abs(point.longitude - wp.longitude) < 1e-8) {
                    startIndexOnArray = i
                    break
                }
            }
        }

        for (i in array.indices) {
            val point = array[i]!!

            if (lastPoint != null && Math.abs(point.latitude - lastPoint.latitude) < 1e-8) {
                if (Math.abs(point.longitude - lastPoint.longitude) < 1e-8) {
                    endIndexOnArray = i
                    break
                }
            }
        }
        // Clearing and refilling changes only the builder's working line in refLines, which
        // adjustRefLines recreates from the land on the next build.
        refLine.points.clear()

        if (endIndexOnArray <= startIndexOnArray) {
            refLine.points.add(RefPoint().apply {
                latitude = breakPoint.latitude;
                longitude = breakPoint.longitude;
                type = 1
            })
            for (i in startIndexOnArray until array.size)
                refLine.points.add(array[i]);
        } else {
            var count = refLine.points;
            val breakRefPoint = RefPoint().apply {
                latitude = breakPoint.latitude;
                longitude = breakPoint.longitude;
                type = 1
            }
            for (i in 0..startIndexOnArray)
                count.add(array[i]);
            count.add(breakRefPoint)
        }
    }

    /**
     * Splits the waypoints by start, work and go-home flags into three projected polylines,
     * keeping route order. Obstacle crossings are reported for all three; points outside the land
     * bounds are reported for the work line only. Every reported point is converted back to
     * latitude/longitude.
     */
    private fun checkCollision(
        projection: SimpleProjection,
        land: ILand,
        route: Route<*>,
        collisions: MutableList<ILatLng>
    ) {
        val time = System.currentTimeMillis()

        val lineIn = route.wayPoints.filter { it.isRefType(WayPoint.REF_TYPE_FLAG_START) }
        val lineGohome = route.wayPoints.filter { it.isRefType(WayPoint.REF_TYPE_FLAG_GOHOME) }
        val lineWork = route.wayPoints.filter { it.isRefType(WayPoint.REF_TYPE_FLAG_WORK) }

        Log.d("XYQ", "== 碰撞检查 ==")
        // Unlike the avoidance setup, which uses only the first bound, this unions every bound
        // polygon of the land; it is null when the land has no bounds.
        val lineBoundary = if (land.bounds.isEmpty()) null else RouteGeometryUtil.getGeometryFactory()
            .buildGeometry(land.bounds.map { RouteGeometryUtil.toPolygon(projection, it.points) }).union()
        // May be null, in which case the obstacle checks below are skipped.
        val lineObstacle = RouteGeometryUtil.toLineString(projection, land.obstacles)

        Log.d("XYQ", "边界: " + lineBoundary)
        Log.d("XYQ", "障碍物: " + lineObstacle)

        // 进入线
        if (lineIn.isNotEmpty()) {
            val geoIn =
                RouteGeometryUtil.toLineString(projection, lineIn as List<ILatLng>) as LineString
            Log.d("XYQ", "进入线: " + geoIn)

            lineObstacle?.run {
                val intersection = intersection(geoIn as Geometry)
                if (!intersection.isEmpty) {
                    intersection.coordinates.forEach { coord ->
                        val dest = projection.Point2GeoPoint(coord.x, coord.y)
                        collisions.add(dest)
                    }
                }
            }
        }

        // 作业线
        if (lineWork.isNotEmpty()) {
            // If no line string can be made from the work points and there is exactly one, a point
            // geometry is checked instead; otherwise work checks are skipped.
            val stringWork: Geometry? =
                RouteGeometryUtil.toLineString(projection, lineWork as List<ILatLng>)
                    ?: if (lineWork.size == 1) {
                        RouteGeometryUtil.toPoint(projection, lineWork.first())
                    } else {
                        null
                    }

            stringWork?.let {
                Log.d("XYQ", "作业线: " + it)
                lineObstacle?.run {
                    val intersection = intersection(it)
                    if (!intersection.isEmpty) {
                        intersection.coordinates.forEach { coord ->
                            val dest = projection.Point2GeoPoint(coord.x, coord.y)
                            collisions.add(dest)
                        }
                    }
                }

                // Every vertex of the work geometry lying outside the union is reported, so a
                // stretch that leaves the field contributes its exit point, any outside vertices
                // and its re-entry point.
                lineBoundary?.run {
                    // Only the parts of the work line outside the field are reported.
                    val intersection = it.difference(this)
                    if (!intersection.isEmpty) {
                        intersection.coordinates.forEach { coord ->
                            val dest = projection.Point2GeoPoint(coord.x, coord.y)
                            collisions.add(dest)
                        }
                    }
                }
            }
        }

        // 返航线
        if (lineGohome.isNotEmpty()) {
            val stringGohome =
                RouteGeometryUtil.toLineString(projection, lineGohome as List<ILatLng>) as LineString

            Log.d("XYQ", "返航线: " + stringGohome)

            lineObstacle?.run {
                val intersection = intersection(stringGohome as Geometry)
                if (!intersection.isEmpty) {
                    intersection.coordinates.forEach { coord ->
                        val dest = projection.Point2GeoPoint(coord.x, coord.y)
                        collisions.add(dest)
                    }
                }
            }
        }
        Log.d("XYQ", "== 碰撞检查完毕 ==")
        Log.d("XYQ", "耗时：" + (System.currentTimeMillis() - time) + "ms")
    }

    /**
     * 构建检查
     */
    private fun checkConditions() {
        // Only a missing land is rejected here; other required state is checked later in build.
        if (land == null) {
            throw RouteBuildException(4096)
        }
    }

    /**
     * 处理参考航线
     */
    private fun adjustRefLines(land: ILand?) {
        // Starts from an empty list on every build, so reversals and trims from a previous build
        // never carry over.
        refLines = ArrayList()
        if (land == null) {
            return
        }
        if (land.refLine.isEmpty()) {
            return
        }
        val size = land.refLine.size
        for (index in 0 until size) {
            val line = land.refLine[index]
            // Only type-1 lines are kept. Parity is taken from the position in land.refLine, so
            // non-type-1 entries affect which kept lines get the reversal in the next step.
            if (line.type == 1) {
                try {
                    val clone = line.inClone()
                    if (index % 2 == 1) {
                        // 单数航线掉头
                        clone.points.reverse()
                    }

                    // Without obstacle avoidance, every point other than the first and last is
                    // removed, comparing with !=. Interior points equal to an end point are
                    // therefore kept.
                    if (!params.isObstacleAvoid) {
                        // 只保留首尾两点
                        val start = clone.points[0]
                        val end = clone.points[clone.points.size - 1]
                        var iterator = clone.points.iterator()
                        while (iterator.hasNext()) {
                            val point = iterator.next()
                            if ((point != start) and (point != end)) {
                                iterator.remove()
                            }
                        }
                    }

                    this.refLines?.add(clone)
                } catch (e: CloneNotSupportedException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * 禁喷区处理
     */
    private fun adjustNoSprayZones(land: ILand?) {
        // Returns before clearing when the land has no no-spray areas.
        if (land == null) {
            return
        }
        if (land.nospray.isEmpty()) {
            return
        }
        val projection = this.projection ?: throw NullPointerException("projection is null")
        mNoSprayZones.clear()
        land.nospray.forEach { xs ->
            val poly = RouteGeometryUtil.toPolygon(projection, xs.points)
            mNoSprayZones.add(poly)
        }
    }

    /**
     * 根据起飞点颠倒参考航线，返回是否颠倒
     */
    private fun adjustRefLinesByTakeOffPoint(startIndex: Int): Boolean {
        // 根据起飞点位置和参考航线关系调整航线
        val projection = this.projection ?: throw NullPointerException("projection is null")
        // Compares projected distances from the take-off point to both ends of the start line. If
        // the last point is not strictly nearer, every line is reversed, so ties also reverse.
        // Example: distances 30 to the first point and 80 to the last give no reversal; with
        // option.reverse set, all lines are then reversed and the method returns true.
        val take = RouteGeometryUtil.toPoint(projection, takeOffPoint)

        var reversed = false
        // 获取开始处理的航线
        val startLine = refLines!![startIndex]
        // 获取第一个点
        val start = RouteGeometryUtil.toPoint(projection, startLine.points[0])
        // 获取最后一个点
        val end =
            RouteGeometryUtil.toPoint(projection, startLine.points[startLine.points.size - 1])

        val d0 = take.distance(start)
        val d1 = take.distance(end)
        Log.d("DEBUG", "起飞点 -> 第一个点: " + d0)
        Log.d("DEBUG", "起飞点 -> 最后一个点: " + d1)
        if (d0 < d1) {
            // 距离第一个点比较近，不需要颠倒航线
        } else {
            // 距离最后一个点近，需要进行颠倒航线处理
            for (line in refLines!!) {
                Log.d("DEBUG", "反转前: " + line.points)
                line.points.reverse()
                Log.d("DEBUG", "反转后: " + line.points)
            }
            reversed = true
        }

        if (option!!.reverse) {
            for (line in refLines!!) {
                line.points.reverse()
            }
            reversed = !reversed
        }
        return reversed
    }

    /**
     * 检查处理后的参考航线
     */
    private fun checkAdjustRefLine() {
        // Requires both a projection and at least one usable reference line, with a distinct error
        // code for each failure.
        if (projection != null && refLines != null) {
            if (refLines!!.size <= 0) {
                throw RouteBuildException(4097)
            }
            return
        }
        throw RouteBuildException(4098)
    }

    /**
     * 初始化避障算法
     */
    private fun initAvoidOptimizer(land: ILand?) {
        // Sets the projection if unset, the boundary, the safety distances and the obstacle list,
        // then replaces the avoidance algorithm with a fresh instance configured from them.
        if (land == null) {
            return
        }
        if (land!!.bounds.isEmpty()) {
            return
        }
        if (land!!.bounds.get(0).points.isEmpty()) {
            return
        }
        // 初始化投影
        if (projection == null) {
            projection = SimpleProjection(
                land!!.bounds.get(0).points.get(0).latitude,
                land!!.bounds.get(0).points.get(0).longitude
            )
        }

        // Only the land's first bound becomes the avoidance boundary.
        boundary = RouteGeometryUtil.toPolygon(projection!!, land!!.bounds.get(0).points)

        // When the land gives no positive boundary safe distance, it is derived from the first
        // point of the first reference line. The value is the oriented discrete Hausdorff distance
        // from that single point to the boundary, less 0.05; a distance of 3.0 gives 2.95.
        var boundarySafeDistance = land!!.boundSafeDistance
        if (boundarySafeDistance <= 0.0) {
            if (land!!.refLine.isNotEmpty()) {
                if (land!!.refLine.get(0).points.isNotEmpty()) {
                    val p = land!!.refLine.get(0).points.get(0)
                    val p1 = projection!!.GeoPoint2Point(p)
                    val pt = RouteGeometryUtil.getGeometryFactory()
                        .createPoint(Coordinate(p1.x, p1.y)) as Geometry
                    val hd = DiscreteHausdorffDistance(pt, boundary!!)
                    boundarySafeDistance = hd.orientedDistance() - 0.05
                }
            }
        }
        // Obstacle clearance is never below 1.45: a land value of 1.0 becomes 1.45, and 2.0 stays
        // 2.0.
        val obstacleSafeDistance = Math.max(1.45, land!!.barrierSafeDistance)

        obstacles = ArrayList()
        val bounds = land!!.obstacles
        for (i in bounds.indices) {
            val obs = bounds.get(i)
            // Obstacles without points produce no polygon.
            if (obs.points.isEmpty()) {
                continue
            }

            if (obstacles != null) {
                obstacles!!.add(
                    RouteGeometryUtil.toPolygon(
                        projection!!,
                        obs.points
                    )
                )
            }
        }

        // Appended after the land's own obstacles on every call, so these polygons must be set
        // before setLand to take part in avoidance.
        if (multiObstacles !== null) {
            obstacles!!.addAll(multiObstacles!!)
        }

        algorithmAvoidance = AvoidPathAlgorithm(RouteGeometryUtil.getGeometryFactory())
        algorithmAvoidance.setBoundarySafeDistance(boundarySafeDistance)
        algorithmAvoidance.setObstacleOffset(obstacleSafeDistance)
        algorithmAvoidance.setBoundary(boundary)
        algorithmAvoidance.setObstacles(obstacles)
        // Forwards the algorithm's key/value log output to the debug log.
        algorithmAvoidance.setLogListener(object : LogListener {
            override fun onLog(key: String, value: String) {
                Log.d("DEBUG", key + ": " + value);
            }
        })
    }

    /**
     * Returns the ring point at option.round.startIndex, with a negative index meaning 0. It
     * returns null when there are no ring points, so the caller keeps the first point of the start
     * line.
     */
    private fun getRoundFirstPoint(): ILatLng? {
        val option = this.option ?: throw NullPointerException("option is null")

        if (roundPoints.isEmpty()) {
            return null
        }

        val argument: StandardRoute.Option.Round = option.round
        val startIndex =
            if (argument.startIndex < 0) 0 else argument.startIndex
        val endIndex =
            if (argument.endIndex < 0) roundPoints.size - 1 else argument.endIndex
        val indexs = ArrayList<Int>()
        val size = roundPoints.size

        if (startIndex < endIndex) {
            // 顺向
            if (argument.reverse) {
                val ids = startIndex + size
                if (ids >= endIndex) {
                    var i = ids
                    while (i >= endIndex) {
                        indexs.add(i % size)
                        i--
                    }
                }
            } else {
                if (startIndex <= endIndex) {
                    var i = startIndex
                    while (i <= endIndex) {
                        indexs.add(i)
                        i++
                    }
                }
            }
        } else if (startIndex > endIndex) {
            // 逆向
            if (argument.reverse) {
                val ss = startIndex + size
                val ee = endIndex + size
                if (ss >= ee) {
                    var i = ss
                    while (i >= ee) {
                        indexs.add(i)
                        i--
                    }
                }
            } else {
                val ss = startIndex
                // 逆向-顺向
                val ee = startIndex + size - Math.abs(startIndex - endIndex)
                if (ss <= ee) {
                    var i = ss
                    while (i <= ee) {
                        indexs.add(i % size)
                        i++
                    }
                }
            }
        } else if (startIndex == endIndex) {
            if (argument.reverse) {
                // 逆向
                val ss = (startIndex + size)
                val ee = (startIndex)
                if (ss >= ee) {
                    var i = ss
                    while (i >= ee) {
                        indexs.add(i % size)
                        i--
                    }
                }
            } else {
                // 对点
                val ss = (startIndex)
                val ee = (startIndex + size)
                if (ss <= ee) {
                    var i = ss
                    while (i <= ee) {
                        indexs.add(i % size)
                        i++
                    }
                }
            }
        }
        return roundPoints[startIndex]
    }

    /**
     * 按处理后的参考线起始点，自动获取避障线
     */
    private fun getOptimizeWayPoints(
        from: ILatLng,
        to: ILatLng,
        builder: WayPointBuilder
    ): List<WayPoint> {
        // Every detour waypoint returned is tagged REF_TYPE_AVOID. An empty list means the
        // straight leg needs no detour, and callers then add only the destination.
        val result = BuilderUtil.getOptimizeLineAcross(from, to, projection!!, algorithmAvoidance, builder);
        result.forEach {
            it.ref_type = it.ref_type or WayPoint.REF_TYPE_AVOID
        }
        return result
    }

    private fun getLastPointOfRefLine(refLine: IRefLine, reversed: Boolean): IRefPoint? {
        var point: IRefPoint? = null
        val array = refLine.points
        if (reversed) {
            point = array?.get(refLine.points.size - 1)
        } else {
            point = array?.get(0)
        }
        return point
    }

    /**
     * 生成航线段
     * @param line 航线
     * @param forward 航线方向
     * @param lastPointInLastLine 前一段航线的末尾点
     */
    private fun addLine(
        route: Route<*>,
        line: IRefLine,
        forward: Boolean,
        leftToRight: Boolean,
        lastPointInLastLine: IRefPoint?
    ): IRefPoint {
        val option = this.option ?: throw NullPointerException("option is null")
        // The line's position in refLines becomes ref_index on its waypoints. addPoint compares it
        // with option.startIndex to tell the first work line from later ones.
        val index = if (refLines != null) refLines!!.indexOf(line) else 0

        // Reversal for backward lines is applied to this clone, leaving the line held in refLines
        // in its stored order.
        val copyLine = line.inClone()

        // 掉头处理
        if (!forward) {
            copyLine.points.reverse()
        }

        var lastPoint: IRefPoint? = null
        // Skipped points do not update lastPoint, so the next point is compared with the last
        // point actually added. Point 0 is never skipped, because there is no previous point yet.
        copyLine.points.forEachIndexed { i, cur ->

            if (canIgnoreRefPoint(lastPoint, cur)) {
                return@forEachIndexed
            }

            var wp: WayPoint = addPoint(
                route,
                cur,
                index,
                lastPoint,
                forward
            )

            // On every line after the first, the entry point loses the task flag and gains the
            // shift flag.
            if (lastPointInLastLine != null && i == 0) {
                wp.ref_type = wp.ref_type and WayPoint.REF_TYPE_TASK.inv()
                wp.ref_type = wp.ref_type or WayPoint.REF_TYPE_SHIFT
                wp.tag = "参考航线第一个点"
            }
            lastPoint = cur
        }

        // The last point of the line in the order flown, which buildWorkRoute uses as the next gap
        // origin.
        return copyLine.points.last()
    }

    /**
     * 判断是否可以忽略参考线点
     */
    private fun canIgnoreRefPoint(latLng: IRefPoint?, p1: IRefPoint?): Boolean {
        // 处理重合在一起的点
        if ((latLng != null) and (p1 != null)) {
            // Two points at exactly the same coordinates whose types pair 1 with 2, or 1 with 4,
            // in either order, count as one; the second of the pair is dropped. Per addPoint's
            // mapping, these are task points coinciding with avoid or no-spray points.
            if ((latLng?.latitude == p1?.latitude) and (latLng?.longitude == p1?.longitude)) {
                if ((latLng?.type == 1) and (p1?.type == 2)) {
                    return true
                } else if ((latLng?.type == 2) and (p1?.type == 1)) {
                    return true
                } else if ((latLng?.type == 1) and (p1?.type == 4)) {
                    return true
                } else if ((latLng?.type == 4) and (p1?.type == 1)) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * 获取高度类型
     */
    fun getHeightType(mode: Int, terrain: Boolean): Int {
        // DSM with terrain gives HEIGHT_TYPE_DEM or'ed with HEIGHT_TYPE_1, terrain in any other
        // mode gives HEIGHT_TYPE_0, and no terrain gives HEIGHT_TYPE_1.
        return if (terrain && mode == RouteOption.TERRAIN_MODE_DSM) {
            WayPoint.HEIGHT_TYPE_DEM or WayPoint.HEIGHT_TYPE_1
        } else {
            if (terrain) {
                WayPoint.HEIGHT_TYPE_0
            } else {
                WayPoint.HEIGHT_TYPE_1
            }
        }
    }

    /**
     * add a point
     */
    private fun addPoint(
        route: Route<*>,
        point: IRefPoint,
        lineIndex: Int,
        last: IRefPoint?,
        forward: Boolean
    ): WayPoint {
        val option: StandardRoute.Option =
            this.option ?: throw NullPointerException("option is null")

        val projection =
            if (projection == null) throw NullPointerException("projection is null") else projection!!

        // Reference point types 1, 2 and 4 map to task, avoid and no-spray; 0 and any other value
        // map to none.
        val refType = when (point.type) {
            0 -> WayPoint.REF_TYPE_NONE
            1 -> WayPoint.REF_TYPE_TASK
            2 -> WayPoint.REF_TYPE_AVOID
            4 -> WayPoint.REF_TYPE_UNSPRAY
            else -> WayPoint.REF_TYPE_NONE
        }

        // Defaults for every work point: a hover waypoint at the line's height and speed, with
        // param0 set to shift. The cases below refine the heading, spray and param0.
        val dest = WayPoint().also {
            it.ref_type = refType or WayPoint.REF_TYPE_FLAG_WORK
            it.ref_index = lineIndex
            it.latitude = point.latitude
            it.longitude = point.longitude
            it.type = WayPoint.TYPE_HOVER // 默认是悬停点
            it.height = option.height
            it.speed = option.speed
            it.heightType =
                getHeightType(option.terrain.mode, option.terrain.mode != RouteOption.TERRAIN_MODE_NONE)

            it.headType = if (option.autoObstacleAvoid) {
                if (hasXsense) {
                    DEFAULT_HEAD_TYPE_FORWARD
                } else {
                    WayPoint.HEAD_TYPE_HOLD
                }
            } else {
                WayPoint.HEAD_TYPE_HOLD
            }

            it.param0 = WayPoint.STANDARD_PARAM0_SHIFT
        }

        // Points after the first on a line: type-1 points get a direction-dependent heading, spray
        // and the work param0. All other points close spray, and only avoid points get the avoid
        // param0.
        if (last != null) {
            // 非线段首点：根据点类型设置机头和喷洒

            if (point.type == 1) {
                // 作业方向

                // 判断当前航线的方向
                if (option.autoObstacleAvoid) {
                    if (hasXsense) {
                        // 避障作业：强制机头朝前
                        dest.headType = DEFAULT_HEAD_TYPE_FORWARD
                    } else {
                        dest.headType = if (forward) {
                            DEFAULT_HEAD_TYPE_FORWARD
                        } else {
                            WayPoint.HEAD_TYPE_BACKWARD
                        }
                    }
                } else {
                    dest.headType = if (forward) {
                        DEFAULT_HEAD_TYPE_FORWARD
                    } else {
                        WayPoint.HEAD_TYPE_BACKWARD
                    }
                }

                // 喷洒
                if (option.sprayOpenAll) {
                    dest.spray = WayPoint.SPRAY_ALL_OPEN
                } else {
                    dest.spray = if (dest.headType == DEFAULT_HEAD_TYPE_FORWARD) {
                        // 前喷洒
                        WayPoint.SPRAY_FORWARD
                    } else {
                        // 后喷洒
                        WayPoint.SPRAY_BACKWARD
                    }
                }

                // 作业
                dest.param0 = (WayPoint.STANDARD_PARAM0_WORK)
            } else {
                // 转场
                if (option.autoObstacleAvoid) {
                    if (hasXsense) {
                        // 避障作业：强制机头朝前
                        dest.headType = DEFAULT_HEAD_TYPE_FORWARD
                    } else {
                        dest.headType = WayPoint.HEAD_TYPE_HOLD
                    }
                } else {
                    // 闭障作业：避免侧移
                    dest.headType = WayPoint.HEAD_TYPE_HOLD
                }
                // 不进行喷洒
                dest.spray = (WayPoint.SPRAY_ALL_CLOSE)
                if (point.type == 2) {
                    dest.param0 = WayPoint.STANDARD_PARAM0_AVOID
                }
            }
        } else {
            // The first point of every line except the start line may get its spray and heading
            // from shiftSprayAction; on the start line it keeps the defaults.
            if (lineIndex != option.startIndex) {
                // 作业第一个点
                shiftSprayAction(route, dest, forward)
            }
        }
        route.wayPoints.add(dest)
        return dest
    }

    /**
     * Only with sprayStrategy 1 does this set the entry point's spray. With autoObstacleAvoid the
     * spray is fixed to SPRAY_3|SPRAY_4; otherwise it comes from the angle and length of the shift
     * leg. For other strategies the waypoint is left unchanged.
     */
    private fun shiftSprayAction(route: Route<*>, wp: WayPoint, forward: Boolean) {
        val option = this.option ?: throw NullPointerException("option is null")
        val projection = this.projection ?: throw NullPointerException("projection is null")

        var angle = 90.0                    // 转角角度
        var shiftDistance = option.sprayWidth       // 平移间距

        if (option.sprayStrategy == 1) {
            // 按一定航线间距进行平移

            // route.wayPoint索引
            val shiftIndex = route.wayPoints.size

            // 计算平移角度
            if (shiftIndex >= 2) {
                // With at least two waypoints already present, p1 and p0 are the previous two
                // positions and p2 is the new entry point. The angle is taken between the incoming
                // leg and the shift leg and may be negative.
                val p0 = projection.GeoPoint2Point(
                    route.wayPoints[shiftIndex - 1].let {
                        it
                    }
                )

                val p1 = projection.GeoPoint2Point(
                    route.wayPoints[shiftIndex - 2].let {
                        it
                    }
                )

                val p2 = projection.GeoPoint2Point(
                    wp.let {
                        it
                    }
                )

                val v0 = Vector.subtract(p1, p0)
                val v1 = Vector.subtract(p0, p2)
                angle = Vector.angleBetween(v0, v1)

                // Shift length is the projected distance from the last waypoint to the entry
                // point; p0 at (0,0) and p2 at (3,4) give 5.
                shiftDistance = Math.abs(Math.sqrt(((p0.x - p2.x) * (p0.x - p2.x) + (p0.y - p2.y) * (p0.y - p2.y)).toDouble()))
            }

            // wp 赋值 spray
            if (option.autoObstacleAvoid) {
                val middle = WayPoint.SPRAY_3 or WayPoint.SPRAY_4

                wp.spray = middle

            } else {
                // 开启开始喷洒的angle_thrshold
                val angle_thrshold = AppProfileConst.ROUTE_STANDARD_SHIFT_SPRAY_ANGLE_THRSHOLD
                val distance_thrshold = AppProfileConst.ROUTE_STANDARD_SHIFT_SPRAY_DISTANCE_THRSHOLD

                // Angles strictly between these bounds count as a sideways shift. With a threshold
                // of 20, that band is 70 to 110 degrees.
                val angle0 = 90.0 - angle_thrshold
                val angle1 = 90.0 + angle_thrshold

                // Net effect of the branches below: when forward is false, |angle| below angle0
                // gives SPRAY_3|SPRAY_4, and otherwise SPRAY_1|SPRAY_2. When forward is true,
                // |angle| above angle1 gives SPRAY_1|SPRAY_2, and otherwise SPRAY_3|SPRAY_4.
                // Example with threshold 20 and forward true: 100 degrees gives SPRAY_3|SPRAY_4,
                // and 120 gives SPRAY_1|SPRAY_2.
                val left = WayPoint.SPRAY_1 or WayPoint.SPRAY_2
                val middle = WayPoint.SPRAY_3 or WayPoint.SPRAY_4
                val right = WayPoint.SPRAY_1 or WayPoint.SPRAY_2

                if (!forward) {
                    if (angle >= 0) {
                        if (Math.abs(angle) < angle0) {
                            Log.d("DEBUG", "[向前] 左前斜移")
                            wp.spray = middle
                        } else if (Math.abs(angle) > angle1) {
                            Log.d("DEBUG", "[向前] 左后斜移")
                            wp.spray = left
                        } else {
                            Log.d("DEBUG", "[向前] 左平移")
                            wp.spray = left
                        }
                    } else {
                        if (Math.abs(angle) < angle0) {
                            Log.d("DEBUG", "[向前] 右前斜移")
                            wp.spray = middle

                        } else if (Math.abs(angle) > angle1) {
                            Log.d("DEBUG", "[向前] 右后斜移")
                            wp.spray = right
                        } else {
                            Log.d("DEBUG", "[向前] 右平移")
                            wp.spray = right
                        }
                    }
                } else {
                    if (angle >= 0) {
                        if (Math.abs(angle) < angle0) {
                            Log.d("DEBUG", "[向后] 右前斜移")
                            wp.spray = middle
                        } else if (Math.abs(angle) > angle1) {
                            Log.d("DEBUG", "[向后] 右后斜移")
                            wp.spray = right
                        } else {
                            Log.d("DEBUG", "[向后] 右平移")
                            wp.spray = middle
                        }
                    } else {
                        if (Math.abs(angle) < angle0) {
                            Log.d("DEBUG", "[向后] 左前斜移")
                            wp.spray = middle
                        } else if (Math.abs(angle) > angle1) {
                            Log.d("DEBUG", "[向后] 左后斜移")
                            wp.spray = left
                        } else {
                            Log.d("DEBUG", "[向后] 左平移")
                            wp.spray = middle
                        }
                    }
                }

                // A shift at least as long as the distance threshold overrides the angle result,
                // setting a forward heading and SPRAY_3|SPRAY_4.
                if (shiftDistance >= distance_thrshold) {
                    wp.headType = WayPoint.HEAD_TYPE_FORWARD
                    wp.spray = middle
                }
            }
        }
    }

    // 环形航线
    private fun roundPath(route: Route<*>) {
        // Appends the round path: it computes the ring index sequence from the round options, adds
        // an optional detour from the last waypoint to the first ring point, then adds one
        // forward-heading work waypoint per ring index.
        val points = roundPoints
        val option = this.option

        if (option == null) {
            return
        }

        val argument: StandardRoute.Option.Round = option.round
        if (points.isEmpty()) {
            return
        }

        // A negative start means ring index 0 and a negative end means the last ring index, so by
        // default the whole ring is covered once.
        var startIndex = if (argument.startIndex < 0) 0 else argument.startIndex
        var endIndex =
            if (argument.endIndex < 0) points.size - 1 else argument.endIndex

        val indexs = ArrayList<Int>()
        val size = roundPoints.size
        /* index0 标记执行方向 false 顺时针 true 逆时针*/
        var index0 = false

        // Any failure to build or test the ring polygon leaves index0 false and is not reported.
        try {
            var polygon: Polygon = RouteGeometryUtil.toPolygon(projection!!, points);
            index0 = CGAlgorithms.isCCW(polygon.exteriorRing.coordinates);
        } catch (e: Exception) {
        }

        // Reverse order with size 6: start 1 and end 4 become 7 down to 4, giving indices 1,0,5,4.
        // Start 4 and end 1 become 10 down to 7, giving 4,3,2,1. Start and end both 2 become 8
        // down to 2, giving 2,1,0,5,4,3,2.
        if (argument.reverse) {
            // 逆
            if (startIndex < endIndex) {
                startIndex += size
            } else if (startIndex >= endIndex) {
                val ids = startIndex + size
                // Start equal to end goes once round, as the forward ring does and the range view draws.
                endIndex = if (startIndex == endIndex) startIndex else ids - Math.abs(startIndex - endIndex)
                startIndex = ids
            }

            if (startIndex >= endIndex) {
                var i = startIndex
                while (i >= endIndex) {
                    indexs.add(i % size)
                    i--
                }
            }
        } else {
            // 顺
            if (startIndex >= endIndex) {
                if (startIndex >= endIndex) {
                    endIndex = startIndex + size - Math.abs(startIndex - endIndex)
                }
            }

            if (startIndex <= endIndex) {
                var i = startIndex
                while (i <= endIndex) {
                    indexs.add(i % size)
                    i++
                }
            }
        }

        // The ring is entered from the current last waypoint, whether that is the end of the
        // standard lines or the start-leg stop point.
        val pt = route.wayPoints.get(route.wayPoints.size - 1)

        val point = roundPoints.get(indexs.get(0) % size)
        val builder =
            WayPointBuilder().setRefType(WayPoint.REF_TYPE_FLAG_WORK)
                .setHeadType(if (option.autoObstacleAvoid) WayPoint.HEAD_TYPE_FORWARD else WayPoint.HEAD_TYPE_HOLD)
                .setSpeed(option.speed).setHeight(option.height).setHeightType(
                    getHeightType(option.terrain.mode, option.terrain.mode != RouteOption.TERRAIN_MODE_NONE)
                )
        // The detour is always computed but inserted only when params.isObstacleAvoid is set.
        val avoids = getOptimizeWayPoints(pt, point, builder)

        if (params.isObstacleAvoid) {
            if (avoids.isNotEmpty()) {
                route.wayPoints.addAll(avoids)
            }
        }

        for (m in indexs.indices) {

            val wayPoint = indexs.get(m) % size

            val runtimePt: LatLng = roundPoints.get(wayPoint)
            val dest = WayPoint().apply {
                ref_type =
                    WayPoint.REF_TYPE_FLAG_WORK or WayPoint.REF_TYPE_TASK or WayPoint.REF_TYPE_ROUND
                // Here ref_index holds the ring point's position in roundPoints, not a reference
                // line index.
                ref_index = wayPoint
                latitude = runtimePt.latitude
                longitude = runtimePt.longitude
                type = WayPoint.TYPE_HOVER // 默认是悬停点
                height = option.height
                speed = option.speed
                heightType =
                    getHeightType(option.terrain.mode, option.terrain.mode != RouteOption.TERRAIN_MODE_NONE)
                headType = WayPoint.HEAD_TYPE_FORWARD
                // The first ring waypoint always gets spray 0. With sprayStrategy 1, the rest use
                // SPRAY_4 when exactly one of counter-clockwise ring order and reverse is true,
                // and SPRAY_3 otherwise. Other strategies open SPRAY_3|SPRAY_4.
                if (argument.sprayStrategy == 1) {
                    if ((index0 and !argument.reverse) or (!index0 and argument.reverse)) {
                        spray = if (m == 0) {
                            0
                        } else {
                            WayPoint.SPRAY_4
                        }
                    } else {
                        spray = if (m == 0) {
                            0
                        } else {
                            WayPoint.SPRAY_3
                        }
                    }
                } else {
                    spray = if (m == 0) {
                        0
                    } else {
                        WayPoint.SPRAY_3 or WayPoint.SPRAY_4
                    }
                }
            }

            route.wayPoints.add(dest)
        }
    }

    /**
     * Stored only; the polygons are merged into the avoidance obstacles the next time setLand
     * runs.
     */
    fun setMultiObstacles(multiObstacles: ArrayList<Polygon>) {
        this.multiObstacles = multiObstacles;
    }
}
