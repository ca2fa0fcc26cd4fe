/*
 * Builds a spiral spraying route from a land's spiral points and a SpiralRoute.Option, filling the
 * route's waypoint list, summary and progress count. setLand and setOption must both be called
 * before build. setLand also centres the projection and loads the land's obstacles into the
 * avoidance algorithm that getOptimizeWayPoints uses. build fills one shared waypoint list in
 * three passes: a leg from the take-off point to the first selected spiral point, one or two
 * waypoints per selected spiral point, then an optional return leg. Heights are measured from the
 * take-off point's altitude, and the terrain mode chooses between fixed heights and
 * terrain-following height types.
 */
package com.ralranix.agri.operation.component.route.builder

import com.vividsolutions.jts.geom.Polygon
import com.xa.xdk.common.Res
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.algorithm.AvoidPathAlgorithm
import com.ralranix.agri.operation.base.interfaces.land.ILand
import com.ralranix.agri.operation.base.util.RouteGeometryUtil
import com.ralranix.agri.operation.component.route.model.Route
import com.ralranix.agri.operation.component.route.model.RouteOption
import com.ralranix.agri.operation.component.route.model.SpiralRoute
import com.ralranix.agri.operation.component.route.model.WayPoint
import com.ralranix.agri.operation.component.route.model.WayPointBuilder
import com.ralranix.agri.operation.session.util.JsonUtils
import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.LatLng
import com.dorravia.support.geo.SimpleProjection
import com.dorravia.support.geo.util.SphericalUtil

/**
 * 喷洒航线构造器
 * 包含属性 land option，和基类中的一些公共属性
 * 需要手动 setLand 设置地块
 * 需要手动调用 setOption 设置Option
 *
 * @see SpiralRoute
 * @see SpiralRoute.Option
 */
class SpiralRouteBuilder : AbstractRouteBuilder<SpiralRoute>() {

    /**
     * Land that supplies the spiral points, obstacles and id. It stays null until setLand is
     * called, and build and every leg builder throw while it is null.
     */
    private var land: ILand? = null
    /**
     * Route parameters, read through getOption, which throws NullPointerException while this is
     * null.
     */
    private var option: SpiralRoute.Option? = null

    /**
     * Checks run before any route object exists: a missing option or land, an empty spiral point
     * list, or an empty index list each throw.
     */
    override fun build(): SpiralRoute {
        val params = getOption()

        val fields = land
                ?: throw RuntimeException(Res.getString(R.string.route_build_error_1))

        if (fields.spiralPoints.isEmpty()) {
            throw RuntimeException(Res.getString(R.string.operation_0228_308))
        }

        val indexs = params.spiralPointIndexes
        if (params.spiralPointIndexes.isEmpty()) {
            throw RuntimeException(Res.getString(R.string.route_build_error_4))
        }

        val route = SpiralRoute()
        route.type = Route.TYPE_SPIRAL
        route.option = params
        route.takeOffPoint = takeOffPoint.clone()
        route.wayPoints = mutableListOf()

        // The passes must run in this order. Each one appends to route.wayPoints, and the return
        // pass starts from the last waypoint and reads its height.
        buildStartRoute(route as Route<*>)
        buildWorkRoute(route)
        buildGoHomeRoute(route as Route<*>)

        // The time estimate covers the whole waypoint list, so it runs after all three passes.
        // canFinish turns that time into build_state 1 or 0.
        val time = RouteFlightComputer().compute(route as Route<*>)
        val canFinish = canFinish(time)
        route.summary["build_state"] = if (canFinish) 1 else 0
        route.summary["spiral_point_count"] = indexs.size
        route.summary["spiral_point_indexes"] = JsonUtils.gson.toJson(params.spiralPointIndexes)
        route.summary["area_size"] = 0.0
        route.summary["estimate_time"] = time.toInt()
        // Dosage is sprayDosage multiplied by the estimated time: 0.2 and 300.0 give 60.0.
        route.summary["estimate_dosage"] = params.sprayDosage * time

        // The progress total counts only TYPE_SPIRAL waypoints. DSM transition points and
        // pass-through flower points are TYPE_HOVER, so a pass-through route gets a total of 0.
        var cells = 0
        for (i in 0 until route.wayPoints.size) {
            if (route.wayPoints[i].type == WayPoint.TYPE_SPIRAL) {
                cells++
            }
        }
        route.progressInfo?.totalCount = cells
        route.progressInfo?.setTotalAreaSize(0.0)
        // The option reference assigned at the start is replaced by the result of params.clone()
        // just before returning.
        route.option = params.clone() as SpiralRoute.Option
        return route
    }


