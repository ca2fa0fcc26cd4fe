package com.ralranix.agri.operation.component.uav

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.CompoundButton
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.dorravia.support.unit.SpeedUnits
import com.ralranix.agri.operation.base.interfaces.land.ILand
import com.ralranix.agri.operation.base.map.interfaces.IBaseStationOverlay
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.session.SessionManager
import com.ralranix.agri.operation.component.route.upload.RouteUploadToEmulatorTest
import com.ralranix.agri.operation.component.uav.dashboard.UavRouteDetailFragment
import com.ralranix.agri.operation.component.uav.mission.RouteRuntimeModifyFragment
import com.xa.kit.widget.item.TextSaoItem
import org.robolectric.shadows.ShadowDialog
import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.account.User
import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.app.home.HomeActivity
import com.ralranix.agri.operation.app.home.drawer.record.RecordUploadServiceRule
import com.ralranix.agri.operation.base.config.AppConfig
import com.ralranix.agri.operation.base.db.db.personal.PrivateDB
import com.ralranix.agri.operation.base.global.OperationGlobal
import com.ralranix.agri.operation.base.global.UserImpl
import com.ralranix.agri.operation.base.util.sp.SPUtils
import com.ralranix.agri.operation.base.xmodule.Components
import com.ralranix.agri.operation.component.uav.bottomsheet.InfoBottomSheetUavBattery
import com.ralranix.agri.operation.component.uav.bottomsheet.InfoBottomSheetUavGNSS
import com.ralranix.agri.operation.component.uav.bottomsheet.InfoBottomSheetUavSpray
import com.ralranix.agri.operation.component.uav.dashboard.UavDashboardFragment
import com.ralranix.agri.operation.component.uav.detail.DetailDialog
import com.ralranix.cloud.Cloud
import com.ralranix.cloud.CloudServerRule
import com.ralranix.cloud.util.XARequest
import com.xa.xdk.common.Res
import com.xa.xdk.emu.core.EmulatorTestSession
import com.xa.xdk.emu.core.EmulatorTestSession.Companion.fc
import com.xa.xdk.emu.core.EmulatorTestSession.Companion.waitFor
import com.xa.xdk.emu.device.uav.xp.module.GPSModule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/**
 * On the home screen in practice mode: the account's drone (from the cloud
 * stand-in) and an emulated one are deployed; the strip lists both, the multi-UAV panel selects
 * one, and the dashboard shows the selected drone, its info sheets and its stop button; its "more"
 * sheet takes it off, its operation bar sends it home, lands it and flies it to the map's centre,
 * and its detail button lists its modules. With the drone flying a route over a land, its task status
 * opens the route detail naming the land and, stopped, its more sheet opens the change of the running route.
 */
@RunWith(RobolectricTestRunner::class)
class UavSelectFragmentTest {
    @get:Rule
    val recordUpload = RecordUploadServiceRule()

    private val emu = EmulatorTestSession()
    @get:Rule
    val cloud = CloudServerRule()
    private lateinit var home: ActivityController<HomeActivity>
    private val drone = "771400000006"

