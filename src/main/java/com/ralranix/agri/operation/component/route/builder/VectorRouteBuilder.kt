/*
 * Turns a land's recorded vector sections into a flyable VectorRoute of waypoints plus summary
 * figures. setLand, setOption and, optionally, setBreakPoint prepare the builder; build then
 * validates the input, copies the sections into VectorPath entries, trims the first selected path
 * at a break point, and appends the takeoff, work and go-home legs to one waypoint list in that
 * order. Each leg starts from the last waypoint already in the list, so the order matters.
 * Obstacle polygons from setLand, in a projection anchored at the land's first vertex, let the
 * avoidance algorithm insert detour waypoints on the non-work legs.
 */
package com.ralranix.agri.operation.component.route.builder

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

/**
 * 矢量航线构造器
 */
class VectorRouteBuilder : AbstractRouteBuilder<VectorRoute>(), IVectorRouteBuilder {
    /**
     * Created once per builder; each setLand call replaces its obstacles and offset, and
     * getOptimizeWayPoints queries it for detours.
     */
    private val mAlgorithmEx = AvoidPathAlgorithm(RouteGeometryUtil.getGeometryFactory())
    /**
     * Stays null until setOption; the option getter below then throws NullPointerException, so
     * setOption must be called before build.
     */
    private var __option: VectorRoute.Option? = null
    private val option: VectorRoute.Option
        get() = __option!!
    /**
     * Only adjustBreakPointVectorPath reads this; null or a break point without a route leaves
     * every path whole.
     */
    private var breakPoint: BreakPoint? = null
    private var land: ILand? = null
    /**
     * Holds the land's sections in their original order, so the values in option.selectedIndexes
     * are positions in this list; computeSections rebuilds it on each build.
     */
    private val vectorPaths = ArrayList<VectorPath>()

    /**
     * When true, getSortedSectionPoint orients each path by whichever end is nearer the reference
     * point; when false it follows the path's swap flag and ignores that point.
     */
    var snapToSection: Boolean = false

    /**
     * Throws RuntimeException with a localized message when no land is set, the land reports
     * incomplete data, or no section is selected; checkPointAltitude can throw as well.
     */
    override fun build(): VectorRoute {
        val land = land ?: throw RuntimeException(Res.getString(R.string.route_build_error_1))
        if (!land.dataIntegrity) {
            throw RuntimeException(Res.getString(R.string.route_build_error_1))
        }
        val selectedIndexes = option.selectedIndexes
        if (selectedIndexes.isEmpty()) {
            throw RuntimeException(Res.getString(R.string.route_build_error_5))
        }
        // The altitude check runs before any path is copied, and computeSections must run before
        // adjustBreakPointVectorPath, which edits those copies.
        checkPointAltitude()
        computeSections()

        val route = VectorRoute().apply {
            this.type = Route.TYPE_VECTOR
            this.option = this@VectorRouteBuilder.option
            this.takeOffPoint = this@VectorRouteBuilder.takeOffPoint.clone()
            this.wayPoints = ArrayList()
        }
        // Must precede buildStartRoute, because the start leg takes its entry vertex from the
        // first selected path and should see the trimmed version.
        adjustBreakPointVectorPath()
        // The leg builders share only the waypoint list: the work leg continues from the start
        // leg's last waypoint, and go-home continues from the work leg's last waypoint.
        buildStartRoute(route)
        buildWorkRoute(route)
        buildGoHomeRoute(route)

        val areaSize = RouteUtil.computeAreaSize(route)
        // Safe calls skip both progress values when the route has no progressInfo.
        route.progressInfo?.totalCount = selectedIndexes.size
        route.progressInfo?.setTotalAreaSize(areaSize)

        if (option.writeRouteSectionInfo) {
            supplyWayPointDetail(route, land.id)
        }

        // build_state becomes 1 when canFinish accepts the estimated flight time and 0 otherwise.
        val ftime = RouteFlightComputer().compute(route)
        val buildAble = if (canFinish(ftime)) 1 else 0
        val cloumn = RouteUtil.computeRouteLength(route)

        route.summary["build_state"] = buildAble
        route.summary["selected_indexes"] = JsonUtils.gson.toJson(option.selectedIndexes)
        route.summary["area_size"] = areaSize
        route.summary["cloumns"] = cloumn
        route.summary["estimate_time"] = ftime.toInt()
        // Dosage is area times per-area dosage; for example, an area of 2.0 with sprayDosage 1.5
        // gives 3.0, in the units RouteUtil and the option use.
        route.summary["estimate_dosage"] = areaSize * option.sprayDosage

        return route
    }

