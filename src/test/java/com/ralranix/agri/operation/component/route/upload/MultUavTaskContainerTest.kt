package com.ralranix.agri.operation.component.route.upload

import com.google.gson.Gson
import com.ralranix.agri.account.User
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.db.db.personal.PrivateDB
import com.ralranix.agri.operation.base.db.db.personal.entity.LandEntity
import com.ralranix.agri.operation.base.db.db.personal.entity.RouteEntity
import com.ralranix.agri.operation.base.db.db.record.RouteRecordDatabase
import com.ralranix.agri.operation.base.global.OperationGlobal
import com.ralranix.agri.operation.base.global.UserImpl
import com.ralranix.agri.operation.base.interfaces.land.ILand
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.session.SessionManager
import com.ralranix.agri.operation.component.route.builder.StandardRouteBuilder
import com.ralranix.agri.operation.component.route.model.StandardRoute
import com.ralranix.agri.operation.component.route.model.build.RouteProject
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.dls.DLSLinkKeyStore
import com.ralranix.agri.operation.session.protocol.dls.DLSMeshEndPoint
import com.ralranix.cloud.agri.model.LandBean
import com.dorravia.support.geo.LatLng
import com.dorravia.support.geo.LatLngAlt
import com.dorravia.support.geo.SimpleProjection
import com.xa.xdk.common.Res
import com.xa.xdk.emu.core.AppEmulatorManager
import com.xa.xdk.emu.core.EmulatorTestSession
import com.xa.xdk.emu.core.EmulatorTestSession.Companion.waitFor
import com.xa.xdk.emu.core.control.DebugRPC
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Two emulated drones get their routes in standby ("Standby" in the planning content);
 * a route that comes within the safe distance of another drone's is refused, and the joint
 * take-off then starts every standby drone on its route.
 */
@RunWith(RobolectricTestRunner::class)
class MultUavTaskContainerTest {
    private val emu = EmulatorTestSession()

    @After
    fun stop() {
        MultUavTaskContainer.data.clear()
        MultUavTaskContainer.uavList.clear()
        MultUavTaskContainer.onSuccess {}.onError {}.onTakeoff {}
        emu.stop()
        SessionManager.setSilent(false)
        OperationGlobal.user = UserImpl(User())
        PrivateDB.closeDatabase()
        RouteRecordDatabase.closeDatabase()
    }

    /** An emulated drone, stopped, reset and put at [at] as the emulator drawer does, as UavManager registers it. */
    private fun drone(n: Int, at: LatLng): Uav {
        val hover = CommandManager.fcCommand.setFlight(6, 0)
        SessionManager.getLocalSession()!!.call(hover).setTo(DLSMeshEndPoint("10.99.99.$n", DLSLinkKeyStore())).timeout(500).retry(2).execute()
        for (rpc in listOf(DebugRPC().apply { method = "uav_reset" }, DebugRPC().apply {
            method = "uav_set_position"
            params["latitude"] = at.latitude.toString(); params["longitude"] = at.longitude.toString(); params["altitude"] = "24.0"
        })) AppEmulatorManager.emulator.onRecvRPC(Gson().toJson(rpc.apply { target = "10.99.99.$n" }))
        return Uav().apply { sn = "EMU-$n"; name = "EMU $n"; fcId = "00000000000000000000000$n"; localEndpoint = EmulatorTestSession.drone(n) }
    }

    private val pj = SimpleProjection(LatLng(23.0, 113.0))

