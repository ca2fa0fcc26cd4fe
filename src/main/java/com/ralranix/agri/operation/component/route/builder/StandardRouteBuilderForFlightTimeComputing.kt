/*
 * Chooses how many reference lines a spraying route can cover within the inherited maximum flight
 * time, by building candidate routes and timing them. setLand projects the land's boundary and
 * obstacles into a local planar frame and prepares the avoidance and round-boundary algorithms.
 * computeRange then makes working copies of the work reference lines, trims the line that holds a
 * break point, orients the lines toward the take-off point and estimates an end line. It
 * repeatedly calls buildRoute, which chains a take-off leg, the work lines, an optional round loop
 * and an optional go-home leg, and times the result, stepping the end line back until the time
 * fits.
 */
package com.ralranix.agri.operation.component.route.builder

import android.util.Log

import com.vividsolutions.jts.algorithm.distance.DiscreteHausdorffDistance
import com.vividsolutions.jts.geom.Coordinate
import com.vividsolutions.jts.geom.Polygon
import com.xa.xdk.common.Res
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.algorithm.AvoidPathAlgorithm
import com.ralranix.agri.operation.base.algorithm.BufferedBoundaryAlgorithm
import com.ralranix.agri.operation.base.algorithm.LogListener
import com.ralranix.agri.operation.base.config.AppConfig
import com.ralranix.agri.operation.base.constant.AppProfileConst
import com.ralranix.agri.operation.base.exception.RouteBuildException
import com.ralranix.agri.operation.base.interfaces.land.ILand
import com.ralranix.agri.operation.base.interfaces.land.INoSpray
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
import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.LatLng
import com.dorravia.support.geo.SimpleProjection
import com.dorravia.support.geo.util.SphericalUtil
import com.dorravia.support.math.jts.JtsHelper

import java.util.ArrayList
import java.util.Collections

import kotlin.math.abs
import kotlin.math.sqrt

/**
 * setOption must come first, because mOption is lateinit. setLand must run before computeRange,
 * which otherwise throws RouteBuildException(4096). startIndex, endIndex and breakPoint are read
 * only when computeRange runs.
 */
class StandardRouteBuilderForFlightTimeComputing : AbstractRouteBuilder<StandardRoute>() {
    companion object {
        /**
         * Fixed once when the companion loads: the debug flag swaps the forward heading for
         * go-and-turn wherever this constant is used, and addPoint's spray choice compares
         * headings against it.
         */
        val DEFAULT_HEAD_TYPE_FORWARD: Int =
            if (AppConfig.DEBUG.ENABLED_HEAD_TYPE_X) WayPoint.HEAD_TYPE_GO_AND_TURN else WayPoint.HEAD_TYPE_FORWARD
    }
    /**
     * Land boundary in the planar frame of projection, set by initAvoidOptimizer and shared with
     * both geometry algorithms.
     */
    private var boundary: Polygon? = null
    /**
     * When set, computeRange rewrites the working line that the break point's target waypoint
     * belongs to, so that line starts or ends at the break position; isRecovery reports whether it
     * is set.
     */
    var breakPoint: BreakPoint? = null
    private lateinit var mOption: StandardRoute.Option
    val option: StandardRoute.Option
        get() = mOption
    /**
     * Set by setLand; computeRange reads its reference lines and no-spray zones, and buildRoute
     * copies its id and guid into each route.
     */
    private var land: ILand? = null
    /**
     * Outer safety boundary vertices in lat/lng, computed once per setLand; roundPath and
     * roundFirstPoint index into it with the option's round indices.
     */
    var roundPoints: List<LatLng>? = null
        private set
    private var mAvoidAlgorithm: AvoidPathAlgorithm? = null
    /**
     * Reset and accumulated only by roundPath, so it holds the connection and loop time of the
     * last candidate route that included a round path.
     */
    var mTotalTime: Double = 0.toDouble()
    private val roundPointAlgorithm = BufferedBoundaryAlgorithm(JtsHelper.getGeometryFactory())
    /**
     * Obstacle polygons in the planar frame, rebuilt by initAvoidOptimizer.
     */
    private var obstacles: MutableList<Polygon>? = null
    /**
     * Working copies of the land's type-1 reference lines, rebuilt on every computeRange call and
     * then trimmed and reversed in place; waypoints record their index in this list as ref_index.
     */
    private var mRefLines: MutableList<IRefLine>? = null
    /**
     * Set by computeRange from the orientation of neighbouring reference lines and passed to
     * addLine for each work line.
     */
    private var mLeftToRight: Boolean = false
    val isRecovery: Boolean
        get() = breakPoint != null
    /**
     * Work waypoints use HEIGHT_TYPE_0 under radar terrain mode and HEIGHT_TYPE_1 otherwise.
     */
    private val heightType: Int
        get() = if (option.terrain.mode == RouteOption.TERRAIN_MODE_RADAR) WayPoint.HEIGHT_TYPE_0 else WayPoint.HEIGHT_TYPE_1
    private val mNoSprayZones = ArrayList<Polygon>()

    /**
     * Returns the round point at the option's start index, with a negative index read as 0, or
     * null when there are no round points. It builds the same visiting order as roundPath, whose
     * first entry is also that start index. A start index at or past the number of round points
     * makes the final lookup throw.
     */
    private val roundFirstPoint: ILatLng?
        get() {
            if (roundPoints != null && !roundPoints!!.isEmpty()) {
                val round = option.round
                val startIndex = if (round.startIndex < 0) 0 else round.startIndex
                val endIndex = if (round.endIndex < 0) roundPoints!!.size - 1 else round.endIndex
                val array = ArrayList<Int>()
                val size = roundPoints!!.size
                if (startIndex < endIndex) {
                    if (round.reverse) {
                        var i = startIndex + size
                        if (i >= endIndex) {
                            while (true) {
                                array.add(i % size)
                                if (i == endIndex) {
                                    break
                                }
                                i--
                            }
                        }
                    } else if (startIndex <= endIndex) {
                        var i = startIndex
                        while (true) {
                            array.add(i)
                            if (i == endIndex) {
                                break
                            }
                            i++
                        }
                    }
                } else if (startIndex > endIndex) {
                    if (round.reverse) {
                        var i = startIndex + size
                        val end = endIndex + size
                        if (i >= end) {
                            while (true) {
                                array.add(i)
                                if (i == end) {
                                    break
                                }
                                i--
                            }
                        }
                    } else {
                        val end = startIndex + size - Math.abs(startIndex - endIndex)
                        if (startIndex <= end) {
                            var i = startIndex
                            while (true) {
                                array.add(i % size)
                                if (i == end) {
                                    break
                                }
                                i++
                            }
                        }
                    }
                } else if (startIndex == endIndex) {
                    if (round.reverse) {
                        var i = startIndex + size
                        if (i >= startIndex) {
                            while (true) {
                                array.add(i % size)
                                if (i == startIndex) {
                                    break
                                }
                                i--
                            }
                        }
                    } else {
                        val end = startIndex + size
                        if (startIndex <= end) {
                            var i = startIndex
                            while (true) {
                                array.add(i % size)
                                if (i == end) {
                                    break
                                }
                                i++
                            }
                        }
                    }
                }

                return roundPoints!![startIndex]
            }
            return null
        }

