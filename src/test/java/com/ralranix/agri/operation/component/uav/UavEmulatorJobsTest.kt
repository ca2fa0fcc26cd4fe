package com.ralranix.agri.operation.component.uav

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import com.ralranix.agri.operation.base.db.db.personal.entity.LandEntity
import com.ralranix.agri.operation.base.db.db.personal.entity.RouteEntity
import com.ralranix.agri.operation.base.event.route.CreateRouteEvent
import com.ralranix.agri.operation.base.session.SessionManager
import com.ralranix.agri.operation.base.util.Bus
import com.ralranix.agri.operation.component.uav.read.UavReadLogDialog
import com.ralranix.agri.operation.component.uav.util.UavOperationHelper
import com.ralranix.agri.operation.session.link.emu.EmuEndPoint
import com.ralranix.agri.operation.session.link.emu.EmuLink
import com.ralranix.agri.operation.session.link.emu.EmuLinkOption
import com.ralranix.agri.operation.session.session.RCSession
import com.ralranix.agri.operation.session.session.RCSessionProxy
import com.ralranix.agri.operation.session.util.HexString
import com.xa.xdk.emu.core.AppEmulatorManager
import com.xa.xdk.emu.device.uav.xp.module.SprayModule
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertArrayEquals
import java.io.File
import java.net.InetAddress
import java.util.concurrent.TimeUnit
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.ralranix.agri.operation.R
import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.agri.operation.base.db.db.personal.PrivateDB
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.session.task.TakeOffTask
import com.ralranix.agri.operation.component.uav.detail.DetailDialog
import com.ralranix.agri.operation.component.uav.detail.DetailPages
import com.ralranix.agri.operation.component.uav.detail.gnss.CloudStationDialog
import com.ralranix.agri.operation.component.uav.detail.gnss.DetailFragmentGNSS
import com.ralranix.agri.operation.component.uav.detail.power.DetailFragmentPower
import com.ralranix.agri.operation.base.event.UIUpdateEvent
import com.ralranix.agri.operation.base.constant.FlightStatus
import com.ralranix.agri.operation.component.route.model.StandardRoute
import com.ralranix.agri.operation.component.route.model.WayPoint
import com.ralranix.agri.operation.component.uav.dashboard.UavRouteDetailFragment
import com.ralranix.agri.operation.component.uav.land.CrashLandDialogFragment
import com.ralranix.agri.operation.component.uav.mission.RouteRuntimeModifyFragment
import com.ralranix.agri.operation.component.uav.mission.tapandgo.TapAndGoConfigDialog
import com.ralranix.agri.operation.component.uav.remote_control.v1.UavRemoteControlFragment
import com.ralranix.agri.operation.component.uav.remote_control.v1.UavRemoteControlLogic
import com.ralranix.agri.operation.component.uav.remote_control.v1.UavRemoteControlStatus
import com.ralranix.agri.operation.component.uav.task.LandingTask
import com.ralranix.agri.operation.component.uav.task.ResumeTask
import com.ralranix.agri.operation.component.uav.task.TapAndGoTask
import com.ralranix.agri.operation.component.uav.task.UavGoHomeOP
import com.dorravia.support.geo.LatLng
import com.dorravia.support.unit.LengthUnits
import com.ralranix.agri.operation.view.SeekBarAdvancedView
import com.xa.xdk.emu.core.EmulatorTestSession
import com.xa.xdk.emu.core.EmulatorTestSession.Companion.fc
import com.xa.xdk.emu.core.EmulatorTestSession.Companion.run
import com.xa.xdk.emu.core.EmulatorTestSession.Companion.waitFor
import com.xa.xdk.emu.device.uav.xp.module.GPSModule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/**
 * Against the app's emulator: an emulated drone that the practice setting
 * registers, deployed and read by the UAV data looper over the local session, takes off (terrain
 * and obstacle-avoidance settings first), flies to a tapped point, goes home and lands, resumes a held flight; its detail
 * dialog opens its pages; the on-screen stick, a change of the running route and the crash-land
 * panel's stop reach it. A log file is read from the drone over the remote controller's
 * session, and the breakpoint that the drone reports after an empty tank recovers its route.
 */
