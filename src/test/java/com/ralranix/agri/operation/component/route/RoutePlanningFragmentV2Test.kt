package com.ralranix.agri.operation.component.route

import android.graphics.Canvas
import android.os.SystemClock
import com.ralranix.agri.operation.base.db.db.personal.entity.DeviceEntity
import com.ralranix.agri.operation.component.device.DeviceActivity
import com.ralranix.agri.operation.component.device.DeviceListRows
import com.ralranix.agri.operation.component.device.info.UavDeviceSheetDialog
import com.ralranix.agri.operation.session.util.HexString
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import com.ralranix.agri.operation.base.interfaces.land.ILand
import com.ralranix.agri.operation.component.route.model.SpiralRoute
import com.ralranix.agri.operation.component.route.option.v5.RoutePlanningContentSpiral
import com.ralranix.agri.operation.component.route.upload.RouteUploadToEmulatorTest
import com.xa.kit.widget.guidepage.GuidePageStepDialog
import org.junit.Assert.assertFalse
import com.xa.xdk.R as XdkR
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.account.User
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.app.home.HomeActivity
import com.ralranix.agri.operation.app.home.drawer.record.RecordUploadServiceRule
import com.ralranix.agri.operation.base.db.db.personal.PrivateDB
import com.ralranix.agri.operation.base.db.db.personal.entity.LandEntity
import com.ralranix.agri.operation.base.map.interfaces.IRouteDesignerOverlay
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.session.SessionManager
import com.ralranix.agri.operation.base.util.sp.SPUtils
import com.ralranix.agri.operation.base.xmodule.Components
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.operation.component.map.view.RoutePlanningManager
import com.ralranix.agri.operation.component.route.drawer.GoHomeOptionFragment
import com.ralranix.agri.operation.component.route.drawer.StartOptionFragment
import com.ralranix.agri.operation.component.route.drawer.TransferGuideOptionFragment
import com.ralranix.agri.operation.component.route.drawer.standard.v2.StandardRouteOptionDialogFlight
import com.ralranix.agri.operation.component.route.drawer.standard.v2.StandardRouteOptionDialogSpray
import androidx.fragment.app.DialogFragment
import com.ralranix.agri.operation.component.route.drawer.vector.v2.VectorRouteFlightOptionDialog
import com.ralranix.agri.operation.component.route.drawer.vector.v2.VectorRouteRangeOptionDialog
import com.ralranix.agri.operation.component.route.option.v5.RoutePlanningContentVector
import com.ralranix.agri.operation.component.route.drawer.spiral.v2.SpiralRouteSprayOptionDialog
import com.ralranix.agri.operation.component.route.drawer.standard.StandardRouteRangeOptionContentRound
import com.ralranix.agri.operation.component.route.drawer.standard.StandardRouteRangeOptionContentStandard
import com.ralranix.agri.operation.component.route.model.StandardRoute
import com.ralranix.agri.operation.component.route.model.VectorRoute
import com.ralranix.agri.operation.base.db.ProfileUtil
import com.ralranix.agri.operation.component.route.model.WayPoint
import com.ralranix.agri.operation.component.route.upload.v5.RouteStarterConfirmDialog
import com.ralranix.agri.operation.component.uav.UavSelectFragment
import com.ralranix.agri.operation.component.uav.dashboard.UavDashboardFragment
import com.ralranix.agri.operation.component.route.option.v5.RoutePlanningContentCombine
import com.ralranix.agri.operation.component.route.option.v5.RoutePlanningContentStandard
import com.ralranix.agri.operation.component.task.contract.ContractManager
import com.ralranix.agri.operation.component.uav.UavManager
import com.ralranix.cloud.agri.model.LandBean
import com.dorravia.support.geo.LatLng
import com.dorravia.support.geo.SimpleProjection
import com.dorravia.support.geo.util.SphericalUtil
import com.xa.xdk.emu.core.AppEmulatorManager
import com.xa.xdk.emu.core.EmulatorTestSession
import com.xa.xdk.emu.core.EmulatorTestSession.Companion.drone
import com.xa.xdk.emu.core.EmulatorTestSession.Companion.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * On the home screen, an emulated UAV dropped on a standard land opens the planning panel,
 * which asks the (emulated) drone for its modules and then shows the standard planning page, whose
 * route is drawn on the map and whose UAV row follows the home screen's UI ticks. On the standard page the start and go-home cards add guide points (at the
 * map centre) that the rebuilt route flies through. Two lands open the combine page, whose
 * transfer button between them adds a guide point that the combined route flies through. A
 * spiral land's trees tapped on the map give a spiral route. The page's first-use guide stays away
 * once finished. The range of a land that another drone flies is kept from a new plan.
 */
@RunWith(RobolectricTestRunner::class)
class RoutePlanningFragmentV2Test {
    @get:Rule
    val recordUpload = RecordUploadServiceRule()