    /**
     * Always throws; routes here are only built inside computeRange, which returns a line range
     * rather than a route.
     */
    override fun build(): StandardRoute {
        throw NullPointerException()
    }

    /**
     * Requested first and last work lines, counted among the land's type-1 reference lines;
     * computeRange clamps both before use.
     */
    var startIndex: Int = 0
    var endIndex: Int = 0

    /**
     * Result of computeRange: the clamped start line and the end line chosen by the time search.
     */
    class Range {
        var start: Int = 0
        var end: Int = 0
    }

    /**
     * Steps run in a fixed order: the working lines are rebuilt first because every later step
     * reads mRefLines, the break point is applied next, the lines are then oriented toward the
     * take-off point, and the time search runs last on the final order.
     */
    fun computeRange(): Range {
        checkConditions()
        val land = this.land as ILand
        val projection = this.projection
        val takeOffPoint = this.takeOffPoint
        val startIndex = this.startIndex
        val endIndex = this.endIndex
        // Example: startIndex 7 with five type-1 lines gives min(7, 4) = 4. With no type-1 line
        // min gives -1 and max lifts it to 0, after which checkAdjustRefLine throws 4097.
        val start = Math.max(0, Math.min(startIndex, land.refLine.count { it.type == 1 } - 1))
        val end = Math.max(0, Math.min(endIndex, land.refLine.count { it.type == 1 } - 1))
        adjustRefLines(land.refLine)
        adjustNoSprayZones(land.nospray)
        adjustBreakPointOnRefLine(false)
        // Works on the land's full reference list, not the working copies. The line at
        // option.startIndex is compared with the next line, or with the previous one when start is
        // past end; clamping can make both the same line, and its own first point is then
        // collinear.
        if (land.refLine.size > 1) {
            val start1 = Math.max(0, Math.min(option.startIndex, land.refLine.size - 1))
            val end1 = Math.max(0, Math.min(if (start <= end) start1 + 1 else start1 - 1, land.refLine.size - 1))
            val line1 = land.refLine[start1]
            val line2 = land.refLine[end1]
            val segment = RouteGeometryUtil.toLineSegment(projection!!, line1.points[0], line1.points[line1.points.size - 1])
            val result = segment.orientationIndex(RouteGeometryUtil.toCoordinate(projection, line2.points[0]))
            // orientationIndex is 1 when line2's first point lies left of line1 taken from its
            // first to its last point, -1 when right and 0 when collinear, which counts as left.
            // With a single reference line the flag keeps its previous value.
            if (result == 1) {
                mLeftToRight = true
            } else if (result == -1) {
                mLeftToRight = false
            } else if (result == 0) {
                mLeftToRight = true
            }
        }
        checkAdjustRefLine()
        // Runs after the break-point rewrite, so a trimmed line is reversed along with all the
        // others.
        adjustRefLinesByTakeOffPoint(start)
        // paths is tested bitwise below; 0 selects no path kind at all.
        if (option.paths == 0) {
            throw RuntimeException(Res.getString(R.string.operation_0228_114))
        }
        Log.d("DEBUG", "max_time=$maxFlightTime")
        var estEnd: Int
        var route: StandardRoute
        var flightTimeOfRoute: Double
        // The first guess may still be too far; the loop below shortens it.
        estEnd = Math.max(0, Math.min(estEndIndex(takeOffPoint, start, end), land.refLine.size - 1))
        // Step the end line back towards the start until the route fits into the max flight time
        do {
            route = buildRoute(takeOffPoint, start, estEnd)
            flightTimeOfRoute = getFlightTimeOfRoute(takeOffPoint, route)
            if (flightTimeOfRoute > maxFlightTime) {
                // A range of one line cannot shrink, so it is returned even when over time.
                if (estEnd == start) break
                // The end moves one line toward start from either side: up when the range runs
                // backwards, down otherwise.
                if (start > estEnd) {
                    estEnd++
                } else {
                    estEnd--
                }
                // Stops without building the one-line route, so its time is never checked.
                // Example: start 0 with estEnd 3, 2 and 1 all over time steps to 0 and returns
                // 0..0.
                if (estEnd == start) break
            }
        } while (flightTimeOfRoute > maxFlightTime)

        return Range().also {
            it.start = start
            it.end = estEnd
        }
    }

    /**
     * Returns this for chaining.
     */
    fun setOption(option: StandardRoute.Option): StandardRouteBuilderForFlightTimeComputing {
        this.mOption = option
        return this
    }

    /**
     * initAvoidOptimizer has to run first: it sets projection, boundary and obstacles, which the
     * round-point algorithm and computeRoundPoints then read.
     */
    fun setLand(land: ILand) {
        this.land = land
        initAvoidOptimizer(land)
        roundPointAlgorithm.setBoundary(this.boundary)
        roundPointAlgorithm.setObstacles(this.obstacles)
        this.roundPoints = computeRoundPoints(this.projection, land.boundSafeDistance, land.barrierSafeDistance)
    }

    /**
     * Estimates the last line reachable in time. It counts the take-off leg to the start line's
     * first point at the start speed, then each line's internal legs at the work speed, in the
     * order For yields positions. The line that pushes the total past maxFlightTime is returned
     * and so included; otherwise the last visited line is returned, or endIndex if none is
     * visited. Legs between lines and the flight home are left out, so the full route can take
     * longer.
     */
    private fun estEndIndex(takeOff: ILatLng, startIndex: Int, endIndex: Int): Int {
        val f = For(startIndex, endIndex)
        var time = 0.0
        var index = endIndex
        val firstLine = mRefLines!![startIndex]
        if (firstLine.points.isNotEmpty()) {
            time = getFlightTimeOf(takeOff, firstLine.points[0], option.start.speed)
        }
        lab@while (f.next()) {
            index = f.position
            var tempLng: ILatLng? = null
            var tof = 0.0
            // A line with fewer than two points adds nothing.
            for (pt in mRefLines!![index].points) {
                if (tempLng != null) {
                    tof += getFlightTimeOf(tempLng, pt, option.speed)
                }
                tempLng = pt
            }
            time += tof
            if (time > maxFlightTime) {
                break@lab
            }
        }
        return index
    }