    /**
     * Resumes work from a break point by dropping vertices before it in the first selected path
     * only. The break point's pointIndex must fall within its own route's waypoints, or nothing
     * changes. For a path A, B, C, D whose vertex nearest the break point is C, the path becomes
     * C, D.
     */
    private fun adjustBreakPointVectorPath() {
        val breakPoint = breakPoint
        if (breakPoint == null || breakPoint.route == null) {
            return
        }

        val route = breakPoint.route ?: return
        val wayIndex = breakPoint.pointIndex
        if (wayIndex <= -1 || wayIndex >= route.wayPoints.size) {
            return
        }

        val wayPoint0 = route.wayPoints[wayIndex]
        val wayPoint1 = route.wayPoints[if (wayIndex + 1 < route.wayPoints.size) wayIndex + 1 else wayIndex]

        //获得断点坐标
        val breakPointLatLng = LatLng(breakPoint.latitude, breakPoint.longitude)
        //只支持选中1个扇区，重新规划只研究选中扇区

        val index = if (option.selectedIndexes.isNotEmpty())
            option.selectedIndexes.first() else -1
        if (index <= -1 || index >= vectorPaths.size) {
            return
        }

        val vectorPath = vectorPaths[index]
        //计算点位到各坐标的距离，选择最短距离的点
        var distanceMin = 1000000.00
        var newBreakPointIndex = -1
        for (index in vectorPath.points.indices) {
            val point = vectorPath.points[index]
            val distance = SphericalUtil.computeDistanceBetween(breakPointLatLng, point)
            if (distance < distanceMin) {
                distanceMin = distance
                newBreakPointIndex = index
            }
        }

        if (newBreakPointIndex != -1) {
            // The nearest vertex itself is kept, so the resumed path starts at that vertex rather
            // than at the exact break coordinates.
            val list = vectorPath.points.subList(newBreakPointIndex, vectorPath.points.size)
            if (list.isNotEmpty()) {
                vectorPath.points = list
            }
        }
    }

    /**
     * Returns without work when no land is set. Otherwise it copies each section's fields in
     * order, so a section's index matches its position in vectorPaths.
     */
    private fun computeSections() {
        val land = land ?: return
        vectorPaths.clear()
        land.vectorSection.forEach { section ->
            val vectorSection = VectorPath(
                name = section.name,
                seq = section.seq,
                sprayWidth = section.sprayWidth,
                length = section.length,
                type = section.type,
                points = section.points,
                swap = section.swap
            )
            vectorPaths.add(vectorSection)
        }
    }

    /**
     * When useAltitude is on, each vertex needs a real absolute altitude; a single vertex within
     * 0.001 of zero fails the whole build. The break leaves only the inner loop, which does not
     * change the result.
     */
    private fun checkPointAltitude() {
        if (option.useAltitude) {
            val land = land ?: throw RuntimeException(Res.getString(R.string.route_build_error_1))
            var have0Altitude = false
            land.vectorSection.forEach {
                for (point in it.points) {
                    if (Math.abs(point.altitude) < 1E-3) {
                        have0Altitude = true
                        break
                    }
                }
            }
            if (have0Altitude) {
                throw RuntimeException(Res.getString(R.string.operation_0228_115))
            }
        }
    }