    /**
     * Gives HEIGHT_TYPE_3 plus the HEIGHT_TYPE_DEM flag only when the leg enables terrain and the
     * option is in DSM mode. Every other combination gives plain HEIGHT_TYPE_3.
     */
    private fun getHeightType(terrain: Boolean, dsm: Boolean): Int {
        return if (terrain && dsm)
            WayPoint.HEIGHT_TYPE_3 or WayPoint.HEIGHT_TYPE_DEM
        else
            WayPoint.HEIGHT_TYPE_3
    }


    /**
     * 构建起飞航线
     *
     * @param route  航线
     */
    private fun buildStartRoute(route: Route<*>) {
        val params = getOption()
        val start = params.start
        val fields = land ?: throw RuntimeException(Res.getString(R.string.route_build_error_1))
        val indexs = params.spiralPointIndexes
        // Only the first entry of spiralPointIndexes is used here. Unlike in buildWorkRoute it is
        // not range-checked, so it must be a valid index into spiralPoints.
        val firstPoint = fields.spiralPoints[indexs.first()]
        // Outside DSM mode the leg flies at least as high as the first point's working height:
        // start.height 10.0 and a computed 15.0 give 15.0. In DSM mode start.height is used as it
        // is.
        val defaultAlt = if (params.terrain.mode == RouteOption.TERRAIN_MODE_DSM) start.height else Math.max(start.height, getHeightByAltitude(firstPoint.altitude))

        // 需要构建出连接起飞点到航线起始点的航线
        val waypointBuilder = WayPointBuilder()
                .setRefType(WayPoint.REF_TYPE_FLAG_START)
                .setHeadType(if (start.autoObstacleAvoid) WayPoint.HEAD_TYPE_FORWARD else WayPoint.HEAD_TYPE_HOLD)
                .setAvoid(if (start.autoObstacleAvoid) WayPoint.AVOID_ENABLE else WayPoint.AVOID_DISABLE)
                .setSpeed(start.speed)
                .setHeight(defaultAlt)
                .setHeightType(getHeightType(start.terrainEnabled, params.terrain.mode == RouteOption.TERRAIN_MODE_DSM))

        if (start.isGuideEnabled()) {
            var lastLatLng: ILatLng = takeOffPoint
            // In DSM mode with terrain enabled, a waypoint is first placed on the take-off point
            // with the DEM flag dropped, leaving plain HEIGHT_TYPE_3.
            if (start.terrainEnabled && params.terrain.mode == RouteOption.TERRAIN_MODE_DSM) {
                route.wayPoints.add(waypointBuilder.build(takeOffPoint).apply {
                    heightType = WayPoint.HEIGHT_TYPE_3
                })
            }
            start.guidePoints.forEach {
                val distance = BuilderUtil.getDistance(lastLatLng, it)
                val waypoint = waypointBuilder.build(it.clone(), WayPoint.REF_TYPE_FLAG_START or WayPoint.REF_TYPE_GUIDE)
                // A guide point closer than 0.1 to the previous position skips path planning and
                // is appended directly.
                if (distance < 0.1) {
                    route.wayPoints.add(waypoint)
                } else {
                    val paths = getOptimizeWayPoints(lastLatLng, waypoint, waypointBuilder)
                    // Planning runs for every longer hop, but its avoidance points are kept only
                    // when the base params.isObstacleAvoid is set. That params is a different
                    // object from the local option. The guide waypoint itself is appended in every
                    // case.
                    if (this.params.isObstacleAvoid) {
                        if (paths.isNotEmpty()) {
                            route.wayPoints.addAll(paths)
                            route.wayPoints.add(waypoint)
                        } else {
                            route.wayPoints.add(waypoint)
                        }
                    } else {
                        route.wayPoints.add(waypoint)
                    }
                }
                // The next hop is measured from the guide point itself, not from any avoidance
                // point added before it.
                lastLatLng = it
            }

            // After the guide points, the leg ends at the first spiral point under the same rule:
            // avoidance points only when isObstacleAvoid is set, then the point itself.
            getOptimizeWayPoints(lastLatLng, firstPoint, waypointBuilder).apply {
                // 如果需要绕障， 则添加绕障航点
                if (this@SpiralRouteBuilder.params.isObstacleAvoid) {
                    if (isNotEmpty()) {
                        route.wayPoints.addAll(this)
                        route.wayPoints.add(waypointBuilder.build(firstPoint))
                    } else {
                        route.wayPoints.add(waypointBuilder.build(firstPoint))
                    }
                } else {
                    route.wayPoints.add(waypointBuilder.build(firstPoint))
                }
            }
        } else {
            if (params.terrain.mode == RouteOption.TERRAIN_MODE_DSM && start.terrainEnabled) {
                route.wayPoints.add(waypointBuilder.build(takeOffPoint).apply {
                    heightType = WayPoint.HEIGHT_TYPE_3
                })
            }
            // Without guide points, any avoidance points returned between the take-off point and
            // the first spiral point are appended, with no isObstacleAvoid check.
            val paths = getOptimizeWayPoints(takeOffPoint, firstPoint, waypointBuilder)
            if (paths.isNotEmpty()) {
                route.wayPoints.addAll(paths)
            }
            route.wayPoints.add(waypointBuilder.build(firstPoint))
        }
    }