    /**
     * Builds one candidate route over lines startIndex..endIndex: take-off leg, work lines,
     * optional round loop, optional go-home leg. Needs computeRange's preparation of mRefLines and
     * mLeftToRight.
     */
    private fun buildRoute(takeOffPoint: ILatLng, startIndex: Int, endIndex: Int): StandardRoute {
        val option = this.option
        val route = StandardRoute().apply {
            type = 1
            this.takeOffPoint = this@StandardRouteBuilderForFlightTimeComputing.takeOffPoint.clone()
            landId = land!!.id
            landUid = land!!.guid
            this.option = option
            wayPoints = ArrayList()
            summary = RouteSummary()
            recovery = isRecovery
            sprayDisableSegments = ArrayList()
        }

        // Take-off leg settings: start flag, start speed and height, and terrain height type when
        // the start option enables terrain.
        val builder = WayPointBuilder().setRefType(WayPoint.REF_TYPE_FLAG_START).setHeadType(if (option.autoObstacleAvoid) WayPoint.HEAD_TYPE_FORWARD else WayPoint.HEAD_TYPE_HOLD).setSpeed(option.start.speed).setHeight(option.start.height).setHeightType(if (option.start.terrainEnabled) WayPoint.HEIGHT_TYPE_0 else WayPoint.HEIGHT_TYPE_1)
        var firstPoint: ILatLng? = mRefLines!![startIndex].points[0]
        // Only a paths value of exactly PATH_ROUND starts at the round loop; any value that
        // includes the standard bit starts at the first point of the start line.
        if (option.paths == StandardRoute.Option.PATH_ROUND) {
            firstPoint = roundFirstPoint
        }
        if (firstPoint == null)
            throw RuntimeException("first point is null")
        var homePoint: ILatLng = takeOffPoint
        if (!option.start.isGuideEnabled()) {
            // The avoidance path is always computed but only added with obstacle avoidance on;
            // otherwise the route flies straight to firstPoint.
            val routes = getOptimizeWayPoints(takeOffPoint, firstPoint, builder)

            if (params.isObstacleAvoid) {
                if (routes.isNotEmpty()) {
                    route.wayPoints.addAll(routes)
                }
            }
            route.wayPoints.add(builder.build(firstPoint))
        } else {
            var source: ILatLng = takeOffPoint
            for (guide in option.start.guidePoints) {
                // A guide closer than 0.1 to the previous position skips the avoidance search and
                // is added directly.
                val d = BuilderUtil.getDistance(source, guide)
                val wayPoint = builder.build(guide.clone(), WayPoint.REF_TYPE_FLAG_START or WayPoint.REF_TYPE_GUIDE)
                if (d < 0.1) {
                    route.wayPoints.add(wayPoint)
                } else {
                    val routes = getOptimizeWayPoints(source, wayPoint, builder)

                    if (params.isObstacleAvoid) {
                        if (routes.isNotEmpty()) {
                            for (i in routes) {
                                // Avoidance waypoints on guided legs are also tagged
                                // REF_TYPE_AVOID, unlike the unguided take-off path above.
                                i.ref_type = i.ref_type or WayPoint.REF_TYPE_AVOID
                            }
                            route.wayPoints.addAll(routes)
                            route.wayPoints.add(wayPoint)
                        } else {
                            route.wayPoints.add(wayPoint)
                        }
                    } else {
                        route.wayPoints.add(wayPoint)
                    }
                }
                source = guide
            }
            // Mode 1 repeats a waypoint at the last guide with the work height, and the builder
            // keeps that height for the leg to firstPoint. With no guide points source is still
            // the take-off point.
            if (option.start.guideHeightMode == 1) {
                builder.setHeight(option.height)
                route.wayPoints.add(builder.build(source))
            }

            val routes = getOptimizeWayPoints(source, firstPoint, builder)

            if (params.isObstacleAvoid) {
                if (routes.isNotEmpty()) {
                    for (i in routes) {
                        i.ref_type = i.ref_type or WayPoint.REF_TYPE_AVOID
                    }
                    route.wayPoints.addAll(routes)
                    route.wayPoints.add(builder.build(firstPoint))
                } else {
                    route.wayPoints.add(builder.build(firstPoint))
                }
            } else {
                route.wayPoints.add(builder.build(firstPoint))
            }
        }

        val f = For(startIndex, endIndex)
        var line1PrevPoint: IRefPoint? = null
        val builder1 = WayPointBuilder()
                .setRefType(WayPoint.REF_TYPE_FLAG_WORK)
                .setHeadType(if (option.autoObstacleAvoid) WayPoint.HEAD_TYPE_FORWARD else WayPoint.HEAD_TYPE_HOLD)
                .setSpeed(option.speed)
                .setHeight(option.height)
                .setHeightType(heightType)
        // Lines alternate direction. A line with fewer than two points is skipped without flipping
        // direction, so the next usable line takes its turn.
        if ((option.paths and StandardRoute.Option.PATH_STANDARD) == StandardRoute.Option.PATH_STANDARD) {
            var forward = true
            while (f.next()) {
                val line1 = mRefLines!![f.position]
                if (line1.points.size < 2) {
                    continue
                }
                // The connecting path is added whatever params.isObstacleAvoid says. Its target is
                // the first stored point when forward and the last when reversed, matching
                // addLine's reversal.
                if (line1PrevPoint != null) {
                    val index = if (forward) 0 else line1.points.size - 1
                    val waypoints = getOptimizeWayPoints(line1PrevPoint, line1.points[index], builder1)
                    if (waypoints.isNotEmpty()) {
                        route.wayPoints.addAll(waypoints)
                    }
                }
                // addLine returns the line's exit point, which becomes the source of the next
                // connecting leg.
                line1PrevPoint = addLine(route, line1, forward, mLeftToRight, line1PrevPoint)
                forward = !forward
            }

        }


        // Both bits can be set; the loop then follows the last work line.
        if ((option.paths and StandardRoute.Option.PATH_ROUND) == StandardRoute.Option.PATH_ROUND) {
            roundPath(route)
        }

        // The home point defaults to the take-off point and is replaced only when goHome.index is
        // positive and both of its coordinates are nonzero.
        if (route.wayPoints.size > 0 && option.goHomeEnabled) {
            val goHome = option.goHome
            if (goHome.index > 0 && Math.abs(goHome.homePoint.latitude) > 0 && Math.abs(goHome.homePoint.longitude) > 0) {
                homePoint = goHome.homePoint.clone()
            }
            // No waypoint is placed at the home point itself here; when no avoidance path is
            // added, the last work or round point is the one marked go-home below.
            if (!goHome.isGuideEnabled) {
                val builder3 = WayPointBuilder()
                builder3.setRefType(WayPoint.REF_TYPE_FLAG_GOHOME).setHeadType(if (option.autoObstacleAvoid) DEFAULT_HEAD_TYPE_FORWARD else WayPoint.HEAD_TYPE_HOLD).setSpeed(goHome.speed).setHeight(goHome.height).setHeightType(if (goHome.terrainEnabled) WayPoint.HEIGHT_TYPE_0 else WayPoint.HEIGHT_TYPE_1)
                val routes = getOptimizeWayPoints(route.wayPoints[route.wayPoints.size - 1], homePoint, builder3)

                if (params.isObstacleAvoid) {
                    if (routes.isNotEmpty()) {
                        for (i in routes.indices) {
                            // Avoidance waypoints on this leg are forced to the go-home height and
                            // terrain setting.
                            routes[i].heightType = if (option.goHome.terrainEnabled) WayPoint.HEIGHT_TYPE_0 else WayPoint.HEIGHT_TYPE_1
                            routes[i].height = option.goHome.height
                        }
                        route.wayPoints.addAll(routes)
                    }
                }
            } else {
                val builder3 = WayPointBuilder()
                builder3.setRefType(WayPoint.REF_TYPE_FLAG_GOHOME).setHeadType(if (option.autoObstacleAvoid) DEFAULT_HEAD_TYPE_FORWARD else WayPoint.HEAD_TYPE_HOLD).setSpeed(goHome.speed).setHeight(goHome.height).setHeightType(if (goHome.terrainEnabled) WayPoint.HEIGHT_TYPE_0 else WayPoint.HEIGHT_TYPE_1)
                // Guided go-home needs at least one guide point.
                val source = goHome.guidePoints[0]
                val routes = getOptimizeWayPoints(route.lastWayPoint, source, builder3)

                if (params.isObstacleAvoid) {
                    if (routes.isNotEmpty()) {
                        for (i in routes) {
                            i.ref_type = i.ref_type or WayPoint.REF_TYPE_AVOID
                            // Mode 1 uses the work height up to and including the first guide;
                            // later guide waypoints keep the go-home height from builder3.
                            if (goHome.guideHeightMode == 1) {
                                i.height = option.height
                            }
                        }
                        route.wayPoints.addAll(routes)
                    }
                }

                var way = builder3.build(source)
                if (goHome.guideHeightMode == 1) {
                    way.height = option.height
                } else {
                    way.height = goHome.height
                }
                route.wayPoints.add(way)

                // Remaining guides chain like the take-off guides, with the same 0.1 shortcut.
                for (guide in goHome.guidePoints.drop(1)) {
                    val source1 = route.wayPoints[route.wayPoints.size - 1]
                    val d = BuilderUtil.getDistance(source1, guide)
                    way = builder3.build(guide.clone(), WayPoint.REF_TYPE_FLAG_GOHOME or WayPoint.REF_TYPE_GUIDE)
                    if (d < 0.1) {
                        route.wayPoints.add(way)
                    } else {
                        val path = getOptimizeWayPoints(source1, way, builder3)
                        if (params.isObstacleAvoid) {
                            if (path.isNotEmpty()) {
                                for (i in path) {
                                    i.ref_type = i.ref_type or WayPoint.REF_TYPE_AVOID
                                }
                                route.wayPoints.addAll(path)
                                route.wayPoints.add(way)
                            } else {
                                route.wayPoints.add(way)
                            }
                        } else {
                            route.wayPoints.add(way)
                        }
                    }
                }

                // Only avoidance waypoints are added on this last leg; in mode 2 they take the
                // work height.
                val routes2 = getOptimizeWayPoints(route.wayPoints[route.wayPoints.size - 1], homePoint, builder3)
                if (params.isObstacleAvoid) {
                    if (routes2.isNotEmpty()) {
                        for (i in routes2) {
                            i.ref_type = i.ref_type or WayPoint.REF_TYPE_AVOID
                            if (goHome.guideHeightMode == 2) {
                                i.height = option.height
                            }
                        }
                        route.wayPoints.addAll(routes2)
                    }
                }
            }
            // Whatever waypoint ends the route, avoidance, guide or work point, becomes the
            // go-home point.
            route.wayPoints[route.wayPoints.size - 1].type = WayPoint.TYPE_GO_HOME
        }
        return route
    }