    /**
     * The projection is anchored at the first vertex of the first section. It throws
     * NullPointerException when the land has no sections, and indexing throws when that section
     * has no points. Obstacles without points are skipped; the rest become polygons in this
     * projection for the avoidance algorithm, with an offset of 1.5. This method must be called
     * before build, because getOptimizeWayPoints needs the projection.
     */
    override fun setLand(land: ILand) {
        this.land = land
        val projection = if (land.vectorSection.isNotEmpty()) {
            SimpleProjection(
                LatLng(
                    land.vectorSection[0].points[0].latitude,
                    land.vectorSection[0].points[0].longitude
                )
            )
        } else throw NullPointerException("No Path Data")

        this.projection = projection
        val obstacles = ArrayList<Polygon>()
        for (i in 0 until land.obstacles.size) {
            val obstacle = land.obstacles[i]
            if (obstacle.points.isNotEmpty()) {
                obstacles.add(
                    RouteGeometryUtil.toPolygon(
                        this.projection!!,
                        obstacle.points
                    )
                )
            }
        }
        mAlgorithmEx.setObstacles(obstacles)
        mAlgorithmEx.setObstacleOffset(1.5)
    }

    private fun getHeadType(obstacleAvoid: Boolean) {
        if (obstacleAvoid) {
            WayPoint.HEAD_TYPE_FORWARD
        } else {
            WayPoint.HEAD_TYPE_HOLD
        }
    }
    /**
     * Builds the takeoff leg from the takeoff point to the entry vertex of the first selected
     * path. The entry vertex is the first point of that path after ordering it relative to the
     * takeoff point; first() throws NoSuchElementException if the path has no points.
     */
    private fun buildStartRoute(route: VectorRoute) {
        if (null == land) {
            throw RuntimeException(Res.getString(R.string.route_build_error_1))
        }

        val option = option
        val start = option.start
        //1、计算起降点与航线点高度
        val selectedIndexes = option.selectedIndexes
        val takeOffPoint = this.takeOffPoint
        val sectionId = selectedIndexes.first()
        val vectorPath = vectorPaths[sectionId]
        val sortedSectionPoint = getSortedSectionPoint(vectorPath, takeOffPoint).first()

        // Under DSM terrain mode the height is start.height unless useAltitude is on. Outside DSM
        // it is the larger of start.height and getHeight(entry), except when start terrain
        // following is on without useAltitude, where it stays start.height. For example, with
        // useAltitude, entry altitude 130, takeoff altitude 100 and option.height 10, getHeight
        // gives 40 and start.height 20 yields 40.
        val wp1Alt = if (option.terrain.mode == RouteOption.TERRAIN_MODE_DSM) {
            if (option.useAltitude) {
                Math.max(start.height, getHeight(sortedSectionPoint))
            } else {
                start.height
            }
        } else {
            if (option.useAltitude) {
                Math.max(start.height, getHeight(sortedSectionPoint))
            } else {
                if (start.terrainEnabled) {
                    start.height
                } else {
                    Math.max(start.height, getHeight(sortedSectionPoint))
                }
            }
        }
        // One builder serves every start-leg waypoint; the head type and avoid flag both follow
        // start.autoObstacleAvoid. A later setHeight on it changes the height of every waypoint
        // built afterwards.
        val wayPointBuilder = WayPointBuilder()
            .setRefType(WayPoint.REF_TYPE_FLAG_START)
            .setHeadType(if (start.autoObstacleAvoid) WayPoint.HEAD_TYPE_FORWARD else WayPoint.HEAD_TYPE_HOLD)
            .setAvoid(if (start.autoObstacleAvoid) WayPoint.AVOID_ENABLE else WayPoint.AVOID_DISABLE)
            .setSpeed(start.speed)
            .setHeight(wp1Alt)
            .setHeightType(getHeightType(option.terrain.mode, start.terrainEnabled))

        // 判断起始点引导点是否有设置
        if (start.isGuideEnabled()) {
            // With guide points, the leg is the takeoff waypoint (HEIGHT_TYPE_3), each guide point
            // with optional detours, an optional height-change waypoint, then detours to the entry
            // vertex and the entry vertex itself.
            val sourcePoint0 = takeOffPoint
            if (start.terrainEnabled
                && option.terrain.mode == RouteOption.TERRAIN_MODE_DSM
            ) {
                val point0Alt = sourcePoint0
                val point0 = wayPointBuilder.build(point0Alt)
                point0.heightType = WayPoint.HEIGHT_TYPE_3
                route.wayPoints.add(point0)
            } else {
                //0点，起降点航点
                val point0Alt = sourcePoint0
                val point0 = wayPointBuilder.build(point0Alt)
                point0.heightType = WayPoint.HEIGHT_TYPE_3
                route.wayPoints.add(point0)
            }
            //构建引导点
            var preLatLng: ILatLng = sourcePoint0
            // Each guide leg is measured from the previous point, starting at the takeoff point;
            // the guide waypoint carries both the start and guide flags.
            for (guidePoint in start.guidePoints!!) {
                val distance = BuilderUtil.getDistance(preLatLng, guidePoint)
                val guidePointAlt = guidePoint.clone()
                val guideWayPoint =
                    wayPointBuilder.build(
                        guidePointAlt,
                        WayPoint.REF_TYPE_FLAG_START or WayPoint.REF_TYPE_GUIDE
                    )
                // Legs shorter than 0.1 skip the avoidance query. Longer legs insert detour points
                // before the guide waypoint only when params.isObstacleAvoid is set.
                if (distance < 0.1) { //距离过小，直接添加
                    route.wayPoints.add(guideWayPoint)
                } else { //避障路线
                    val avoidWayPoints = getOptimizeWayPoints(
                        preLatLng, guideWayPoint,
                        wayPointBuilder
                    )
                    //避障航点
                    if (params.isObstacleAvoid && avoidWayPoints.isNotEmpty()) {
                        route.wayPoints.addAll(avoidWayPoints)
                        route.wayPoints.add(guideWayPoint)
                    } else { //直接连接
                        route.wayPoints.add(guideWayPoint)
                    }
                }
                // The raw guide point, not a detour point, becomes the origin of the next leg.
                preLatLng = guidePoint
            }
            //引导点-> 航线点1
            //1、引导点高度与航线高
            if (start.guideHeightMode == 1) {
                // In guide height mode 1, a waypoint at the last guide point switches to the
                // working height: option.height under DSM terrain following, otherwise
                // getHeight(entry). The changed builder height also applies to the detours and the
                // entry vertex that follow.
                if (start.terrainEnabled
                    && option.terrain.mode == RouteOption.TERRAIN_MODE_DSM
                ) {
                    wayPointBuilder.setHeight(option.height)
                } else {
                    wayPointBuilder.setHeight(getHeight(sortedSectionPoint))
                }
                val guideEndWayPoint = wayPointBuilder.build(preLatLng)
                route.wayPoints.add(guideEndWayPoint)
            }
            // Unlike the guide legs, detours on this final leg are added without checking
            // params.isObstacleAvoid.
            val avoidWayPoints =
                getOptimizeWayPoints(preLatLng, sortedSectionPoint, wayPointBuilder)
            if (avoidWayPoints.isNotEmpty()) {
                route.wayPoints.addAll(avoidWayPoints)
            }
            route.wayPoints.add(wayPointBuilder.build(sortedSectionPoint))

        } else {
            // Without guide points, only DSM terrain following adds an explicit takeoff waypoint.
            // Otherwise the route begins with the detour points, or directly with the entry
            // vertex.
            if (start.terrainEnabled
                && option.terrain.mode == RouteOption.TERRAIN_MODE_DSM
            ) {
                //0点，起降点航点
                val point0Alt = takeOffPoint
                val point0 = wayPointBuilder.build(point0Alt)
                point0.heightType = WayPoint.HEIGHT_TYPE_3
                route.wayPoints.add(point0)
            }

            val avoidWayPoints =
                getOptimizeWayPoints(takeOffPoint, sortedSectionPoint, wayPointBuilder)
            if (avoidWayPoints.isNotEmpty()) {
                route.wayPoints.addAll(avoidWayPoints)
            }
            route.wayPoints.add(wayPointBuilder.build(sortedSectionPoint))

        }
    }

