package com.ralranix.agri.operation.component.route.builder

import com.google.gson.Gson
import com.ralranix.agri.operation.base.db.db.personal.entity.LandEntity
import com.ralranix.agri.operation.base.db.db.personal.entity.RouteEntity
import com.ralranix.agri.operation.base.model.uav.TaskData
import com.ralranix.agri.operation.component.route.model.build
import com.ralranix.agri.operation.base.interfaces.land.ILand
import com.ralranix.agri.operation.base.model.NoSprayImpl
import com.ralranix.agri.operation.base.model.ObstacleImpl
import com.ralranix.agri.operation.component.route.model.BreakPoint
import com.ralranix.agri.operation.component.route.model.StandardRoute
import com.ralranix.agri.operation.component.route.model.WayPoint
import com.ralranix.agri.operation.component.route.option.v5.RoundBoundBuilder
import com.ralranix.cloud.agri.model.LandBean
import com.dorravia.support.geo.LatLng
import com.dorravia.support.geo.SimpleProjection
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Builds routes over a 60 m square land with four north-south reference lines 10 m apart.
 */
@RunWith(RobolectricTestRunner::class)
class RouteBuildersTest {

    private val origin = LatLng(23.0, 113.0)
    private val pj = SimpleProjection(origin)

    private fun pointBean(x: Double, y: Double) = pj.Point2GeoPoint(x, y).let { LandBean.PointBean(lat = it.latitude, lng = it.longitude) }
    private fun refPoint(x: Double, y: Double) = pj.Point2GeoPoint(x, y).let { LandBean.RefPointBean(lat = it.latitude, lng = it.longitude, type = 1) }

    private fun land(lineTypes: List<Int> = listOf(1, 1, 1, 1)): ILand {
        val bean = LandBean()
        bean.extends.spray_width = 10.0
        bean.extends.bound_safe_distance = 1.0
        bean.extends.obstacle_bound_safe_distance = 1.5
        bean.extends.noSpray_bound_safe_distance = 2.0
        bean.bounds.add(LandBean.BoundBean(id = 1, points = mutableListOf(pointBean(0.0, 0.0), pointBean(60.0, 0.0), pointBean(60.0, 60.0), pointBean(0.0, 60.0))))
        for (i in lineTypes.indices) {
            val x = 10.0 + i * 10.0
            bean.extends.reference_lines.add(LandBean.RefLineBean(id = i, type = lineTypes[i], points = mutableListOf(refPoint(x, 5.0), refPoint(x, 55.0))))
        }
        return ILand.from(LandEntity(id = 7, guid = "land-7", type = 1).apply { content = Gson().toJson(bean) })
    }

    private fun standardBuilder(land: ILand): StandardRouteBuilder {
        val builder = StandardRouteBuilder()
        builder.setLand(land)
        builder.setOption(StandardRoute.Option().apply {
            startIndex = 0
            endIndex = 3
            paths = StandardRoute.Option.PATH_STANDARD
            speed = 5.0
            height = 3.0
        })
        builder.setMaxFlightTime(3600)
        val takeOff = pj.Point2GeoPoint(-20.0, -20.0)
        builder.setTakeOffPoint(takeOff.latitude, takeOff.longitude, 0.0)
        // As RoutePlanningContentStandard.onBuildRoute does: go-home entry 0 returns to where the
        // UAV is (its default home point 0,0 is never flown to).
        builder.option!!.goHome.homePoint = LatLng(takeOff.latitude, takeOff.longitude)
        return builder
    }

    @Test
    fun standardRouteFliesEveryLineInsideOneBattery() {
        val route = standardBuilder(land()).build()
        val work = route.wayPoints.filter { it.isRefType(WayPoint.REF_TYPE_FLAG_WORK) }
        assertEquals((0..3).toSet(), work.map { it.ref_index }.filter { it >= 0 }.toSet())
        assertEquals(0, route.summary.getInt("build_state"))
        assertTrue(route.isValid)
        assertTrue(route.summary.getInt("estimate_time") > 0)
    }

    /**
     * Only type-1 reference lines are flown. A land with three of them and one other line, opened with
     * the planning page's default range 0..3, flies its three work lines.
     */
    @Test
    fun rangeBeyondTheWorkLinesFliesEveryWorkLine() {
        val route = standardBuilder(land(listOf(1, 1, 1, 2))).build()
        val work = route.wayPoints.filter { it.isRefType(WayPoint.REF_TYPE_FLAG_WORK) }
        assertEquals((0..2).toSet(), work.map { it.ref_index }.filter { it >= 0 }.toSet())
        assertEquals(0, route.summary.getInt("build_state"))
    }

    @Test
    fun routeLongerThanTheBatteryIsMarkedImpossible() {
        val builder = standardBuilder(land())
        builder.setMaxFlightTime(5)
        val route = builder.build()
        assertEquals(1, route.summary.getInt("build_state") and 1)
    }