    /**
     * Times the leg from the take-off point through every waypoint, each at the speed of the
     * waypoint it arrives at, then a final leg back to the take-off point, not the home point, at
     * the go-home speed. An empty route gives 0 for a positive go-home speed, since its only leg
     * has length 0.
     */
    private fun getFlightTimeOfRoute(takeOffPoint: ILatLng, route: StandardRoute): Double {
        var flightTime = 0.toDouble()
        val size: Int = route.wayPoints.size - 1
        var prevPoint: ILatLng = takeOffPoint
        for (i in 0..size) {
            val point = route.wayPoints[i]
            flightTime += getFlightTimeOf(prevPoint, point, point.speed)
            prevPoint = point
        }
        flightTime += getFlightTimeOf(prevPoint, takeOffPoint, option.goHome.speed)
        return flightTime
    }

    /**
     * Time model with a fixed acceleration of 0.85 (the value named m_flightTime). hover_time is
     * the time to reach speed, and hover_distance = 0.85 * hover_time² is the distance spent
     * speeding up and slowing down. For example, at speed 5: hover_time ≈ 5.88 and hover_distance
     * ≈ 29.4. Then 100 m gives (100 - 29.4) / 5 + 2 * 5.88 ≈ 25.9 s, while 10 m is below
     * hover_distance and gives 2 * sqrt(10 / 0.85) ≈ 6.86 s. A speed of 0 gives an infinite time, or
     * NaN when the points coincide.
     */
    private fun getFlightTimeOf(from: ILatLng, to: ILatLng, speed: Double): Double {
        val d = SphericalUtil.computeDistanceBetween(from, to)
        val m_flightTime = 0.85
        val hover_time = speed / m_flightTime
        val hover_distance = hover_time * m_flightTime * hover_time

        return if (d < hover_distance) {
            2 * sqrt(d / m_flightTime)
        } else {
            (d - hover_distance) / speed + hover_time + hover_time
        }
    }