    /**
     * Appends the vertices of every selected path in selection order. Each path is oriented
     * relative to point0, the last waypoint so far, which advances to each vertex built. The first
     * vertex of a path keeps spraying closed, and later ones spray.
     */
    private fun buildWorkRoute(route: VectorRoute) {
        val option = option
        if (null == land) {
            throw RuntimeException(Res.getString(R.string.route_build_error_1))
        }
        val selectedIndexes = option.selectedIndexes
        // The start leg adds the entry waypoint in both of its branches, so the list is not empty
        // here.
        var point0 = route.wayPoints.last()!!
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

        // Despite the name, this is the number of selected sections, used as the loop bound.
        val sectionId = selectedIndexes.size

        for (i in 0 until sectionId) {
            val id = selectedIndexes[i]
            val vectorSection = vectorPaths[id]
            //根据航点最近的一侧
            val sortedSectionPoint = getSortedSectionPoint(vectorSection, point0)
            // An empty path contributes no waypoints and leaves point0 unchanged for the next
            // path.
            if (sortedSectionPoint.isNotEmpty()) {
                // The first path needs no transition pair, because the start leg already ends at
                // its entry vertex.
                if (i > 0) {
                    if (option.terrain.mode == RouteOption.TERRAIN_MODE_DSM) {
                        //下一个扇区的首点
                        val maxPoleAltitude = sortedSectionPoint.first()

                        //构造两个点
                        val wp0 = wayPointBuilder.build(point0)
                        // Under DSM, the move to the next path is a copy of the previous last
                        // point with HEIGHT_TYPE_6, followed by the next path's first vertex.
                        wp0.heightType = WayPoint.HEIGHT_TYPE_6
                        val wp1 = wayPointBuilder.build(maxPoleAltitude)

                        route.wayPoints.add(wp0)
                        route.wayPoints.add(wp1)
                    }
                }
                for (j in sortedSectionPoint.indices) {
                    val pt = sortedSectionPoint[j]
                    val waypoint = wayPointBuilder.build(pt)
                    // ref_index records the source section, and ref_altitude the vertex's raw
                    // altitude. With useAltitude outside DSM, a vertex at 125 with takeoff
                    // altitude 100 and option.height 5 gets height 30.
                    waypoint.ref_index = id
                    waypoint.ref_altitude = pt.altitude
                    waypoint.height = getHeight(pt)
                    point0 = waypoint
                    // The entry vertex of each path closes spraying; under DSM it is marked
                    // HEIGHT_TYPE_6 and recomputes the same height.
                    if (j == 0) {
                        waypoint.spray = WayPoint.SPRAY_ALL_CLOSE
                        if (option.terrain.mode == RouteOption.TERRAIN_MODE_DSM) {
                            waypoint.heightType = WayPoint.HEIGHT_TYPE_6
                            waypoint.height = getHeight(pt)
                        }
                        if (AppConfig.DEBUG.DEV_ROUTE_3D) waypoint.type =
                            WayPoint.TYPE_2D3D
                    } else {
                        // Later vertices spray forward, or open all nozzles when sprayOpenAll is
                        // set. Under DSM their height type is DEM combined with HEIGHT_TYPE_1, and
                        // their height resets to option.height.
                        waypoint.spray = WayPoint.SPRAY_FORWARD
                        if (option.terrain.mode == RouteOption.TERRAIN_MODE_DSM) {
                            waypoint.heightType = getHeightType(
                                option.terrain.mode,
                                option.terrain.mode != RouteOption.TERRAIN_MODE_NONE
                            ) or WayPoint.HEIGHT_TYPE_DEM
                            waypoint.height = option.height
                        }
                        if (AppConfig.DEBUG.DEV_ROUTE_3D) waypoint.type =
                            WayPoint.TYPE_2D3D
                        // 判断是否全开喷洒
                        if (option.sprayOpenAll) waypoint.spray = WayPoint.SPRAY_ALL_OPEN
                    }
                    route.wayPoints.add(waypoint)
                }
            }
        }
    }

