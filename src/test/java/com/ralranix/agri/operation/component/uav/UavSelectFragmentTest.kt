package com.ralranix.agri.operation.component.uav

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.dorravia.support.unit.LengthUnits
import com.ralranix.agri.operation.base.interfaces.land.ILand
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
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.app.home.HomeActivity
import com.ralranix.agri.operation.app.home.drawer.record.RecordUploadServiceRule
import com.ralranix.agri.operation.base.config.AppConfig
import com.ralranix.agri.operation.base.db.db.personal.PrivateDB
import com.ralranix.agri.operation.base.global.OperationGlobal
import com.ralranix.agri.operation.base.global.UserImpl
import com.ralranix.agri.operation.base.util.sp.SPUtils
import com.ralranix.agri.operation.component.uav.bottomsheet.InfoBottomSheetUavBattery
import com.ralranix.agri.operation.component.uav.dashboard.UavDashboardFragment
import com.ralranix.cloud.Cloud
import com.ralranix.cloud.CloudServerRule
import com.ralranix.cloud.util.XARequest
import com.xa.xdk.common.Res
import com.xa.xdk.emu.core.EmulatorTestSession
import com.xa.xdk.emu.core.EmulatorTestSession.Companion.waitFor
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
import org.robolectric.shadows.ShadowToast

/**
 * Jobs D7 and D10 on the home screen in practice mode: the account's drone (from the cloud
 * stand-in) and an emulated one are deployed; the strip lists both, the multi-UAV panel selects
 * one, and the dashboard shows the selected drone, its battery sheet and its stop button. With the drone
 * flying a route over a land: D12, its task status opens the route detail naming the land; D19, stopped,
 * its more sheet opens the change of the running route.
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
    fun dashboardShowsTheSelectedDroneItsBatteryAndStopsIt() {
        row(strip(), 1).performClick()
        val uav = UavManager.currentUav!!
        assertEquals(drone, uav.sn)
        assertTrue(waitFor(8000) { uav.isOnline() && uav.batteryData.soc > 0 })
        val view = dashboard().requireView()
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
        // D12: the dashboard's task status opens the route detail, whose summary names the land flown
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
        // D19: stopped on its route, the drone's more sheet opens the change of the running route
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
        assertEquals(LengthUnits.getDefault().format(5.0), page()!!.requireView().findViewById<TextSaoItem>(R.id.item_speed)!!.text.toString())
    }
}