    /**
     * Appends one reference line in the given direction and returns its exit point. The line is
     * cloned before reversing so the working copy keeps its order; if cloning fails the original
     * is reversed in place.
     */
    private fun addLine(route: Route<*>, line: IRefLine, forward: Boolean, leftToRight: Boolean, lastPointInLastLine: IRefPoint?): IRefPoint {
        // This index becomes each waypoint's ref_index, which adjustBreakPointOnRefLine later uses
        // to find the line.
        val index = mRefLines!!.indexOf(line)
        var clone: IRefLine = line
        try {
            clone = line.inClone()
        } catch (e: CloneNotSupportedException) {
            e.printStackTrace()
        }
        if (!forward) Collections.reverse(clone.points)
        val points = clone.points
        var prev: IRefPoint? = null
        val size = clone.points.size
        for (i in 0 until size) {
            val point = points[i]
            // A point at the same coordinates as the last added point is dropped when their types
            // pair 1 with 2 or 1 with 4, in either order; other duplicates stay. prev advances
            // only on added points.
            if (prev != null && prev.latitude == point.latitude && prev.longitude == point.longitude) {
                if (prev.type == 1 && point.type == 2 || prev.type == 2 && point.type == 1 || prev.type == 1 && point.type == 4 || prev.type == 4 && point.type == 1) {
                    continue
                }
            }
            addPoint(route, index, point, prev, forward)
            prev = point
        }
        // Returns the last point even if it was dropped as a duplicate; the caller ensures at
        // least two points.
        return points[size - 1]
    }

    /**
     * The first point of a line, with no lastPointInLine, keeps the defaults set below unless the
     * shift strategy applies; later points set heading, spray and param0 from the point's type.
     */
    private fun addPoint(route: Route<*>, lineIndex: Int, pointInLine: IRefPoint, lastPointInLine: IRefPoint?, forward: Boolean) {
        val point = WayPoint()
        val option = this.option

        point.ref_land = route.landId
        point.ref_index = lineIndex
        // The point's own type is OR-ed into the work flag, so types 1, 2 and 4 stay
        // distinguishable.
        point.ref_type = WayPoint.REF_TYPE_FLAG_WORK or pointInLine.type

        point.latitude = pointInLine.latitude
        point.longitude = pointInLine.longitude
        point.type = WayPoint.TYPE_HOVER
        point.height = option.height
        point.speed = option.speed
        point.heightType = heightType
        point.headType = if (option.autoObstacleAvoid) DEFAULT_HEAD_TYPE_FORWARD else WayPoint.HEAD_TYPE_HOLD
        point.param0 = WayPoint.STANDARD_PARAM0_SHIFT
        if (lastPointInLine != null) {
            // Type 1 points spray. Without automatic avoidance the heading follows the sweep
            // direction; spray is forward for DEFAULT_HEAD_TYPE_FORWARD and backward otherwise,
            // and sprayOpenAll overrides both.
            if (pointInLine.type == 1) {
                if (!option.autoObstacleAvoid) {
                    point.headType = if (forward) DEFAULT_HEAD_TYPE_FORWARD else WayPoint.HEAD_TYPE_BACKWARD
                }
                point.spray = if (point.headType == DEFAULT_HEAD_TYPE_FORWARD)
                    WayPoint.SPRAY_FORWARD
                else
                    WayPoint.SPRAY_BACKWARD
                if (option.sprayOpenAll) {
                    point.spray = WayPoint.SPRAY_ALL_OPEN
                }
                point.param0 = WayPoint.STANDARD_PARAM0_WORK
            } else {
                // Every other type closes all nozzles; type 2 also gets the avoidance param0.
                point.headType = if (option.autoObstacleAvoid) DEFAULT_HEAD_TYPE_FORWARD else WayPoint.HEAD_TYPE_HOLD
                point.spray = WayPoint.SPRAY_ALL_CLOSE
                if (pointInLine.type == 2) {
                    point.param0 = WayPoint.STANDARD_PARAM0_AVOID
                }
            }
        } else {
            // Shift spray at the entry of every line except the option's start line. Without two
            // earlier waypoints the angle stays 90 and the width stays the configured spray width.
            if (option.sprayStrategy == 1 && lineIndex != option.startIndex) {
                var sprayWidth: Double = option.sprayWidth
                var angle = 90.0

                if (route.wayPoints.size >= 2) {
                    val point11 = projection!!.GeoPoint2Point(route.wayPoints[route.wayPoints.size - 1])
                    val point22 = projection!!.GeoPoint2Point(route.wayPoints[route.wayPoints.size - 2])
                    val point33 = projection!!.GeoPoint2Point(pointInLine)

                    // angle is the turn between the previous leg and the shift onto this line;
                    // sprayWidth becomes the planar shift distance from the last waypoint to this
                    // point.
                    val v0 = Vector.subtract(point22, point11)
                    val v1 = Vector.subtract(point11, point33)
                    angle = Vector.angleBetween(v0, v1)
                    sprayWidth = abs(sqrt((point11.x - point33.x) * (point11.x - point33.x) + (point11.y - point33.y) * (point11.y - point33.y)))
                }
                if (option.autoObstacleAvoid) {
                    point.spray = WayPoint.SPRAY_3 or WayPoint.SPRAY_4
                } else {
                    val shiftSprayAngleThreshold = AppProfileConst.ROUTE_STANDARD_SHIFT_SPRAY_ANGLE_THRSHOLD
                    val shiftSprayDistanceThreshold = AppProfileConst.ROUTE_STANDARD_SHIFT_SPRAY_DISTANCE_THRSHOLD
                    // Three bands around 90: with a threshold of 30, magnitudes below 60 and above
                    // 120 are the outer bands.
                    val threshold0 = 90 - shiftSprayAngleThreshold
                    val threshold1 = 90 + shiftSprayAngleThreshold

                    // Only the magnitude of angle picks the spray; the sign changes only the log
                    // text. Below threshold0 gives SPRAY_3 with SPRAY_4, above threshold1 gives
                    // SPRAY_1 with SPRAY_2, and the middle band gives SPRAY_1 with SPRAY_2 on
                    // reversed lines and SPRAY_3 with SPRAY_4 on forward lines.
                    if (!forward) {
                        if (angle >= 0) {
                            if (abs(angle) < threshold0) {
                                Log.d("DEBUG", "[向前] 左前斜移")
                                point.spray = WayPoint.SPRAY_3 or WayPoint.SPRAY_4
                            } else if (abs(angle) > threshold1) {
                                Log.d("DEBUG", "[向前] 左后斜移")
                                point.spray = WayPoint.SPRAY_1 or WayPoint.SPRAY_2
                            } else {
                                Log.d("DEBUG", "[向前] 左平移")
                                point.spray = WayPoint.SPRAY_1 or WayPoint.SPRAY_2
                            }
                        } else {
                            if (abs(angle) < threshold0) {
                                Log.d("DEBUG", "[向前] 右前斜移")
                                point.spray = WayPoint.SPRAY_3 or WayPoint.SPRAY_4
                            } else if (abs(angle) > threshold1) {
                                Log.d("DEBUG", "[向前] 右后斜移")
                                point.spray = WayPoint.SPRAY_1 or WayPoint.SPRAY_2
                            } else {
                                Log.d("DEBUG", "[向前] 右平移")
                                point.spray = WayPoint.SPRAY_1 or WayPoint.SPRAY_2
                            }
                        }
                    } else {
                        if (angle >= 0) {
                            if (abs(angle) < threshold0) {
                                Log.d("DEBUG", "[向后] 右前斜移")
                                point.spray = WayPoint.SPRAY_3 or WayPoint.SPRAY_4
                            } else if (abs(angle) > threshold1) {
                                Log.d("DEBUG", "[向后] 右后斜移")
                                point.spray = WayPoint.SPRAY_1 or WayPoint.SPRAY_2
                            } else {
                                Log.d("DEBUG", "[向后] 右平移")
                                point.spray = WayPoint.SPRAY_3 or WayPoint.SPRAY_4
                            }
                        } else {
                            if (abs(angle) < threshold0) {
                                Log.d("DEBUG", "[向后] 左前斜移")
                                point.spray = WayPoint.SPRAY_3 or WayPoint.SPRAY_4
                            } else if (abs(angle) > threshold1) {
                                Log.d("DEBUG", "[向后] 左后斜移")
                                point.spray = WayPoint.SPRAY_1 or WayPoint.SPRAY_2
                            } else {
                                Log.d("DEBUG", "[向后] 左平移")
                                point.spray = WayPoint.SPRAY_3 or WayPoint.SPRAY_4
                            }
                        }
                    }

                    // A shift at least as long as the distance threshold overrides the band
                    // choice.
                    if (sprayWidth >= shiftSprayDistanceThreshold) {
                        point.headType = WayPoint.HEAD_TYPE_FORWARD
                        point.spray = WayPoint.SPRAY_3 or WayPoint.SPRAY_4
                    }
                }

            }
        }

        route.wayPoints.add(point)
    }

