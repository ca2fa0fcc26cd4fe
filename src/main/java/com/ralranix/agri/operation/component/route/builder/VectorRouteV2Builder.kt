/*
 * Turns a land's vector sections into one sortie of a vector spray route. The land and option are
 * set first. build() then copies the sections into vectorPaths, chains the selected ones into a
 * full route, and cuts from it the slice one flight can cover. That slice lives in remainRoute:
 * buildStartRoute aims its approach at the slice's first point, and buildWorkRoute appends the
 * slice after the take-off and guide waypoints. buildGoHomeRoute then leads from whatever waypoint
 * is last back toward home. Sortie limits come from repeated flight-time estimates and a
 * 90-waypoint cap, and the chosen range is written back into the option's wpRangeStart and
 * wpRangeEnd.
 */
package com.ralranix.agri.operation.component.route.builder

import android.util.Log
import com.a2.dorravia.comm_base.model.route.VectorSection
import com.vividsolutions.jts.geom.Polygon
import com.xa.xdk.common.Res
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.algorithm.AvoidPathAlgorithm
import com.ralranix.agri.operation.base.config.AppConfig
import com.ralranix.agri.operation.base.interfaces.land.ILand
import com.ralranix.agri.operation.base.util.RouteGeometryUtil
import com.ralranix.agri.operation.component.route.model.BreakPoint
import com.ralranix.agri.operation.component.route.model.Route
import com.ralranix.agri.operation.component.route.model.RouteOption
import com.ralranix.agri.operation.component.route.model.VectorRoute
import com.ralranix.agri.operation.component.route.model.WayPoint
import com.ralranix.agri.operation.component.route.model.WayPointBuilder
import com.ralranix.agri.operation.component.route.util.RouteUtil
import com.ralranix.agri.operation.session.util.JsonUtils
import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.ILatLngAlt
import com.dorravia.support.geo.LatLng
import com.dorravia.support.geo.LatLngAlt
import com.dorravia.support.geo.SimpleProjection
import com.dorravia.support.geo.util.SphericalUtil
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * Holds mutable state across a build (option, land, obstacle algorithm, remainRoute, vectorPaths).
 * setOption and setLand must be called before build, because getOption and getProjection are
 * dereferenced with !!.
 */
class VectorRouteV2Builder : AbstractRouteBuilder<VectorRoute>(), IVectorRouteBuilder {

    companion object {
        /**
         * Head type for every full-route waypoint; the debug flag swaps forward for go-and-turn.
         */
        val DEFAULT_HEAD_TYPE_FORWARD =
            if (AppConfig.DEBUG.ENABLED_HEAD_TYPE_X) WayPoint.HEAD_TYPE_GO_AND_TURN else WayPoint.HEAD_TYPE_FORWARD
    }

    /**
     * One-to-one copy of a VectorSection; of its fields, only points and swap are read in this
     * class.
     */
    data class VectorPath(
        var name: String,
        var seq: Int,
        var sprayWidth: Double,
        var length: Double,
        var type: Int,
        var points: List<ILatLngAlt>,
        var swap: Boolean
    )

    /**
     * Read only through getOption(), which throws until setOption has been called.
     */
    private var __option: VectorRoute.Option? = null
    private var breakPoint: BreakPoint? = null
    /**
     * Set by setLand; build and most steps throw the route_build_error_1 message when it is null.
     */
    private var land: ILand? = null

    //是否根据起飞点靠近路径 简易处理
    var snapToSection: Boolean = false

    /**
     * Obstacles and offset are loaded in setLand; every getOptimizeWayPoints call routes through
     * this instance.
     */
    private val mAlgorithmEx = AvoidPathAlgorithm(RouteGeometryUtil.getGeometryFactory())
    /**
     * Waypoints of the current sortie. buildRemainRoute clears and refills it on each build, then
     * buildStartRoute and buildWorkRoute read it.
     */
    private var remainRoute = mutableListOf<WayPoint>()
    /**
     * Index-aligned with land.vectorSection, so the option's selectedIndexes address it directly.
     */
    private val vectorPaths = ArrayList<VectorPath>()