    /**
     * Does nothing when go-home is disabled, so the route then ends at the last work vertex. The
     * destination is the takeoff point unless a replacement home point applies.
     */
    private fun buildGoHomeRoute(route: VectorRoute) {
        val option = option
        if (!option.goHomeEnabled) {
            return
        }
        //起降点
        var sourcePoint0: ILatLng = takeOffPoint
        val goHome = option.goHome!!
        // 判断是否更换home点
        if (goHome.index != 0) {
            // A replacement home point is used only when goHome.index is nonzero and both its
            // latitude and longitude are nonzero.
            if (Math.abs(goHome.homePoint.latitude) > 0 && Math.abs(goHome.homePoint.longitude) > 0) {
                sourcePoint0 = goHome.homePoint.clone()
            }
        }
        // 是否地形跟随
        var heightType =
            getHeightType(option.terrain.mode, goHome.terrainEnabled)
        // DSM mode, or HEIGHT_TYPE_3 (useAltitude without terrain following), uses goHome.height
        // directly. Otherwise the larger of the last waypoint's height and goHome.height is used;
        // for example, 30 and 20 give 30.
        var wp0Height =
            if (option.terrain.mode == RouteOption.TERRAIN_MODE_DSM) {
                goHome.height
            } else if (heightType == WayPoint.HEIGHT_TYPE_3) {
                goHome.height
            } else {
                Math.max(route.wayPoints.last()!!.height, goHome.height)
            }
        val wayPointBuilder = WayPointBuilder()
            .setRefType(WayPoint.REF_TYPE_FLAG_GOHOME)
            .setHeadType(if (goHome.autoObstacleAvoid) WayPoint.HEAD_TYPE_FORWARD else WayPoint.HEAD_TYPE_HOLD)
            .setAvoid(if (goHome.autoObstacleAvoid) WayPoint.AVOID_ENABLE else WayPoint.AVOID_DISABLE)
            .setSpeed(goHome.speed)
            .setHeight(wp0Height)
            .setHeightType(heightType)

        //判断返航引导点是否有设置
        if (goHome.isGuideEnabled) {
            // 第一个返航引导点
            val guideEndPoint = goHome.guidePoints!![0]
            //1.1 返航点与返航引导点处理
            val sourceTriggerPoint = route.wayPoints.last()
            // Guided return: first a copy of the last work waypoint, which keeps its section
            // reference and gains the go-home flag, then detours to the first guide point and a
            // waypoint there.
            val guideStartWayPoint = wayPointBuilder.build(sourceTriggerPoint!!)
            guideStartWayPoint.ref_type =
                guideStartWayPoint.ref_type or WayPoint.REF_TYPE_FLAG_GOHOME
            guideStartWayPoint.ref_index = sourceTriggerPoint.ref_index
            guideStartWayPoint.ref_altitude = sourceTriggerPoint.ref_altitude
            // Mode 1 keeps the last work height. Other modes use the larger of that height and
            // goHome.height. The same rule overrides the builder height for the detours and for
            // the first guide waypoint.
            if (goHome.guideHeightMode == 1) {
                guideStartWayPoint.height = sourceTriggerPoint.height
            } else {
                guideStartWayPoint.height = Math.max(sourceTriggerPoint.height, goHome.height)
            }
            if (goHome.terrainEnabled && option.terrain.mode == RouteOption.TERRAIN_MODE_DSM) {
                guideStartWayPoint.heightType = WayPoint.HEIGHT_TYPE_6
            }
            route.wayPoints.add(guideStartWayPoint)

            // 1.2 返航引导避障航点
            val avoidWayPoints: List<WayPoint> =
                getOptimizeWayPoints(sourceTriggerPoint, guideEndPoint!!, wayPointBuilder)
            // The detours are re-flagged as go-home and their heights are overwritten by the guide
            // height rule.
            if (avoidWayPoints.isNotEmpty()) {
                for (wp in avoidWayPoints) {
                    wp.ref_type = wp.ref_type or WayPoint.REF_TYPE_FLAG_GOHOME
                    if (goHome.guideHeightMode == 1) {
                        //使用用户定义高度，采用上一个航点参考高度
                        wp.height = sourceTriggerPoint.height
                    } else {
                        //使用航线触发最大航点和返航高度作为参考高度
                        wp.height = Math.max(sourceTriggerPoint.height, goHome.height)
                    }
                }
                route.wayPoints.addAll(avoidWayPoints)
            }
            // 1.3
            val guideEndWayPoint = wayPointBuilder.build(guideEndPoint)
            guideEndWayPoint.ref_type = guideEndWayPoint.ref_type or WayPoint.REF_TYPE_FLAG_GOHOME
            if (goHome.guideHeightMode == 1) {
                guideEndWayPoint.height = sourceTriggerPoint.height
            } else {
                guideEndWayPoint.height = Math.max(sourceTriggerPoint.height, goHome.height)
            }
            route.wayPoints.add(guideEndWayPoint)

            //返航引导点
            for (guidePoint in goHome.guidePoints!!) {
                //计算距离
                val lastWaypoint = route.wayPoints.last()
                // Each guide leg starts at whatever waypoint currently ends the list. Legs under
                // 0.1 are appended directly, and detours here are added without checking
                // params.isObstacleAvoid.
                val distance = BuilderUtil.getDistance(lastWaypoint, guidePoint)
                val guidePointAlt = guidePoint.clone()
                val guideWayPoint = wayPointBuilder.build(
                    guidePointAlt,
                    WayPoint.REF_TYPE_FLAG_GOHOME or WayPoint.REF_TYPE_GUIDE
                )
                if (distance < 0.1) { //距离过小，直接添加
                    route.wayPoints.add(guideWayPoint)
                } else { //避障路线
                    val avoidWayPoints1 = getOptimizeWayPoints(
                        lastWaypoint!!, guideWayPoint,
                        wayPointBuilder
                    )

                    //避障航点
                    if (avoidWayPoints1?.isNotEmpty() == true) {
                        route.wayPoints.addAll(avoidWayPoints1)
                        route.wayPoints.add(guideWayPoint)
                    } else { //直接连接
                        route.wayPoints.add(guideWayPoint)
                    }
                }
            }
            // 引导-> 起降点
            val avoidWayPoints1 =
                getOptimizeWayPoints(route.wayPoints.last()!!, sourcePoint0, wayPointBuilder)
            // Detours between the last guide point and the destination.
            if (avoidWayPoints1?.isNotEmpty() == true) {
                route.wayPoints.addAll(avoidWayPoints1)
            }

            // Only DSM terrain following appends an explicit destination waypoint; its ref_type is
            // reset to the go-home flag alone.
            if (goHome.terrainEnabled && option.terrain.mode == RouteOption.TERRAIN_MODE_DSM) {
                val wayPoint0 = wayPointBuilder.build(sourcePoint0)
                //终止航点
                wayPoint0.ref_type = WayPoint.REF_TYPE_FLAG_GOHOME
                route.wayPoints.add(wayPoint0)
            }
        } else {
            // Without guide points, DSM terrain following first repeats the last work waypoint
            // with HEIGHT_TYPE_6 and go-home settings, then detours lead to the destination.
            val startWayPoint = route.wayPoints.last()
            if (goHome.terrainEnabled && option.terrain.mode == RouteOption.TERRAIN_MODE_DSM) {
                //复制一个
                val wp0 = wayPointBuilder.build(
                    startWayPoint!!
                )
                wp0.heightType = WayPoint.HEIGHT_TYPE_6

                route.wayPoints.add(wp0)
            }

            val avoidWayPoints =
                getOptimizeWayPoints(
                    startWayPoint!!, sourcePoint0,
                    wayPointBuilder
                )
            if (avoidWayPoints?.isNotEmpty() == true) {
                route.wayPoints.addAll(avoidWayPoints)
            }
            // 地形跟随模式飞终点
            if (option.terrain.mode == RouteOption.TERRAIN_MODE_DSM && goHome.terrainEnabled) {
                val wayPoint0 = wayPointBuilder.build(sourcePoint0)
                //终止航点
                wayPoint0.ref_type = WayPoint.REF_TYPE_FLAG_GOHOME
                route.wayPoints.add(wayPoint0)
            }
        }
        // Whichever waypoint ends the list becomes the go-home point. Without DSM terrain
        // following and without detours, that is the last work waypoint.
        route.wayPoints.last().type = WayPoint.TYPE_GO_HOME
    }