    @Before
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        Res.init(app)
        val login = XARequest(Cloud.AUTH.login("farmer", "secret")).execute()
        val user = User().apply { guid = login.guid; username = "farmer"; accessToken = login.access_token }
        AccountManager.getInstance().login(user)
        OperationGlobal.user = UserImpl(user)
        cloud.server.post("admin/agri/uav?user=" + login.guid, "{\"sn\":\"7711000000001\",\"name\":\"P20\",\"fc_id\":\"0A0B0C\",\"lock_at\":0}")
        // practice mode, as the settings screen saves it; the device sheet deploys both drones
        emu.startEmulator()
        SPUtils.getInstance(app).put("USER_EMULATOR", true)
        AppConfig.USER_EMULATOR = true
        AppConfig.DEBUG.DEV_MULTI_UAV_ROUTE_READY = true
        PrivateDB.init(app, login.guid, "")
        assertTrue(UavRepository().updateUserUavList(app, login.access_token))
        UavManager.load()
        assertTrue(UavManager.deploy("7711000000001") && UavManager.deploy(drone))
        UavManager.saveDeploys()
        home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        assertTrue("strip", waitFor(8000) { home.get().findViewById<RecyclerView?>(R.id.rv_uav)?.adapter?.itemCount == 2 })
    }

    @After
    fun stop() {
        home.pause().stop().destroy()
        UavDataLooper.INSTANCE.stop()
        UavManager.saveDeploys()
        emu.stop()
        UavManager.clear()
        UavManager.currentUav = null
        AppConfig.DEBUG.DEV_MULTI_UAV_ROUTE_READY = false
        AppConfig.USER_EMULATOR = false
        SPUtils.getInstance(RuntimeEnvironment.getApplication()).put("USER_EMULATOR", false)
        PrivateDB.closeDatabase()
        AccountManager.getInstance().logout(RuntimeEnvironment.getApplication())
    }

    private fun strip() = home.get().findViewById<RecyclerView>(R.id.rv_uav)!!

    /** The row at [position], laid out so that it can be tapped. */
    private fun row(list: RecyclerView, position: Int): View {
        var row: View? = null
        assertTrue("row $position", waitFor(4000) {
            list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1000, 1000)
            row = list.findViewHolderForAdapterPosition(position)?.itemView
            row != null
        })
        return row!!
    }

    private fun dashboard() = home.get().supportFragmentManager.fragments.filterIsInstance<UavSelectFragment>().single()
        .childFragmentManager.fragments.filterIsInstance<UavDashboardFragment>().single()

    @Test
    fun stripListsTheDeployedDronesAndThePanelSelectsOne() {
        assertEquals("P20", row(strip(), 0).findViewById<TextView>(R.id.tv_name)!!.text.toString())
        assertEquals(UavManager.getUavBySn(drone)!!.name, row(strip(), 1).findViewById<TextView>(R.id.tv_name)!!.text.toString())
        assertEquals("P20", UavManager.currentUav?.name)
        // two drones deployed: the multi-UAV task button shows; its panel lists both
        val button = home.get().findViewById<View>(R.id.btn_mult_uav_task)!!
        assertTrue(waitFor(4000) { button.visibility == View.VISIBLE })
        button.performClick()
        waitFor(200) { false }
        val panel = home.get().findViewById<RecyclerView>(R.id.rv_mult_uav)!!
        assertEquals(2, panel.adapter!!.itemCount)
        // a double tap on the second row selects that drone in the strip and on the dashboard
        row(panel, 1).performClick()
        row(panel, 1).performClick()
        assertEquals(drone, UavManager.currentUav?.sn)
        val status = dashboard().requireView().findViewById<TextView>(R.id.tv_status)!!
        assertTrue(waitFor(2000) { status.text.toString() == UavManager.currentUav!!.name })
    }

    @Test
    fun mapDropsTheBaseStationTheDroneLeavesWhileTheFirstHasNoFix() {
        // the account's drone, deployed first, has no fix; the emulated one shows its base station
        val overlays = (Components.of(home.get()).get<Any>("map") as IMap).overlayManager
        val station = { overlays.getOverlay(IBaseStationOverlay::class.java.simpleName + drone) }
        assertTrue(waitFor(8000) { station() != null })
        // past the home screen's first 1.5 s, the drone leaves its base station
        waitFor(1600) { false }
        fc(6).getModule<GPSModule>(3)!!.stationId = 0
        assertTrue(waitFor(8000) { station() == null })
    }

    /** Taps the emulated drone in the strip, waits until it reads on line and gives its dashboard. */
    private fun selectDrone(): View {
        row(strip(), 1).performClick()
        val uav = UavManager.currentUav!!
        assertEquals(drone, uav.sn)
        assertTrue(waitFor(8000) { uav.isOnline() && uav.batteryData.soc > 0 })
        return dashboard().requireView()
    }

    /** Slides a SlideToUnlockView from its start to its end, as a finger does. */
    private fun slide(unlock: View) {
        val bar = unlock.findViewById<View>(R.id.slider_seekbar)!!
        val at = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN to 1f, MotionEvent.ACTION_MOVE to 5000f, MotionEvent.ACTION_UP to 5000f).forEach { (action, x) ->
            bar.dispatchTouchEvent(MotionEvent.obtain(at, at, action, x, 1f, 0))
        }
    }

    /** Takes the drone off as a user does: "more", take-off, the confirm box once the checks pass, the slider. */
    private fun takeOff(view: View): Uav {
        val uav = UavManager.currentUav!!
        view.findViewById<View>(R.id.btn_more)!!.performClick()
        val items = ArrayList<View>()
        ShadowDialog.getLatestDialog().window!!.decorView.findViewsWithText(items, Res.getString(R.string.uav_op_takeoff), View.FIND_VIEWS_WITH_TEXT)
        generateSequence(items.single()) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        ShadowLooper.idleMainLooper()
        val dialog = dashboard().childFragmentManager.findFragmentByTag("TAKEOFF_FRAGMENT")!!.requireView()
        dialog.findViewById<CompoundButton>(R.id.cb_confirm_1)!!.performClick()
        val unlock = dialog.findViewById<View>(R.id.unlock)!!
        assertTrue("checks passed", waitFor(10000) { unlock.isEnabled })
        slide(unlock)
        assertTrue("in the air", waitFor(8000) { uav.isOnTheAir() })
        return uav
    }

    /** Waits until the operation bar's button [id] is enabled and taps it. */
    private fun tap(view: View, id: Int) {
        val button = view.findViewById<View>(id)!!
        assertTrue("button enabled", waitFor(8000) { button.isEnabled })
        button.performClick()
        ShadowLooper.idleMainLooper()
    }

    private fun page(tag: String) = home.get().supportFragmentManager.findFragmentByTag(tag)!!.requireView()

    private fun draw(view: View) = view.draw(Canvas(Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)))

    @Test
    fun takeOffDialogLiftsTheDroneWhichThenHovers() {
        val view = selectDrone()
        val uav = takeOff(view)
        // its climb done, the drone hovers, and go-home, land and tap-and-go open up
        assertTrue(waitFor(8000) { uav.fcData.flightStatus == 9 })
        assertTrue(waitFor(2000) { listOf(R.id.btn_gohome, R.id.btn_landing, R.id.btn_tapandgo).all { view.findViewById<View>(it)!!.isEnabled } })
    }

    @Test
    fun goHomeSendsTheDroneBack() {
        val view = selectDrone()
        takeOff(view)
        tap(view, R.id.btn_gohome)
        // the page draws, its message empty until a home is picked
        draw(page("FG_GOHOME"))
        slide(page("FG_GOHOME").findViewById(R.id.unlock)!!)
        // flight mode 4: on its way home
        assertTrue(waitFor(8000) { fc(6).flightMode == 4 })
    }

    @Test
    fun landingPutsTheDroneDown() {
        val view = selectDrone()
        val uav = takeOff(view)
        tap(view, R.id.btn_landing)
        slide(page("FG_LANDING").findViewById(R.id.unlock)!!)
        assertTrue(waitFor(8000) { !uav.isOnTheAir() })
    }

    @Test
    fun tapAndGoFliesTheDroneToTheMapCentre() {
        val view = selectDrone()
        val uav = takeOff(view)
        tap(view, R.id.btn_tapandgo)
        val page = page("FG_TAP_AND_GO")
        assertEquals(R.id.vg_tool_bar, (page.parent as View).id)
        // the target is the map's centre: 20 m north of the drone
        val start = uav.fcData.latitude
        (Components.of(home.get()).get<Any>("map") as IMap).camera.setCenter(start + 20 / 111320.0, uav.fcData.longitude)
        val go = page.findViewById<View>(R.id.btn_go)!!
        assertTrue(waitFor(5000) { go.isEnabled })
        go.performClick()
        assertTrue(waitFor(8000) { uav.fcData.latitude > start + 2 / 111320.0 })
    }

    @Test
    fun gnssAndSpraySheetsShowTheirDiagrams() {
        val view = selectDrone()
        view.findViewById<View>(R.id.layout_gnss)!!.performClick()
        ShadowLooper.idleMainLooper()
        val gnss = dashboard().childFragmentManager.fragments.filterIsInstance<InfoBottomSheetUavGNSS>().single()
        val pager = gnss.requireView().findViewById<ViewPager>(R.id.vp_pager)!!
        pager.currentItem = 1
        // the drone takes corrections by radio and network (mask 3): the radio diagram reads them
        val rf = { (pager.adapter as FragmentPagerAdapter).getItem(1).view?.findViewById<View>(R.id.diagram_rtk_rf)?.findViewById<TextView>(R.id.tv_status)?.text?.toString() }
        assertTrue(waitFor(5000) { rf() == Res.getString(R.string.common_status_ok) })
        gnss.dismiss()
        ShadowLooper.idleMainLooper()

        view.findViewById<View>(R.id.layout_container)!!.performClick()
        ShadowLooper.idleMainLooper()
        val spray = dashboard().childFragmentManager.fragments.filterIsInstance<InfoBottomSheetUavSpray>().single()
        // the first page's diagram: pump 1 in RPM
        val pump = { spray.view?.findViewById<View>(R.id.m1_pump)?.findViewById<TextView>(R.id.tv_unit)?.text?.toString() }
        assertTrue(waitFor(5000) { pump() == "RPM" })
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    fun detailDialogListsTheDroneModules() {
        val view = selectDrone()
        view.findViewById<View>(R.id.btn_uav_detail)!!.performClick()
        ShadowLooper.idleMainLooper()
        val detail = home.get().supportFragmentManager.fragments.filterIsInstance<DetailDialog>().single().requireView()
        val list = detail.findViewById<RecyclerView>(R.id.rv_modules)!!
        // the module page lists the drone's modules, flight controller first
        val first = { list.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<TextView>(R.id.tv_name)?.text?.toString() }
        assertTrue("first row of a list ${list.height} px high: ${first()}", waitFor(8000) { first() == Res.getString(R.string.uav_detail_module_fc) })
        draw(detail)
    }

    @Test
    fun dashboardShowsTheSelectedDroneItsBatteryAndStopsIt() {
        val view = selectDrone()
        val uav = UavManager.currentUav!!
        assertTrue(waitFor(4000) { view.findViewById<TextView>(R.id.tv_battery)!!.text.toString() == FloatFormat.f0(uav.batteryData.soc) })
        assertEquals(uav.name, view.findViewById<TextView>(R.id.tv_status)!!.text.toString())
        // the battery item opens the battery sheet of this drone
        view.findViewById<View>(R.id.layout_battery)!!.performClick()
        waitFor(200) { false }
        assertTrue(dashboard().childFragmentManager.fragments.any { it is InfoBottomSheetUavBattery })
        // the operation bar's stop reaches the drone, which answers
        val stop = view.findViewById<View>(R.id.btn_stop)!!
        assertTrue(stop.isEnabled)
        stop.performClick()
        assertTrue(waitFor(8000) { (ShadowToast.getLatestToast()?.view as TextView?)?.text?.toString() == Res.getString(R.string.main_uav_control_hover) })
    }

    /** Selects the emulated drone on the strip, which then flies a standard route over land 3, stored as the land list keeps it. */
    private fun flyingOverLand3(): Uav {
        row(strip(), 1).performClick()
        val uav = UavManager.currentUav!!
        assertTrue(waitFor(8000) { uav.isOnline() && uav.fcData.latitude != 0.0 })
        val land = RouteUploadToEmulatorTest.land(uav).also { PrivateDB.getDatabase().contractLandDao().insert(it) }
        val route = RouteUploadToEmulatorTest.fly(SessionManager.getLocalSession()!!, uav, ILand.from(land))
        // as the data looper reads the route the drone flies
        assertTrue(waitFor(8000) { uav.taskData.route?.guid == route.guid && uav.taskData.status == 2 })
        return uav
    }

    @Test
    fun taskStatusOpensTheRouteDetailOfTheLandFlown() {
        // The dashboard's task status opens the route detail, whose summary names the land flown
        flyingOverLand3()
        dashboard().requireView().findViewById<View>(R.id.vg_uav_task_status)!!.performClick()
        val detail = { dashboard().parentFragmentManager.fragments.filterIsInstance<UavRouteDetailFragment>().firstOrNull() }
        assertTrue(waitFor(3000) { detail()?.view != null })
        val pages = detail()!!.requireView().findViewById<ViewPager>(R.id.viewpager)!!.adapter as FragmentPagerAdapter
        val land = { pages.getItem(0).view?.findViewById<TextView>(R.id.tv_land)?.text?.toString() }
        assertTrue("${land()}", waitFor(3000) { land() == "Field 3(#3)" })
    }

    @Test
    fun stoppedRouteIsChangedFromTheMoreSheet() {
        // Stopped on its route, the drone's more sheet opens the change of the running route
        val uav = flyingOverLand3()
        val view = dashboard().requireView()
        view.findViewById<View>(R.id.btn_stop)!!.performClick()
        assertTrue(waitFor(8000) { uav.isTaskPaused() })
        view.findViewById<View>(R.id.btn_more)!!.performClick()
        waitFor(200) { false }
        // the sheet's "dynamic option" item
        fun views(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()
        val title = views(ShadowDialog.getLatestDialog().window!!.decorView).single { it is TextView && it.text.toString() == Res.getString(R.string.route_info_btn_dynamic_option) }
        generateSequence(title) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        val page = { home.get().supportFragmentManager.findFragmentByTag("FG_EDIT_ROUTE") as RouteRuntimeModifyFragment? }
        assertTrue(waitFor(3000) { page()?.view != null })
        // it starts from the speed of the route flown (5 m/s)
        assertEquals(SpeedUnits.getDefault().format(5.0), page()!!.requireView().findViewById<TextSaoItem>(R.id.item_speed)!!.text.toString())
    }
}