    private val emu = EmulatorTestSession()
    private var controller: ActivityController<HomeActivity>? = null
    private lateinit var pj: SimpleProjection

    @After
    fun tearDown() {
        controller?.pause()?.stop()?.destroy()
        emu.stop()
        val app = RuntimeEnvironment.getApplication()
        SPUtils.getInstance(app).put("USER_EMULATOR", false)
        RoutePlanningManager.hashMap.clear()
        ContractManager.landCache.clear()
        UavManager.clear()
        // the user's database (with the drones' deployment that a test saved) is not left open for the next test
        PrivateDB.closeDatabase()
        AccountManager.getInstance().logout(app)
    }

    private fun texts(v: View): List<String> =
        if (v is TextView) listOf(v.text.toString()) else if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else emptyList()

    /** A 40 m square with three north-south lines; a spiral land ([type] 2) has three trees across its middle instead. */
    private fun land(id: Long, guid: String, east: Double, type: Int = ILand.LAND_STANDARD): LandEntity {
        fun p(x: Double, y: Double) = pj.Point2GeoPoint(east + x, y).let { LandBean.PointBean(lat = it.latitude, lng = it.longitude) }
        fun r(x: Double, y: Double) = pj.Point2GeoPoint(east + x, y).let { LandBean.RefPointBean(lat = it.latitude, lng = it.longitude, type = 1) }
        val bean = LandBean()
        bean.extends.spray_width = 10.0
        bean.bounds.add(LandBean.BoundBean(id = 1, points = mutableListOf(p(0.0, 0.0), p(40.0, 0.0), p(40.0, 40.0), p(0.0, 40.0))))
        for (i in 0 until 3) bean.extends.reference_lines.add(LandBean.RefLineBean(id = i, type = 1, points = mutableListOf(r(10.0 + i * 10, 5.0), r(10.0 + i * 10, 35.0))))
        if (type == ILand.LAND_SPIRAL) for (i in 0 until 3) {
            val c = p(10.0 + i * 10, 20.0)
            bean.records.add(LandBean.RecordBean(id = i + 1L, name = "T$i", type = 1, points = mutableListOf(c), extends = LandBean.RecordExtends().apply {
                radius = 1.5; center = LandBean.Center().apply { lat = c.lat; lng = c.lng; alt = 2.0 }
            }))
        }
        // a vector land: its three lines are its sections
        if (type == ILand.LAND_VECTOR) bean.extends.reference_lines.forEach { line ->
            bean.records.add(LandBean.RecordBean(id = line.id + 1L, name = "S${line.id}", type = 1, points = line.points.map { LandBean.PointBean(alt = 2.0, lat = it.lat, lng = it.lng) }.toMutableList()))
        }
        return LandEntity(id = id, guid = guid, type = type).apply { content = Gson().toJson(bean) }
    }

    private lateinit var activity: HomeActivity
    private lateinit var map: IMap

    private fun panel() = activity.supportFragmentManager.findFragmentByTag(RoutePlanningFragmentV2::class.java.simpleName) as RoutePlanningFragmentV2?
    private fun content() = panel()?.childFragmentManager?.findFragmentByTag("RouteOptionContent")

    private fun droneAnswers() = waitFor(10000) {
        SessionManager.isLocalSessionOpen() && try {
            SessionManager.getLocalSession()!!.call(CommandManager.fcCommand.fcData).setTo(drone(7)).timeout(300).retry(1).execute().result != null
        } catch (e: Exception) { false }
    }

    /** Home signed in as user-10 with the practice emulator on. */
    private fun practiceHome() {
        AccountManager.getInstance().login(User().apply { guid = "user-10"; accessToken = "t" })
        emu.startEmulator()
        SPUtils.getInstance(RuntimeEnvironment.getApplication()).put("USER_EMULATOR", true)
        controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        activity = controller!!.get()
    }

    /** Waits for the drone's modules and GNSS time (a plan is refused while its clock is unknown); the lands lie 20 m north of it. */
    private fun followDrone(uav: Uav, ms: Long) {
        assertTrue(waitFor(ms) { uav.isLocalOnline() && uav.moduleManager.isOnline(12) && uav.fcData.latitude != 0.0 && uav.rtkData.Week != 0 })
        pj = SimpleProjection(SimpleProjection(LatLng(uav.fcData.latitude, uav.fcData.longitude)).Point2GeoPoint(-20.0, 20.0))
        map = Components.of(activity).get<IMap>("map")!!
    }