    /**
     * Rewrites the working line holding the break point so it starts or ends at the break
     * position. Does nothing without a break point, its route or a valid pointIndex, or when the
     * target's ref_index is outside mRefLines.
     */
    private fun adjustBreakPointOnRefLine(reversed: Boolean) {
        if (breakPoint == null) return
        if (breakPoint!!.route != null && breakPoint!!.pointIndex > -1 && breakPoint!!.pointIndex < breakPoint!!.route!!.wayPoints.size) {
            val point = breakPoint!!.route!!.wayPoints[breakPoint!!.pointIndex]
            var prevPoint: WayPoint? = null
            Log.d("DEBUG", "所在参考线" + point.ref_index)
            Log.d("DEBUG", "断点的目标点")
            Log.d("DEBUG", point.toString())
            // prevPoint exists only when pointIndex is at least 1. The second search below is
            // skipped without it, so prevIndex stays 0.
            if (breakPoint!!.pointIndex - 1 >= 0) {
                prevPoint = breakPoint!!.route!!.wayPoints[breakPoint!!.pointIndex - 1]
                Log.d("DEBUG", "断点的起始点")
                Log.d("DEBUG", prevPoint.toString())
            }
            if (point.ref_index > -1 && point.ref_index < mRefLines!!.size) {
                var nextIndex = 0
                var prevIndex = 0
                val line1 = mRefLines!![point.ref_index]
                val list = ArrayList(line1.points)
                val size = list.size
                var i = 0
                while (i < size) {
                    val refPoint = list[i]
                    // Points match by latitude and longitude within 1e-8; an unmatched point
                    // leaves its index at 0.
                    if (Math.abs(refPoint.latitude - point.latitude) < 1e-8 && Math.abs(refPoint.longitude - point.longitude) < 1e-8) {
                        nextIndex = i
                        break
                    }
                    i++
                }

                i = 0
                val size2 = list.size
                while (prevPoint != null && i < size2) {
                    val refPoint = list[i]
                    if (Math.abs(refPoint.latitude - prevPoint!!.latitude) < 1e-8 && Math.abs(refPoint.longitude - prevPoint.longitude) < 1e-8) {
                        prevIndex = i
                        break
                    }
                    i++
                }
                Log.d("DEBUG", "所在参考线有" + list.size + "个点")
                Log.d("DEBUG", "断点所在参考线的前后两点 prev=$prevIndex, next=$nextIndex")
                line1.points.clear()
                // prevIndex <= nextIndex means the broken leg ran along stored order, so the line
                // becomes the break point, as type 1, then the target and the rest; otherwise it
                // is the start up to the target, then the break point. With A,B,C,D: prev B, next
                // C gives BP,C,D; prev C, next B gives A,B,BP.
                if (prevIndex <= nextIndex) {
                    val point11 = RefPoint().apply {
                        latitude = breakPoint!!.latitude
                        longitude = breakPoint!!.longitude
                        type = 1
                    }
                    line1.points.add(point11)
                    for (j in nextIndex until list.size) {
                        line1.points.add(list[j])
                    }
                } else {
                    val point11 = RefPoint().apply {
                        latitude = breakPoint!!.latitude
                        longitude = breakPoint!!.longitude
                        type = 1
                    }
                    for (j in 0..nextIndex) {
                        line1.points.add(list[j])
                    }
                    line1.points.add(point11)
                }
            }
        }
    }

    /**
     * A null or empty list returns before clearing, so zones from an earlier call remain; without
     * a projection the list ends up empty.
     */
    private fun adjustNoSprayZones(list: List<INoSpray>?) {
        if (list == null || list.isEmpty())
            return
        mNoSprayZones.clear()
        val projection = this.projection ?: return
        for (c in list) {
            val polygon = RouteGeometryUtil.toPolygon(projection, c.points)
            mNoSprayZones.add(polygon)
        }
    }