    /**
     * Appends one waypoint per selected spiral point in index order; in DSM mode a hover
     * transition point at the same position comes first. Indexes outside spiralPoints are skipped
     * silently. A point whose altitude is within 0.01 of zero aborts the build with an error
     * naming that point.
     */
    private fun buildWorkRoute(route: SpiralRoute) {
        val params = getOption()
        val fields = land ?: throw RuntimeException(Res.getString(R.string.route_build_error_1))
        val indexs = params.spiralPointIndexes
        var preFlowerWaypoint: WayPoint? = null
        indexs.forEach {
            val index = it.toInt()
            if (index < fields.spiralPoints.size && index >= 0) {
                val point = fields.spiralPoints[index]
                /* 如果花朵点的相对起飞点高度为0 ，则直接提示错误 */
                if (point.altitude == 0.0 || Math.abs(point.altitude) < 0.01) {
                    throw RuntimeException(Res.getString(R.string.route_build_error_9, point.name.toString()))
                }
                /* 添加过渡点
                 * 如果是实时仿地模式 ，则需要为每个花朵点都添加一个 过渡航点 */
                if (params.terrain.mode == RouteOption.TERRAIN_MODE_DSM) {
                    val transition = WayPoint()
                    transition.apply {
                        type = WayPoint.TYPE_HOVER
                        ref_altitude = point.altitude
                        ref_guid = point.id.toString()
                        ref_type = WayPoint.REF_TYPE_FLAG_WORK or WayPoint.REF_TYPE_TASK
                        ref_land = fields.id
                        ref_index = index
                        latitude = point.latitude
                        longitude = point.longitude
                        // The transition height is just spiralDeltaHeight, using HEIGHT_TYPE_1
                        // plus the DEM flag. The flower waypoint after it takes its height from
                        // getHeightByAltitude instead.
                        height = params.spiralDeltaHeight
                        heightType = WayPoint.HEIGHT_TYPE_1 or WayPoint.HEIGHT_TYPE_DEM
                        speed = DEFAULT_SPEED
                        headType = WayPoint.HEAD_TYPE_HOLD
                    }
                    route.wayPoints.add(transition)
                }

                // 连接花朵的航点
                val waypoint = WayPoint()
                waypoint.ref_altitude = point.altitude
                waypoint.ref_guid = point.id.toString()
                waypoint.ref_type = WayPoint.REF_TYPE_FLAG_WORK or WayPoint.REF_TYPE_TASK
                waypoint.ref_land = fields.id
                waypoint.ref_index = index
                waypoint.latitude = point.latitude
                waypoint.longitude = point.longitude
                waypoint.speed = DEFAULT_SPEED
                // Pass-through mode hovers over each point instead of spiralling. Its head and
                // height types depend on the slope from the previous flower waypoint.
                if (params.passThrough) {
                    waypoint.apply {
                        type = WayPoint.TYPE_HOVER
                        height = getHeightByAltitude(point.altitude)
                        headType = WayPoint.HEAD_TYPE_HOLD
                        heightType = WayPoint.HEIGHT_TYPE_3
                        spray = getSpray()
                    }
                    // 第一个点保持 水平模式
                    if (preFlowerWaypoint != null) {
                        val pre = preFlowerWaypoint as ILatLng

                        val distance = SphericalUtil.computeDistanceBetween(pre, waypoint)
                        val abs = Math.abs(preFlowerWaypoint!!.height - waypoint.height)
                        // The slope of the hop in degrees: a 2.0 height change over 10.0 gives
                        // atan(0.2), about 11.3°, while a 3.0 change over 10.0 gives about 16.7°.
                        val radianToAngle = Math.toDegrees(Math.atan(abs / distance))
                        // A hop steeper than 15° or with more than 4 of height change holds
                        // heading and uses HEIGHT_TYPE_3; a gentler hop flies forward with
                        // HEIGHT_TYPE_2. Two points at the same spot and height give 0/0 = NaN,
                        // both tests fail, and the forward branch is taken. The same spot at
                        // different heights gives 90° and the hold branch.
                        if (abs > 4 || Math.abs(radianToAngle) > 15) {
                            waypoint.headType = WayPoint.HEAD_TYPE_HOLD
                            waypoint.heightType = WayPoint.HEIGHT_TYPE_3
                        } else {
                            waypoint.headType = WayPoint.HEAD_TYPE_FORWARD
                            waypoint.heightType = WayPoint.HEIGHT_TYPE_2
                        }
                        BuilderUtil.getFlightTime(pre, waypoint, waypoint.speed)

                    } else {
                        waypoint.headType = WayPoint.HEAD_TYPE_HOLD
                        waypoint.heightType = WayPoint.HEIGHT_TYPE_3
                    }

                } else {
                    waypoint.type = WayPoint.TYPE_SPIRAL
                    waypoint.height = getHeightByAltitude(point.altitude)
                    waypoint.headType = WayPoint.HEAD_TYPE_HOLD
                    waypoint.heightType = WayPoint.HEIGHT_TYPE_3
                    //  螺旋模式  具体参数 应该通过 Option 来定义
                    if (params.spiralMode == 1) {
                        val r = params.spiralHoverRadius
                        waypoint.spray = getSpray()
                        waypoint.param1 = (params.spiralHoverRadius * 10).toInt()
                        waypoint.param2 = params.spiralHoverTime
                        waypoint.param3 = 0
                        waypoint.param0 = (params.spiralDeltaHeight * 10).toInt()
                    } else if (params.spiralMode == 0) {
                        // Mode 0 takes the point's radius plus its correction factor. A point
                        // whose points list has a single entry is forced to 0.6, which the floor
                        // below raises to 7.
                        var r = point.radius + point.radiusCorrectionFactor
                        if (point.points.size == 1) {
                            // 小花直径 1.2m
                            r = 0.6
                        }
                        waypoint.spray = getSpray()
                        // param1 is the radius in tenths of a metre with a floor of 7 (0.7 m): r
                        // 0.9 gives 9, r 0.6 gives 7. workTime below uses this floored value.
                        waypoint.param1 = (if (r < 0.7) {
                            7 // 如果小于0.7m  那么 rad = 0.7m
                        } else {
                            10 * r
                        }).toInt()
                        // Speed is also stored as truncated tenths, so spiralSpeed 1.2 gives 12.
                        // spiralRounds is passed unchanged.
                        waypoint.param2 = (params.spiralSpeed * 10).toInt()
                        waypoint.param3 = params.spiralRounds
                        waypoint.param0 = (params.spiralDeltaHeight * 10).toInt()

                        // getSpiralTime takes the encoded radius, speed and rounds, so any
                        // truncation in those integers carries into workTime.
                        waypoint.workTime = SpiralRouteUtil.getSpiralTime(waypoint.param1, waypoint.param2, waypoint.param3).toInt()

                    }
                }

                // 添加当前航点
                route.wayPoints.add(waypoint)
                // Only flower waypoints are remembered, so the slope test compares consecutive
                // spiral points even when DSM transition points lie between them.
                preFlowerWaypoint = waypoint
            }
        }
    }