    /**
     * With useAltitude outside DSM, this turns a vertex's absolute altitude into a height relative
     * to the takeoff point plus the working height. For example, 130 − 100 + 10 = 40. Otherwise it
     * returns option.height.
     */
    private fun getHeight(pt: ILatLngAlt): Double {
        if (option.useAltitude && option.terrain.mode != RouteOption.TERRAIN_MODE_DSM) {
            return pt.altitude - takeOffPoint.altitude + option.height
        } else {
            return option.height
        }
    }

    /**
     * Terrain following plus DSM gives DEM combined with HEIGHT_TYPE_1, and terrain following
     * without DSM gives HEIGHT_TYPE_0. Without terrain following, it gives HEIGHT_TYPE_3 when
     * useAltitude is on, and HEIGHT_TYPE_1 otherwise.
     */
    private fun getHeightType(RouteMode: Int, terrainEnabled: Boolean): Int {
        return if (terrainEnabled && RouteMode == RouteOption.TERRAIN_MODE_DSM) {
            WayPoint.HEIGHT_TYPE_DEM or WayPoint.HEIGHT_TYPE_1
        } else if (terrainEnabled) {
            WayPoint.HEIGHT_TYPE_0
        } else {
            if (option.useAltitude) {
                WayPoint.HEIGHT_TYPE_3
            } else {
                WayPoint.HEIGHT_TYPE_1
            }
        }
    }