    /** The home screen with emulated drone 7 deployed; the lands (inserted after) lie 20 m north of it. */
    private fun homeWithDrone(): Uav {
        practiceHome()
        // the home screen restarts the emulator when it resumes; wait until drone 7 answers again
        assertTrue(droneAnswers())
        // emulated drone 7, deployed and followed by the data looper as on the home screen; the
        // land lies 20 m north of it
        val uav = UavManager.load().getUavByFcId("000000000000000000000007")!!
        assertTrue(UavManager.deploy(uav.sn))
        followDrone(uav, 10000)
        // the map fills its part of the screen (framing the lands needs its size)
        assertTrue("map ${map.view.width} x ${map.view.height}", waitFor(3000) { map.view.width > 0 && map.view.height > 0 })
        return uav
    }

    @Test
    fun droppedUavOpensThePlanningPageAndItsCardsAddGuidePoints() {
        val uav = homeWithDrone()
        PrivateDB.getDatabase().contractLandDao().insert(land(10, "land-10", 0.0))
        fun card() = panel()?.childFragmentManager?.findFragmentByTag("FG_ROUTE_OPTION")

        RoutePlanningManager.requestOpen(uav, "land-10")
        // a refusal is shown as a toast
        assertTrue("${ShadowToast.getLatestToast()?.view?.let { texts(it) }}", waitFor(10000) { content() is RoutePlanningContentStandard })
        val project = panel()!!.project
        assertTrue(waitFor(10000) { project.route?.isValid == true })
        val designer = map.overlayManager.getOverlay<IRouteDesignerOverlay>(IRouteDesignerOverlay::class.java.simpleName)!!
        assertTrue(waitFor(5000) { designer.data.route === project.route })
        // the UAV row is filled on the home screen's next UI tick
        val page = content()!!.requireView()
        assertTrue(waitFor(3000) { page.findViewById<TextView>(R.id.tv_uav_name)!!.text.toString() == uav.name })

        // go-home card: a guide point at the map centre, which the go-home part of the rebuilt route flies to
        fun guides(flag: Int) = project.route!!.wayPoints.filter { it.isRefType(WayPoint.REF_TYPE_GUIDE or flag) }
        page.findViewById<View>(R.id.btn_route_gohome)!!.performClick()
        assertTrue(waitFor(3000) { card() is GoHomeOptionFragment })
        val center = map.camera.center
        card()!!.requireView().findViewById<View>(R.id.btn_guide_add)!!.performClick()
        assertTrue(waitFor(5000) { guides(WayPoint.REF_TYPE_FLAG_GOHOME).size == 1 })
        assertTrue(SphericalUtil.computeDistanceBetween(LatLng(center.latitude, center.longitude), guides(WayPoint.REF_TYPE_FLAG_GOHOME)[0]) < 0.5)
        card()!!.requireView().findViewById<View>(R.id.btn_back)!!.performClick()
        assertTrue(waitFor(3000) { card() == null })

        // start card: the same for the way in
        page.findViewById<View>(R.id.btn_route_start)!!.performClick()
        assertTrue(waitFor(3000) { card() is StartOptionFragment })
        card()!!.requireView().findViewById<View>(R.id.btn_guide_add)!!.performClick()
        assertTrue(waitFor(5000) { guides(WayPoint.REF_TYPE_FLAG_START).size == 1 })
        card()!!.requireView().findViewById<View>(R.id.btn_back)!!.performClick()
        assertTrue(waitFor(3000) { card() == null })
    }

    /**
     * The standard page's speed, dosage and upload buttons open their dialogs, whose switches
     * and boxes carry their names; a switch of a row that the dialog hides is hidden with it.
     */
    @Test
    fun theStandardPagesDialogsNameTheirSwitches() {
        val uav = homeWithDrone()
        PrivateDB.getDatabase().contractLandDao().insert(land(10, "land-10", 0.0))
        RoutePlanningManager.requestOpen(uav, "land-10")
        assertTrue(waitFor(10000) { content() is RoutePlanningContentStandard && panel()!!.project.route?.isValid == true })
        val page = content()!!
        fun open(button: Int, type: Class<out DialogFragment>): View {
            page.requireView().findViewById<View>(button)!!.performClick()
            assertTrue(waitFor(5000) { page.childFragmentManager.fragments.any { type.isInstance(it) && it.view != null } })
            return page.childFragmentManager.fragments.single { type.isInstance(it) }.requireView()
        }
        fun text(v: View, id: Int) = v.findViewById<TextView>(id)!!.text.toString()
        fun close(v: View) = page.childFragmentManager.fragments.filterIsInstance<DialogFragment>().single { it.view === v }.dismiss()

        val flight = open(R.id.tv_speed, StandardRouteOptionDialogFlight::class.java)
        assertEquals(activity.getString(R.string.operation_0228_277), text(flight, R.id.sw_auto_obstacle_avoid))
        assertEquals(activity.getString(R.string.operation_0228_212), text(flight, R.id.sw_height_protection))
        // the speed dialog shows its obstacle-avoidance row, not the height protection row
        assertTrue(flight.findViewById<View>(R.id.sw_auto_obstacle_avoid)!!.isShown)
        assertFalse(flight.findViewById<View>(R.id.sw_height_protection)!!.isShown)
        close(flight)

        val spray = open(R.id.tv_dosage, StandardRouteOptionDialogSpray::class.java)
        assertEquals(activity.getString(R.string.operation_0228_218), text(spray, R.id.sw_mode_shift))
        assertEquals(activity.getString(R.string.operation_route_option_open_single), text(spray, R.id.sw_open_single))
        close(spray)

        val confirm = open(R.id.btn_upload, RouteStarterConfirmDialog::class.java)
        assertEquals(activity.getString(R.string.operation_route_confirm_1), text(confirm, R.id.cb_confirm_1))
        assertEquals(activity.getString(R.string.operation_route_confirm_2), text(confirm, R.id.cb_confirm_2))
        // avoidance is off: its box is not asked for, and not shown
        assertFalse(confirm.findViewById<View>(R.id.cb_confirm_auto_avoid)!!.isShown)
        close(confirm)
    }