@RunWith(RobolectricTestRunner::class)
class UavEmulatorJobsTest {
    private val emu = EmulatorTestSession()
    private lateinit var uav: Uav

    @Before
    fun start() {
        emu.startLocal()
        uav = emu.deploy("771400000006")
    }

    @After
    fun stop() {
        SessionManager.setSilent(false)
        emu.stop()
        UavManager.currentUav = null
    }

    @Test
    fun takeOffGoHomeAndLandAreAnswered() {
        assertEquals(1, run(TakeOffTask().setUav(uav)))
        assertTrue(waitFor(8000) { uav.isOnTheAir() })
        // Tap-and-go to a point 20 m north; the drone flies toward it
        val start = uav.fcData.latitude
        val option = StandardRoute.Option().apply { height = 3.0; speed = 5.0 }
        assertEquals(1, run(TapAndGoTask(LatLng(start + 20 / 111320.0, uav.fcData.longitude), option).setUav(uav)))
        assertTrue(waitFor(8000) { uav.fcData.latitude > start + 2 / 111320.0 })
        assertEquals(UavGoHomeOP.Result.SESSION_TYPE_LOCAL, run(UavGoHomeOP(uav, UavGoHomeOP.Option()))!!.sessionType)
        // The land command went over the local link (1).
        assertEquals(1, run(LandingTask().setUav(uav)))
    }

    @Test
    fun landingDroneReportsItsDescent() {
        assertEquals(1, run(TakeOffTask().setUav(uav)))
        assertTrue(waitFor(8000) { uav.fcData.flightStatus == FlightStatus.HOVER })
        assertEquals(1, run(LandingTask().setUav(uav)))
        // on its way down from the take-off height it climbs down (5), not up
        assertTrue(waitFor(8000) { uav.fcData.flightStatus == FlightStatus.CLIMB_DOWN })
    }

    @Test
    fun tapAndGoHeightSetInFeetIsSentInMetres() {
        // A user who reads lengths in feet moves the height slider to 10 ft
        val app = RuntimeEnvironment.getApplication()
        LengthUnits.save(app, "ft")
        try {
            val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
            val option = StandardRoute.Option()
            val dialog = TapAndGoConfigDialog().also { it.uav = uav; it.option = option }
            dialog.show(activity.supportFragmentManager)
            ShadowLooper.idleMainLooper()
            dialog.requireView().findViewById<SeekBarAdvancedView>(R.id.sb_height)!!.value = 10.0
            // the option that TapAndGoTask sends holds metres
            assertEquals(3.048, option.height, 1e-3)
        } finally {
            LengthUnits.save(app, "m")
        }
    }

    /**
     * Takes the drone off and sends it to a point 100 m north; returns its GPS once it is on its way.
     */
    private fun flyTowardAPointNorth(): GPSModule {
        assertEquals(1, run(TakeOffTask().setUav(uav)))
        assertTrue(waitFor(8000) { uav.isOnTheAir() })
        val gps = fc(6).getModule<GPSModule>(3)!!
        val start = gps.latitude
        val option = StandardRoute.Option().apply { height = 3.0; speed = 5.0 }
        assertEquals(1, run(TapAndGoTask(LatLng(start + 100 / 111320.0, gps.longitude), option).setUav(uav)))
        assertTrue(waitFor(8000) { gps.latitude > start + 2 / 111320.0 })
        return gps
    }

