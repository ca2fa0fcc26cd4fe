package com.ralranix.agri.operation.component.route.builder

import com.google.gson.Gson
import com.ralranix.agri.operation.base.db.db.personal.entity.LandEntity
import com.ralranix.agri.operation.base.db.db.personal.entity.RouteEntity
import com.ralranix.agri.operation.base.model.uav.TaskData
import com.ralranix.agri.operation.component.route.model.build
import com.ralranix.agri.operation.base.interfaces.land.ILand
import com.ralranix.agri.operation.component.route.model.BreakPoint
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
 * Builds routes over a 60 m square land with four north-south reference lines 10 m apart.
 */
@RunWith(RobolectricTestRunner::class)
class RouteBuildersTest {

    private val origin = LatLng(23.0, 113.0)
    private val pj = SimpleProjection(origin)

    private fun pointBean(x: Double, y: Double) = pj.Point2GeoPoint(x, y).let { LandBean.PointBean(lat = it.latitude, lng = it.longitude) }
    private fun refPoint(x: Double, y: Double) = pj.Point2GeoPoint(x, y).let { LandBean.RefPointBean(lat = it.latitude, lng = it.longitude, type = 1) }

    private fun land(): ILand {
        val bean = LandBean()
        bean.extends.spray_width = 10.0
        bean.extends.bound_safe_distance = 1.0
        bean.extends.obstacle_bound_safe_distance = 1.5
        bean.bounds.add(LandBean.BoundBean(id = 1, points = mutableListOf(pointBean(0.0, 0.0), pointBean(60.0, 0.0), pointBean(60.0, 60.0), pointBean(0.0, 60.0))))
        for (i in 0 until 4) {
            val x = 10.0 + i * 10.0
            bean.extends.reference_lines.add(LandBean.RefLineBean(id = i, type = 1, points = mutableListOf(refPoint(x, 5.0), refPoint(x, 55.0))))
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
}
