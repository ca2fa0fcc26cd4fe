package com.ralranix.agri.operation.component.etc.express

import com.google.gson.Gson
import com.ralranix.agri.account.User
import com.ralranix.agri.operation.base.db.db.personal.PrivateDB
import com.ralranix.agri.operation.base.global.OperationGlobal
import com.ralranix.agri.operation.base.global.UserImpl
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.session.SessionManager
import com.ralranix.agri.operation.component.route.model.VectorRoute
import com.ralranix.agri.operation.component.route.model.WayPoint
import com.ralranix.agri.operation.component.route.model.build.RouteProject
import com.ralranix.agri.operation.component.route.upload.RouteUploadContext
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.component.uav.UavDataLooper
import com.ralranix.agri.operation.component.uav.UavManager
import com.dorravia.support.geo.LatLng
import com.dorravia.support.geo.LatLngAlt
import com.dorravia.support.geo.SimpleProjection
import com.xa.xdk.emu.core.AppEmulatorManager
import com.xa.xdk.emu.core.EmulatorTestSession
import com.xa.xdk.emu.core.EmulatorTestSession.Companion.waitFor
import com.xa.xdk.emu.core.control.DebugRPC
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * An express path saved as the editor saves it is built into its return route (as the
 * express sheet's "return" does) and uploaded to the emulated drone, which flies it.
 */
@RunWith(RobolectricTestRunner::class)
class ExpressRouteUploaderTest {
    private val emu = EmulatorTestSession()

    @After
    fun stop() {
        UavDataLooper.INSTANCE.stop()
        UavManager.clear()
        emu.stop()
        OperationGlobal.user = UserImpl(User())
        PrivateDB.closeDatabase()
    }

    @Test
    fun returnRouteIsUploadedAndFlown() {
        val app = RuntimeEnvironment.getApplication()
        OperationGlobal.user = UserImpl(User().apply { guid = "user-4"; accessToken = "t" })
        PrivateDB.init(app, "user-4", "")
        emu.startLocal()

        // the path runs 100 m north from A; the drone waits at its end B to come back
        val pj = SimpleProjection(LatLng(23.0, 113.0))
        val path = (0..2).map { pj.Point2GeoPoint(0.0, it * 50.0).let { p -> LatLngAlt(p.latitude, p.longitude, 0.0) } }
        val b = path.last()
        // the drone is stopped, reset and put at B, as the emulator drawer does
        val hover = CommandManager.fcCommand.setFlight(6, 0)
        SessionManager.getLocalSession()!!.call(hover).setTo(EmulatorTestSession.drone(8)).timeout(500).retry(2).execute()
        AppEmulatorManager.emulator.onRecvRPC(Gson().toJson(DebugRPC().apply { method = "uav_reset"; target = "10.99.99.8" }))
        AppEmulatorManager.emulator.onRecvRPC(Gson().toJson(DebugRPC().apply {
            method = "uav_set_position"; target = "10.99.99.8"
            params["latitude"] = b.latitude.toString(); params["longitude"] = b.longitude.toString(); params["altitude"] = "24.0"
        }))
        ExpressUtil.savePath(ExpressPath(path))
        val saved = ExpressUtil.loadPath()!!

        // the eighth emulated drone, deployed and followed by the data looper as on the home screen
        val uav: Uav = UavManager.load().getUavByFcId("000000000000000000000008")!!
        assertTrue(UavManager.deploy(uav.sn))
        UavDataLooper.INSTANCE.start()
        assertTrue(waitFor(8000) { uav.isLocalOnline() && Math.abs(uav.fcData.latitude - b.latitude) < 1e-6 })
        // as ExpressRouteUploadDialog.buildRoutes(uav, forward = false) and uploadRoute
        val route = ExpressRouteBuilder().apply {
            setOption(VectorRoute.Option().apply { terrain.mode = 0; terrain.radarEnabled = false; speed = 5.0; height = 5.0 })
            setPoints(saved.points)
            setTakeOffPoint(LatLngAlt(b.latitude, b.longitude, 0.0))
            setReversed(!saved.endPointReversed)
        }.build()
        // the return starts at B and ends, to land, at A
        assertEquals(b.latitude, route.wayPoints.first().latitude, 1e-7)
        assertEquals(path.first().latitude, route.wayPoints.last().latitude, 1e-7)
        assertEquals(WayPoint.TYPE_GO_HOME, route.wayPoints.last().type)

        val project = RouteProject().also { it.uav = uav; it.route = route; it.option = route.option }
        val session = SessionManager.getLocalSession()!!
        var done: Boolean? = null
        var failure: Throwable? = null
        ExpressRouteUploader(RouteUploadContext(session, uav.localEndpoint!!, project))
            .success { done = it }.error { failure = it }.start()
        assertTrue("upload: $failure", waitFor(30000) { done != null || failure != null })
        assertEquals(null, failure)
        assertEquals(true, done)
        assertEquals(2, session.call(CommandManager.fcCommand.routeData).setTo(uav.localEndpoint!!).timeout(1000).retry(2).execute().result.status)
    }
}