    /**
     * Appends the return leg from the current last waypoint to the home target, then marks the
     * final waypoint TYPE_GO_HOME. It does nothing when the list is empty or goHomeEnabled is
     * false.
     */
    private fun buildGoHomeRoute(route: Route<*>) {
        val params = getOption()
        if (route.wayPoints.isEmpty() || !params.goHomeEnabled) {
            return
        }

        var lastLatLng: ILatLng = takeOffPoint
        val goHome = params.goHome
        // The home target is the take-off point unless goHome.index is non-zero and both home
        // coordinates are non-zero. In that case a clone of goHome.homePoint is used.
        if (goHome.index != 0 && Math.abs(goHome.homePoint.latitude) > 0.0 && Math.abs(goHome.homePoint.longitude) > 0.0) {
            lastLatLng = goHome.homePoint.clone()
        }

        val lastWayPoint = route.wayPoints.last()
        // Outside DSM mode the return height never drops below the last waypoint's height: 15.0
        // and goHome.height 10.0 give 15.0.
        val defaultAlt = if (params.terrain.mode == RouteOption.TERRAIN_MODE_DSM) {
            goHome.height
        } else {
            Math.max(lastWayPoint.height, goHome.height)
        }
        val waypointBuilder = WayPointBuilder()
                .setRefType(WayPoint.REF_TYPE_FLAG_GOHOME)
                .setHeadType(if (goHome.autoObstacleAvoid) WayPoint.HEAD_TYPE_FORWARD else WayPoint.HEAD_TYPE_HOLD)
                .setAvoid(if (goHome.autoObstacleAvoid) WayPoint.AVOID_ENABLE else WayPoint.AVOID_DISABLE)
                .setSpeed(goHome.speed)
                .setHeight(defaultAlt)
                .setHeightType(getHeightType(goHome.terrainEnabled, params.terrain.mode == RouteOption.TERRAIN_MODE_DSM))

        if (params.terrain.mode == RouteOption.TERRAIN_MODE_DSM && goHome.terrainEnabled) {
            waypointBuilder.setHeight(goHome.height)
        }

        if (goHome.isGuideEnabled) {
            // Only the first guide point gets the handling below, so guidePoints must not be empty
            // when guiding is enabled.
            val guidePoint = goHome.guidePoints[0]

            val lastWayPoint = route.wayPoints.last()
            // The return leg starts with a waypoint on the last position that carries its
            // ref_index and ref_altitude. guideHeightMode 1 keeps the last waypoint's height; any
            // other mode uses defaultAlt.
            val waypoint = waypointBuilder.build(lastWayPoint)
            waypoint.ref_type = waypoint.ref_type or WayPoint.REF_TYPE_FLAG_GOHOME
            waypoint.ref_index = lastWayPoint.ref_index
            waypoint.ref_altitude = lastWayPoint.ref_altitude
            if (goHome.guideHeightMode == 1) {
                waypoint.height = lastWayPoint.height
            } else {
                waypoint.height = defaultAlt
            }
            if (params.terrain.mode == RouteOption.TERRAIN_MODE_DSM && goHome.terrainEnabled) {
                waypoint.heightType = WayPoint.HEIGHT_TYPE_6
            }
            route.wayPoints.add(waypoint)


            // Avoidance points toward the first guide point are kept only when isObstacleAvoid is
            // set. They follow the same height rule as the waypoints around them.
            val guideWaypoints = getOptimizeWayPoints(lastWayPoint, guidePoint, waypointBuilder)
            if (this.params.isObstacleAvoid) {
                if (guideWaypoints.isNotEmpty()) {
                    for (wayPoint in guideWaypoints) {
                        wayPoint.ref_type = wayPoint.ref_type or WayPoint.REF_TYPE_FLAG_GOHOME
                        if (goHome.guideHeightMode == 1) {
                            wayPoint.height = lastWayPoint.height
                        } else {
                            wayPoint.height = defaultAlt
                        }
                    }
                    route.wayPoints.addAll(guideWaypoints)
                }
            }

            val guideWaypoint = waypointBuilder.build(guidePoint)
            guideWaypoint.ref_type = guideWaypoint.ref_type or WayPoint.REF_TYPE_FLAG_GOHOME
            if (goHome.guideHeightMode == 1) {
                guideWaypoint.height = lastWayPoint.height
            } else {
                guideWaypoint.height = defaultAlt
            }
            route.wayPoints.add(guideWaypoint)

            // The loop visits every guide point again, including the first. The route already ends
            // there, so the first one takes the direct-append branch whenever getDistance is below
            // 0.1. These waypoints keep the builder's height rather than the guideHeightMode rule.
            goHome.guidePoints.forEach {
                val lastWayPoint = route.wayPoints.last()
                val distance = BuilderUtil.getDistance(lastWayPoint, it)
                val waypoint = waypointBuilder.build(it.clone(), WayPoint.REF_TYPE_FLAG_GOHOME or WayPoint.REF_TYPE_GUIDE)
                if (distance < 0.1) {
                    route.wayPoints.add(waypoint)
                } else {
                    val paths = getOptimizeWayPoints(lastWayPoint, waypoint, waypointBuilder)
                    if (this.params.isObstacleAvoid) {
                        if (paths.isNotEmpty()) {
                            route.wayPoints.addAll(paths)
                            route.wayPoints.add(waypoint)
                        } else {
                            route.wayPoints.add(waypoint)
                        }
                    } else {
                        route.wayPoints.add(waypoint)
                    }
                }
            }

            // The final hop only appends avoidance points, and only when isObstacleAvoid is set. A
            // waypoint on the home target itself is added only in DSM mode with terrain enabled.
            // Otherwise the last guide or avoidance point becomes the go-home waypoint.
            getOptimizeWayPoints(route.wayPoints.last(), lastLatLng, waypointBuilder).apply {
                // 如果需要绕障， 则添加绕障航点
                if (this@SpiralRouteBuilder.params.isObstacleAvoid) {
                    if (isNotEmpty()) {
                        route.wayPoints.addAll(this)
                    }
                }
            }
            // 添加出发点
            if (params.terrain.mode == RouteOption.TERRAIN_MODE_DSM && goHome.terrainEnabled) {
                // ref_type is overwritten with only REF_TYPE_FLAG_GOHOME on this home waypoint.
                val builder = waypointBuilder.build(lastLatLng)
                builder.ref_type = WayPoint.REF_TYPE_FLAG_GOHOME
                route.wayPoints.add(builder)
            }

        } else {
            val lastWayPoint = route.wayPoints.last()
            if (params.terrain.mode == RouteOption.TERRAIN_MODE_DSM && goHome.terrainEnabled) {
                route.wayPoints.add(waypointBuilder.build(lastWayPoint).apply {
                    this.heightType = WayPoint.HEIGHT_TYPE_6
                })
            } else {
                route.wayPoints.add(waypointBuilder.build(lastWayPoint))
            }

            // Without guide points, avoidance points toward the home target are appended whenever
            // planning returns any, with no isObstacleAvoid check.
            val paths = getOptimizeWayPoints(lastWayPoint, lastLatLng, waypointBuilder)
            if (paths.isNotEmpty()) {
                route.wayPoints.addAll(paths)
            }
            if (params.terrain.mode == RouteOption.TERRAIN_MODE_DSM && goHome.terrainEnabled) {
                val builder = waypointBuilder.build(lastLatLng)
                builder.ref_type = WayPoint.REF_TYPE_FLAG_GOHOME
                route.wayPoints.add(builder)
            }
        }

        // 最后一个航点 作为 返航点
        route.wayPoints.last().type = WayPoint.TYPE_GO_HOME
    }

