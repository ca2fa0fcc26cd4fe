/*
 * Assembles a flight route over a land's pre-drawn 3D paths. The route has three legs: a start leg
 * from the takeoff point to the first selected path, a work leg that flies every selected path in
 * order, and an optional go-home leg. Callers supply the land, option and break point through
 * setters, then call build. setLand also prepares the map projection and the obstacle polygons
 * that every obstacle-avoidance query relies on. build copies the land's sections into an internal
 * path list and may trim the first selected path at the break point. It then chains the legs, each
 * starting from the last waypoint the previous one appended, and records totals in the route
 * summary.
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
import kotlin.math.abs
import kotlin.math.max

/**
 * setLand and setOption must both be called before build, because the option getter and the
 * projection are dereferenced with !! and throw when unset.
 */
class VectorRouteBuilderFor3D : AbstractRouteBuilder<VectorRoute>(), IVectorRouteBuilder {
    /**
     * Read only through the option property, which throws a NullPointerException until setOption
     * has stored a value.
     */
    private var __option: VectorRoute.Option? = null
    /**
     * When set and pointing at a valid waypoint, build starts the first selected path from the
     * point nearest to this position.
     */
    private var breakPoint: BreakPoint? = null
    private var land: ILand? = null
    /**
     * When true, each path is flown from whichever end is nearer the current position, and its
     * swap flag is ignored; when false, swap alone decides the direction.
     */
    var snapToSection: Boolean = false
    /**
     * Holds the projected obstacle polygons given by setLand; every getOptimizeWayPoints call
     * queries it.
     */
    private val mAlgorithmEx = AvoidPathAlgorithm(RouteGeometryUtil.getGeometryFactory())
    /**
     * Holds one entry per land section, in the same order as land.vectorSection, so
     * option.selectedIndexes index straight into it; it is rebuilt on each build.
     */
    private val vectorPaths: ArrayList<VectorPath> = ArrayList()

    /**
     * Fails with a localized RuntimeException when the land is missing, when its dataIntegrity is
     * false or when no path is selected. The steps below depend on each other's order.
     */
    override fun build(): VectorRoute {
        if (this.land == null) {
            throw RuntimeException(Res.getString(R.string.route_build_error_1))
        }

        if (this.land?.dataIntegrity == false) {
            throw RuntimeException(Res.getString(R.string.route_build_error_1))
        }

        val selectedIndexes = this.option.selectedIndexes
        if (selectedIndexes.isEmpty()) {
            throw RuntimeException(Res.getString(R.string.route_build_error_5))
        }

        // Runs before any waypoint is created, so a land whose point altitudes are unusable fails
        // the build before any work is done.
        checkPointAltitude()
        // Must come before adjustBreakPointVectorPath, which trims entries of the list built here.
        // Rebuilding it on each call also clears any trim from an earlier build.
        computeSections()
        val route = VectorRoute()
        route.type = Route.TYPE_VECTOR
        route.option = this.option
        route.takeOffPoint = takeOffPoint.clone()
        route.wayPoints = ArrayList()
        // The three legs must run in this order. buildWorkRoute starts from
        // route.wayPoints.last(), which is the head point that buildStartRoute always appends, and
        // buildGoHomeRoute starts from the last work waypoint.
        adjustBreakPointVectorPath()
        buildStartRoute(route)
        buildWorkRoute(route)
        buildGoHomeRoute(route)
        // Worked after all waypoints exist, so the area reflects the finished route, including any
        // break-point trim.
        val computeAreaSize = RouteUtil.computeAreaSize(route)
        if (route.progressInfo != null) {
            route.progressInfo!!.totalCount = selectedIndexes.size
        }

        if (route.progressInfo != null) {
            route.progressInfo!!.setTotalAreaSize(computeAreaSize)
        }

        if (this.option.writeRouteSectionInfo) {
            supplyWayPointDetail(route, land!!.id)
        }

        // build_state is 1 when canFinish accepts the estimated flight time and 0 otherwise. That
        // estimate is also stored, truncated to an Int.
        val compute = RouteFlightComputer().compute(route)
        val i = if (canFinish(compute)) 1 else 0
        // estimate_dosage is area times option.sprayDosage; for example, an area of 2.0 with a
        // dosage of 1.5 stores 3.0. The key cloumns holds the route length from RouteUtil.
        val computeRouteLength = RouteUtil.computeRouteLength(route)
        (route.summary as MutableMap<String, Any>).put("build_state", i)
        (route.summary as MutableMap<String, Any>).put(
            "selected_indexes", JsonUtils.gson.toJson(this.option.selectedIndexes)
        )
        (route.summary as MutableMap<String, Any>).put("area_size", computeAreaSize)
        (route.summary as MutableMap<String, Any>).put("cloumns", computeRouteLength)
        (route.summary as MutableMap<String, Any>).put(
            "estimate_time", compute.toInt()
        )
        (route.summary as MutableMap<String, Any>).put(
            "estimate_dosage", computeAreaSize * this.option.sprayDosage
        )
        return route
    }