    /**
     * Steps run in a fixed order. The full route must exist before the sortie slice is cut from
     * it, and the slice before the start leg targets its first point. Start waypoints must precede
     * work waypoints because they count toward the sortie limits, and go-home starts from whatever
     * waypoint ends up last.
     */
    override fun build(): VectorRoute {
        // A land whose dataIntegrity is false is rejected with the same message as a missing land.
        if (land == null || !land!!.dataIntegrity) {
            throw RuntimeException(Res.getString(R.string.route_build_error_1))
        }

        // An empty selection is rejected, since the full route and remainRoute would then be empty
        // and buildStartRoute's remainRoute.first() would throw.
        val selIndexes = getOption().selectedIndexes
        if (selIndexes.isEmpty()) {
            throw RuntimeException(Res.getString(R.string.route_build_error_5))
        }

        //每个点都需要有高度 是否在上一步判断
        checkPointAltitude()

        //计算分段
        computeSections()

        val route = VectorRoute().also {
            it.type = Route.TYPE_VECTOR
            it.option = this@VectorRouteV2Builder.getOption()
            it.takeOffPoint = getTakeOffPoint().clone()
            it.wayPoints = mutableListOf()
        }

        //先生成全航线点
        buildFullRoute(route)
        //计算架次，生成剩余航线
        buildRemainRoute(route)
        //生成起始航线
        buildStartRoute(route)
        //工作航线
        buildWorkRoute(route)
        //返航航线
        buildGoHomeRoute(route)

        // Area is computed once all legs exist; the same value feeds progress info, the summary
        // and the dosage estimate.
        val areaSize = RouteUtil.computeAreaSize(route)
        // Skipped when progressInfo is null; totalCount is the number of selected sections, not of
        // waypoints.
        route.progressInfo?.apply {
            totalCount = selIndexes.size
            setTotalAreaSize(areaSize)
        }
        if (getOption().writeRouteSectionInfo) {
            //标注
            supplyWayPointDetail(route, land!!.id)
        }
        //给出初始时间预估
        val lodTime = RouteFlightComputer().compute(route)
        //航线长度
        val routeLength = RouteUtil.computeRouteLength(route)
        //保存农事属性
        route.summary["build_state"] = 0
        // Stored as a JSON array string of the selected section indexes.
        route.summary["selected_indexes"] = JsonUtils.gson.toJson(getOption().selectedIndexes)
        route.summary["area_size"] = areaSize
        // The route length is stored under the key cloumns exactly as spelled.
        route.summary["cloumns"] = routeLength
        // The flight-time estimate is truncated to a whole number.
        route.summary["estimate_time"] = lodTime.toInt()

        // Dosage per unit area times area, e.g. a dosage of 2.5 over an area of 4 gives 10.
        route.summary["estimate_dosage"] = areaSize * getOption().sprayDosage

        return route
    }

    /**
     * Picks the sortie's slice of the full route. It starts at wpRangeStart or at a resume point,
     * then adds waypoints one at a time until the flight-time estimate or the waypoint cap trips.
     */
    private fun buildRemainRoute(route: VectorRoute) {
        //剩余航线
        val option = getOption()
        // Clamped into the full route: with 20 waypoints and wpRangeStart 50 it becomes 19. An
        // empty full route yields 0, and the loop below is then skipped because wpEndIndex is -1.
        var wpStartIndex = min(option.wpRangeStart, route.fullRoute.wayPoints.size - 1).coerceAtLeast(0)
        remainRoute.clear()

        if (option.continuePoint.enabled) {
            log("continuePoint.enabled")

            // Resumes only when both the section index and the point index are set; -1 means
            // unset.
            if (option.continuePoint.objectId > -1 && option.continuePoint.objectPointIndex > -1) {
                // Finds the first full-route waypoint whose ref_index and ref_point_index, both
                // set in buildFullRoute, match the stored section and point.
                val x = route.fullRoute.wayPoints.indexOfFirst { it.ref_index == option.continuePoint.objectId && it.ref_point_index == option.continuePoint.objectPointIndex }
                if (x > -1) {
                    val prev = route.fullRoute.wayPoints[max(x - 1, 0)]
                    val curr = route.fullRoute.wayPoints[x]
                    // At x = 0, prev and curr are the same element, so no resume point is
                    // inserted. Otherwise a copy of the matched waypoint, moved to the stored
                    // latitude and longitude, goes first, and the loop then adds the matched
                    // waypoint itself.
                    if (prev!=curr) {
                        val pt = curr.clone()
                        pt.lat = option.continuePoint.latitude
                        pt.lng = option.continuePoint.longitude
                        remainRoute.add(pt)
                        log("add remian route")
                    }
                    // The loop starts at the matched waypoint, overriding the clamped
                    // wpRangeStart.
                    wpStartIndex = x
                }
            }
        }

        val wpEndIndex = route.fullRoute.wayPoints.size - 1
        log("wpStartIndex: ${wpStartIndex}")
        log("wpEndIndex  : ${wpEndIndex}")
        if (wpStartIndex <=wpEndIndex ) {
            // route.wayPoints is temporarily replaced by remainRoute so RouteFlightComputer
            // estimates only the slice; it is restored after the loop.
            val workWayPoints = route.wayPoints
            route.wayPoints = remainRoute
            for (j in wpStartIndex..wpEndIndex) {
                // Each waypoint is added before the check, so the one that trips a limit stays in
                // the slice.
                remainRoute.add(route.fullRoute.wayPoints[j])

                val lodTime = RouteFlightComputer().compute(route)  //航线飞行时间预估

                // Stops once the estimate exceeds the maximum flight time minus 30 (e.g. above 570
                // when the maximum is 600) or the slice passes 90 waypoints. If neither limit
                // trips, the slice runs to the end and the option's range stays unchanged.
                if ((lodTime > getMaxFlightTime() - 30) || route.wayPoints.size > 90) {
                    //探头航点最多不超过90个
                    getOption().wpRangeStart = wpStartIndex
                    getOption().wpRangeEnd = j
                    break
                }
            }
            route.wayPoints = workWayPoints
        }
        log("remainRoute  : ${remainRoute.size}")
    }

