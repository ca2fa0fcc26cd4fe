/*
 * Tests CreateRouteHandler by storing one contract land in the private database, as a LandBean in
 * JSON with a 50 m square bound and a 10 m square obstacle inside it, and then handing the same
 * UAV to the handler three times. Between calls the test changes only the UAV's local link status
 * or its position, so each call isolates one pre-check. The order matters: offline and outside,
 * then online and outside, then online inside the obstacle. Each state is set up by the step
 * before it.
 */
package com.ralranix.agri.operation.component.map.view

import android.os.Looper
import com.google.gson.Gson
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.db.db.personal.PrivateDB
import com.ralranix.agri.operation.base.db.db.personal.entity.LandEntity
import com.ralranix.agri.operation.base.event.route.CreateRouteEvent
import com.ralranix.agri.operation.base.interfaces.land.ILand
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.component.route.model.build.RouteProject
import com.ralranix.agri.operation.component.task.contract.ContractManager
import com.ralranix.cloud.agri.model.LandBean
import com.dorravia.support.geo.LatLng
import com.dorravia.support.geo.SimpleProjection
import com.xa.xdk.common.Res
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * A UAV dropped on a contract land (the event the map hands to its handler) becomes a
 * route project for that land, after the pre-checks: an offline UAV, or one standing inside one
 * of the land's obstacles, gets no project.
 */
@RunWith(RobolectricTestRunner::class)
class CreateRouteHandlerTest {
    /**
     * The land, obstacle and UAV positions below are metre offsets through this projection, so the
     * geometry can be read as a plain square grid.
     */
    private val pj = SimpleProjection(LatLng(31.5, 121.5))

    @After
    fun tearDown() {
        // The land cache is global, so it is cleared to keep land-5 from reaching a later test
        // that reuses the same guid.
        ContractManager.landCache.clear()
        PrivateDB.closeDatabase()
    }

    private fun handle(uav: Uav): Any? {
        var result: Any? = null
        // Success and error both write to the same variable, so the caller tells them apart by
        // casting to RouteProject or Throwable.
        CreateRouteHandler().handle(CreateRouteEvent(uav, listOf("land-5")), { result = it }, { result = it })
        val end = System.currentTimeMillis() + 5000
        // Results are delivered through the paused main looper, which must be idled for them to
        // arrive. If nothing comes within 5 s, this returns null and the caller's cast fails.
        while (result == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return result
    }

    @Test
    fun droppedUavGetsARouteProjectOnlyWhenOnlineAndOutsideObstacles() {
        val app = RuntimeEnvironment.getApplication()
        Res.init(app)
        PrivateDB.init(app, "user-5", "")
        fun p(x: Double, y: Double) = pj.Point2GeoPoint(x, y).let { LandBean.PointBean(lat = it.latitude, lng = it.longitude) }
        val bean = LandBean()
        bean.extends.spray_width = 5.0
        // The bound spans 0..50 m on both axes, and the obstacle spans 20..30 m inside it.
        bean.bounds.add(LandBean.BoundBean(id = 1, points = mutableListOf(p(0.0, 0.0), p(50.0, 0.0), p(50.0, 50.0), p(0.0, 50.0))))
        bean.obstacles.add(LandBean.ObstacleBean(id = 2, points = mutableListOf(p(20.0, 20.0), p(30.0, 20.0), p(30.0, 30.0), p(20.0, 30.0))))
        PrivateDB.getDatabase().contractLandDao().insert(
            LandEntity(id = 5, guid = "land-5", type = ILand.LAND_STANDARD, contract_uid = "c-5").apply { content = Gson().toJson(bean) })

        val uav = Uav().apply { sn = "UAV-5"; name = "UAV 5" }
        // At (-10, -10) the UAV is outside both polygons, and a fresh Uav has no online link, so
        // only the link check can refuse it.
        val outside = pj.Point2GeoPoint(-10.0, -10.0)
        uav.fcData.latitude = outside.latitude
        uav.fcData.longitude = outside.longitude
        assertEquals(Res.getString(R.string.main_uav_task_create_msg_4), (handle(uav) as Throwable).message)

        uav.getLinkStatus(Uav.LINK_LOCAL).mOnline = true
        val project = handle(uav) as RouteProject
        assertEquals(listOf("land-5"), project.lands.map { it.guid })
        assertEquals(1, project.type)
        assertEquals(uav, project.uav)

        // (25, 25) is the obstacle's centre, so only the obstacle check differs from the accepted
        // case above.
        val inside = pj.Point2GeoPoint(25.0, 25.0)
        uav.fcData.latitude = inside.latitude
        uav.fcData.longitude = inside.longitude
        assertEquals(Res.getString(R.string.operation_0228_122), (handle(uav) as Throwable).message)
    }
}