    // Trims the first selected path so that it starts at the point nearest to the break point.
    private fun adjustBreakPointVectorPath() {
        // Does nothing unless a break point with a route and a pointIndex inside that route's
        // waypoint list is set, and at least one path is selected with a valid first index.
        if (this.breakPoint != null) {
            if (this.breakPoint!!.route != null) {
                val route = breakPoint!!.route!!
                val pointIndex = breakPoint!!.pointIndex
                if (pointIndex > -1 && pointIndex < route.wayPoints.size) {
                    val centerWayPoint = route.wayPoints[pointIndex]
                    val nextWayPoint = if (pointIndex + 1 < route.wayPoints.size)
                        route.wayPoints[pointIndex + 1]
                    else
                        route.wayPoints[pointIndex]
                    val currentPosition = LatLng(breakPoint!!.latitude, breakPoint!!.longitude)
                    val selectedIndexes = option.selectedIndexes
                    if (selectedIndexes.isNotEmpty()) {
                        val firstSelectedIndex = selectedIndexes.first()
                        if (firstSelectedIndex > -1 && firstSelectedIndex < vectorPaths.size) {
                            val vectorPath = vectorPaths[firstSelectedIndex]
                            // Points 1000000.0 or farther away are never chosen. If every point is
                            // that far, insertPosition stays -1 and the path is left whole.
                            // Because the test is strict, the earliest of several equally near
                            // points wins.
                            var minDistance = 1000000.0
                            var insertPosition = -1
                            var i = 0

                            for (point in vectorPath.points) {
                                val distance = SphericalUtil.computeDistanceBetween(
                                    currentPosition as ILatLng, point
                                )
                                if (distance < minDistance) {
                                    minDistance = distance
                                    insertPosition = i
                                }
                                ++i
                            }

                            // The points are scanned in their stored order, before
                            // getSortedSectionPoint decides the direction. For stored points A, B,
                            // C, D with C nearest, the path becomes C, D; if it is later flown
                            // reversed, the legs cover D then C.
                            if (insertPosition != -1) {
                                val pointSublist = vectorPath.points.subList(
                                    insertPosition, vectorPath.points.size
                                )
                                if (pointSublist.isNotEmpty()) {
                                    vectorPath.points = pointSublist
                                }
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Copies name, seq, spray width, length, type, points and swap from each land section into a
     * VectorPath, keeping the section order.
     */
    private fun computeSections() {
        if (this.land != null) {
            this.vectorPaths.clear()
            val sections = land!!.vectorSection

            for (section in sections) {
                val vectorPath = VectorPath(
                    section.name,
                    section.seq,
                    section.sprayWidth,
                    section.length,
                    section.type,
                    section.points,
                    section.swap
                )
                this.vectorPaths.add(vectorPath)
            }
        }
    }

    /**
     * Only checked when option.useAltitude is set. It throws operation_0228_309 as soon as any
     * point of any section has an absolute altitude below 0.001, since getHeight would then
     * subtract the takeoff altitude from a zero value.
     */
    private fun checkPointAltitude() {
        if (this.option.useAltitude) {
            if (this.land == null) {
                throw RuntimeException(Res.getString(R.string.route_build_error_1))
            }

            var i = 0
            val sectionIterator = land!!.vectorSection.iterator()
            while (true) {
                if (sectionIterator.hasNext()) {
                    val next = sectionIterator.next()
                    val points = next.points
                    var j = 0

                    while (j < points.size) {
                        val point = points[j]
                        if (abs(point.altitude) < 0.001) {
                            i = 1
                            break
                        }

                        ++j
                    }

                    // With no zero altitude found, the loop moves to the next section; once the
                    // iterator is exhausted, the check below sees i == 0 and the loop ends without
                    // throwing.
                    if (i == 0) {
                        continue
                    }
                }

                if (i == 1) {
                    throw RuntimeException(Res.getString(R.string.operation_0228_309))
                }
                break
            }
        }
    }

    /**
     * Stores the land and prepares the state that the build steps need. A land with no sections
     * throws "No Path Data".
     */
    override fun setLand(land: ILand) {
        this.land = land
        if (this.land?.vectorSection?.isEmpty() == true) {
            throw NullPointerException("No Path Data")
        } else {
            // The projection is centred on the first point of the first section, so that section
            // must hold at least one point. All obstacle geometry and avoidance paths are computed
            // in this local plane.
            this.projection = SimpleProjection(
                LatLng(
                    land.vectorSection[0].points[0].latitude,
                    land.vectorSection[0].points[0].longitude
                )
            )
            val obstacles = ArrayList<Polygon>()
            this.land!!.obstacles.indices.forEach { i ->
                val obstacle = this.land!!.obstacles[i]
                // Obstacles with no points are skipped rather than turned into empty polygons.
                if (obstacle.points.isNotEmpty()) {
                    obstacles.add(
                        RouteGeometryUtil.toPolygon(
                            projection!!,
                            obstacle.points
                        )
                    )
                }
            }

            // The 1.5 offset is passed in the avoidance algorithm's own units and widens every
            // obstacle that later avoidance queries consider.
            this.mAlgorithmEx.setObstacles(obstacles)
            this.mAlgorithmEx.setObstacleOffset(1.5)
        }
    }


    private fun getHeadType(obstacleAvoid: Boolean) {
        if (obstacleAvoid) WayPoint.HEAD_TYPE_FORWARD else WayPoint.HEAD_TYPE_HOLD
    }

    /**
     * Appends the start leg: an optional hover at takeoff, optional guide points, then a head
     * point on the first point of the first selected path, with avoidance points inserted between
     * positions.
     */
    private fun buildStartRoute(route: VectorRoute) {
        if (this.land == null) {
            throw RuntimeException(Res.getString(R.string.route_build_error_1))
        }

        val option = this.option
        val start = option.start
        val sections = option.selectedIndexes
        val takeOffPoint = this.takeOffPoint
        // Orients the first selected path from the takeoff point, so headAlt is the end of that
        // path the work leg will enter first.
        val vectorPath = vectorPaths[sections.first()]
        var prev: ILatLng = takeOffPoint
        val sectionPoint =
            getSortedSectionPoint(vectorPath, prev)
        val headAlt = sectionPoint.first()
        // In DSM mode getHeight returns option.height, so the height is max(start.height,
        // option.height) with useAltitude and start.height without it. Outside DSM with
        // useAltitude, for a head altitude of 120, a takeoff altitude of 100, option.height 3 and
        // start.height 10, getHeight gives 23 and the height is 23. Without useAltitude,
        // terrainEnabled picks start.height; otherwise the height is max(start.height,
        // option.height).
        val height = if (option.terrain.mode == RouteOption.TERRAIN_MODE_DSM) {
            if (option.useAltitude) max(
                start.height,
                this.getHeight(headAlt)
            ) else start.height
        } else if (option.useAltitude) {
            max(
                start.height,
                this.getHeight(headAlt)
            )
        } else if (start.terrainEnabled) {
            start.height
        } else {
            max(
                start.height,
                this.getHeight(headAlt)
            )
        }

        val pointBuilder = WayPointBuilder()
            .setRefType(WayPoint.REF_TYPE_FLAG_START)
            .setHeadType(if (start.autoObstacleAvoid) WayPoint.HEAD_TYPE_FORWARD else WayPoint.HEAD_TYPE_HOLD)
            .setAvoid(if (start.autoObstacleAvoid) WayPoint.AVOID_ENABLE else WayPoint.AVOID_DISABLE)
            .setSpeed(start.speed).setHeight(height)
            .setHeightType(this.getHeightType(option.terrain.mode, start.terrainEnabled))
        // Sets a default type on every waypoint this builder makes; the hover points below
        // override it with TYPE_HOVER.
        if (AppConfig.DEBUG.DEV_ROUTE_3D) {
            pointBuilder.setType(WayPoint.TYPE_2D3D)
        }

        // With guidance on, a hover point at the takeoff position with HEIGHT_TYPE_3 always comes
        // first; both inner branches append the same point.
        if (start.isGuideEnabled()) {
            if (start.terrainEnabled && option.terrain.mode == RouteOption.TERRAIN_MODE_DSM) {
                val hover = pointBuilder.build(prev)
                hover.type = WayPoint.TYPE_HOVER
                hover.heightType = WayPoint.HEIGHT_TYPE_3
                route.wayPoints.add(hover)
            } else {
                val hover = pointBuilder.build(prev)
                hover.type = WayPoint.TYPE_HOVER
                hover.heightType = WayPoint.HEIGHT_TYPE_3
                route.wayPoints.add(hover)
            }


            val guidePoints = start.guidePoints
            var index = 0

            val count = guidePoints.size
            while (index < count) {
                val point = guidePoints[index]
                val distance = BuilderUtil.getDistance(prev, point)
                val guideWayPoint = pointBuilder.build(
                    point.clone(),
                    WayPoint.REF_TYPE_FLAG_START or WayPoint.REF_TYPE_GUIDE
                )
                // A guide point within 0.1 of the previous position is appended with no avoidance
                // query. Otherwise avoidance points are computed, but they are inserted only when
                // params.isObstacleAvoid is set.
                if (distance < 0.1) {
                    route.wayPoints.add(guideWayPoint)
                } else {
                    val points = getOptimizeWayPoints(
                        prev,
                        guideWayPoint as ILatLng,
                        pointBuilder
                    )
                    val hasAvoidPoints: Boolean
                    if (this.params.isObstacleAvoid) {
                        hasAvoidPoints = points.isNotEmpty()
                    } else {
                        hasAvoidPoints = false
                    }

                    if (hasAvoidPoints) {
                        route.wayPoints.addAll(points)
                        route.wayPoints.add(guideWayPoint)
                    } else {
                        route.wayPoints.add(guideWayPoint)
                    }
                }
                // The next distance is measured from the raw guide point, not from any avoidance
                // point appended before it.
                prev = point
                ++index
            }

            val guideAltitudeMode = start.guideHeightMode
            // Mode 1 changes the builder's height, so the guide end point, the avoidance points
            // and the head point built after it all use the new height. That height is
            // option.height in DSM terrain mode and getHeight(headAlt) otherwise.
            if (guideAltitudeMode == 1) {
                if (start.terrainEnabled && option.terrain.mode == RouteOption.TERRAIN_MODE_DSM) {
                    pointBuilder.setHeight(option.height)
                } else {
                    pointBuilder.setHeight(
                        getHeight(headAlt)
                    )
                }

                // Placed at the last guide point, or at the takeoff point when the guide list is
                // empty.
                val guideEndPoint = pointBuilder.build(prev)
                route.wayPoints.add(guideEndPoint)
            }

            // Unlike the guide loop, avoidance points toward the head are inserted whenever any
            // are returned, whatever params.isObstacleAvoid says.
            val avoidPoints = getOptimizeWayPoints(
                prev,
                headAlt as ILatLng,
                pointBuilder
            )
            val hasAvoidPoints: Boolean
            if (avoidPoints.isEmpty()) {
                hasAvoidPoints = false
            } else {
                hasAvoidPoints = true
            }

            if (hasAvoidPoints) {
                route.wayPoints.addAll(avoidPoints)
                val headPoint = pointBuilder.build(headAlt as ILatLng)
                route.wayPoints.add(headPoint)
            } else {
                val headPoint = pointBuilder.build(headAlt as ILatLng)
                route.wayPoints.add(headPoint)

            }

        } else {
            // Without guidance, a hover point at takeoff is added only in DSM mode with start
            // terrain enabled.
            if (start.terrainEnabled && option.terrain.mode == RouteOption.TERRAIN_MODE_DSM) {
                val hover = pointBuilder.build(prev)
                hover.type = WayPoint.TYPE_HOVER
                hover.heightType = WayPoint.HEIGHT_TYPE_3
                route.wayPoints.add(hover)
            }

            val avoidPoints = getOptimizeWayPoints(
                prev,
                headAlt as ILatLng,
                pointBuilder
            )
            val hasAvoidPoints: Boolean
            if (avoidPoints.isEmpty()) {
                hasAvoidPoints = false
            } else {
                hasAvoidPoints = true
            }

            if (hasAvoidPoints) {
                route.wayPoints.addAll(avoidPoints)
            }


            val headPoint = pointBuilder.build(headAlt as ILatLng)
            // The TYPE_2D3D override for the head point applies only in DSM terrain mode with the
            // debug 3D flag set.
            if (start.terrainEnabled && option.terrain.mode == RouteOption.TERRAIN_MODE_DSM && AppConfig.DEBUG.DEV_ROUTE_3D) {
                headPoint.type = WayPoint.TYPE_2D3D
            }

            route.wayPoints.add(headPoint)
        }
    }

    /**
     * Appends every selected path in selection order, starting from the head point that
     * buildStartRoute added. selectedIndexes must be valid indexes into vectorPaths, or the lookup
     * throws.
     */
    private fun buildWorkRoute(route: VectorRoute) {
        val option = this.option
        if (this.land == null) {
            throw RuntimeException(Res.getString(R.string.route_build_error_1))
        }

        val selectedIndexes = this.option.selectedIndexes
        var prev: WayPoint = route.wayPoints.last()
        // The height type here counts terrain as enabled for any terrain mode other than
        // TERRAIN_MODE_NONE.
        val pointBuilder = WayPointBuilder()
            .setRefType(WayPoint.REF_TYPE_FLAG_WORK or WayPoint.REF_TYPE_TASK)
            .setHeadType(DEFAULT_HEAD_TYPE_FORWARD)
            .setSpeed(option.speed)
            .setHeight(option.height)
            .setHeightType(
                this.getHeightType(
                    option.terrain.mode, option.terrain.mode != RouteOption.TERRAIN_MODE_NONE
                )
            )

        var index = 0
        val count = selectedIndexes.size
        while (index < count) {
            val value = selectedIndexes[index]
            val vectorPath = vectorPaths[value]
            // Each path is oriented from the last appended waypoint. The first path is oriented
            // from the head point, which sits on its own entry end, so it keeps the start leg's
            // direction and its first work point repeats the head position.
            val points = getSortedSectionPoint(vectorPath, prev as ILatLng)
            // A selected path with no points adds nothing, and prev stays at the previous path's
            // last waypoint.
            if (points.isNotEmpty()) {
                // In DSM mode, each path after the first gets a pair of transfer points: one at
                // the previous position with HEIGHT_TYPE_6, then one at the new path's entry
                // point.
                if (index > 0 && option.terrain.mode == RouteOption.TERRAIN_MODE_DSM) {
                    val alt0 = points.first()
                    val p0 = pointBuilder.build(prev as ILatLng)
                    p0.heightType = WayPoint.HEIGHT_TYPE_6
                    val p1 = pointBuilder.build(alt0 as ILatLng)
                    route.wayPoints.add(p0)
                    if (AppConfig.DEBUG.DEV_ROUTE_3D) {
                        p1.type = WayPoint.TYPE_2D3D
                    }
                    route.wayPoints.add(p1)
                }

                var i = 0
                val pointCount = points.size
                while (i < pointCount) {
                    val alt = points[i]
                    // Each waypoint records the section index and the stored altitude. Its height
                    // comes from getHeight, so outside DSM mode with useAltitude it follows the
                    // terrain relative to takeoff.
                    prev = pointBuilder.build(alt as ILatLng)
                    prev.ref_index = value
                    prev.ref_altitude = alt.altitude
                    prev.height = this.getHeight(alt)
                    // The entry point of each path is flown with spraying closed and the rest with
                    // forward spraying; sprayOpenAll below overrides both, including the entry
                    // point.
                    if (i == 0) {
                        prev.spray = WayPoint.SPRAY_ALL_CLOSE
                        if (option.terrain.mode == RouteOption.TERRAIN_MODE_DSM) {
                            prev.heightType = WayPoint.HEIGHT_TYPE_6
                            prev.height = this.getHeight(alt)
                        }
                    } else {
                        prev.spray = WayPoint.SPRAY_FORWARD
                        // In DSM mode, non-entry points take the DSM height type with
                        // HEIGHT_TYPE_DEM added, and the fixed option.height.
                        if (option.terrain.mode == RouteOption.TERRAIN_MODE_DSM) {
                            prev.heightType =
                                this.getHeightType(
                                    option.terrain.mode,
                                    option.terrain.mode != RouteOption.TERRAIN_MODE_NONE
                                ) or WayPoint.HEIGHT_TYPE_DEM
                            prev.height = this.option.height
                        }

                        if (AppConfig.DEBUG.DEV_ROUTE_3D) {
                            prev.type = WayPoint.TYPE_2D3D
                        }
                    }

                    if (this.option.sprayOpenAll) {
                        prev.spray = WayPoint.SPRAY_ALL_OPEN
                    }

                    route.wayPoints.add(prev)
                    ++i
                }
            }
            ++index
        }
    }

    /**
     * Runs only when option.goHomeEnabled is set. It adds a guided or a direct leg to the
     * destination and marks whichever waypoint ends up last as TYPE_GO_HOME.
     */
    private fun buildGoHomeRoute(route: VectorRoute) {

        val option = this.option
        if (option.goHomeEnabled) {
            var destination: ILatLng = this.takeOffPoint
            val goHome = option.goHome
            // The goHome.homePoint replaces the takeoff point only when goHome.index is not 0 and
            // both its latitude and longitude are non-zero.
            if (goHome.index != 0 && abs(goHome.homePoint.latitude) > 0.0 && abs(
                    goHome.homePoint.longitude
                ) > 0.0
            ) {
                destination = goHome.homePoint.clone()
            }

            val heightType = this.getHeightType(
                option.terrain.mode, goHome.terrainEnabled
            )
            val guideAltitude = goHome.height
            // Outside DSM mode with HEIGHT_TYPE_3, goHome.height is used. In other non-DSM cases
            // the leg never descends below the last work point; a last height of 23 with
            // goHome.height 15 gives 23. In DSM mode goHome.height is used directly.
            val height = if (option.terrain.mode != RouteOption.TERRAIN_MODE_DSM) {
                if (heightType == WayPoint.HEIGHT_TYPE_3) {
                    goHome.height
                } else {
                    max(route.wayPoints.last().height, goHome.height)
                }
            } else {
                goHome.height
            }

            val h0 = if (goHome.autoObstacleAvoid)
                WayPoint.HEAD_TYPE_FORWARD
            else
                WayPoint.HEAD_TYPE_HOLD

            val builder = WayPointBuilder().setRefType(WayPoint.REF_TYPE_FLAG_GOHOME)
                .setHeadType(h0)
                .setAvoid(if (goHome.autoObstacleAvoid) WayPoint.AVOID_ENABLE else WayPoint.AVOID_DISABLE)
                .setSpeed(goHome.speed)
                .setHeight(height).setHeightType(heightType)

            if (goHome.isGuideEnabled) {
                // The guided branch reads guidePoints[0], so it requires at least one guide point.
                val guidePoint0 = goHome.guidePoints[0]
                val point1 = route.wayPoints.last()
                val leavePoint = builder.build(point1 as ILatLng)
                leavePoint.ref_type = leavePoint.ref_type or WayPoint.REF_TYPE_FLAG_GOHOME
                leavePoint.ref_index = point1.ref_index
                leavePoint.ref_altitude = point1.ref_altitude
                // With guideHeightMode 1, the leave point, the avoidance points toward the first
                // guide point and that first guide point all keep the last work height; otherwise
                // they use the higher of that height and goHome.height.
                if (goHome.guideHeightMode == 1) {
                    leavePoint.height = point1.height
                } else {
                    leavePoint.height = max(point1.height, goHome.height)
                }

                if (goHome.terrainEnabled && option.terrain.mode == RouteOption.TERRAIN_MODE_DSM) {
                    leavePoint.heightType = WayPoint.HEIGHT_TYPE_6
                }

                route.wayPoints.add(leavePoint)
                val firstAvoidPoints = getOptimizeWayPoints(
                    point1 as ILatLng,
                    guidePoint0,
                    builder
                )

                if (firstAvoidPoints.isNotEmpty()) {
                    for (i0 in firstAvoidPoints) {
                        i0.ref_type = i0.ref_type.or(WayPoint.REF_TYPE_FLAG_GOHOME)
                        if (goHome.guideHeightMode == 1) {
                            i0.height = point1.height
                        } else {
                            i0.height = max(point1.height, goHome.height)
                        }

                        if (AppConfig.DEBUG.DEV_ROUTE_3D) {
                            i0.type = WayPoint.TYPE_2D3D
                        }
                    }

                    route.wayPoints.addAll(firstAvoidPoints)
                }

                val firstGuideWayPoint = builder.build(guidePoint0)
                firstGuideWayPoint.ref_type = firstGuideWayPoint.ref_type or WayPoint.REF_TYPE_FLAG_GOHOME
                if (goHome.guideHeightMode == 1) {
                    firstGuideWayPoint.height = point1.height
                } else {
                    firstGuideWayPoint.height = max(point1.height, goHome.height)
                }

                if (AppConfig.DEBUG.DEV_ROUTE_3D) {
                    firstGuideWayPoint.type = WayPoint.TYPE_2D3D
                }

                route.wayPoints.add(firstGuideWayPoint)

                // The loop starts again at guidePoints[0]. When the waypoint just added lies at
                // that position, the distance is below 0.1, so the point is appended once more
                // without an avoidance query. These guide waypoints use the builder's height, not
                // the overrides above.
                for (guidePoint in goHome.guidePoints) {
                    val lastWayPoint: WayPoint = route.wayPoints.last()
                    val distance = BuilderUtil.getDistance(
                        lastWayPoint as ILatLng,
                        guidePoint
                    )
                    val guidePoint1 = guidePoint.clone()
                    val guideWayPoint = builder.build(
                        guidePoint1,
                        WayPoint.REF_TYPE_FLAG_GOHOME or WayPoint.REF_TYPE_GUIDE
                    )
                    if (AppConfig.DEBUG.DEV_ROUTE_3D) {
                        guideWayPoint.type = WayPoint.TYPE_2D3D
                    }

                    if (distance < 0.1) {
                        route.wayPoints.add(guideWayPoint)
                    } else {
                        val avoidPoints = getOptimizeWayPoints(
                            lastWayPoint as ILatLng,
                            guideWayPoint as ILatLng,
                            builder
                        )

                        for (i0 in avoidPoints) {
                            if (AppConfig.DEBUG.DEV_ROUTE_3D) {
                                i0.type = WayPoint.TYPE_2D3D
                            }

                        }

                        if (avoidPoints.isNotEmpty()) {
                            route.wayPoints.addAll(avoidPoints)
                            route.wayPoints.add(guideWayPoint)
                        } else {
                            route.wayPoints.add(guideWayPoint)
                        }
                    }
                }

                // Avoidance points toward the destination start from whatever was appended last,
                // whether a guide point or an avoidance point.
                val p0 = route.wayPoints.last()
                val homeAvoidPoints = getOptimizeWayPoints(
                    p0 as ILatLng,
                    destination,
                    builder
                )

                if (homeAvoidPoints.isNotEmpty()) {
                    for (i1 in homeAvoidPoints) {
                        if (AppConfig.DEBUG.DEV_ROUTE_3D) {
                            i1.type = WayPoint.TYPE_2D3D
                        }

                    }

                    route.wayPoints.addAll(homeAvoidPoints)
                }

                // The home and landing points at the destination are added only in DSM mode with
                // go-home terrain enabled. Their ref_type is replaced with FLAG_GOHOME rather than
                // combined with it.
                if (goHome.terrainEnabled && option.terrain.mode == RouteOption.TERRAIN_MODE_DSM) {
                    val homePoint = builder.build(destination)
                    homePoint.ref_type = WayPoint.REF_TYPE_FLAG_GOHOME

                    if (AppConfig.DEBUG.DEV_ROUTE_3D) {
                        homePoint.type = WayPoint.TYPE_2D3D
                    }

                    route.wayPoints.add(homePoint)
                    val landingPoint =
                        builder.build(destination)
                    landingPoint.ref_type = WayPoint.REF_TYPE_FLAG_GOHOME
                    route.wayPoints.add(landingPoint)
                }
            } else {
                // The direct branch adds a HEIGHT_TYPE_6 leave point in DSM terrain mode, then
                // avoidance points, then home and landing points. Here the home point is TYPE_2D3D
                // whatever the debug flag says.
                val data0 = route.wayPoints.last()
                if (goHome.terrainEnabled && option.terrain.mode == RouteOption.TERRAIN_MODE_DSM) {
                    val leavePoint = builder.build(data0 as ILatLng)
                    leavePoint.heightType = WayPoint.HEIGHT_TYPE_6
                    route.wayPoints.add(leavePoint)
                }

                val avoidPoints = getOptimizeWayPoints(
                    data0 as ILatLng,
                    destination,
                    builder
                )
                val hasAvoidPoints: Boolean
                if (avoidPoints.isEmpty()) {
                    hasAvoidPoints = false
                } else {
                    hasAvoidPoints = true
                }

                if (hasAvoidPoints) {
                    route.wayPoints.addAll(avoidPoints)
                }

                if (option.terrain.mode == RouteOption.TERRAIN_MODE_DSM && goHome.terrainEnabled) {
                    val homePoint =
                        builder.build(destination)
                    homePoint.ref_type = WayPoint.REF_TYPE_FLAG_GOHOME
                    homePoint.type = WayPoint.TYPE_2D3D
                    route.wayPoints.add(homePoint)
                    val landingPoint =
                        builder.build(destination)
                    landingPoint.ref_type = WayPoint.REF_TYPE_FLAG_GOHOME
                    route.wayPoints.add(landingPoint)
                }
            }

            // When no point at the destination was added, for example outside DSM with no
            // avoidance points, this marks the last work or guide waypoint itself.
            route.wayPoints.last().type = WayPoint.TYPE_GO_HOME
        }
    }

    /**
     * Outside DSM mode with useAltitude, the height is the point's altitude above the takeoff
     * point plus option.height; for example 120 - 100 + 3 = 23. Otherwise it is option.height.
     */
    private fun getHeight(pt: ILatLngAlt): Double {
        val option = this.option
        return if (option.useAltitude && option.terrain.mode != RouteOption.TERRAIN_MODE_DSM) {
            pt.altitude - this.takeOffPoint.altitude + option.height
        } else {
            option.height
        }
    }

    /**
     * Terrain in DSM mode gives HEIGHT_TYPE_DEM combined with HEIGHT_TYPE_1. Terrain in any other
     * mode gives HEIGHT_TYPE_0. Without terrain, the result is HEIGHT_TYPE_3 when useAltitude is
     * set and HEIGHT_TYPE_1 otherwise.
     */
    private fun getHeightType(mode: Int, terrain: Boolean): Int {
        return if (terrain && mode == RouteOption.TERRAIN_MODE_DSM) {
            WayPoint.HEIGHT_TYPE_DEM or WayPoint.HEIGHT_TYPE_1
        } else if (terrain) {
            WayPoint.HEIGHT_TYPE_0
        } else {
            if (option.useAltitude) WayPoint.HEIGHT_TYPE_3 else WayPoint.HEIGHT_TYPE_1
        }
    }

    /**
     * Asks BuilderUtil for the detour from one position to another around the obstacles loaded by
     * setLand, using the projection from setLand. An empty list means no detour points.
     */
    private fun getOptimizeWayPoints(
        from: ILatLng,
        to: ILatLng,
        waypointBuilder: WayPointBuilder
    ): List<WayPoint> {
        val points = BuilderUtil.getOptimizeLineToOb(
            from,
            to,
            projection!!,
            mAlgorithmEx, waypointBuilder
        )
        // Tags each detour point as an avoidance point while keeping the flags the builder already
        // gave it.
        points.forEach {
            it.ref_type = it.ref_type or WayPoint.REF_TYPE_AVOID
        }
        return points
    }

    /**
     * Throws a NullPointerException if setOption has not been called.
     */
    private val option: VectorRoute.Option
        get() = this.__option!!

    override fun setOption(option: VectorRoute.Option) {
        this.__option = option
    }

    override fun setBreakPoint(breakPoint: BreakPoint?) {
        this.breakPoint = breakPoint
    }

    /**
     * Returns a copy of the section's points, reversed when the position is nearer the tail, so
     * the section itself is never reordered.
     */
    private fun getSectionByNearCorrected(
        position: ILatLng, section: VectorSection
    ): List<LatLngAlt> {
        val copy = ArrayList(section.points)
        if (!this.isCloserToSectionHead(position, section.points!!)) {
            copy.reverse()
        }

        return copy
    }

    /**
     * A section with fewer than two points counts as head-first. When both ends are equally far,
     * the head wins because the test is <=. The current position must be non-null.
     */
    private fun isCloserToSectionHead(current: ILatLng?, section: List<ILatLngAlt>): Boolean {
        if (section.size < 2) {
            return true
        } else {
            val head = section[0]
            val tail = section[section.size - 1]
            return SphericalUtil.computeDistanceBetween(
                current!!, head as ILatLng
            ) <= SphericalUtil.computeDistanceBetween(current, tail as ILatLng)
        }
    }

    /**
     * Works on a copy, so reversing never changes path.points. A non-null snap point with
     * snapToSection set orients by the nearer end; otherwise the path is reversed only when its
     * swap flag is set.
     */
    private fun getSortedSectionPoint(path: VectorPath, snapPoint: ILatLng?): ArrayList<ILatLngAlt> {
        val copy = ArrayList(path.points)
        if (snapPoint != null && this.snapToSection) {
            if (!this.isCloserToSectionHead(snapPoint, path.points)) {
                copy.reverse()
            }
        } else if (path.swap) {
            copy.reverse()
        }

        return copy
    }

    /**
     * Read once when the class is initialized, so changing ENABLED_HEAD_TYPE_X afterwards does not
     * affect this value.
     */
    companion object {
        val DEFAULT_HEAD_TYPE_FORWARD: Int =
            if (AppConfig.DEBUG.ENABLED_HEAD_TYPE_X) {
                WayPoint.HEAD_TYPE_GO_AND_TURN
            } else WayPoint.HEAD_TYPE_FORWARD
    }

    /**
     * A mutable copy of one land section. adjustBreakPointVectorPath can replace its points
     * without touching the land's data.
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
}