    //所有作业航线
    private fun buildFullRoute(route: VectorRoute) {

        // Chains the selected sections, in selection order, into fullRoute. Each section is
        // oriented from the previous waypoint and joined to the last one by an end and begin pair.
        // Its points become work waypoints tagged with their section and point indexes.
        val full = route.fullRoute
        val land = this.land ?: throw RuntimeException(Res.getString(R.string.route_build_error_1))
        val option = getOption()
        val selIndexes = getOption().selectedIndexes
        //开始航点
        var begin  = route.takeOffPoint as ILatLng

        // Shared defaults for every full-route waypoint; the per-point code below overrides
        // height, height type and spray.
        val wayPointBuilder = WayPointBuilder()
            .setRefType(WayPoint.REF_TYPE_FLAG_WORK or WayPoint.REF_TYPE_TASK)
            .setHeadType(DEFAULT_HEAD_TYPE_FORWARD)
            .setSpeed(option.speed)
            .setHeight(option.height)
            .setHeightType(
                getHeightType(
                    option.terrain.mode,
                    option.terrain.mode != RouteOption.TERRAIN_MODE_NONE
                )
            )

        //链接作业幅
        for (i in 0 until selIndexes.size) {
            val seri = selIndexes[i]
            // Each selected index must lie within vectorPaths, i.e. within land.vectorSection.
            val vectorPath = vectorPaths[seri]
            // begin is the take-off point for the first section and the last data waypoint
            // afterwards; it decides orientation when snapToSection is on.
            val pathPts = getSortedSectionPoint(vectorPath, begin)

            // A section with no points adds nothing and leaves begin unchanged.
            if (pathPts.isEmpty()) continue

            //航点间连线
            if (i > 0 && option.terrain.mode == RouteOption.TERRAIN_MODE_DSM) {
                // In DSM mode the transfer pair is an end waypoint on the last data point, with
                // height type 6, and a begin waypoint on the next section's head.
                val headPt = pathPts.first()
                //W_END
                val wpEnd = wayPointBuilder.build(begin)
                wpEnd.heightType = WayPoint.HEIGHT_TYPE_6
                //W_BEGIN
                val wpBegin = wayPointBuilder.build(headPt)
                full.wayPoints.add(wpEnd)
                full.wayPoints.add(wpBegin)
            } else if (i > 0) {
                // Outside DSM mode the end waypoint sits on the last full-route waypoint and keeps
                // the builder's default height settings.
                val prev = full.wayPoints.last()
                val headPt = pathPts.first()
                //W_END
                val wpEnd = wayPointBuilder.build(prev)
                //W_BEGIN
                val wpBegin = wayPointBuilder.build(headPt)
                full.wayPoints.add(wpEnd)
                full.wayPoints.add(wpBegin)
            }

            //数据点
            for (k in pathPts.indices) {
                // This i shadows the section counter and holds the current point.
                val i = pathPts[k]
                val wp = wayPointBuilder.build(i)
                wp.ref_land = land.id
                wp.ref_index = seri
                wp.ref_point_index = k
                // ref_altitude keeps the point's own altitude; buildStartRoute later reads it for
                // the approach height.
                wp.ref_altitude = i.altitude
                // Example outside DSM with useAltitude: point altitude 120, take-off altitude 100
                // and option height 3 give 23.
                wp.height = getHeight(i)
                // The first point of each section has all spray closed; every later point sprays
                // forward.
                if (k == 0) {
                    wp.spray = WayPoint.SPRAY_ALL_CLOSE
                    if (option.terrain.mode == RouteOption.TERRAIN_MODE_DSM) {
                        wp.heightType = WayPoint.HEIGHT_TYPE_6
                        wp.height = getHeight(i)
                    }
                    if (AppConfig.DEBUG.DEV_ROUTE_3D) {
                        wp.type = WayPoint.TYPE_2D3D
                    }
                } else {
                    wp.spray = WayPoint.SPRAY_FORWARD
                    if (option.terrain.mode == RouteOption.TERRAIN_MODE_DSM) {
                        // Later points in DSM mode use DEM or-ed with the DSM terrain height type,
                        // and the plain option height.
                        wp.heightType =
                            WayPoint.HEIGHT_TYPE_DEM or getHeightType(
                                option.terrain.mode,
                                option.terrain.mode != RouteOption.TERRAIN_MODE_NONE
                            )
                        wp.height = getOption().height
                    }
                    if (AppConfig.DEBUG.DEV_ROUTE_3D) {
                        wp.type = WayPoint.TYPE_2D3D
                    }
                }
                // sprayOpenAll overrides both cases, the section head included.
                if (getOption().sprayOpenAll) {
                    wp.spray = WayPoint.SPRAY_ALL_OPEN
                }
                full.wayPoints.add(wp)
                // begin tracks the last data waypoint for the next section's orientation and for
                // the DSM transfer.
                begin = wp
            }

            //g_index
            for (j in full.wayPoints.indices) {
                full.wayPoints[j].g_index = j
            }
        }

        Log.d("DEBUG", "==== Entire Route ====")
        RouteUtil.printRouteWayPoints(full.wayPoints)
        Log.d("DEBUG", "---- Entire Route ----")
    }

