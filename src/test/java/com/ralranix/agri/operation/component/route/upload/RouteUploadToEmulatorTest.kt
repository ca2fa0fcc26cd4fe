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
import com.ralranix.agri.operation.component.route.model.Route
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
 * A standard route built by the app's builder goes up through SuperUploadRouteTask and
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

    @Test
    fun standardRouteIsUploadedAndFlown() {
        val drone = drone(7)
        val fc = session.call(CommandManager.fcCommand.fcData).setTo(drone).timeout(1000).retry(2).execute().result
        val uav = Uav().apply { sn = "EMU-7"; localEndpoint = drone; fcData.latitude = fc.Latitude / 1e7; fcData.longitude = fc.Longitude / 1e7 }
        fly(session, uav, ILand.from(land(uav)))

        val data = session.call(CommandManager.fcCommand.routeData).setTo(drone).timeout(1000).execute().result
        // 2: the emulated FC runs the route (1 = received only; SuperUploadRouteTask ends with the start)
        assertEquals(2, data.status)
        // 5: the drone flies the route (the task ends with setFlight(7) after the countdown)
        assertEquals(5, session.call(CommandManager.fcCommand.fcData).setTo(drone).timeout(500).retry(2).execute().result.FlightMode)
    }

    companion object {
        /**
         * Land 3 ("Field 3"), a 40 m square whose south-west corner is where [uav] is, with three north-south lines
         * 10 m apart, as the land list stores it.
         */
        fun land(uav: Uav): LandEntity {
            val pj = SimpleProjection(LatLng(uav.fcData.latitude, uav.fcData.longitude))
            fun p(x: Double, y: Double) = pj.Point2GeoPoint(x, y).let { LandBean.PointBean(lat = it.latitude, lng = it.longitude) }
            fun r(x: Double, y: Double) = pj.Point2GeoPoint(x, y).let { LandBean.RefPointBean(lat = it.latitude, lng = it.longitude, type = 1) }
            val bean = LandBean()
            bean.extends.spray_width = 10.0
            bean.bounds.add(LandBean.BoundBean(id = 1, points = mutableListOf(p(0.0, 0.0), p(40.0, 0.0), p(40.0, 40.0), p(0.0, 40.0))))
            for (i in 0 until 3) {
                bean.extends.reference_lines.add(LandBean.RefLineBean(id = i, type = 1, points = mutableListOf(r(10.0 + i * 10, 5.0), r(10.0 + i * 10, 35.0))))
            }
            return LandEntity(id = 3, guid = "land-3", type = 1, name = "Field 3", contract_id = 5, contract_uid = "c-5").apply { content = Gson().toJson(bean) }
        }

        /**
         * Builds a standard route over all of [land]'s lines from where [uav] is, as RoutePlanningContentStandard
         * builds it, and uploads it to the drone through SuperUploadRouteTask over [session], as the upload page
         * does; gives the route once the drone flies it.
         */
        fun fly(session: ISession, uav: Uav, land: ILand): Route<*> {
            val at = LatLng(uav.fcData.latitude, uav.fcData.longitude)
            val route = StandardRouteBuilder().apply {
                setLand(land)
                setOption(StandardRoute.Option().apply {
                    startIndex = 0; endIndex = 2; speed = 5.0; height = 3.0
                    // as RoutePlanningContentStandard.onBuildRoute: go-home entry 0 returns to the UAV
                    goHome.homePoint = at
                })
                setTakeOffPoint(LatLngAlt(at.latitude, at.longitude, 0.0))
            }.build()
            route.landId = land.id; route.landUid = land.guid; route.landType = land.type
            route.contractId = land.contractId; route.contractUid = land.contractUid
            val project = RouteProject().also { it.uav = uav; it.option = route.option; it.lands.add(land); it.route = route }

            var done: Boolean? = null
            var failure: Throwable? = null
            SuperUploadRouteTask(RouteUploadContext(session, uav.localEndpoint!!, project))
                .onSuccess(object : AbstractProgressTask.Action<Boolean> { override fun call(t: Boolean?) { done = t } })
                .onError(object : AbstractProgressTask.Action<Throwable> { override fun call(t: Throwable?) { failure = t } })
                .start()
            assertTrue("upload finished: $failure", waitFor(15000) { done != null || failure != null })
            assertEquals("no failure", null, failure)
            return route
        }
    }
}