    /**
     * 设置地块，并设置 AvoidPathAlgorithm 的障碍物
     * @param land 地块
     */
    fun setLand(land: ILand): SpiralRouteBuilder {
        // The land is stored before the check below, so it stays assigned even when this call
        // throws.
        this.land = land
        val fields = land

        if (fields.spiralPoints.isEmpty()) {
            throw NullPointerException("No Spiral Data")
        }

        // The projection is centred on the first spiral point. getOptimizeWayPoints dereferences
        // it with !!, so path planning throws if it is still null.
        projection = SimpleProjection(LatLng(fields.spiralPoints[0].latitude, fields.spiralPoints[0].longitude))

        val obstacles = mutableListOf<Polygon>()
        for (i in 0 until fields.obstacles.size) {
            val obstacle = fields.obstacles[i]
            // Obstacles without points are skipped, and each remaining outline is projected into a
            // polygon.
            if (obstacle.points.isNotEmpty()) {
                obstacles.add(RouteGeometryUtil.toPolygon(projection!!, obstacle.points))
            }
        }

        // The polygons and an offset of 1.5 go to the algorithm shared by every
        // getOptimizeWayPoints call.
        mAlgorithmEx.setObstacles(obstacles)
        mAlgorithmEx.setObstacleOffset(1.5)

        return this
    }