    //计算航线路段
    private fun computeSections() {
        // Returns quietly when no land is set; build has already checked for that.
        val land = this.land ?: return

        vectorPaths.clear()


        //读取分幅
        land.vectorSection.forEach {
            // Fields are copied one to one. points refers to the section's own list, and
            // getSortedSectionPoint copies it before any reversal.
            val o = VectorPath(
                name = it.name,
                seq = it.seq,
                sprayWidth = it.sprayWidth,
                length = it.length,
                type = it.type,
                points = it.points,
                swap = it.swap
            )
            vectorPaths.add(o)
        }

    }

    //预处理
    private fun checkPointAltitude() {
        // Only when useAltitude is on, every point of every section must carry an altitude. A
        // point whose absolute altitude is below 0.001 counts as missing and fails the build.
        val mOption = getOption()

        if (!mOption.useAltitude) return
        val land = this.land ?: throw RuntimeException(Res.getString(R.string.route_build_error_1))

        var hasErrPt = false
        run {
            land.vectorSection.forEach {
                it.points.forEach {
                    if (abs(it.altitude) < 0.001) {
                        hasErrPt = true
                        // Leaves both loops at the first missing altitude.
                        return@run
                    }
                }
            }
        }
        if (hasErrPt)
            throw RuntimeException(Res.getString(R.string.operation_0228_115))
    }

    override fun setLand(land: ILand) {
        // The land is stored before the empty check, so even a failing call replaces it.
        this.land = land
        if (land.vectorSection.isEmpty()) {
            throw NullPointerException("No Path Data")
        }

        // The projection is centred on the first point of the first section, so that section must
        // have at least one point.
        val pathPt0 = land.vectorSection[0].points[0]
        setProjection(SimpleProjection(LatLng(pathPt0.latitude, pathPt0.longitude)))

        //障碍物
        val obs = mutableListOf<Polygon>()
        for (i in 0 until land.obstacles.size) {
            val obPt = land.obstacles[i]
            // Obstacles with no points are skipped.
            if (obPt.points.isNotEmpty()) {
                obs.add(RouteGeometryUtil.toPolygon(getProjection()!!, obPt.points))
            }
        }
        //设置障碍物
        mAlgorithmEx.setObstacles(obs)
        // 1.5 is passed as the obstacle offset used by every detour.
        mAlgorithmEx.setObstacleOffset(1.5)

    }

