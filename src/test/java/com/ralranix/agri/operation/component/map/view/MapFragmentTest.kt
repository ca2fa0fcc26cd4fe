/*
 * Drives MapFragment inside a Robolectric FragmentActivity, against a private database seeded with
 * the contract "North" and two of its lands. One land lies at the view's centre and the other
 * about a degree of latitude north. openMap sets up the global helpers before the fragment is
 * added, waits for ContractManager to load the contract, and lays the MapView out at a fixed size
 * so its projection can turn places into pixels. The tests then post bus events or call managers
 * and poll the main looper until the UI reacts. ContractManager, RoutePlanningManager, PrivateDB
 * and the debug flags are global, so tearDown and the finally blocks reset them.
 */
package com.ralranix.agri.operation.component.map.view

import android.os.Looper
import android.speech.tts.TextToSpeech
import android.view.View
import android.view.MotionEvent
import com.ralranix.agri.map.osmdroid.SimpleMapWidgets
import com.ralranix.agri.map.osmdroid.tool.MeasureToolFragment
import com.ralranix.agri.map.osmdroid.widget.MapToolDialog
import com.ralranix.agri.map.osmdroid.widget.maptool.OverlayMapTool
import com.ralranix.agri.map.osmdroid.widget.maptool.TileMapTool
import com.ralranix.agri.operation.base.config.AppConfig
import com.ralranix.agri.operation.base.xmodule.Components
import com.ralranix.agri.operation.base.map.osmdroid.MapCameraManager
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.operation.base.event.UIUpdateEvent
import com.ralranix.agri.operation.base.interfaces.land.ILand
import com.ralranix.agri.operation.component.map.MeasureDSMFragment
import com.ralranix.agri.operation.component.task.land.LandDetailFragment
import com.ralranix.agri.operation.component.uav.UavManager
import com.xa.xdk.gis.ui.GisSurveyTaskMapTool
import org.junit.Assert.assertFalse
import org.robolectric.android.controller.ActivityController
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.google.gson.Gson
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.db.db.personal.PrivateDB
import com.ralranix.agri.operation.base.event.map.LandLoadedEvent
import com.ralranix.agri.operation.base.event.route.FlightEvent
import com.ralranix.agri.operation.base.util.Bus
import com.ralranix.agri.operation.base.db.db.personal.entity.ContractEntity
import com.ralranix.agri.operation.base.db.db.personal.entity.LandEntity
import com.ralranix.agri.operation.base.map.core.MapFactory
import com.ralranix.agri.operation.base.map.interfaces.IMultiLandOverlay
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.util.kit.KitUtil
import com.ralranix.agri.operation.base.util.sp.SettingHelper
import com.ralranix.agri.operation.component.task.contract.ContractManager
import com.ralranix.cloud.agri.model.LandBean
import com.xa.xdk.common.Res
import com.dorravia.support.tts.TTSManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.config.Configuration
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Overlay
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * On the operation map, the current contract's lands in view are loaded onto the land
 * layer once the map stops moving, and a UAV dropped on one of them goes to route creation, whose
 * refusal (the UAV is offline) the map shows; flight events are announced.
 */
@RunWith(RobolectricTestRunner::class)
class MapFragmentTest {
    @After
    fun tearDown() {
        ContractManager.setCurrent(null)
        // the next test picks its own contract only after this one is let go
        idle { ContractManager.contract?.name != "North" }
        // The land cache and the pending route requests are global and would otherwise carry
        // land-9 and UAV-9 into the next test.
        ContractManager.landCache.clear()
        RoutePlanningManager.hashMap.clear()
        PrivateDB.closeDatabase()
    }

    /**
     * Walks the view tree depth first, collecting the text of every TextView. A toast's custom
     * view can then be searched for a message however deeply it is nested. Any other leaf adds
     * nothing.
     */
    private fun texts(v: View): List<String> =
        if (v is TextView) listOf(v.text.toString()) else if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else emptyList()