    /**
     * The drone reports the waypoint it flies to; the route is saved with it and read back, and the
     * planning screen resumes there: the break point's line (as RoutePlanningContentStandard picks it)
     * starts at the break position and no earlier line is flown again.
     */
    @Test
    fun resumeStartsAtTheBreakPoint() {
        val land = land()
        val first = standardBuilder(land).build()
        val index = first.wayPoints.indexOfFirst { it.isRefType(WayPoint.REF_TYPE_FLAG_WORK) && it.ref_index == 2 } + 1
        first.updateProgress(TaskData().apply {
            taskId = first.taskId; landId = first.landId; routeGuid = first.guid
            status = 2; currentPoint = index
        })
        val stored = RouteEntity.create(first).build()!!
        val breakPoint = BreakPoint(stored, stored.option.breakPointIndex)
        assertEquals(index, breakPoint.pointIndex)

        val builder = standardBuilder(land)
        builder.option!!.startIndex = stored.wayPoints[breakPoint.pointIndex].ref_index
        builder.breakPoint = breakPoint
        val resumed = builder.build()
        val work = resumed.wayPoints.filter { it.isRefType(WayPoint.REF_TYPE_FLAG_WORK) && it.ref_index >= 0 }
        assertTrue(resumed.recovery)
        assertTrue(work.none { it.ref_index < 2 })
        assertEquals(breakPoint.latitude, work.first().latitude, 1e-9)
        assertEquals(breakPoint.longitude, work.first().longitude, 1e-9)
    }

    /**
     * The border laps of a standard route (range dialog, "round"). The ring is the land's
     * border moved in by its margin, as RoutePlanningContentStandard builds it; a lap from and to the
     * same ring point goes once round and back, sprayed after its first point, and the reversed lap
     * goes the other way round.
     */
    @Test
    fun roundLapFollowsTheBorderInsideItsMargin() {
        val land = land()
        val ring = RoundBoundBuilder().apply { rebuildFrom(land) }
        assertTrue(ring.isValid)
        for (p in ring.roundPoints) {
            val xy = pj.GeoPoint2Point(p)
            assertEquals(2.0, minOf(xy.x, 60.0 - xy.x, xy.y, 60.0 - xy.y), 0.05)
        }
        fun lap(reverse: Boolean): List<WayPoint> {
            val builder = standardBuilder(land)
            builder.option!!.paths = StandardRoute.Option.PATH_STANDARD or StandardRoute.Option.PATH_ROUND
            builder.option!!.round.reverse = reverse
            builder.setRoundPoints(ring.roundPoints)
            return builder.build().wayPoints.filter { it.isRefType(WayPoint.REF_TYPE_ROUND) }
        }
        val forward = lap(false)
        assertEquals(ring.roundPoints.indices.toList() + 0, forward.map { it.ref_index })
        assertEquals(0, forward.first().spray)
        assertTrue(forward.drop(1).all { it.spray != 0 })
        assertEquals(forward.first().latitude, forward.last().latitude, 1e-9)
        assertEquals(ring.roundPoints.indices.reversed().toList().let { listOf(0) + it }, lap(true).map { it.ref_index })
    }

    /**
     * An obstacle on the land's west border, on a land that sets no obstacle margin: the border lap
     * keeps the least obstacle margin (1.45 m) from it, as the route builder's own lap does.
     */
    @Test
    fun roundLapKeepsClearOfAnObstacleWithNoMarginSet() {
        val land = land().apply {
            barrierSafeDistance = 0.0
            obstacles = ObstacleImpl.create(listOf(LandBean.ObstacleBean(id = 1,
                points = mutableListOf(pointBean(-1.0, 20.0), pointBean(5.0, 20.0), pointBean(5.0, 30.0), pointBean(-1.0, 30.0)))))
        }
        val ring = RoundBoundBuilder().apply { rebuildFrom(land) }
        assertTrue(ring.isValid)
        for (p in ring.roundPoints) {
            val xy = pj.GeoPoint2Point(p)
            val distance = Math.hypot(maxOf(-1.0 - xy.x, 0.0, xy.x - 5.0), maxOf(20.0 - xy.y, 0.0, xy.y - 30.0))
            assertTrue("${xy.x}, ${xy.y}: $distance m", distance > 1.4)
        }
    }

    /**
     * A no-spray zone over the middle of the two inner lines: the route is cut at the zone's
     * edges and sprays on no stretch that runs inside it.
     */
    @Test
    fun sprayingStopsOverANoSprayZone() {
        val land = land().apply {
            nospray = NoSprayImpl.create(listOf(LandBean.NoSprayBean(id = 1,
                points = mutableListOf(pointBean(15.0, 20.0), pointBean(35.0, 20.0), pointBean(35.0, 40.0), pointBean(15.0, 40.0)))))
        }
        val points = standardBuilder(land).build().wayPoints
        var inside = 0
        for (i in 1 until points.size) {
            val a = pj.GeoPoint2Point(points[i - 1])
            val b = pj.GeoPoint2Point(points[i])
            if ((a.x + b.x) / 2 in 15.0..35.0 && (a.y + b.y) / 2 in 20.0..40.0) {
                inside++
                assertEquals(WayPoint.SPRAY_ALL_CLOSE, points[i].spray)
            }
        }
        assertTrue(inside > 0)
    }
}