    private fun getHeadType(obstacleAvoid: Boolean) {
        if (obstacleAvoid) WayPoint.HEAD_TYPE_FORWARD
        else WayPoint.HEAD_TYPE_HOLD
    }


    /**
     * Builds the leg from take-off to the first sortie waypoint, passing through guide points when
     * they are enabled. It needs a non-empty remainRoute, because first() throws otherwise.
     */
    private fun buildStartRoute(route: VectorRoute) {
        val land = this.land ?: throw RuntimeException(Res.getString(R.string.route_build_error_1))
        val option = getOption()
        val start = option.start
        val bpt = getTakeOffPoint()
        // apt is the approach target; its altitude is set to the point's recorded ref_altitude so
        // that getHeight works from the section point's altitude.
        val apt = LatLngAlt(remainRoute.first())
        apt.altitude = remainRoute.first().ref_altitude
        // Outside DSM with useAltitude: start height 20, apt altitude 130, take-off altitude 100
        // and option height 3 give max(20, 33) = 33. In DSM mode getHeight returns the option
        // height, so with useAltitude the result is max(start height, option height).
        val promptHeight = if (option.terrain.mode == RouteOption.TERRAIN_MODE_DSM)
            if (option.useAltitude) Math.max(start.height, getHeight(apt))
            else start.height
        else {
            if (option.useAltitude) Math.max(start.height, getHeight(apt))
            else if (start.terrainEnabled) start.height
            else Math.max(start.height, getHeight(apt))
        }

        val wayPointBuilder = WayPointBuilder()
            .setRefType(WayPoint.REF_TYPE_FLAG_START)
            .setHeadType(if (start.autoObstacleAvoid) WayPoint.HEAD_TYPE_FORWARD else WayPoint.HEAD_TYPE_HOLD)
            .setAvoid(if (start.autoObstacleAvoid) WayPoint.AVOID_ENABLE else WayPoint.AVOID_DISABLE)
            .setSpeed(start.speed)
            .setHeight(promptHeight)
            .setHeightType(getHeightType(option.terrain.mode, start.terrainEnabled))

        // begin is the previous position, used for the distance and detour checks.
        var begin = bpt as ILatLng

        if (start.isGuideEnabled()) {
            if (start.terrainEnabled && option.terrain.mode == RouteOption.TERRAIN_MODE_DSM) {
                // A take-off waypoint with height type 3 opens the guided leg in both branches.
                val takeOffPoint = wayPointBuilder.build(bpt)
                takeOffPoint.heightType = WayPoint.HEIGHT_TYPE_3
                route.wayPoints.add(takeOffPoint)
            } else {
                val takeOffPoint = wayPointBuilder.build(bpt)
                takeOffPoint.heightType = WayPoint.HEIGHT_TYPE_3
                route.wayPoints.add(takeOffPoint)
            }


            for (i in start.guidePoints) {
                // A guide point closer than 0.1 to the previous position is added without a detour
                // check.
                val d = BuilderUtil.getDistance(begin, i)
                val cpt = i.clone()
                val pt = wayPointBuilder.build(
                    cpt,
                    WayPoint.REF_TYPE_FLAG_START or WayPoint.REF_TYPE_GUIDE
                )

                if (d < 0.1) {
                    //小于一定距离 不需要规划ob
                    route.wayPoints.add(pt)
                } else {
                    val opt = getOptimizeWayPoints(begin, pt, wayPointBuilder)
                    // The detour is computed either way but is used only when obstacle avoidance
                    // is on in the params.
                    if (!getParams().isObstacleAvoid) {
                        route.wayPoints.add(pt)
                    } else {
                        if (opt.isNotEmpty()) {
                            route.wayPoints.addAll(opt)
                            route.wayPoints.add(pt)
                        } else {
                            route.wayPoints.add(pt)
                        }
                    }
                }

                // begin moves to the raw guide point, not to any detour point.
                begin = i
            }

            //过渡航点

            if (start.guideHeightMode == 1) {
                //地形起飞
                if (start.terrainEnabled && option.terrain.mode == RouteOption.TERRAIN_MODE_DSM) {
                    // This changes the builder itself, so the detour and approach waypoints below
                    // also take the new height.
                    wayPointBuilder.setHeight(option.height)
                } else {
                    wayPointBuilder.setHeight(getHeight(apt))
                }

                val wp_prepare =
                    wayPointBuilder.build(begin)
                route.wayPoints.add(wp_prepare)
            }

            val avoidEnd2 = begin
            //判断开始与结束点之间是否存在障碍物 ，如果存在进行路径规划
            val opt = getOptimizeWayPoints(avoidEnd2, apt, wayPointBuilder)
            if (opt.isNotEmpty()) {
                route.wayPoints.addAll(opt)
                val wpEnd2 = wayPointBuilder.build(apt)
                route.wayPoints.add(wpEnd2)
            } else {
                val wpEnd2 = wayPointBuilder.build(apt)
                route.wayPoints.add(wpEnd2)
            }

        } else {
            // Without guide points, the take-off waypoint is added only in DSM terrain mode.
            if (start.terrainEnabled && option.terrain.mode == RouteOption.TERRAIN_MODE_DSM) {
                val takeOffPoint = wayPointBuilder.build(bpt)
                takeOffPoint.heightType = WayPoint.HEIGHT_TYPE_3
                route.wayPoints.add(takeOffPoint)
            }

            //根据障碍物判断是否需要规划路径
            val opt = getOptimizeWayPoints(bpt, apt, wayPointBuilder)
            if (opt.isNotEmpty()) {
                route.wayPoints.addAll(opt)
            }

            val wpEnd2 = wayPointBuilder.build(apt)
            route.wayPoints.add(wpEnd2)
        }

    }