    /** The map of the home screen, 800 x 600 at zoom 17 over the current contract "North" and its land "land-9". */
    private fun openMap(): Triple<ActivityController<FragmentActivity>, MapFragment, MapView> {
        val app = RuntimeEnvironment.getApplication()
        Res.init(app)
        KitUtil.init(app)
        SettingHelper.init(app, "user-9")
        MapFactory.init(MapFactory.MAP_OSMDROID)
        // Tile storage goes under the test application's cache directory.
        Configuration.getInstance().osmdroidBasePath = app.cacheDir
        Configuration.getInstance().osmdroidTileCache = app.cacheDir
        PrivateDB.init(app, "user-9", "")
        val db = PrivateDB.getDatabase()
        db.contractDao().insert(ContractEntity(9, "c-9", "North", "", 0.0, 0.0, 0, 0, 30.0, 120.0, "", null, "", "user-9", 0.0, 0.0, 0))
        // Each land is a right triangle with corners (lat, 120), (lat, 120.0003) and (lat +
        // 0.0003, 120.0003). Both lands are built with id 9.
        fun land(guid: String, lat: Double) = LandEntity(id = 9, guid = guid, type = 1, contract_uid = "c-9", center_lat = lat, center_lng = 120.0).apply {
            content = Gson().toJson(LandBean().apply {
                extends.spray_width = 5.0
                bounds.add(LandBean.BoundBean(id = 1, points = mutableListOf(
                    LandBean.PointBean(lat = lat, lng = 120.0), LandBean.PointBean(lat = lat, lng = 120.0003),
                    LandBean.PointBean(lat = lat + 0.0003, lng = 120.0003))))
            })
        }
        db.contractLandDao().insert(land("land-9", 30.0))
        // One degree north is about 111 km, far outside an 800 x 600 view at zoom 17, so only
        // land-9 should reach the land layer.
        db.contractLandDao().insert(land("land-far", 31.0))
        ContractManager.setCurrent("c-9")
        val picked = System.currentTimeMillis() + 5000
        // The contract and its land count load off the calling thread, so the main looper is idled
        // until both are seen or 5 s pass. The asserts below then fail with the actual values.
        while (ContractManager.contract?.let { it.name == "North" && it.landCount == 2 } != true && System.currentTimeMillis() < picked) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals("North", ContractManager.contract?.name)
        assertEquals(2, ContractManager.contract?.landCount)

        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val fragment = MapFragment()
        // commitNow creates the fragment's view at once, so the map can be found on the next line.
        controller.get().supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val mapView = fragment.requireView().findViewById<FrameLayout>(R.id.fl_map)!!.getChildAt(0) as MapView
        // No frame is drawn here, so the map is measured and laid out by hand; without a size its
        // projection and the land query for the view have nothing to work on.
        mapView.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY))
        mapView.layout(0, 0, 800, 600)
        mapView.controller.setZoom(17.0)
        // (30.0001, 120.0001) lies inside land-9's bounding box, so that land is in view.
        mapView.controller.setCenter(GeoPoint(30.0001, 120.0001))
        return Triple(controller, fragment, mapView)
    }

    /**
     * Unlike idle(), idleFor advances the looper clock by 100 ms on each pass, so delayed posts
     * also run. A timeout does not fail here; callers assert afterwards.
     */
    private fun idle(ms: Long = 5000, until: () -> Boolean) {
        val end = System.currentTimeMillis() + ms
        while (!until() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    @Test
    fun contractLandsInViewAreShownADroppedUavGoesToRouteCreationAndFlightEventsAreSpoken() {
        val app = RuntimeEnvironment.getApplication()
        val (controller, fragment, mapView) = openMap()
        try {
            // as the land list does after a sync
            Bus.post(LandLoadedEvent(false))

            val overlay = mapView.overlays.filterIsInstance<IMultiLandOverlay>().single()
            val end = System.currentTimeMillis() + 5000
            // The land layer is filled only after the map stops moving, so each pass advances the
            // clock until lands appear or 5 s pass.
            while (overlay.lands.isEmpty() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                Thread.sleep(20)
            }
            assertEquals(listOf("land-9"), overlay.lands.map { it.guid })

            // the drop of a UAV on the land, as the map's drag listener hands it on
            RoutePlanningManager.requestOpen(Uav().apply { sn = "UAV-9"; name = "UAV 9" }, "land-9")
            // The dropped Uav is freshly made and has no online link, so route creation refuses
            // it. The map shows that refusal as a toast with this message.
            val message = Res.getString(R.string.main_uav_task_create_msg_4)
            val until = System.currentTimeMillis() + 5000
            // False when there is no toast yet or the toast has no custom view.
            fun shown() = ShadowToast.getLatestToast()?.view?.let { texts(it).contains(message) } == true
            while (!shown() && System.currentTimeMillis() < until) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
            assertTrue(shown())

            // a flight event from the task watcher is spoken
            TTSManager.getDefault().start(app)
            val tts = ShadowTextToSpeech.getLastTextToSpeechInstance()
            shadowOf(Looper.getMainLooper()).idle()
            // If the manager is still not ready after idling, the shadow's init listener is called
            // with SUCCESS so that it is ready before the event.
            if (!TTSManager.getDefault().isReady()) shadowOf(tts).onInitListener.onInit(TextToSpeech.SUCCESS)
            Bus.post(FlightEvent(18, Uav().apply { sn = "UAV-9"; name = "UAV 9" }, null))
            // This check follows the post with no idle, so the announcement must be recorded while
            // the event is posted.
            assertTrue(shadowOf(tts).spokenTextList.contains(Res.getString(R.string.operation_0228_274)))
        } finally {
            // Runs even when an assertion fails, so the activity and its map fragment are
            // destroyed before the next test.
            TTSManager.getDefault().stop(app)
            controller.pause().stop().destroy()
        }
    }

    /**
     * The buttons over the map (compass, layers, measure, locate) and the land detail
     * sheet that a tap on a land opens, whose progress follows the home screen's UI ticks.
     */
    @Test
    fun mapWidgetsAndTheLandDetailSheet() {
        val app = RuntimeEnvironment.getApplication()
        val (controller, fragment, mapView) = openMap()
        val manager = controller.get().supportFragmentManager
        val widgets = fragment.requireView().findViewById<SimpleMapWidgets>(R.id.map_widgets)!!
        // The map and the camera tool are fetched from the activity's component registry by their
        // keys.
        val map = Components.of(controller.get()).get<IMap>("map")!!
        val camera = Components.of(controller.get()).get<MapCameraManager>("mapCameraTool")!!
        // single() fails if the label matches no view or more than one.
        fun button(text: Int) = ArrayList<View>().also { widgets.findViewsWithText(it, Res.getString(text), View.FIND_VIEWS_WITH_TEXT) }.single()
        try {
            // locate: the row of choices by the locate button; "to the drone" centres it, "follow" tracks it
            val uav = Uav().apply { sn = "UAV-3"; fcData.latitude = 30.002; fcData.longitude = 120.003 }
            // The locate choices act on the current UAV; it is reset in the finally block because
            // UavManager is global.
            UavManager.currentUav = uav
            button(R.string.map_widgets_locate).performClick()
            val popup = shadowOf(app).latestPopupWindow!!
            assertTrue(popup.isShowing)
            popup.contentView.findViewById<View>(1)!!.performClick()
            // A tolerance of 1e-4 degrees is about 11 m of latitude.
            assertEquals(30.002, map.camera.center.latitude, 1e-4)
            assertEquals(120.003, map.camera.center.longitude, 1e-4)
            // Each click on locate opens a fresh popup, so the latest popup is looked up again.
            button(R.string.map_widgets_locate).performClick()
            shadowOf(app).latestPopupWindow!!.contentView.findViewById<View>(2)!!.performClick()
            assertTrue(camera.isTracked(uav.getPoiId()))

            // compass: north up again, and the drone no longer followed
            map.camera.bearing = 40f
            widgets.compass.performClick()
            assertEquals(0f, map.camera.bearing, 0.01f)
            assertEquals(0f, widgets.compass.bearing, 0.01f)
            assertFalse(camera.isTracked(uav.getPoiId()))

            // layers: the map tool dialog with the tiles, the no-fly layer and the survey tasks
            button(R.string.map_widgets_layer).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            val tools = manager.fragments.filterIsInstance<MapToolDialog>().single().getTools()
            // The list is compared in order, so the dialog's tool order is part of the check.
            assertEquals(listOf(TileMapTool::class.java, OverlayMapTool::class.java, GisSurveyTaskMapTool::class.java), tools.map { it.javaClass })

            // measure: the distance/area tool opens and closes; with DEV_DSM the height tool instead
            button(R.string.map_widgets_measure).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(manager.findFragmentByTag("MeasureToolFragment") is MeasureToolFragment)
            button(R.string.map_widgets_measure).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(null, manager.findFragmentByTag("MeasureToolFragment"))
            // DEV_DSM is a global debug flag; it is set back to false in the finally block so
            // other tests get the plain measure tool.
            AppConfig.DEBUG.DEV_DSM = true
            button(R.string.map_widgets_measure).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(manager.findFragmentByTag("MeasureDSMFragment") is MeasureDSMFragment)

            // a tap on the land opens its detail sheet
            Bus.post(LandLoadedEvent(false))
            val overlay = mapView.overlays.filterIsInstance<IMultiLandOverlay>().single()
            idle { overlay.lands.isNotEmpty() }
            // Tap point: its latitude offset (0.0001) is below its longitude offset (0.0002), so
            // it lies on the inner side of land-9's diagonal, inside the triangle. Passing null
            // lets toPixels create the point.
            val at = mapView.projection.toPixels(GeoPoint(30.0001, 120.0002), null)
            val tap = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at.x.toFloat(), at.y.toFloat(), 0)
            // Returns true only if some overlay consumed the tap.
            assertTrue(mapView.overlayManager.onSingleTapConfirmed(tap, mapView))
            shadowOf(Looper.getMainLooper()).idle()
            val detail = fragment.childFragmentManager.fragments.filterIsInstance<LandDetailFragment>().single()
            val sheet = detail.requireView()
            // "ID 9" comes from the entity id, and "5.0m" from the spray_width stored in the
            // land's JSON.
            assertEquals("ID 9", sheet.findViewById<TextView>(R.id.tv_land_id)!!.text.toString())
            assertEquals("5.0m", sheet.findViewById<TextView>(R.id.tv_spray_width)!!.text.toString())
            assertEquals("land-9", overlay.selectedLand?.guid)
            // Progress is kept per land guid. A percent of 0.5 should show as "50%" after a UI
            // tick, and the assertion runs straight after the post.
            ILand.progress["land-9"].percent = 0.5
            Bus.post(UIUpdateEvent(System.currentTimeMillis()))
            assertEquals("50%", sheet.findViewById<TextView>(R.id.tv_land_progress)!!.text.toString())
            // once the land layer is emptied, a tap at the same place picks no land
            overlay.setLands(null)
            // The same event now gets false from the land overlay itself, since it holds no land
            // to hit.
            assertFalse((overlay as Overlay).onSingleTapConfirmed(tap, mapView))
        } finally {
            AppConfig.DEBUG.DEV_DSM = false
            UavManager.currentUav = null
            controller.pause().stop().destroy()
        }
    }
}