    @Test
    fun heldDroneResumesItsFlight() {
        // The operation bar's resume sends a drone held on its way to a tapped point on
        val gps = flyTowardAPointNorth()
        // held as a stop leaves it
        fc(6).hover()
        Thread.sleep(500)
        val held = gps.latitude
        assertEquals(1, run(ResumeTask(uav)))
        assertTrue(waitFor(8000) { gps.latitude > held + 2 / 111320.0 })
    }

    @Test
    fun detailDialogOpensThePagesOfTheDrone() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val detail = DetailDialog().apply { uav = this@UavEmulatorJobsTest.uav }
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, detail).commitNow()
        val pager = detail.requireView().requireViewById<ViewPager>(R.id.viewpager)
        val pages = pager.adapter as FragmentPagerAdapter
        // modules, GNSS, battery, power and senses at least
        assertTrue(pages.count >= 5)
        for (i in 0 until pages.count) {
            pager.currentItem = i
            ShadowLooper.idleMainLooper()
            assertNotNull(pages.getItem(i).view)
        }
    }

    @Test
    fun gnssPageOpensTheCloudStationListWithItsMap() {
        // The "cloud station" item of the GNSS page's station button
        val screen = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val activity = screen.get()
        DetailPages.open<DetailFragmentGNSS>(activity, uav).second.onUseFixedRTKStationByCloud()
        ShadowLooper.idleMainLooper()
        val dialog = activity.supportFragmentManager.fragments.filterIsInstance<CloudStationDialog>().single()
        assertEquals(1, dialog.requireView().findViewById<ViewGroup>(R.id.map_container)!!.childCount)
        screen.destroy()
    }

    @Test
    fun powerPageWarnsOfTheMotorWhoseUnitReportsAFault() {
        // the drone's fourth power unit reports a fault (status above 1), the others none
        fc(6).powerSystem.status = intArrayOf(1, 1, 1, 3, 0, 0, 0, 0)
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val page = DetailPages.open<DetailFragmentPower>(activity, uav).second
        val warning = { id: Int -> page.requireView().findViewById<View>(id)!!.visibility }
        val motors = listOf(R.id.iv_warning_m1, R.id.iv_warning_m2, R.id.iv_warning_m3, R.id.iv_warning_m4)
        // M4 alone is marked
        assertTrue(waitFor(8000) {
            Bus.post(UIUpdateEvent(System.currentTimeMillis()))
            motors.map(warning) == listOf(View.GONE, View.GONE, View.GONE, View.VISIBLE)
        })
    }

    @Test
    fun routeDetailShowsTheLiveDrone() {
        // The summary page shows the drone's name and battery as the looper reads them, online
        assertTrue(waitFor(8000) { uav.batteryData.soc > 0 })
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val detail = UavRouteDetailFragment().apply { uav = this@UavEmulatorJobsTest.uav }
        detail.show(activity.supportFragmentManager, null)
        ShadowLooper.idleMainLooper()
        val pager = detail.requireView().findViewById<ViewPager>(R.id.viewpager)!!
        val summary = (pager.adapter as FragmentPagerAdapter).getItem(0).requireView()
        assertEquals(uav.name, summary.findViewById<TextView>(R.id.tv_uav_name)!!.text.toString())
        assertEquals(FloatFormat.f0(uav.batteryData.soc.toDouble()) + "%", summary.findViewById<TextView>(R.id.tv_battery_soc)!!.text.toString())
        assertEquals(View.GONE, summary.findViewById<View>(R.id.tv_uav_offline)!!.visibility)
        pager.currentItem = 1
        ShadowLooper.idleMainLooper()
        assertNotNull((pager.adapter as FragmentPagerAdapter).getItem(1).view)
        detail.dismiss()
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun onScreenStickSendsItsChannels() {
        // "Forward" pushes the pitch channel (2) to 1800; the reset brings it back to neutral
        UavManager.currentUav = uav
        val logic = UavRemoteControlLogic()
        logic.clickTouchcontrolUav(UavRemoteControlStatus.FRONT) {}
        assertTrue(waitFor(8000) { fc(6).rcChannels[1] == 1800 })
        var reset = false
        logic.resetControlUavData({}) { reset = true }
        assertTrue(waitFor(8000) { reset })
        assertEquals(1550, fc(6).rcChannels[1])
    }

    @Test
    fun heldStickButtonRampsUntilItsTouchIsCancelled() {
        // Holding "forward" ramps the pitch channel; a cancel that comes while a second
        // finger is down ends the hold and brings the channel back to neutral
        UavManager.currentUav = uav
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val stick = UavRemoteControlFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, stick).commitNow()
        val front = stick.requireView().findViewById<View>(R.id.control_front)!!
        val down = SystemClock.uptimeMillis()
        front.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        assertTrue(waitFor(8000) { fc(6).rcChannels[1] > 1650 })
        val pointers = Array(2) { MotionEvent.PointerProperties().apply { id = it } }
        val coords = Array(2) { MotionEvent.PointerCoords() }
        front.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL,
            2, pointers, coords, 0, 0, 1f, 1f, 0, 0, 0, 0))
        assertTrue(waitFor(8000) { fc(6).rcChannels[1] == 1550 })
        Thread.sleep(500)
        assertEquals(1550, fc(6).rcChannels[1])
    }

    @Test
    fun runningRouteTakesNewSpeedAndHeight() {
        // The drone holds a three-point route; the new values reach each point from the current one
        fc(6).route.waypoints = Array(3) { com.xa.xdk.emu.device.uav.xp.model.WayPoint() }
        val route = StandardRoute().apply { wayPoints = MutableList(3) { WayPoint() } }
        val options = RouteRuntimeModifyFragment.Options(5.0, 5.0).apply { height.value = 4.0; speed.value = 7.0 }
        assertEquals(true, run(RouteRuntimeModifyFragment.DynamicOptionsUpdateTask(uav, route, options)))
        fc(6).route.waypoints.forEach {
            assertEquals(7.0, it.speed, 1e-6)
            assertEquals(4.0, it.height, 1e-6)
        }
        assertEquals(7.0, route.option.speed, 0.0)
    }

    @Test
    fun crashLandPanelStopsTheFlyingDrone() {
        // The panel lists the deployed drone; its stop button makes the drone hover on its way
        val gps = flyTowardAPointNorth()
        val start = gps.latitude
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val panel = CrashLandDialogFragment()
        panel.show(activity.supportFragmentManager, null)
        ShadowLooper.idleMainLooper()
        val list = panel.requireView().findViewById<RecyclerView>(R.id.rv_containers)!!
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.btn_stop)!!.performClick()
        assertTrue(waitFor(4000) { val at = gps.latitude; Thread.sleep(500); gps.latitude == at })
        assertTrue(gps.latitude < start + 50 / 111320.0)
        panel.dismiss()
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun crashLandSlideCancelledHalfwayLandsNothingUntilSlidAgain() {
        // A slide of the panel that the system cancels halfway goes back; a later drag that
        // starts off its thumb lands nothing, and a slide from the thumb to the bottom lands the drone
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val panel = CrashLandDialogFragment()
        panel.show(activity.supportFragmentManager, null)
        ShadowLooper.idleMainLooper()
        val list = panel.requireView().findViewById<RecyclerView>(R.id.rv_containers)!!
        val unlock = list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.unlock)!!
        unlock.draw(Canvas(Bitmap.createBitmap(unlock.width, unlock.height, Bitmap.Config.ARGB_8888)))
        fun drag(vararg steps: Pair<Int, Float>) {
            val at = SystemClock.uptimeMillis()
            steps.forEach { (action, y) -> unlock.dispatchTouchEvent(MotionEvent.obtain(at, at, action, 10f, y, 0)) }
        }
        val bottom = unlock.height.toFloat()
        drag(MotionEvent.ACTION_DOWN to 20f, MotionEvent.ACTION_MOVE to bottom / 2, MotionEvent.ACTION_CANCEL to bottom / 2)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        drag(MotionEvent.ACTION_DOWN to bottom - 1, MotionEvent.ACTION_MOVE to bottom * 2, MotionEvent.ACTION_UP to bottom * 2)
        assertFalse(waitFor(1500) { fc(6).flightMode == 5 })
        drag(MotionEvent.ACTION_DOWN to 20f, MotionEvent.ACTION_MOVE to bottom * 2, MotionEvent.ACTION_UP to bottom * 2)
        assertTrue(waitFor(5000) { fc(6).flightMode == 5 })
        panel.dismiss()
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun logFileIsReadFromTheDroneOverTheRemoteController() {
        // The read needs the remote controller's session, which the app opens over USB: here the
        // same session runs over the emulator's link.
        SessionManager.stopLocal()
        val link = EmuLink(EmuLinkOption()
            .withLocal(EmuEndPoint("127.0.0.1", AppEmulatorManager.DEFAULT_REMOTE_PORT))
            .withRemote(EmuEndPoint(InetAddress.getByName("127.0.0.1"), AppEmulatorManager.DEFAULT_EMULATOR_PORT)))
        SessionManager::class.java.getDeclaredField("localProxy").apply { isAccessible = true }
            .set(SessionManager, RCSessionProxy(link, RCSession.Option()).apply { start() })
        assertTrue(waitFor(5000) { SessionManager.isLocalSessionOpen() })
        val log = ByteArray(1000) { ('a' + it % 26).code.toByte() }
        fc(6).files["3.csv"] = log
        UavManager.currentUav = uav
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val dialog = UavReadLogDialog()
        dialog.show(activity.supportFragmentManager, null)
        ShadowLooper.idleMainLooper()
        val bar = dialog.requireView().findViewById<ProgressBar>(R.id.progressBar)!!
        assertTrue(waitFor(20000) { bar.progress == 100 })
        assertArrayEquals(log, File(System.getProperty("java.io.tmpdir"), "3.csv").readBytes())
        dialog.requireView().findViewById<View>(R.id.btn_cancel)!!.performClick()
        assertTrue(!SessionManager.isSilent())
    }

    @Test
    fun routeIsRecoveredFromTheSprayBreakPoint() {
        // The route the drone flew, as the upload stores it, on a land of the contract
        val route = StandardRoute().apply { contractUid = "c-1"; landUid = "land-1"; wayPoints = MutableList(5) { WayPoint() } }
        PrivateDB.getDatabase().routeDao().insert(RouteEntity.create(route))
        PrivateDB.getDatabase().contractLandDao().insert(LandEntity(guid = "land-1", contract_uid = "c-1", type = 1).apply { content = "{}" })
        // The drone runs out of spray at point 3 of it and goes home
        fc(6).task.custom = HexString.toBytes(route.guid)
        fc(6).task.taskIndex = 3
        fc(6).getModule<SprayModule>(10)!!.createSprayException()
        val gps = fc(6).getModule<GPSModule>(3)!!
        assertTrue(waitFor(8000) { uav.sprayData.exception.routeGuid == route.guid })
        var event: CreateRouteEvent? = null
        val planner = object {
            @Subscribe
            fun onCreateRouteEvent(e: CreateRouteEvent) { event = e }
        }
        Bus.register(planner)
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        UavOperationHelper.onSprayRecoveryRoute(uav, activity.supportFragmentManager)
        Bus.unregister(planner)
        val breakPoint = event!!.breakPoint!!
        assertEquals(listOf("land-1"), event!!.landGuids)
        assertEquals(3, breakPoint.pointIndex)
        assertEquals(route.guid, breakPoint.route!!.guid)
        assertEquals(gps.latitude, breakPoint.latitude, 1e-6)
        assertEquals(gps.longitude, breakPoint.longitude, 1e-6)
    }
}