    /**
     * Needs the projection set by setLand. Every returned detour keeps the builder's flags and
     * gains the avoid flag; an empty list means a direct connection.
     */
    private fun getOptimizeWayPoints(
        from: ILatLng,
        to: ILatLng,
        waypointBuilder: WayPointBuilder
    ): List<WayPoint> {
        val projection = projection!!
        val path = BuilderUtil.getOptimizeLineToOb(from, to, projection, mAlgorithmEx, waypointBuilder)
        path.forEach {
            it.ref_type = it.ref_type or WayPoint.REF_TYPE_AVOID
        }
        return path
    }

    override fun setOption(option: VectorRoute.Option) {
        this.__option = option
    }

    override fun setBreakPoint(breakPoint: BreakPoint?) {
        this.breakPoint = breakPoint
    }

    /**
     * Works on a copy, so reversing it leaves the section's own list untouched; the copy is
     * reversed when the position is nearer the tail.
     */
    private fun getSectionByNearCorrected(
        position: ILatLng,
        section: VectorSection
    ): MutableList<LatLngAlt>? {
        val copy = mutableListOf<LatLngAlt>()
        copy.addAll(section.points)
        if (!(isCloserToSectionHead(position, section.points!!))) {
            copy.reverse()
        }
        return copy
    }