    /**
     * The working height is altitude minus take-off altitude plus spiralDeltaHeight, with
     * spiralMaxHeight also added outside DSM mode, truncated toward zero to one decimal. For
     * example, 52.37 − 40 + 3 + 1.5 = 16.87, then ×10 gives 168.7, truncation gives 168, and ÷10
     * gives 16.8. A result of −1.25 becomes −1.2.
     */
    private fun getHeightByAltitude(altitude: Double): Double {
        return (if (getOption().terrain.mode == RouteOption.TERRAIN_MODE_DSM) {
            (altitude - takeOffPoint.altitude + getOption().spiralDeltaHeight) * 10
        } else {
            (altitude - takeOffPoint.altitude + getOption().spiralMaxHeight + getOption().spiralDeltaHeight) * 10
        }).toInt() / 10.0
    }

    /**
     * The avoidance algorithm is initialised together with the instance, so setLand can load
     * obstacles into it.
     */
    private val mAlgorithmEx = AvoidPathAlgorithm(RouteGeometryUtil.getGeometryFactory())

    companion object {
        // The speed given to every transition point and flower waypoint.
        private const val DEFAULT_SPEED = 2.5
        private const val BASE_R = 0.7
    }

    /**
     * 添加线段与障碍物的路径规划
     * @param start 起点
     * @param end 终点
     * @param waypointBuilder 航点构造器
     * @return 规划路径的绕障航点
     */