    /**
     * Appends the sortie slice after the start leg, re-estimating after each waypoint and keeping
     * the one that trips a limit. The slice was cut against the same limits without the start
     * waypoints, so this pass may stop earlier.
     */
    private fun buildWorkRoute(route: VectorRoute) {
        val option = getOption()
        // Falls back to wpRangeStart when the slice is empty.
        val wpStartIndex = remainRoute.firstOrNull()?.g_index ?: option.wpRangeStart
        val wpEndIndex = option.wpRangeEnd
        var i = 0
        //当前选择的数据范围
        for (wp in remainRoute) {
            //从0开始
            route.wayPoints.add(wp)
            val lodTime = RouteFlightComputer().compute(route)  //航线飞行时间预估

            // A sortie ends once the estimate comes within 30 s of the maximum flight time or the
            // route exceeds 90 waypoints. Start and guide waypoints count toward the 90. The range
            // is recorded as full-route indexes of the first remaining waypoint and the break.
            if ((lodTime > getMaxFlightTime() - 30) || route.wayPoints.size > 90) {
                //探头航点最多不超过90个
                getOption().wpRangeStart = wpStartIndex
                getOption().wpRangeEnd = wp.g_index
                break
            }
            i++
        }
    }


    /**
     * Adds the leg back toward home only when goHomeEnabled is set; otherwise no waypoint is
     * marked as go-home.
     */
    private fun buildGoHomeRoute(route: VectorRoute) {
        val option = getOption()
        if (!option.goHomeEnabled) return


        var takeOffPosition = getTakeOffPoint() as ILatLng

        //校正起飞点
        val goHome = option.goHome
        // The stored home point replaces the take-off point only when goHome.index is non-zero and
        // both of its coordinates are non-zero.
        if (goHome.index != 0 && abs(goHome.homePoint.latitude) > 0
            && abs(goHome.homePoint.longitude) > 0
        ) {
            takeOffPosition = goHome.homePoint.clone()
        }


        //起始航点
        var begin = route.wayPoints.last()

        val heightType = getHeightType(option.terrain.mode, goHome.terrainEnabled)

        val height = goHome.height
        // DSM mode and height type 3 use the go-home height as is. Otherwise the height is raised
        // to the last waypoint's, e.g. max(15, 10) = 15.
        val promptHeight = if (option.terrain.mode == RouteOption.TERRAIN_MODE_DSM)
            goHome.height
        else {
            if (heightType == WayPoint.HEIGHT_TYPE_3)
                goHome.height
            else
                Math.max(route.wayPoints.last().height, goHome.height)
        }

        val wayPointBuilder = WayPointBuilder()
            .setRefType(WayPoint.REF_TYPE_FLAG_GOHOME)
            .setHeadType(if (goHome.autoObstacleAvoid) WayPoint.HEAD_TYPE_FORWARD else WayPoint.HEAD_TYPE_HOLD)
            .setAvoid(if (goHome.autoObstacleAvoid) WayPoint.AVOID_ENABLE else WayPoint.AVOID_DISABLE)
            .setSpeed(goHome.speed)
            .setHeight(promptHeight)
            .setHeightType(heightType)


        // The guided branch reads guidePoints[0], so it needs at least one guide point.
        if (goHome.isGuideEnabled) {
            //航点+提示 直线
            val point = goHome.guidePoints[0]
            val avoidEnd = begin as ILatLng
            //向航点飞行点
            val markGhWp = wayPointBuilder.build(avoidEnd).also {
                it.ref_type = it.ref_type or WayPoint.REF_TYPE_FLAG_GOHOME
                it.ref_index = begin.ref_index
                it.ref_altitude = begin.ref_altitude
                if (goHome.guideHeightMode == 1) it.height = begin.height
                else
                    it.height = Math.max(begin.height, goHome.height)
                if (goHome.terrainEnabled && option.terrain.mode == RouteOption.TERRAIN_MODE_DSM) {
                    it.heightType = WayPoint.HEIGHT_TYPE_6
                }
            }
            route.wayPoints.add(markGhWp)

            val opt = getOptimizeWayPoints(avoidEnd, point, wayPointBuilder)
            if (opt.isNotEmpty()) {
                // Detour points get the same height rule as the marker.
                opt.forEach {
                    it.ref_type = it.ref_type or WayPoint.REF_TYPE_FLAG_GOHOME
                    if (goHome.guideHeightMode == 1)
                        it.height = begin.height
                    else
                        it.height = Math.max(begin.height, goHome.height)
                }
                route.wayPoints.addAll(opt)
            }

            val wpEnd2 = wayPointBuilder.build(point).also {
                it.ref_type = it.ref_type or WayPoint.REF_TYPE_FLAG_GOHOME
                if (goHome.guideHeightMode == 1)
                    it.height = begin.height
                else
                    it.height = Math.max(begin.height, goHome.height)
            }
            route.wayPoints.add(wpEnd2)

            //返航过渡航点
            begin = route.wayPoints.last()

            // The loop visits guidePoints[0] again, starting from the waypoint just built on it;
            // begin follows the last added waypoint, detours included.
            for (i in goHome.guidePoints) {
                val d = BuilderUtil.getDistance(begin, i)
                val cpt = i.clone()
                val pt = wayPointBuilder.build(
                    cpt,
                    WayPoint.REF_TYPE_FLAG_GOHOME or WayPoint.REF_TYPE_GUIDE
                )
                if (d < 0.1) {
                    route.wayPoints.add(pt)
                } else {
                    val opt = getOptimizeWayPoints(begin, pt, wayPointBuilder)
                    if (opt.isNotEmpty()) {
                        route.wayPoints.addAll(opt)
                        route.wayPoints.add(pt)
                    } else {
                        route.wayPoints.add(pt)
                    }
                }

                begin = route.wayPoints.last()
            }

            begin = route.wayPoints.last()
            val avoidBegin = begin as ILatLng

            // Final detour toward home; outside DSM terrain mode it is the only home-bound step
            // after the guide points.
            val opt3 = getOptimizeWayPoints(avoidBegin, takeOffPosition, wayPointBuilder)
            if (opt3.isNotEmpty()) {
                route.wayPoints.addAll(opt3)
            }

            // Only in DSM terrain mode is a waypoint placed at the home position itself.
            if (goHome.terrainEnabled && option.terrain.mode == RouteOption.TERRAIN_MODE_DSM) {
                //起落点
                val takeOffPoint = wayPointBuilder.build(takeOffPosition).also {
                    it.ref_type = WayPoint.REF_TYPE_FLAG_GOHOME
                }
                route.wayPoints.add(takeOffPoint)
            }


        } else {
            //过渡航点
            val avoidEnd = begin as ILatLng

            // In DSM terrain mode, a waypoint with height type 6 is placed first on the last
            // position.
            if (goHome.terrainEnabled && option.terrain.mode == RouteOption.TERRAIN_MODE_DSM) {
                val takeOffPoint = wayPointBuilder.build(begin).also {
                    it.heightType = WayPoint.HEIGHT_TYPE_6
                }
                route.wayPoints.add(takeOffPoint)
            }

            val opt = getOptimizeWayPoints(avoidEnd, takeOffPosition, wayPointBuilder)
            if (opt.isNotEmpty()) {
                route.wayPoints.addAll(opt)
            }

            // Same home waypoint as in the guided branch. Without it, the waypoint marked go-home
            // at the end is the last detour point or the previous leg's end.
            if (option.terrain.mode == RouteOption.TERRAIN_MODE_DSM && goHome.terrainEnabled) {
                //起落点
                val takeOffPoint = wayPointBuilder.build(takeOffPosition).also {
                    it.ref_type = WayPoint.REF_TYPE_FLAG_GOHOME
                }
                route.wayPoints.add(takeOffPoint)
            }
        }

        //添加最后航点
        route.wayPoints.last().type = WayPoint.TYPE_GO_HOME

    }