    /**
     * 判断参考点到扇区头尾那侧点更近
     */
    private fun isCloserToSectionHead(
        current: ILatLng?,
        section: List<ILatLngAlt>
    ): Boolean {
        // A path with fewer than two points counts as head-first. A tie in distance also favours
        // the head, and a null current throws.
        if (section.size < 2) {
            return true
        }
        val headPoint = section[0]
        val endPoint = section[section.size - 1]

        return SphericalUtil.computeDistanceBetween(current!!, headPoint) <=
                SphericalUtil.computeDistanceBetween(current, endPoint)
    }

    /**
     * @return 按照航点远近排序的扇区顶点
     *
     */
    private fun getSortedSectionPoint(
        sectionPoint: VectorPath,
        takeOffPoint: ILatLng?
    ): ArrayList<ILatLngAlt> {
        // The constructor copies the points, so reversing this list never reorders the VectorPath
        // itself. For example, with points A, B, C, snapToSection on and a reference point nearer
        // C, the result is C, B, A.
        val points = ArrayList<ILatLngAlt>(sectionPoint.points)
        val newPoints = points
        if (takeOffPoint != null && snapToSection) {
            //根据距离顶点的远近排序
            //取航点与扇区的头尾点最近距离
            val headIsCloseTO = isCloserToSectionHead(takeOffPoint, sectionPoint.points)
            if (!headIsCloseTO) {
                newPoints.reverse()
            }
        } else { //根据扇区是否需要偏向来排序
            if (sectionPoint.swap) {
                newPoints.reverse()
            }
        }
        return newPoints
    }

    /**
     * Mutable copy of a section's fields. points is reassigned by break point trimming, and swap
     * sets the default direction when snapToSection is off.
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
     * Work waypoints use go-and-turn instead of forward heading only when the debug flag is on;
     * the choice is made once, when the class is initialized.
     */
    companion object {
        val DEFAULT_HEAD_TYPE_FORWARD = if (AppConfig.DEBUG.ENABLED_HEAD_TYPE_X)
            WayPoint.HEAD_TYPE_GO_AND_TURN else WayPoint.HEAD_TYPE_FORWARD
    }
}