    private fun getOptimizeWayPoints(start: ILatLng, end: ILatLng, waypointBuilder: WayPointBuilder): List<WayPoint> {
        // Each returned point gets REF_TYPE_AVOID added on top of the ref type the builder gave
        // it.
        val wayPoints = BuilderUtil.getOptimizeLineToOb(start, end, projection!!, mAlgorithmEx, waypointBuilder)
        wayPoints.forEach {
            it.ref_type = it.ref_type or WayPoint.REF_TYPE_AVOID
        }
        return wayPoints
    }

    /**
     * The option accessor used by every build step. It throws NullPointerException with no message
     * until setOption has been called.
     */
    private fun getOption(): SpiralRoute.Option {
        return option ?: throw NullPointerException()
    }

    /**
     * 设置航线参数
     * @param option 航线参数
     */
    fun setOption(option: SpiralRoute.Option) {
        this.option = option
    }

    /**
     * Returns SPRAY_ALL_OPEN when sprayOpenAll is set; otherwise returns SPRAY_3 and SPRAY_4
     * combined.
     */
    private fun getSpray(): Int {
        return if (getOption().sprayOpenAll) WayPoint.SPRAY_ALL_OPEN else WayPoint.SPRAY_3 or WayPoint.SPRAY_4
    }

}