    /**
     * Relative flight height: DSM mode and useAltitude off both give the option height; otherwise
     * the point's altitude above take-off is added to it.
     */
    private fun getHeight(pt: ILatLngAlt): Double {
        val option = getOption()
        val terrainMode = option.terrain.mode
        return when (terrainMode == RouteOption.TERRAIN_MODE_DSM) {
            true -> option.height
            else -> {
                when (option.useAltitude) {
                    true -> pt.altitude - getTakeOffPoint().altitude + option.height
                    else -> option.height
                }
            }
        }
    }

    /**
     * Maps terrain settings to a height type: terrain on in DSM mode gives DEM or 1, terrain on in
     * any other mode gives 0, and terrain off gives 3 with useAltitude or 1 without.
     */
    private fun getHeightType(mode: Int, terrain: Boolean): Int {
        return if (terrain && mode == RouteOption.TERRAIN_MODE_DSM) {
            WayPoint.HEIGHT_TYPE_DEM or WayPoint.HEIGHT_TYPE_1
        } else if (terrain) {
            WayPoint.HEIGHT_TYPE_0
        } else if (getOption().useAltitude) {
            WayPoint.HEIGHT_TYPE_3
        } else {
            WayPoint.HEIGHT_TYPE_1
        }
    }


    /**
     * Returns detour waypoints from from to to around the obstacles, each flagged as avoid;
     * callers treat an empty list as a clear straight line. It needs the projection set in
     * setLand.
     */
    private fun getOptimizeWayPoints(
        from: ILatLng,
        to: ILatLng,
        waypointBuilder: WayPointBuilder
    ): List<WayPoint> {
        return BuilderUtil.getOptimizeLineToOb(
            from,
            to,
            getProjection()!!,
            mAlgorithmEx,
            waypointBuilder
        ).apply {
            forEach {
                it.ref_type = it.ref_type or WayPoint.REF_TYPE_AVOID
            }
        }
    }

