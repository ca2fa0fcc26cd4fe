package com.ralranix.agri.operation.component.route.upload

import com.google.gson.Gson
import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.account.User
import com.ralranix.agri.operation.base.db.db.personal.PrivateDB
import com.ralranix.agri.operation.base.db.db.personal.entity.LandEntity
import com.ralranix.agri.operation.base.db.db.record.RouteRecordDatabase
import com.ralranix.agri.operation.base.interfaces.land.ILand
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.util.executor.AbstractProgressTask
import com.ralranix.agri.operation.component.route.builder.StandardRouteBuilder
import com.ralranix.agri.operation.component.route.model.StandardRoute
import com.ralranix.agri.operation.component.route.model.build.RouteProject
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.cloud.agri.model.LandBean
import com.dorravia.support.geo.LatLng
import com.dorravia.support.geo.LatLngAlt
import com.dorravia.support.geo.SimpleProjection
import com.ralranix.agri.operation.session.core.ISession
import com.xa.xdk.common.Res
import com.xa.xdk.emu.core.EmulatorTestSession
import com.xa.xdk.emu.core.EmulatorTestSession.Companion.drone
import com.xa.xdk.emu.core.EmulatorTestSession.Companion.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Job C20: a standard route built by the app's builder goes up through SuperUploadRouteTask and
 * the app's emulator session to the in-app emulated drone, which then flies it.
 */
@RunWith(RobolectricTestRunner::class)
class RouteUploadToEmulatorTest {
    private val emu = EmulatorTestSession()
    private lateinit var session: ISession

    @Before
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        Res.init(app)
        AccountManager.getInstance().login(User().apply { guid = "user-1"; accessToken = "t" })
        PrivateDB.init(app, "user-1", "")
        RouteRecordDatabase.init(app, "user-1")
        session = emu.open()
    }

    @After
    fun stop() {
        emu.stop()
        PrivateDB.closeDatabase()
        RouteRecordDatabase.closeDatabase()
    }

    private fun land(pj: SimpleProjection): ILand {
        fun p(x: Double, y: Double) = pj.Point2GeoPoint(x, y).let { LandBean.PointBean(lat = it.latitude, lng = it.longitude) }
        fun r(x: Double, y: Double) = pj.Point2GeoPoint(x, y).let { LandBean.RefPointBean(lat = it.latitude, lng = it.longitude, type = 1) }
        val bean = LandBean()
        bean.extends.spray_width = 10.0
        bean.bounds.add(LandBean.BoundBean(id = 1, points = mutableListOf(p(0.0, 0.0), p(40.0, 0.0), p(40.0, 40.0), p(0.0, 40.0))))
        for (i in 0 until 3) {
            bean.extends.reference_lines.add(LandBean.RefLineBean(id = i, type = 1, points = mutableListOf(r(10.0 + i * 10, 5.0), r(10.0 + i * 10, 35.0))))
        }
        return ILand.from(LandEntity(id = 3, guid = "land-3", type = 1).apply { content = Gson().toJson(bean) })
    }

    @Test
    fun standardRouteIsUploadedAndFlown() {
        val drone = drone(7)
        val fc = session.call(CommandManager.fcCommand.fcData).setTo(drone).timeout(1000).retry(2).execute().result
        val pj = SimpleProjection(LatLng(fc.Latitude / 1e7, fc.Longitude / 1e7))
        val land = land(pj)
        val uav = Uav().apply { sn = "EMU-7"; localEndpoint = drone }
        val route = StandardRouteBuilder().apply {
            setLand(land)
            setOption(StandardRoute.Option().apply {
                startIndex = 0; endIndex = 2; speed = 5.0; height = 3.0
                // as RoutePlanningContentStandard.onBuildRoute: go-home entry 0 returns to the UAV
                goHome.homePoint = LatLng(fc.Latitude / 1e7, fc.Longitude / 1e7)
            })
            setTakeOffPoint(LatLngAlt(fc.Latitude / 1e7, fc.Longitude / 1e7, 0.0))
        }.build()
        val project = RouteProject().also { it.uav = uav; it.option = route.option; it.lands.add(land); it.route = route }

        var done: Boolean? = null
        var failure: Throwable? = null
        SuperUploadRouteTask(RouteUploadContext(session, drone, project))
            .onSuccess(object : AbstractProgressTask.Action<Boolean> { override fun call(t: Boolean?) { done = t } })
            .onError(object : AbstractProgressTask.Action<Throwable> { override fun call(t: Throwable?) { failure = t } })
            .start()
        assertTrue("upload finished: $failure", waitFor(15000) { done != null || failure != null })
        assertEquals("no failure", null, failure)

        val data = session.call(CommandManager.fcCommand.routeData).setTo(drone).timeout(1000).execute().result
        // 2: the emulated FC runs the route (1 = received only; SuperUploadRouteTask ends with the start)
        assertEquals(2, data.status)
        // 5: the drone flies the route (the task ends with setFlight(7) after the countdown)
        assertEquals(5, session.call(CommandManager.fcCommand.fcData).setTo(drone).timeout(500).retry(2).execute().result.FlightMode)
    }
}