    /** A 30 m square land [east] metres east of 23N 113E with three lines, planned for [uav] standing at [home]. */
    private fun standby(uav: Uav, home: LatLng, east: Double, guid: String): MultUavTaskContainer.Data {
        fun p(x: Double, y: Double) = pj.Point2GeoPoint(east + x, y).let { LandBean.PointBean(lat = it.latitude, lng = it.longitude) }
        fun r(x: Double, y: Double) = pj.Point2GeoPoint(east + x, y).let { LandBean.RefPointBean(lat = it.latitude, lng = it.longitude, type = 1) }
        val bean = LandBean()
        bean.extends.spray_width = 10.0
        bean.bounds.add(LandBean.BoundBean(id = 1, points = mutableListOf(p(0.0, 0.0), p(30.0, 0.0), p(30.0, 30.0), p(0.0, 30.0))))
        for (i in 0 until 3) bean.extends.reference_lines.add(LandBean.RefLineBean(id = i, type = 1, points = mutableListOf(r(5.0 + i * 10, 5.0), r(5.0 + i * 10, 25.0))))
        val land = ILand.from(LandEntity(id = 1, guid = guid, type = 1).apply { content = Gson().toJson(bean) })
        val route = StandardRouteBuilder().apply {
            setLand(land)
            setOption(StandardRoute.Option().apply { startIndex = 0; endIndex = 2; speed = 5.0; height = 3.0; goHome.homePoint = home })
            setTakeOffPoint(LatLngAlt(home.latitude, home.longitude, 0.0))
        }.build()
        val project = RouteProject().also { it.uav = uav; it.option = route.option; it.lands.add(land); it.route = route }
        // as RoutePlanningContentStandard.showUpLoadDialog
        return MultUavTaskContainer.Data(uav, land, route).also { it.project = project }
    }

    @Test
    fun standbyRoutesAreCheckedAgainstEachOtherAndTakeOffTogether() {
        val app = RuntimeEnvironment.getApplication()
        Res.init(app)
        OperationGlobal.user = UserImpl(User().apply { guid = "user-2"; accessToken = "t" })
        PrivateDB.init(app, "user-2", "")
        RouteRecordDatabase.init(app, "user-2")
        emu.startLocal()
        val session = SessionManager.getLocalSession()!!
        // two drones 300 m apart
        val home8 = pj.Point2GeoPoint(0.0, 0.0)
        val home9 = pj.Point2GeoPoint(300.0, 0.0)
        val uav8 = drone(8, home8)
        val uav9 = drone(9, home9)

        var uploaded = 0
        var failure: Throwable? = null
        var tookOff = 0
        MultUavTaskContainer.onSuccess { uploaded++ }.onError { failure = it }.onTakeoff { tookOff++ }
        MultUavTaskContainer.add(standby(uav8, home8, 10.0, "land-a"))
        assertTrue(waitFor(20000) { uploaded == 1 || failure != null })
        assertEquals(null, failure)

        val refused = try {
            MultUavTaskContainer.add(standby(uav9, home9, 20.0, "land-b")); null
        } catch (e: RuntimeException) { e }
        assertEquals(Res.getString(R.string.operation_route_intersects), refused?.message)

        MultUavTaskContainer.add(standby(uav9, home9, 250.0, "land-c"))
        assertTrue(waitFor(20000) { uploaded == 2 || failure != null })
        assertEquals(null, failure)
        assertEquals(listOf(uav8, uav9), MultUavTaskContainer.data.map { it.uav })
        for (uav in listOf(uav8, uav9)) {
            // 1: received and waiting, not started
            assertEquals(1, session.call(CommandManager.fcCommand.routeData).setTo(uav.localEndpoint!!).timeout(1000).retry(2).execute().result.status)
        }

        MultUavTaskContainer.takeoff(MultUavTaskContainer.data.toList())
        assertTrue(waitFor(20000) { tookOff == 2 || failure != null })
        assertEquals(null, failure)
        for (uav in listOf(uav8, uav9)) {
            assertEquals(2, session.call(CommandManager.fcCommand.routeData).setTo(uav.localEndpoint!!).timeout(1000).retry(2).execute().result.status)
        }
        assertTrue(MultUavTaskContainer.data.isEmpty())
    }