    /**
     * A line whose clone fails is left out, which shifts the indices of later lines.
     */
    private fun adjustRefLines(ref: List<IRefLine>?) {
        mRefLines = ArrayList()
        if (ref == null || ref.isEmpty()) {
            return
        }

        val size = ref.size
        for (i in 0 until size) {
            val line = ref[i]
            if (line.type != 1) {
                continue
            }
            try {
                val c = line.inClone()
                // Parity uses the position in the full list, so non-type-1 lines count too.
                if (i % 2 == 1) {
                    c.points.reverse()
                }
                if (!params.isObstacleAvoid) {
                    // Without obstacle avoidance only the two end points of a line are kept
                    val start = c.points[0]
                    val end = c.points[c.points.size - 1]
                    val iterator = c.points.iterator()
                    while (iterator.hasNext()) {
                        val pt = iterator.next()
                        // Points are compared by equality, so an interior point equal to either
                        // end survives. A line with no points throws here, since only
                        // CloneNotSupportedException is caught.
                        if (pt == start || pt == end)
                            continue
                        iterator.remove()
                    }
                }
                mRefLines?.add(c)
            } catch (e: CloneNotSupportedException) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Reverses every working line when the take-off point is at least as far from the start line's
     * first point as from its last, ties included, measured in the planar frame. option.reverse
     * then flips all lines again; the result says whether the net effect is reversed.
     */
    private fun adjustRefLinesByTakeOffPoint(startIndex: Int): Boolean {
        var reversed = false
        val simpleProjection = projection!!
        val takeoff = RouteGeometryUtil.toPoint(simpleProjection, takeOffPoint)
        val line0 = mRefLines!![startIndex]
        val prevPoint = RouteGeometryUtil.toPoint(simpleProjection, line0.points[0])
        val nextPoint = RouteGeometryUtil.toPoint(simpleProjection, line0.points[line0.points.size - 1])
        if (takeoff.distance(prevPoint) >= takeoff.distance(nextPoint)) {
            for (l in mRefLines!!) {
                Collections.reverse(l.points)
            }
            reversed = true
        }
        if (option.reverse) {
            for (l in mRefLines!!) {
                Collections.reverse(l.points)
            }
            reversed = !reversed
        }
        return reversed
    }

    /**
     * 4098 means no projection or working list; 4097 means no type-1 line survived.
     */
    private fun checkAdjustRefLine() {
        if (projection == null || mRefLines == null)
            throw RouteBuildException(4098)
        if (mRefLines!!.size <= 0)
            throw RouteBuildException(4097)
        return
    }

    /**
     * Collects points where the route crosses the land outline or obstacles, converted back to
     * lat/lng. Waypoints flagged start or guide are left out, so take-off and guided legs are not
     * checked.
     */
    private fun checkCollision(projection: SimpleProjection, gisData: ILand, route: Route<*>, collisions: MutableList<ILatLng>) {
        val list = ArrayList<WayPoint>()
        for (i in 0 until route.wayPoints.size) {
            val p = route.wayPoints[i]
            // A waypoint with either flag is skipped.
            if (p.isRefType(WayPoint.REF_TYPE_FLAG_START) or p.isRefType(WayPoint.REF_TYPE_GUIDE))
                continue
            list.add(p)
        }
        val lineString1 = RouteGeometryUtil.toLineString(projection, list)
        val lineString2 = RouteGeometryUtil.toJoinedLineString(projection, gisData.points)
        // A missing line string skips that check.
        if (lineString2 != null && lineString1 != null) {
            val r = lineString2.intersection(lineString1)
            if (!r.isEmpty) {
                for (coor in r.coordinates) {
                    val lng = projection.Point2GeoPoint(coor.x, coor.y)
                    collisions.add(lng)
                }
            }
        }

        val geometry = RouteGeometryUtil.toLineString(projection, gisData.obstacles)
        if (geometry != null && lineString1 != null) {
            val r = geometry.intersection(lineString1)
            if (!r.isEmpty) {
                for (coor in r.coordinates) {
                    val lng = projection.Point2GeoPoint(coor.x, coor.y)
                    collisions.add(lng)
                }
            }
        }
    }


    private fun checkConditions() {
        if (land == null) {
            throw RouteBuildException(4096)
        }
    }

    /**
     * The last coordinate is dropped, so a closed ring, whose last coordinate repeats the first,
     * yields each vertex once. Needs a non-null result and projection.
     */
    private fun computeRoundPoints(projection: SimpleProjection?, boundarySafeDistance: Double, obstacleSafeDistance: Double): List<LatLng> {
        val result = roundPointAlgorithm.getOuterSafetyBoundary(boundarySafeDistance, obstacleSafeDistance)
        var segment: Coordinate
        val latLngs = ArrayList<LatLng>()
        for (i in 0 until result!!.coordinates.size - 1) {
            segment = result.coordinates[i]
            latLngs.add(projection!!.Point2GeoPoint(segment.x, segment.y))
        }
        return latLngs
    }

    /**
     * Needs setLand to have run, since projection and mAvoidAlgorithm are forced non-null, and a
     * non-null from.
     */
    private fun getOptimizeWayPoints(from: ILatLng?, to: ILatLng, builder: WayPointBuilder): List<WayPoint> {
        return BuilderUtil.getOptimizeLineAcross(from!!, to, projection!!, mAvoidAlgorithm!!, builder)
    }

    /**
     * Needs at least one boundary with a point; its first point becomes the projection origin.
     */
    private fun initAvoidOptimizer(gis: ILand) {
        Log.d("DEBUG", "--------------------初始化----------------------")
        Log.d("DEBUG", "边界安全距离   : ${gis.boundSafeDistance}")
        Log.d("DEBUG", "障碍物安全距离 : ${gis.barrierSafeDistance}")
        Log.d("DEBUG", "------------------------------------------------")

        //决定投影点位 -----------------------------
        val localLatitude = gis.bounds[0].points[0].latitude
        val localLongitude = gis.bounds[0].points[0].longitude
        this.projection = SimpleProjection(localLatitude, localLongitude)
        //边界----------------------------------
        this.boundary = RouteGeometryUtil.toPolygon(projection!!, gis.bounds[0].points)
        var boundSafeDistance = gis.boundSafeDistance
        // A missing distance is derived as the oriented discrete Hausdorff distance from the first
        // reference point to the boundary polygon.
        if (boundSafeDistance <= 0 && (gis.refLine.isNotEmpty() && gis.refLine[0].points.isNotEmpty())) {
            val point0 = gis.refLine[0].points[0]
            val dstPoint = projection!!.GeoPoint2Point(point0)
            val dst = RouteGeometryUtil.getGeometryFactory().createPoint(Coordinate(dstPoint.x, dstPoint.y))
            boundSafeDistance = DiscreteHausdorffDistance(dst, boundary).orientedDistance()
        }
        // Example: a derived 0.3 becomes 1.5 while 0.6 is kept.
        if (boundSafeDistance < 0.5)
            boundSafeDistance = 1.5

        //障碍物---------------------------------
        var obstacleOffset = gis.barrierSafeDistance
        if (obstacleOffset < 1.5)
            obstacleOffset = 1.5

        obstacles = ArrayList()
        for (i in 0 until gis.obstacles.size) {
            val obstacle = gis.obstacles[i]
            // Obstacles without points are left out.
            if (obstacle.points.size > 0) {
                obstacles!!.add(RouteGeometryUtil.toPolygon(projection!!, obstacle.points))
            }
        }

        //初始化配置------------------------------
        mAvoidAlgorithm = AvoidPathAlgorithm(RouteGeometryUtil.getGeometryFactory())
        // The avoidance algorithm gets these adjusted distances, while setLand gives the
        // round-point algorithm the land's raw ones.
        mAvoidAlgorithm!!.setBoundarySafeDistance(boundSafeDistance)
        mAvoidAlgorithm!!.setObstacleOffset(obstacleOffset)
        mAvoidAlgorithm!!.setBoundary(boundary)
        mAvoidAlgorithm!!.setObstacles(obstacles)
        mAvoidAlgorithm!!.setLogListener(LogListener { title, msg -> Log.d("DEBUG", "$title: $msg") })
    }

    /**
     * Appends the loop of round points and recomputes mTotalTime from the connection leg and every
     * loop leg. Needs a non-empty route, which buildRoute ensures by adding its first point before
     * calling this.
     */
    private fun roundPath(route: Route<*>) {
        mTotalTime = 0.0
        if (roundPoints == null || roundPoints!!.isEmpty()) {
            return
        }
        val round = option.round
        // Negative start means 0 and negative end means the last round point; larger indices are
        // not clamped.
        val startIndex = if (round.startIndex < 0) 0 else round.startIndex
        val endIndex = if (round.endIndex < 0) roundPoints!!.size - 1 else round.endIndex
        val array = ArrayList<Int>()
        var p: LatLng
        val size = roundPoints!!.size
        if (startIndex < endIndex) {

            // Examples use 6 round points. Start below end reversed counts down from start+size,
            // so start 1, end 4 gives 1,0,5,4; forward gives 1,2,3,4.
            if (round.reverse) {
                var i = startIndex + size
                if (i >= endIndex) {
                    while (true) {
                        array.add(i % size)
                        if (i == endIndex) {
                            break
                        }
                        i--
                    }
                }
            } else if (startIndex <= endIndex) {
                var i = startIndex
                while (true) {
                    array.add(i)
                    if (i == endIndex) {
                        break
                    }
                    i++
                }
            }
        } else if (startIndex > endIndex) {
            // Raw values are stored and reduced modulo size when used: start 4, end 1 gives
            // 4,3,2,1.
            if (round.reverse) {
                var i = startIndex + size
                val end = endIndex + size
                if (i >= end) {
                    while (true) {
                        array.add(i)
                        if (i == end) {
                            break
                        }
                        i--
                    }
                }
            } else {
                // end works out to endIndex+size, so start 4, end 1 gives 4,5,0,1 across the wrap.
                val end = startIndex + size - Math.abs(startIndex - endIndex)
                if (startIndex <= end) {
                    var i = startIndex
                    while (true) {
                        array.add(i % size)
                        if (i == end) {
                            break
                        }
                        i++
                    }
                }
            }
        } else if (startIndex == endIndex) {
            // Equal indices give a closed loop of size+1 points: start 2 gives 2,1,0,5,4,3,2
            // reversed and 2,3,4,5,0,1,2 forward.
            if (round.reverse) {
                var i = startIndex + size
                if (i >= startIndex) {
                    while (true) {
                        array.add(i % size)
                        if (i == startIndex) {
                            break
                        }
                        i--
                    }
                }
            } else {
                val end = startIndex + size
                if (startIndex <= end) {
                    var i = startIndex
                    while (true) {
                        array.add(i % size)
                        if (i == end) {
                            break
                        }
                        i++
                    }
                }
            }
        }
        val start: WayPoint = route.wayPoints[route.wayPoints.size - 1]
        var wayPoint: WayPoint
        // The first loop point is always startIndex modulo size; on a pure round route the last
        // waypoint already stands there, so this leg has length 0.
        val p0 = roundPoints!![array[0] % size]
        var startLatLng: ILatLng? = start
        val endLatLng = p0
        val startLatLng2 = WayPointBuilder().setRefType(WayPoint.REF_TYPE_FLAG_WORK).setHeadType(if (option.autoObstacleAvoid) WayPoint.HEAD_TYPE_FORWARD else WayPoint.HEAD_TYPE_HOLD).setSpeed(option.speed).setHeight(option.height).setHeightType(heightType)

        val wayPoints = getOptimizeWayPoints(startLatLng, endLatLng, startLatLng2)

        // The avoidance path is timed only when it is added.
        if (params.isObstacleAvoid && wayPoints.size > 0) {
            route.wayPoints.addAll(wayPoints)
            mTotalTime += BuilderUtil.getFlightTime(start, wayPoints, endLatLng, startLatLng2.getSpeed())
        } else {
            mTotalTime += BuilderUtil.getFlightTime(start, endLatLng, startLatLng2.getSpeed())
        }
        for (i in array.indices) {
            p = roundPoints!![array[i] % size]
            wayPoint = WayPoint()
            wayPoint.ref_type = WayPoint.REF_TYPE_FLAG_WORK or WayPoint.REF_TYPE_TASK
            wayPoint.latitude = p.latitude
            wayPoint.longitude = p.longitude
            wayPoint.type = WayPoint.TYPE_HOVER
            wayPoint.height = option.height
            wayPoint.speed = option.speed
            wayPoint.heightType = heightType

            //配置起始点属性
            if (i == 0) {
                // The first loop point holds its heading with spray 0; the rest fly forward
                // spraying SPRAY_3 with SPRAY_4.
                wayPoint.headType = WayPoint.HEAD_TYPE_HOLD
            } else {
                wayPoint.headType = WayPoint.HEAD_TYPE_FORWARD
            }

            if (i == 0) {
                wayPoint.spray = 0
            } else {
                wayPoint.spray = WayPoint.SPRAY_3 or WayPoint.SPRAY_4
            }
            route.wayPoints.add(wayPoint)
            // Loop legs are timed from the second point on; the connection leg was timed above.
            if (startLatLng != null && i > 0) {
                mTotalTime += BuilderUtil.getFlightTime(startLatLng, p, option.speed)
            }
            startLatLng = p
        }
    }
}
