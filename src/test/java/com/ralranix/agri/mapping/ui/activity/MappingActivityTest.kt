package com.ralranix.agri.mapping.ui.activity

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.RadioButton
import androidx.fragment.app.DialogFragment
import com.dorravia.support.geo.LatLng
import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.account.User
import com.ralranix.agri.map.core.MapManager
import com.ralranix.agri.mapping.AppModuleHandler
import com.ralranix.agri.mapping.R
import com.ralranix.agri.mapping.mapping.CreateObstacleRecognitionTask
import com.ralranix.agri.mapping.mapping.enums.LandEnum
import com.ralranix.agri.mapping.mapping.enums.LandSourceEnum
import com.ralranix.agri.mapping.mapping.enums.LandStatusEnum
import com.ralranix.agri.mapping.model.SurveyLand
import com.ralranix.agri.mapping.rover.model.Device
import com.ralranix.agri.mapping.rover.model.DeviceDataRepo
import com.ralranix.agri.mapping.rover.model.RTKDevice
import com.ralranix.agri.mapping.server.ServerRegistry
import androidx.recyclerview.widget.RecyclerView
import com.ralranix.agri.mapping.ui.adapter.CloudStationAdapter
import com.ralranix.agri.mapping.ui.dialog.ConnectCloudStationDialogFragment
import com.ralranix.agri.mapping.ui.dialog.LandStandardSettingDialogFragment
import com.ralranix.agri.mapping.ui.dialog.BoundDetailsDialogFragment
import com.ralranix.agri.mapping.utils.LocalMappintOption
import com.ralranix.agri.mapping.utils.LandFactory
import com.ralranix.agri.mapping.utils.RecognitionObstacleUtils
import com.google.gson.Gson
import com.ralranix.cloud.Cloud
import com.ralranix.cloud.agri.model.LandBean
import com.ralranix.cloud.gis.XGisApi
import com.ralranix.cloud.gis.model.NewAiTaskBean
import com.ralranix.nofly.NoFly
import com.ralranix.nofly.model.NoFlyArea
import com.xa.xdk.common.Res
import java.util.concurrent.Executors
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import stubs.server.CloudServer
import stubs.devices.XrtkDevice
import android.widget.ListView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.launcher.ARouter
import com.dorravia.support.design.dialog.ConfirmDialogFragment
import com.ralranix.agri.app.route.RouteRegistry
import com.ralranix.agri.operation.base.db.db.personal.PrivateDB
import com.ralranix.agri.operation.base.db.db.personal.entity.DeviceEntity
import com.ralranix.agri.operation.base.util.dsm.DSMUtil
import com.ralranix.agri.operation.base.util.dsm.XStationDSMTileManager
import com.ralranix.agri.operation.base.session.SessionManager as LocalSessions
import com.ralranix.agri.common.provider.device.Device as PairedDevice
import android.content.Context
import android.net.DhcpInfo
import android.net.wifi.WifiManager
import com.ralranix.agri.operation.session.link.wifi.WiFiLinkOption
import com.ralranix.agri.operation.session.protocol.rc.model.RCKeyStatus
import com.ralranix.agri.mapping.ui.dialog.RoverDetailsDialogFragments
import com.ralranix.agri.mapping.ui.dialog.ConnectMobileStationByRFDialogFragment
import com.ralranix.agri.mapping.ui.dialog.ConnectMobileStationByMeshDialogFragment
import com.ralranix.agri.mapping.ui.adapter.MobileStationAdapter
import com.xa.xdk.device.DevicePickerDialog
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * The land editor opens a new standard land (or a contract's land given as
 * its gis), records boundary points at the
 * HD map's crosshair chosen in the source dialog (their altitude from the stub GIS host's DSM, none
 * inside a no-fly zone), lays its route again at the spray width set in its settings
 * and divides the land along a split line. The other tabs take
 * obstacles, no-spray zones and markers the same way. A custom land's segment runs through its points. A spot land's points give
 * the tree's circle. It follows the land's AI obstacle recognition task. A connected rover
 * with a fix is reported. The cloud stations near the rover are listed. A paired rover
 * behind the app's local session is connected from the source dialog; its details tabs show it.
 * A base station found on its radio channel, or on the mesh, becomes the rover's base.
 * The remote controller's keys record, start a new shape and undo. On the offline HD map a
 * spot point's altitude comes from the local DSM.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MappingActivityTest {
    private val server = CloudServer(0).gisClient("gis-id", "gis-secret").start()
    private var controller: ActivityController<MappingActivity>? = null
    private var rover: XrtkDevice? = null

    @After
    fun restoreTheTileLayer() {
        controller?.pause()?.stop()?.destroy()
        rover?.let { LocalSessions.stopLocal(); it.stop() }
        server.stop()
        NoFly.getManager().setAreas(0, emptyList())
        DeviceDataRepo.instance.rtkXRTKPosition = null
        XGisApi.config.clientId = ""
        XGisApi.config.clientSecret = ""
        MapManager.getInstance().config.tile = 1
    }

    private fun await(tries: Int = 300, done: () -> Boolean) {
        for (i in 0 until tries) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) break
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** What AgriApp does before the module runs, for a signed-in farmer. */
    private fun start(): Application {
        val app = RuntimeEnvironment.getApplication()
        Res.init(app)
        System.setProperty("cloud.url", server.url())
        XGisApi.config.clientId = "gis-id"
        XGisApi.config.clientSecret = "gis-secret"
        Cloud.init(app)
        RouteRegistry.install()
        ARouter.init(app)
        AccountManager.getInstance().login(User().apply { guid = "farmer-1"; username = "farmer" })
        AppModuleHandler().init(app)
        return app
    }

    private fun openNewLand(type: LandEnum = LandEnum.STANDER): MappingActivity {
        val app = start()
        val land = SurveyLand.newInstance("east", "farmer-1", type, LandSourceEnum.HMAP)
        Executors.newSingleThreadExecutor().submit {
            ServerRegistry.getInstance().dataRepo.insertLandV5(
                LandFactory.createLandV5Data(land).apply { status = LandStatusEnum.INIT.type })
        }.get()
        // An HD tile layer, as the layer tool sets it.
        MapManager.getInstance().config.tile = 2

        val intent = Intent(app, MappingActivity::class.java)
            .putExtra("land_guid", land.fieldGuid)
            .putExtra("land_edit_type", 1)
            .putExtra("lat", 23.1)
            .putExtra("lng", 113.3)
            .putExtra("level", 18.0)
        controller = Robolectric.buildActivity(MappingActivity::class.java, intent).setup()
        val activity = controller!!.get()
        await { runCatching { activity.getMappingManager() }.isSuccess }
        assertEquals("east", activity.getMappingManager().surveyLand.name)
        // The HD map's crosshair chosen as the mapping source.
        activity.findViewById<View>(R.id.mapping_btn_mapping_source)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val source = activity.supportFragmentManager.findFragmentByTag("xa") as DialogFragment
        source.requireView().findViewById<RadioButton>(R.id.mapping_rb_mapping_source_hmap)!!.isChecked = true
        source.dismiss()
        return activity
    }

    /** Moves the crosshair to lat/lng and presses record; waits until the boundary (or the given shape) has n points. */
    private fun recordAt(activity: MappingActivity, lat: Double, lng: Double, n: Int,
                         shape: () -> List<Any>? = { activity.getMappingManager().bounds.firstOrNull()?.points }) {
        activity.getMap().camera.setCenter(LatLng(lat, lng))
        activity.recordBtn.performClick()
        await { shape()?.size == n }
    }

    @Test
    fun theRecordButtonTakesABoundaryPointAtTheCrosshair() {
        val activity = openNewLand()
        recordAt(activity, 23.1, 113.3, 1)
        val point = activity.getMappingManager().bounds[0].points[0]
        assertEquals(23.1, point.latitude, 1e-5)
        assertEquals(113.3, point.longitude, 1e-5)
        assertEquals(LandSourceEnum.HMAP.type, point.source)
        // The terrain height under the crosshair, from the GIS host's DSM.
        assertTrue(point.alt_valid)
        assertTrue(point.altitude > 50)
    }

    @Test
    fun theBoundaryPointsButtonListsTheRecordedPointsByNumber() {
        val activity = openNewLand()
        recordAt(activity, 23.100, 113.300, 1)
        recordAt(activity, 23.100, 113.301, 2)
        activity.findViewById<View>(R.id.mapping_btn_mapping_bound_points)!!.performClick()
        await { dialogs().any { it is BoundDetailsDialogFragment } }
        val list = dialogs().filterIsInstance<BoundDetailsDialogFragment>().single().requireView()
            .findViewById<RecyclerView>(R.id.mapping_rv_bound_details_bounds)!!
        await { list.adapter?.itemCount == 2 }
        // The dialog's list is laid out here, as its window would.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 400)
        val numbers = (0..1).map {
            list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.tv_item_bound_point_sqe)!!.text.toString()
        }
        assertEquals(listOf("1", "2"), numbers)
    }

    @Test
    fun theObstacleNoSprayAndMarkerTabsEachTakeTheirShapeAtTheCrosshair() {
        val activity = openNewLand()
        val manager = activity.getMappingManager()
        val tab = { id: Int ->
            activity.findViewById<View>(id)!!.performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        tab(R.id.rb_round_route_work_zone_barrie)
        recordAt(activity, 23.1001, 113.3001, 1) { manager.obstacles.firstOrNull()?.points }
        tab(R.id.rb_round_route_work_zone_unspray)
        recordAt(activity, 23.1002, 113.3002, 1) { manager.noSprays.firstOrNull()?.points }
        tab(R.id.rb_round_route_work_zone_home)
        recordAt(activity, 23.1003, 113.3003, 1) { manager.markers }
        assertEquals(23.1001, manager.obstacles[0].points[0].latitude, 1e-5)
        assertEquals(23.1002, manager.noSprays[0].points[0].latitude, 1e-5)
        assertEquals(23.1003, manager.markers[0].points[0].latitude, 1e-5)
        assertTrue(manager.bounds.isEmpty() || manager.bounds[0].points.isEmpty())
    }

    @Test
    fun aCustomLandsSegmentRunsThroughItsPoints() {
        val activity = openNewLand(LandEnum.CUSTOM)
        val manager = activity.getMappingManager()
        val segment = { manager.records.firstOrNull()?.points }
        recordAt(activity, 23.1, 113.3, 1, segment)
        recordAt(activity, 23.1001, 113.3, 2, segment)
        // The record measures the segment just after it stores the point.
        await { manager.records[0].extends.length > 0 }
        assertEquals(11.1, manager.records[0].extends.length, 0.3)
    }

    @Test
    fun threeSpotPointsAroundATreeGiveItsCircle() {
        val activity = openNewLand(LandEnum.SPOT)
        val manager = activity.getMappingManager()
        val tree = { manager.records.firstOrNull()?.points }
        recordAt(activity, 23.1, 113.3, 1, tree)
        recordAt(activity, 23.1001, 113.3, 2, tree)
        recordAt(activity, 23.1, 113.3001, 3, tree)
        // A right triangle: the circle's centre is the middle of its long side (the crosshair
        // lands on whole screen pixels, some decimetres apart at this zoom).
        // the circle is fitted once the point is stored, on the main looper
        await { Math.abs(manager.records[0].extends.center.lng - 113.30005) < 5e-6 }
        val spot = manager.records[0].extends
        assertEquals(23.10005, spot.center.lat, 5e-6)
        assertEquals(113.30005, spot.center.lng, 5e-6)
        assertEquals(7.55, spot.radius, 0.5)
    }

    @Test
    fun aConnectedRoverWithAFixIsReported() {
        val activity = openNewLand()
        DeviceDataRepo.instance.rtkXRTKPosition = null
        // The rover's readings as RoverDataLooper copies them in.
        DeviceDataRepo.instance.rtkStatusData.apply {
            deviceConnectStatus = 5
            deviceStatus.Fix_mode = 3
            deviceStatus.SatelliteNumber = 12
            deviceStatus.Latitude = 23.1
            deviceStatus.Longitude = 113.3
        }
        // What RcSessionProxy tells the screen while the rover's session opens.
        activity.sessionListener.onSessionOpening(1)
        activity.sessionListener.onSessionOpened(Device(Device.Type.RTK_MESH.type, RTKDevice()))
        await { DeviceDataRepo.instance.rtkXRTKPosition != null }
        assertEquals(23.1, DeviceDataRepo.instance.rtkXRTKPosition!!.latitude, 1e-9)
        assertEquals(113.3, DeviceDataRepo.instance.rtkXRTKPosition!!.longitude, 1e-9)
    }

    @Test
    fun theCloudStationsNearTheRoverAreListedNearestFirst() {
        for ((id, lat) in listOf(1 to 23.15, 2 to 23.11, 3 to 30.0)) {
            server.post("admin/rtk/station", "{\"station_id\":$id,\"name\":\"s$id\",\"lat\":$lat,\"lng\":113.3,\"alt\":10}")
        }
        val activity = openNewLand()
        // The rover's position as RoverDataLooper copies it in.
        DeviceDataRepo.instance.rtkStatusData.apply {
            deviceConnectStatus = 5
            deviceStatus.Latitude = 23.1
            deviceStatus.Longitude = 113.3
        }
        // As the rover's location tab opens it.
        val dialog = ConnectCloudStationDialogFragment()
        dialog.show(activity.supportFragmentManager, "cloud")
        shadowOf(Looper.getMainLooper()).idle()
        val list = dialog.requireView().findViewById<RecyclerView>(R.id.mapping_rv_cloud_station_connect_stations)!!
        await { list.adapter?.itemCount == 2 }
        val stations = list.adapter as CloudStationAdapter
        assertEquals(2, stations.itemCount)
        assertEquals(listOf("s2", "s1"), (0..1).map { stations.getItem(it).name })
    }

    @Test
    fun noPointIsTakenInsideANoFlyZoneNorTwiceOnOneSpot() {
        val activity = openNewLand()
        NoFly.init(activity)
        NoFly.getManager().setAreas(1, listOf(NoFlyArea().apply { id = 7; lat = 23.1; lng = 113.3; radius = 200.0 }))
        activity.getMap().camera.setCenter(LatLng(23.1, 113.3))
        activity.recordBtn.performClick()
        // The record reads the crosshair on its own thread: the map stays until it is done.
        await(50) { false }
        recordAt(activity, 23.11, 113.3, 1)
        // Nor a second one on the same spot.
        activity.recordBtn.performClick()
        await(50) { false }
        val points = activity.getMappingManager().bounds[0].points
        assertEquals(1, points.size)
        assertEquals(23.11, points[0].latitude, 1e-5)
    }

    @Test
    fun anObstacleRecognitionTaskOfTheLandIsFollowedUntilItEnds() {
        val activity = openNewLand()
        recordAt(activity, 23.100, 113.300, 1)
        recordAt(activity, 23.100, 113.303, 2)
        recordAt(activity, 23.103, 113.303, 3)
        val manager = activity.getMappingManager()
        // What the obstacle details dialog does: the boundary goes to the GIS host, the task is kept for the land.
        var task: NewAiTaskBean? = null
        CreateObstacleRecognitionTask(manager.mappingBound!!.points.map { LatLng(it.latitude, it.longitude) })
            .success { task = it }.start()
        await { task != null }
        RecognitionObstacleUtils.saveTask(activity, manager.surveyLand.fieldGuid, task!!.taskName)
        await(500) { manager.aiObstacleTaskState.state == 4 }
        assertEquals(4, manager.aiObstacleTaskState.state)
        assertEquals(task!!.taskName, manager.aiObstacleTaskState.name)
    }

    @Test
    fun aWiderSprayWidthSetInTheSettingsIsKeptAndTheRouteIsLaidAgain() {
        val activity = openNewLand()
        recordAt(activity, 23.1000, 113.3000, 1)
        recordAt(activity, 23.1000, 113.3006, 2)
        recordAt(activity, 23.1003, 113.3006, 3)
        recordAt(activity, 23.1003, 113.3000, 4)
        val manager = activity.getMappingManager()
        activity.findViewById<View>(R.id.mapping_btn_mapping_bound_settings)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val settings = activity.supportFragmentManager.fragments.flatMap { listOf(it) + it.childFragmentManager.fragments }
            .filterIsInstance<LandStandardSettingDialogFragment>().single()
        // 3 m to 5 m, a decimetre a press.
        repeat(20) { settings.requireView().findViewById<View>(R.id.ib_round_route_setting_spray_width_plus)!!.performClick() }
        settings.requireView().findViewById<View>(R.id.ib_round_route_setting_done)!!.performClick()
        await(500) { manager.refLines.isNotEmpty() }
        assertEquals(5.0, manager.surveyLand.extends.sprayWidth, 1e-9)
        assertEquals(5.0, LocalMappintOption.load(activity).sprayWidth, 1e-9)
        assertTrue(manager.refLines.isNotEmpty())
    }

    @Test
    fun aContractsLandOpensFromItsGisAndIsKeptHere() {
        val app = start()
        // As the contract's land list opens /mapping/land/edit.
        val land = LandBean().apply {
            guid = "contract-field-1"
            name = "west"
            bounds.add(LandBean.BoundBean().apply {
                for ((lat, lng) in listOf(23.1 to 113.3, 23.101 to 113.3, 23.1 to 113.301)) {
                    points.add(LandBean.PointBean().apply { this.lat = lat; this.lng = lng })
                }
            })
        }
        controller = Robolectric.buildActivity(MappingActivity::class.java, Intent(app, MappingActivity::class.java)
            .putExtra("contract_guid", "contract-1").putExtra("land_gis", Gson().toJson(land))
            .putExtra("land_edit_type", 2)).setup()
        val activity = controller!!.get()
        await { runCatching { activity.getMappingManager() }.isSuccess }
        assertEquals("west", activity.getMappingManager().surveyLand.name)
        assertEquals(3, activity.getMappingManager().bounds[0].points.size)
        assertEquals("west", Executors.newSingleThreadExecutor().submit<String> {
            ServerRegistry.getInstance().dataRepo.queryLandV5("contract-field-1")?.name
        }.get())
    }

    @Test
    fun aSplitLineAcrossTheLandDividesItInTwo() {
        val activity = openNewLand()
        recordAt(activity, 23.100, 113.300, 1)
        recordAt(activity, 23.100, 113.303, 2)
        recordAt(activity, 23.103, 113.303, 3)
        recordAt(activity, 23.103, 113.300, 4)
        val manager = activity.getMappingManager()
        // The split button, then a line across the middle picked at the crosshair, point by point, and Done.
        activity.findViewById<View>(R.id.mapping_btn_mapping_split_land)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        for (lng in listOf(113.299, 113.304)) {
            activity.getMap().camera.setCenter(LatLng(23.1015, lng))
            activity.findViewById<View>(R.id.mapping_btn_land_split_pick_split_point)!!.performClick()
        }
        // Done, on the menu shown on the map at the last point
        activity.findViewById<View>(R.id.mapping_vg_split_land_menu_done)!!.performClick()
        await { manager.splitRegions.size == 2 }
        assertEquals(1, manager.splitLines.size)
        assertEquals(2, manager.splitRegions.size)
        // Done then generates the regions' route on a worker, whose progress reaches this screen: let it end here
        await { manager.refLines.isNotEmpty() }
    }

    private fun dialogs() = controller!!.get().supportFragmentManager.fragments
        .flatMap { listOf(it) + it.childFragmentManager.fragments }

    /**
     * A rover paired with the app, behind the WiFi gateway that is the app's local session, is
     * picked in the source dialog's "connect rover" and connected.
     */
    private fun connectPairedRover(activity: MappingActivity) {
        // The gateway answers at the phone's own WiFi address, here this machine's loopback.
        rover = XrtkDevice(WiFiLinkOption.DEFAULT_REMOTE_PORT, byteArrayOf(10, 0, 3, 5)).start()
        val wifi = activity.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        wifi.setWifiEnabled(true)
        shadowOf(wifi).setDhcpInfo(DhcpInfo().apply { ipAddress = 0x0100007F; netmask = -1 })
        LocalSessions.startLocal(activity)
        await { LocalSessions.isLocalSessionOpen() }
        PrivateDB.init(activity, "farmer-1", "team-1")
        val id = ByteArray(12) { (0x70 + it).toByte() }
        PrivateDB.getDatabase().deviceDao().deleteById(id)
        PrivateDB.getDatabase().deviceDao().add(DeviceEntity(id, 8, "rover", "SN-ROVER", byteArrayOf(10, 0, 3, 5), ByteArray(0), "", 1L))
        activity.findViewById<View>(R.id.mapping_btn_mapping_source)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        (activity.supportFragmentManager.findFragmentByTag("xa") as DialogFragment).requireView()
            .findViewById<View>(R.id.mapping_btn_mapping_source_connect_rover)!!.performClick()
        await { dialogs().any { it is DevicePickerDialog } }
        val picker = dialogs().filterIsInstance<DevicePickerDialog>().single()
        val list = picker.requireView().findViewById<ListView>(com.xa.xdk.R.id.xdk_device_picker_list)!!
        val paired = (0 until list.adapter.count).single { (list.adapter.getItem(it) as PairedDevice).sn == "SN-ROVER" }
        list.performItemClick(list, paired, paired.toLong())
        await(500) { activity.isRoverConnected }
    }

    @Test
    fun aPairedRoverIsConnectedThroughTheAppsSession() {
        val activity = openNewLand()
        connectPairedRover(activity)
        assertTrue(activity.isRoverConnected)
        val status = DeviceDataRepo.instance.rtkStatusData
        assertTrue(status.isOnline)
        assertEquals(23.1, status.deviceStatus.latitude, 1e-9)
    }

    @Test
    fun theRoverDetailsTabsShowTheConnectedRover() {
        val activity = openNewLand()
        connectPairedRover(activity)
        (activity.supportFragmentManager.findFragmentByTag("xa") as DialogFragment).requireView()
            .findViewById<View>(R.id.mapping_tv_mapping_source_rover_details)!!.performClick()
        await { dialogs().any { it is RoverDetailsDialogFragments } }
        val details = dialogs().filterIsInstance<RoverDetailsDialogFragments>().single().requireView()
        val text = { id: Int -> dialogs().mapNotNull { it.view?.findViewById<TextView>(id) }.firstOrNull()?.text?.toString() }
        // The last tab: about the rover.
        val pager = details.findViewById<ViewPager>(R.id.mapping_vp_rover_details)!!
        pager.currentItem = pager.adapter!!.count - 1
        val imei = { text(R.id.tv_network_card_details_imei) }
        await { imei()?.startsWith("860000000000001") == true }
        assertEquals("860000000000001", imei()!!.trimEnd('\u0000'))
        // The link tab beside it: its A2 cloud switch says what it turns on.
        assertEquals(activity.getString(R.string.mapping_rover_link_open_a2_cloud), text(R.id.mapping_sc_rover_link_open_a2_cloud))
    }

    @Test
    fun theRemoteControllersKeysRecordStartANewShapeAndUndo() {
        val activity = openNewLand()
        val manager = activity.getMappingManager()
        activity.findViewById<View>(R.id.rb_round_route_work_zone_barrie)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val keys = SessionKeyCallback(activity)
        val press = { key: Int -> keys.onReceived(RCKeyStatus().apply { this.key = key; status = 1 }) }
        activity.getMap().camera.setCenter(LatLng(23.1001, 113.3001))
        press(12)
        // A second key within 200 ms of the first is dropped.
        press(11)
        await { manager.obstacles.firstOrNull()?.points?.size == 1 }
        assertEquals(1, manager.obstacles.size)
        Thread.sleep(250)
        press(11)
        await { manager.obstacles.size == 2 }
        assertEquals(2, manager.obstacles.size)
        Thread.sleep(250)
        press(10)
        await { dialogs().any { it is ConfirmDialogFragment } }
        assertTrue(dialogs().any { it is ConfirmDialogFragment })
    }

    @Test
    fun onTheOfflineHdMapASpotPointTakesItsAltitudeFromTheLocalDsm() {
        val activity = openNewLand(LandEnum.SPOT)
        val manager = activity.getMappingManager()
        // The DSM tiles around the spot, as the XStation's download leaves them: 42.5 m everywhere.
        val level = DSMUtil.DSM_LEVEL
        val tiles = XStationDSMTileManager(DSMUtil.ROOT_DIR)
        val centre = tiles.getTile(23.1, 113.3, level)
        for (x in centre.x - 1..centre.x + 1) for (y in centre.y - 1..centre.y + 1) {
            val data = ByteBuffer.allocate(256 + 256 * 256 * 4).order(ByteOrder.LITTLE_ENDIAN)
            data.position(256)
            repeat(256 * 256) { data.putFloat(42.5f) }
            val file = tiles.getTileFile(x, y, level).dataFile!!
            file.parentFile!!.mkdirs()
            file.writeBytes(data.array())
        }
        // The offline HD layer.
        MapManager.getInstance().config.tile = 4
        recordAt(activity, 23.1, 113.3, 1) { manager.records.firstOrNull()?.points }
        val point = manager.records[0].points[0]
        assertEquals(42.5, point.altitude, 1e-6)
        assertTrue(point.alt_valid)
    }

    @Test
    fun aRadioBaseStationFoundOnItsChannelBecomesTheRoversBase() {
        val activity = openNewLand()
        connectPairedRover(activity)
        rover!!.radioStations[3] = 9
        // As the rover's location tab opens it for a rover on a radio link.
        val dialog = ConnectMobileStationByRFDialogFragment()
        dialog.show(activity.supportFragmentManager)
        shadowOf(Looper.getMainLooper()).idle()
        val list = dialog.requireView().findViewById<RecyclerView>(R.id.mapping_rv_cloud_station_connect_stations)!!
        // The user picks once the search has gone through every id (and put the rover's own base back).
        val message = dialog.requireView().findViewById<TextView>(R.id.mapping_tv_mobile_station_connect_progress_message)!!
        await(500) { message.text.toString() == activity.getString(R.string.mapping_station_setting_nearby_rf_station_searching_completed) }
        await(500) { list.findViewHolderForAdapterPosition(0) != null }
        assertEquals(9, (list.adapter as MobileStationAdapter).getItem(0)!!.station_id)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val confirm = dialogs().filterIsInstance<ConfirmDialogFragment>().single()
        confirm.callback.onYes(confirm)
        await(500) { rover!!.remoteStationId == 9 && rover!!.applied > 0 }
        assertEquals(9, rover!!.remoteStationId)
        assertTrue(rover!!.applied > 0)
    }

    @Test
    fun aMobileStationFoundOnTheMeshBecomesTheRoversBase() {
        val activity = openNewLand()
        connectPairedRover(activity)
        // As the rover's location tab opens it for a rover reached over the mesh. The stand-in
        // answers the mesh find itself, as station 7.
        rover!!.stationId = 7
        val dialog = ConnectMobileStationByMeshDialogFragment()
        dialog.show(activity.supportFragmentManager)
        shadowOf(Looper.getMainLooper()).idle()
        val list = dialog.requireView().findViewById<RecyclerView>(R.id.mapping_rv_cloud_station_connect_stations)!!
        await(500) { list.adapter!!.itemCount > 0 }
        // The full-screen dialog's list is laid out here, as its window would.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val confirm = dialogs().filterIsInstance<ConfirmDialogFragment>().single()
        confirm.callback.onYes(confirm)
        await(500) { rover!!.remoteStationId == 7 && rover!!.applied > 0 }
        assertEquals(7, rover!!.remoteStationId)
        assertTrue(rover!!.applied > 0)
    }
}