    @Test
    fun twoCombinedLandsOpenTheCombinePageWhoseRouteCoversBoth() {
        val uav = homeWithDrone()
        PrivateDB.getDatabase().contractLandDao().insert(land(10, "land-10", 0.0))
        PrivateDB.getDatabase().contractLandDao().insert(land(11, "land-11", 60.0))
        // as the standard page asks when a second land is dropped on it
        RoutePlanningManager.requestCombine(uav, arrayListOf("land-10", "land-11"))
        assertTrue("${ShadowToast.getLatestToast()?.view?.let { texts(it) }}", waitFor(10000) { content() is RoutePlanningContentCombine })
        val project = panel()!!.project
        assertTrue(waitFor(10000) { project.route?.isValid == true })
        // the route flies over both lands (x 0..40 and 60..100 m)
        val xs = project.route!!.wayPoints.map { pj.GeoPoint2Point(it).x }
        assertTrue("$xs", xs.any { it in -1.0..41.0 } && xs.any { it in 59.0..101.0 })

        // the second land's transfer button: a guide point at the map centre, which the rebuilt route
        // flies through on its way from the first land into the second
        val rows = content()!!.requireView().findViewById<RecyclerView>(R.id.rc_land)!!
        // (the panel's frames are not drawn here: lay the land list out, at the second land, as a frame would)
        rows.scrollToPosition(1)
        rows.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY))
        rows.layout(0, 0, 800, 600)
        assertTrue(waitFor(3000) { rows.findViewHolderForAdapterPosition(1) != null })
        rows.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.ly_transfer)!!.performClick()
        val card = { panel()?.childFragmentManager?.findFragmentByTag("FG_ROUTE_OPTION") }
        assertTrue(waitFor(3000) { card() is TransferGuideOptionFragment })
        card()!!.requireView().findViewById<View>(R.id.btn_guide_add)!!.performClick()
        val transfer = project.option.fieldTransfer.options.single { it.fromFieldId == 10L && it.toFieldId == 11L }
        val guide = transfer.guidePoints.single()
        fun shifts() = project.route!!.wayPoints.filter { it.isRefType(WayPoint.REF_TYPE_GUIDE or WayPoint.REF_TYPE_SHIFT) }
        assertTrue("${shifts().map { SphericalUtil.computeDistanceBetween(guide, it) }} ${ShadowToast.getLatestToast()?.view?.let { texts(it) }}",
            waitFor(5000) { shifts().any { SphericalUtil.computeDistanceBetween(guide, it) < 0.5 } })
    }

    /**
     * The standard page's work button opens the range panel over the land's three lines; its
     * option menu turns the route to the border laps, whose direction button builds the route again.
     */
    @Test
    fun theRangePanelShowsTheLinesAndTheRoundRangeRebuildsTheRoute() {
        val uav = homeWithDrone()
        PrivateDB.getDatabase().contractLandDao().insert(land(10, "land-10", 0.0))
        RoutePlanningManager.requestOpen(uav, "land-10")
        assertTrue(waitFor(10000) { content() is RoutePlanningContentStandard })
        val project = panel()!!.project
        assertTrue(waitFor(10000) { project.route?.isValid == true })
        fun shown() = panel()!!.childFragmentManager.fragments
        content()!!.requireView().findViewById<View>(R.id.btn_route_work)!!.performClick()
        assertTrue(waitFor(3000) { shown().any { it is StandardRouteRangeOptionContentStandard } })
        assertEquals(2, shown().filterIsInstance<StandardRouteRangeOptionContentStandard>().single().max)

        val range = panel()!!.childFragmentManager.findFragmentByTag("FG_ROUTE_STANDARD_RANGE")!!.requireView()
        range.findViewById<View>(R.id.btn_option)!!.performClick()
        val round = activity.getString(R.string.main_uav_task_mode_round)
        fun views(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()
        var item = views(ShadowDialog.getLatestDialog().window!!.decorView).single { it is TextView && it.text.toString() == round }
        while (!item.hasOnClickListeners()) item = item.parent as View
        item.performClick()
        assertTrue(waitFor(3000) { shown().any { it is StandardRouteRangeOptionContentRound } })
        val option = project.option as StandardRoute.Option
        assertEquals(StandardRoute.Option.PATH_ROUND, option.paths)
        val before = project.route
        val reverse = option.round.reverse
        shown().filterIsInstance<StandardRouteRangeOptionContentRound>().single().requireView().findViewById<View>(R.id.btn_direction)!!.performClick()
        assertEquals(!reverse, option.round.reverse)
        assertTrue(waitFor(10000) { project.route !== before && project.route?.isValid == true })
    }

    /**
     * On a phone's screen, the standard page's upload button, the start dialog's two confirmations and its slide
     * send the route to emulated drone 7, which flies it; the dashboard of the drone, tapped in the strip,
     * follows the route's progress.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    fun anUploadedRouteIsFlownAndTheDashboardFollowsItsProgress() {
        practiceHome()
        // home starts its emulator, and stops it on pause, each off the main thread: the user stays on each screen until that is done
        val homeEmulatorStopped = { !AppEmulatorManager.emulator.isRunning() && !AppEmulatorManager.server.isOpened && !AppEmulatorManager.client.isOpened }
        assertTrue(waitFor(10000) { AppEmulatorManager.emulator.isRunning() && AppEmulatorManager.client.isOpened })
        // emulated drone 7, paired as the pairing dialog keeps it, not deployed: home's notice opens Devices
        PrivateDB.getDatabase().deviceDao().add(DeviceEntity(HexString.toBytes("000000000000000000000007")!!, 1, "paired", "", drone(7).address, ByteArray(0), "", 1L))
        activity.findViewById<View>(R.id.btn_device)!!.performClick()
        controller!!.pause().stop()
        assertTrue(waitFor(5000, homeEmulatorStopped))
        val deviceScreen = Robolectric.buildActivity(DeviceActivity::class.java, shadowOf(activity).nextStartedActivity).setup()
        val devices = deviceScreen.get()
        // the drone's row opens its sheet, whose button deploys it (the screen has started its emulator, as a visit of a few seconds leaves it)
        val name = UavManager.load().getUavByFcId("000000000000000000000007")!!.name!!
        assertTrue("listed", DeviceListRows.waitFor(15000) { DeviceListRows.row(devices, name) != null && AppEmulatorManager.emulator.isRunning() })
        DeviceListRows.row(devices, name)!!.performClick()
        ShadowLooper.idleMainLooper()
        devices.supportFragmentManager.fragments.filterIsInstance<UavDeviceSheetDialog>().single().requireView().findViewById<View>(R.id.btn_use)!!.performClick()
        ShadowLooper.idleMainLooper()
        devices.findViewById<View>(R.id.btn_back)!!.performClick()
        deviceScreen.pause().stop().destroy()
        // back home (its emulator, stopped off the main thread while it was away, starts again), the strip lists the drone and a tap selects it
        assertTrue(waitFor(5000, homeEmulatorStopped))
        controller!!.restart().resume()
        val strip = activity.findViewById<RecyclerView>(R.id.rv_uav)!!
        assertTrue("strip", waitFor(10000) {
            strip.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY))
            strip.layout(0, 0, 1000, 300)
            strip.findViewHolderForAdapterPosition(0) != null
        })
        strip.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val uav = UavManager.getDeploys().single()
        assertTrue(droneAnswers())
        followDrone(uav, 20000)
        // the drone's dashboard, under the strip, leaves the map most of the screen
        val uavPanel = activity.findViewById<View>(R.id.vg_uav_content)!!
        val screen = activity.window.decorView.height
        assertTrue("map ${map.view.height} px, drone panel ${uavPanel.height} px", waitFor(3000) { map.view.height > screen / 2 })
        PrivateDB.getDatabase().contractLandDao().insert(land(10, "land-10", 0.0))
        RoutePlanningManager.requestOpen(uav, "land-10")
        assertTrue("${ShadowToast.getLatestToast()?.view?.let { texts(it) }}", waitFor(10000) { content() is RoutePlanningContentStandard })
        val project = panel()!!.project
        val upload = content()!!.requireView().findViewById<View>(R.id.btn_upload)!!
        assertTrue(waitFor(10000) { project.route?.isValid == true && upload.isEnabled })
        val page = content()!!
        upload.performClick()
        assertTrue(waitFor(3000) { page.childFragmentManager.fragments.any { it is RouteStarterConfirmDialog } })
        val confirm = page.childFragmentManager.fragments.filterIsInstance<RouteStarterConfirmDialog>().single().requireView()
        confirm.findViewById<View>(R.id.cb_confirm_1)!!.performClick()
        confirm.findViewById<View>(R.id.cb_confirm_2)!!.performClick()
        val slider = confirm.findViewById<View>(R.id.btn_start)!!
        assertTrue("checks", waitFor(10000) { slider.isEnabled })
        // the thumb dragged from the start of the bar to its end
        val bar = slider.findViewById<SeekBar>(R.id.slider_seekbar)!!
        bar.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY))
        bar.layout(0, 0, 600, 60)
        val t = SystemClock.uptimeMillis()
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 2f, MotionEvent.ACTION_MOVE to 300f, MotionEvent.ACTION_MOVE to 600f, MotionEvent.ACTION_UP to 600f)) {
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 30f, 0))
        }
        // the drone takes the route and flies it
        assertTrue("flying", waitFor(20000) { uav.taskData.route?.guid == project.route!!.guid && uav.taskData.currentPoint > 0 })

        val dashboard = activity.supportFragmentManager.fragments.filterIsInstance<UavSelectFragment>().single()
            .childFragmentManager.fragments.filterIsInstance<UavDashboardFragment>().single().requireView()
        val progress = dashboard.findViewById<TextView>(R.id.tv_task_progress)!!
        val point = dashboard.findViewById<ImageView>(R.id.iv_point_progress)!!
        // on the home screen's UI ticks the progress and its marker move along as the drone flies (the
        // progress counts the route's length up to the point flown to: above 0 once its first line is done)
        assertTrue("progress ${progress.text}", waitFor(40000) { progress.text.toString().removeSuffix("%").toIntOrNull()?.let { it > 0 } == true })
        val percent = progress.text.toString().removeSuffix("%").toInt()
        assertEquals(percent / 100f, (point.layoutParams as ConstraintLayout.LayoutParams).horizontalBias, 0.011f)
    }

    @Test
    fun spiralTreesTappedOnTheMapBuildTheSpiralRoute() {
        // a spiral land's page; tapping two of its trees on the map builds a route that circles them
        val uav = homeWithDrone()
        PrivateDB.getDatabase().contractLandDao().insert(land(20, "land-20", 0.0, ILand.LAND_SPIRAL))
        RoutePlanningManager.requestOpen(uav, "land-20")
        assertTrue("${ShadowToast.getLatestToast()?.view?.let { texts(it) }}", waitFor(10000) { content() is RoutePlanningContentSpiral })
        val project = panel()!!.project
        val trees = project.getLand().spiralPoints
        for (tree in trees.take(2)) {
            // the overlay takes taps from zoom 18 on
            map.camera.zoomTo(19.0, tree)
            waitFor(300) { false }
            val at = map.projection.toPixels(tree)
            for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
                map.view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at.x.toFloat(), at.y.toFloat(), 0))
            }
        }
        assertTrue(waitFor(10000) { project.route?.isValid == true })
        assertEquals(listOf(0, 1), (project.option as SpiralRoute.Option).spiralPointIndexes)
        // the route's spiral points lie around the two trees
        val spiral = project.route!!.wayPoints.filter { it.type == WayPoint.TYPE_SPIRAL }
        assertTrue(spiral.isNotEmpty() && spiral.all { p -> trees.take(2).any { SphericalUtil.computeDistanceBetween(it, p) < 10.0 } })
        // its dosage button opens the spray options; the move-spray row (a lab feature, off) hides its switch
        content()!!.requireView().findViewById<View>(R.id.tv_dosage)!!.performClick()
        fun spray() = content()!!.childFragmentManager.fragments.filterIsInstance<SpiralRouteSprayOptionDialog>().singleOrNull()?.view
        assertTrue(waitFor(5000) { spray() != null })
        assertEquals(activity.getString(R.string.operation_route_option_move_spray), spray()!!.findViewById<TextView>(R.id.sw_move_spray)!!.text.toString())
        assertTrue(spray()!!.findViewById<View>(R.id.sw_open_all)!!.isShown)
        assertFalse(spray()!!.findViewById<View>(R.id.sw_move_spray)!!.isShown)
    }

    @Test
    fun theVectorDialogsNameTheirSwitches() {
        // a vector land's work button opens its range dialog; two vector lands' speed button the flight dialog
        val uav = homeWithDrone()
        PrivateDB.getDatabase().contractLandDao().insert(land(30, "land-30", 0.0, ILand.LAND_VECTOR))
        PrivateDB.getDatabase().contractLandDao().insert(land(31, "land-31", 60.0, ILand.LAND_VECTOR))
        fun <T> dialog(type: Class<T>) = content()!!.childFragmentManager.fragments.filterIsInstance(type).singleOrNull()?.let { (it as DialogFragment).view }
        RoutePlanningManager.requestOpen(uav, "land-30")
        assertTrue("${ShadowToast.getLatestToast()?.view?.let { texts(it) }}", waitFor(10000) { content() is RoutePlanningContentVector })
        content()!!.requireView().findViewById<View>(R.id.btn_route_work)!!.performClick()
        assertTrue(waitFor(5000) { dialog(VectorRouteRangeOptionDialog::class.java) != null })
        assertEquals(activity.getString(R.string.operation_route_option_use_altitude),
            dialog(VectorRouteRangeOptionDialog::class.java)!!.findViewById<TextView>(R.id.sw_use_altitude)!!.text.toString())
        content()!!.requireView().findViewById<View>(R.id.btn_back)!!.performClick()
        assertTrue(waitFor(3000) { panel() == null })

        RoutePlanningManager.requestCombine(uav, arrayListOf("land-30", "land-31"))
        assertTrue("${ShadowToast.getLatestToast()?.view?.let { texts(it) }}", waitFor(10000) { content() is RoutePlanningContentCombine })
        content()!!.requireView().findViewById<View>(R.id.tv_speed)!!.performClick()
        assertTrue(waitFor(5000) { dialog(VectorRouteFlightOptionDialog::class.java) != null })
        val flight = dialog(VectorRouteFlightOptionDialog::class.java)!!
        assertEquals(activity.getString(R.string.operation_0228_277), flight.findViewById<TextView>(R.id.sw_auto_obstacle_avoid)!!.text.toString())
        // the speed dialog shows obstacle avoidance, not the height protection
        assertTrue(flight.findViewById<View>(R.id.sw_auto_obstacle_avoid)!!.isShown)
        assertFalse(flight.findViewById<View>(R.id.sw_height_protection)!!.isShown)
    }

    /** The option an earlier plan saved (its width 3 m) is loaded by the combine page and set for the lands (10 m). */
    @Test
    fun theCombinePageSetsUpTheSavedOptionItLoads() {
        val uav = homeWithDrone()
        PrivateDB.getDatabase().contractLandDao().insert(land(10, "land-10", 0.0))
        PrivateDB.getDatabase().contractLandDao().insert(land(11, "land-11", 60.0))
        ProfileUtil.putObject("ROUTE_OPTION", "GLOBAL", "STANDARD_ROUTE_OPTION", StandardRoute.Option().apply { sprayWidth = 3.0 })
        RoutePlanningManager.requestCombine(uav, arrayListOf("land-10", "land-11"))
        assertTrue(waitFor(10000) { content() is RoutePlanningContentCombine && panel()!!.project.route?.isValid == true })
        val width = content()!!.requireView().findViewById<View>(R.id.tv_summary_spray_width)!!.findViewById<TextView>(R.id.tv_value)!!
        assertTrue(width.text.toString(), waitFor(3000) { width.text.toString() == "10" })
    }

    /** A vector land's page, left and come back to (the app paused and resumed): a section tapped on the map is flown. */
    @Test
    fun aSectionTappedAfterTheVectorPageResumesIsFlown() {
        val uav = homeWithDrone()
        PrivateDB.getDatabase().contractLandDao().insert(land(30, "land-30", 0.0, ILand.LAND_VECTOR))
        RoutePlanningManager.requestOpen(uav, "land-30")
        assertTrue("${ShadowToast.getLatestToast()?.view?.let { texts(it) }}", waitFor(10000) { content() is RoutePlanningContentVector })
        val project = panel()!!.project
        controller!!.pause()
        assertTrue(waitFor(5000) { !AppEmulatorManager.emulator.isRunning() && !AppEmulatorManager.server.isOpened && !AppEmulatorManager.client.isOpened })
        controller!!.resume()
        // the first section (10 m east) tapped at its middle
        val at = pj.Point2GeoPoint(10.0, 20.0)
        map.camera.zoomTo(19.0, at)
        waitFor(300) { false }
        val px = map.projection.toPixels(at)
        val t = SystemClock.uptimeMillis()
        map.view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, px.x.toFloat(), px.y.toFloat(), 0))
        map.view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, px.x.toFloat(), px.y.toFloat(), 0))
        assertTrue(waitFor(10000) { (project.option as VectorRoute.Option).selectedIndexes == listOf(0) && project.route?.isValid == true })
    }

    /** The vector range dialog's queue, its first row dragged below the second and then the second swiped out, gives the route's selection the same edits. */
    @Test
    fun theVectorQueuesDragAndSwipeReachTheRoutesSelection() {
        val uav = homeWithDrone()
        PrivateDB.getDatabase().contractLandDao().insert(land(30, "land-30", 0.0, ILand.LAND_VECTOR))
        RoutePlanningManager.requestOpen(uav, "land-30")
        assertTrue("${ShadowToast.getLatestToast()?.view?.let { texts(it) }}", waitFor(10000) { content() is RoutePlanningContentVector })
        val option = panel()!!.project.option as VectorRoute.Option
        option.selectedIndexes.addAll(listOf(0, 1, 2))
        content()!!.requireView().findViewById<View>(R.id.btn_route_work)!!.performClick()
        fun dialog() = content()!!.childFragmentManager.fragments.filterIsInstance<VectorRouteRangeOptionDialog>().singleOrNull()?.view
        assertTrue(waitFor(5000) { dialog() != null })
        // (the dialog's frames are not drawn here: lay its queue out and draw it as a frame would)
        val rv = dialog()!!.findViewById<RecyclerView>(R.id.rv_queue)!!
        fun frame() {
            rv.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY))
            rv.layout(0, 0, 800, 600)
            rv.draw(Canvas())
        }
        frame()
        val h = rv.findViewHolderForAdapterPosition(0)!!.itemView.height.toFloat()
        val t = SystemClock.uptimeMillis()
        fun touch(dt: Long, action: Int, x: Float, y: Float) = rv.dispatchTouchEvent(MotionEvent.obtain(t, t + dt, action, x, y, 0))
        // the first row held (its long press starts the drag) and dragged below the second
        touch(0, MotionEvent.ACTION_DOWN, 400f, h / 2)
        (0 until rv.itemDecorationCount).map { rv.getItemDecorationAt(it) }.filterIsInstance<ItemTouchHelper>().single()
            .startDrag(rv.findViewHolderForAdapterPosition(0)!!)
        for (dt in listOf(20L, 40L)) touch(dt, MotionEvent.ACTION_MOVE, 400f, h * 2.1f)
        touch(60, MotionEvent.ACTION_UP, 400f, h * 2.1f)
        assertTrue("${option.selectedIndexes}", waitFor(3000) { option.selectedIndexes == listOf(1, 0, 2) })
        waitFor(500) { false }
        frame()
        // the second row (now the first section) swiped out to the left
        val y = rv.findViewHolderForAdapterPosition(1)!!.itemView.let { (it.top + it.bottom) / 2f }
        touch(600, MotionEvent.ACTION_DOWN, 700f, y)
        for ((dt, x) in listOf(620L to 650f, 640L to 300f, 660L to 50f)) touch(dt, MotionEvent.ACTION_MOVE, x, y)
        touch(680, MotionEvent.ACTION_UP, 50f, y)
        assertTrue("${option.selectedIndexes}", waitFor(3000) { option.selectedIndexes == listOf(1, 2) })
    }

    @Test
    fun planningGuideFinishedOnceStaysAway() {
        // the standard page's first-use guide, stepped through to its finish, does not come back
        val uav = homeWithDrone()
        PrivateDB.getDatabase().contractLandDao().insert(land(10, "land-10", 0.0))
        fun guide() = content()?.childFragmentManager?.fragments?.filterIsInstance<GuidePageStepDialog>()?.singleOrNull()
        RoutePlanningManager.requestOpen(uav, "land-10")
        assertTrue(waitFor(10000) { guide()?.view != null })
        for (button in listOf(XdkR.id.btn_next, XdkR.id.btn_next, XdkR.id.btn_finish)) {
            guide()!!.requireView().findViewById<View>(XdkR.id.fl_step)!!.findViewById<View>(button)!!.performClick()
            waitFor(200) { false }
        }
        assertTrue(waitFor(3000) { guide() == null })
        // closed and opened again
        content()!!.requireView().findViewById<View>(R.id.btn_back)!!.performClick()
        assertTrue(waitFor(3000) { panel() == null })
        RoutePlanningManager.requestOpen(uav, "land-10")
        assertTrue(waitFor(10000) { content() is RoutePlanningContentStandard && panel()!!.project.route?.isValid == true })
        assertEquals(null, guide())
    }

    @Test
    fun landOfAnotherFlyingDroneKeepsItsRangeFromThePlan() {
        // drone 8 flies lines 0-2 of land 10; planning drone 7 on the same lines gives no route
        val uav = homeWithDrone()
        val entity = land(10, "land-10", 0.0)
        PrivateDB.getDatabase().contractLandDao().insert(entity)
        val other = UavManager.load().getUavByFcId("000000000000000000000008")!!
        assertTrue(UavManager.deploy(other.sn))
        assertTrue(waitFor(10000) { other.isLocalOnline() && other.fcData.latitude != 0.0 })
        val flown = RouteUploadToEmulatorTest.fly(SessionManager.getLocalSession()!!, other, ILand.from(entity))
        assertTrue(waitFor(8000) { other.taskData.route?.guid == flown.guid && other.taskData.status == 2 })

        RoutePlanningManager.requestOpen(uav, "land-10")
        assertTrue(waitFor(10000) { content() is RoutePlanningContentStandard })
        assertFalse(waitFor(8000) { panel()!!.project.route != null })
    }
}
