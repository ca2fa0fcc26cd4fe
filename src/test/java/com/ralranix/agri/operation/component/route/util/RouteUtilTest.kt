package com.ralranix.agri.operation.component.route.util

import com.google.gson.Gson
import com.ralranix.agri.operation.base.db.db.personal.entity.LandEntity
import com.ralranix.agri.operation.base.interfaces.land.ILand
import com.ralranix.agri.operation.base.model.NoSprayImpl
import com.ralranix.agri.operation.component.route.model.Route
import com.ralranix.agri.operation.component.route.model.StandardRoute
import com.ralranix.agri.operation.component.route.model.WayPoint
import com.ralranix.cloud.agri.model.LandBean
import com.dorravia.support.geo.LatLng
import com.dorravia.support.geo.SimpleProjection
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The route library its callers use. The land editor sweeps new reference lines across a
 * land at the angle of its present ones; the builders, upload and records take a route's length and
 * sprayed area, and the task watcher finds the section of the waypoint being flown.
 */
@RunWith(RobolectricTestRunner::class)
class RouteUtilTest {
    private val pj = SimpleProjection(LatLng(23.0, 113.0))

    private fun xy(lat: Double, lng: Double) = pj.GeoPoint2Point(LatLng(lat, lng))

    /** A 60 m square land, worked 1 m inside its border, spray width 10, with [lines] north-south or east-west lines. */
    private fun land(lines: Int, eastWest: Boolean): ILand {
        fun p(x: Double, y: Double) = pj.Point2GeoPoint(x, y).let { LandBean.PointBean(lat = it.latitude, lng = it.longitude) }
        fun r(a: Double, b: Double) = (if (eastWest) pj.Point2GeoPoint(b, a) else pj.Point2GeoPoint(a, b)).let { LandBean.RefPointBean(lat = it.latitude, lng = it.longitude, type = 1) }
        val bean = LandBean()
        bean.extends.spray_width = 10.0
        bean.extends.bound_safe_distance = 1.0
        bean.bounds.add(LandBean.BoundBean(id = 1, points = mutableListOf(p(0.0, 0.0), p(60.0, 0.0), p(60.0, 60.0), p(0.0, 60.0))))
        for (i in 0 until lines) bean.extends.reference_lines.add(LandBean.RefLineBean(id = i, type = 1, points = mutableListOf(r(10.0 + i * 10, 5.0), r(10.0 + i * 10, 55.0))))
        return ILand.from(LandEntity(id = 1, guid = "land-u", type = 1).apply { content = Gson().toJson(bean) })
    }

    @Test
    fun referenceLinesAreSweptAtTheLandsAngle() {
        val northSouth = land(4, eastWest = false)
        assertEquals(0f, RouteUtil.getRefLineAngle(northSouth), 0.01f)
        assertEquals(90f, RouteUtil.getRefLineAngle(land(2, eastWest = true)), 0.01f)

        // as EditLandFragment.generateRoutes: one line each spray width from the west edge of the
        // area 1 m inside the border, running across it, every second one reversed
        val lines = RouteUtil.getStandardRouteRefLine(northSouth, 0.0)
        assertEquals(5, lines.size)
        lines.forEachIndexed { i, line ->
            val a = xy(line.points.first().lat, line.points.first().lng)
            val b = xy(line.points.last().lat, line.points.last().lng)
            assertEquals(11.0 + i * 10, a.x, 0.1)
            assertEquals(11.0 + i * 10, b.x, 0.1)
            val (south, north) = if (i % 2 == 0) a to b else b to a
            assertTrue(south.y in 1.0..3.0 && north.y in 57.0..59.0)
        }
        // turned by 90 degrees they run east-west and the land's angle follows them
        val turned = RouteUtil.getStandardRouteRefLine(northSouth, 90.0)
        assertEquals(5, turned.size)
        for (line in turned) {
            assertEquals(xy(line.points.first().lat, line.points.first().lng).y, xy(line.points.last().lat, line.points.last().lng).y, 0.1)
        }
    }

    /**
     * A land with two no-spray areas, the first over the south ends of the lines at 11 and 21 (where
     * the sweep starts), the second over the north ends of those at 41 and 51: every stretch inside
     * either area is marked not to spray (4), every other one to spray (1).
     */
    @Test
    fun stretchesInsideAnyNoSprayAreaAreNotSprayed() {
        fun area(x0: Double, y0: Double, x1: Double, y1: Double) = LandBean.NoSprayBean(points = listOf(x0 to y0, x1 to y0, x1 to y1, x0 to y1)
            .map { (x, y) -> pj.Point2GeoPoint(x, y).let { LandBean.PointBean(lat = it.latitude, lng = it.longitude) } }.toMutableList())
        val land = land(4, eastWest = false)
        land.nospray = NoSprayImpl.create(listOf(area(5.0, -10.0, 25.0, 20.0), area(35.0, 40.0, 55.0, 70.0)))

        val stretches = RouteUtil.getStandardRouteRefLine(land, 0.0).flatMap { it.points.chunked(2) }
        for ((a, b) in stretches) {
            val mid = xy((a.lat + b.lat) / 2, (a.lng + b.lng) / 2)
            val inside = mid.x < 30 && mid.y < 20 || mid.x > 30 && mid.y > 40
            assertEquals("stretch at $mid", if (inside) listOf(4, 4) else listOf(1, 1), listOf(a.type, b.type))
        }
        assertEquals(4, stretches.count { it[0].type == 4 })
    }

    @Test
    fun lengthAreaAndSectionOfARoute() {
        fun point(x: Double, y: Double, spray: Int, refType: Int = WayPoint.REF_TYPE_FLAG_WORK) = WayPoint().apply {
            pj.Point2GeoPoint(x, y).let { latitude = it.latitude; longitude = it.longitude }
            this.spray = spray
            ref_type = refType
        }
        val route = StandardRoute()
        route.option.sprayWidth = 4.0
        // 50 m unsprayed to the start of the work, then 100 m sprayed north; a new stretch starts at (0, 200)
        route.wayPoints.addAll(listOf(point(0.0, -50.0, 0), point(0.0, 0.0, 0), point(0.0, 100.0, WayPoint.SPRAY_ALL_OPEN),
            point(0.0, 200.0, 0, WayPoint.REF_TYPE_FLAG_START), point(0.0, 210.0, 0)))
        assertEquals(160.0, RouteUtil.computeRouteLength(route), 0.5)
        assertEquals(50.0, RouteUtil.computeRouteLength(route, 2), 0.5)
        // the sprayed segment as a strip of the spray width with square ends: (100 + 4) x 4
        assertEquals(416.0, RouteUtil.computeAreaSize(route), 2.0)

        route.sections.addAll(listOf(Route.RouteSection().apply { indexOfWayPoint = 0; landGuid = "a" },
            Route.RouteSection().apply { indexOfWayPoint = 3; landGuid = "b" }))
        assertEquals("a", RouteUtil.getRouteSectionByWayPointIndex(route, 2)?.landGuid)
        assertEquals("b", RouteUtil.getRouteSectionByWayPointIndex(route, 4)?.landGuid)
    }
}