    /** A standby route stored for land 11, and a UAV whose drone holds it (task status 1). */
    private fun storedStandbyRoute(): Pair<MultUavTaskContainer.Data, Uav> {
        val app = RuntimeEnvironment.getApplication()
        Res.init(app)
        PrivateDB.init(app, "user-2", "")
        val data = standby(Uav(), pj.Point2GeoPoint(0.0, 0.0), 10.0, "land-r")
        PrivateDB.getDatabase().contractLandDao().insert(LandEntity(id = 11, guid = "land-r", field_id = 11, type = 1).apply {
            content = Gson().toJson(LandBean().apply { bounds.add(LandBean.BoundBean(id = 1, points = mutableListOf(LandBean.PointBean(lat = 23.0, lng = 113.0)))) })
        })
        PrivateDB.getDatabase().routeDao().insert(RouteEntity.create(data.route!!))
        val uav = Uav().apply { sn = "A"; fcId = "A"; taskData.landId = 11; taskData.routeGuid = data.route!!.guid; taskData.status = 1 }
        return data to uav
    }

    /**
     * HomeFragment hands every data update of every UAV to recover(): a UAV whose drone holds a
     * standby route (task status 1) gets its entry back, loses it once the route runs, and each UAV
     * counts once towards the "more than one UAV" that shows the standby button.
     */
    @Test
    fun dataUpdatesRecoverStandbyEntriesAndCountEachUavOnce() {
        val (data, uav) = storedStandbyRoute()
        val other = Uav().apply { sn = "B"; fcId = "B" }

        repeat(2) { MultUavTaskContainer.recover(uav); MultUavTaskContainer.recover(other) }
        assertEquals(listOf(uav), MultUavTaskContainer.data.map { it.uav })
        assertEquals(data.route!!.guid, MultUavTaskContainer.data[0].route!!.guid)
        assertEquals(2, MultUavTaskContainer.uavList.size)

        uav.taskData.status = 2
        repeat(2) { MultUavTaskContainer.recover(uav) }
        assertTrue(MultUavTaskContainer.data.isEmpty())
        assertEquals(2, MultUavTaskContainer.uavList.size)
    }

    /**
     * The joint take-off meets first the standby entry of a UAV that has no local link (recovered
     * from its data updates): that one is skipped, and the emulated drone after it takes off.
     */
    @Test
    fun takeOffSkipsAUavWithNoLocalLinkAndStartsTheNext() {
        val (_, remote) = storedStandbyRoute()
        OperationGlobal.user = UserImpl(User().apply { guid = "user-2"; accessToken = "t" })
        RouteRecordDatabase.init(RuntimeEnvironment.getApplication(), "user-2")
        emu.startLocal()
        MultUavTaskContainer.recover(remote)
        val home = pj.Point2GeoPoint(300.0, 0.0)
        val uav8 = drone(8, home)

        var uploaded = 0
        var failure: Throwable? = null
        var tookOff = 0
        MultUavTaskContainer.onSuccess { uploaded++ }.onError { failure = it }.onTakeoff { tookOff++ }
        MultUavTaskContainer.add(standby(uav8, home, 250.0, "land-c"))
        assertTrue(waitFor(20000) { uploaded == 1 || failure != null })
        assertEquals(null, failure)

        MultUavTaskContainer.takeoff(MultUavTaskContainer.data.toList())
        assertTrue(waitFor(20000) { tookOff == 1 || failure != null })
        assertEquals(null, failure)
        assertEquals(2, SessionManager.getLocalSession()!!.call(CommandManager.fcCommand.routeData).setTo(uav8.localEndpoint!!).timeout(1000).retry(2).execute().result.status)
        assertEquals(listOf(remote), MultUavTaskContainer.data.map { it.uav })
    }

    /**
     * A UAV with a standby entry gets its route planned again while its drone can't be reached (no
     * session or no endpoint): the upload fails, the UAV keeps its entry and the session is not
     * left silenced.
     */
    @Test
    fun aReplannedRouteThatCannotBeUploadedKeepsTheStandbyEntry() {
        val (data, uav) = storedStandbyRoute()
        MultUavTaskContainer.recover(uav)

        assertTrue(runCatching { MultUavTaskContainer.add(standby(uav, pj.Point2GeoPoint(0.0, 0.0), 10.0, "land-r")) }.isFailure)
        assertEquals(listOf(data.route!!.guid), MultUavTaskContainer.data.map { it.route!!.guid })
        assertFalse(SessionManager.isSilent())
    }
}