    /**
     * Throws NullPointerException until setOption has been called.
     */
    private fun getOption() = __option!!

    override fun setOption(option: VectorRoute.Option) {
        this.__option = option
    }

    override fun setBreakPoint(breakPoint: BreakPoint?) {
        this.breakPoint = breakPoint
    }


    /**
     * Returns a copy of the section points, reversed when the position is nearer the last point
     * than the first.
     */
    private fun getSectionByNearCorrected(position: ILatLng, section: VectorSection): List<LatLngAlt> {
        val sectionPoints = ArrayList<LatLngAlt>(section.points)
        val points = section.points!!
        if (!isCloserToSectionHead(position, points)) {
            //最近的点为结束端
            sectionPoints.reverse()
        }
        return sectionPoints
    }

    //判断最近端点是否在路径的开头
   private fun isCloserToSectionHead(current: ILatLng?, section: List<ILatLngAlt>): Boolean {
        // Sections with fewer than two points count as head-first, and equal distances also go to
        // the head; current must be non-null.
        if (section.size < 2) return true
        val startPoint = section[0]
        val endPoint = section[section.size - 1]

        return SphericalUtil.computeDistanceBetween(current!!, startPoint) <= SphericalUtil.computeDistanceBetween(current, endPoint)
    }


    /**
     * Returns a copy in flight order and leaves path.points untouched. The order follows the
     * nearer endpoint when snapToSection is on and a point is given, and the swap flag otherwise.
     */
    private fun getSortedSectionPoint(path: VectorPath, snapPoint: ILatLng?): ArrayList<ILatLngAlt> {
        var pp = ArrayList<ILatLngAlt>(path.points)
        //起飞点吸附，则根据起飞点位置确定起点
        //起飞端点为起点
        if (snapPoint != null && snapToSection) {
            if (!isCloserToSectionHead(snapPoint, path.points)) {
                //最近的点为结束端
                //反向
                pp.reverse()
            }
        } else {
            if (path.swap) pp.reverse()
        }
        return pp
    }


}
