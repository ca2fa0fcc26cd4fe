/*
 * Hosts the operations map screen. initView builds the IMap through MapFactory and registers it
 * and a MapCameraManager with the activity's Components. It stacks the land-boundary, location,
 * prescription, no-fly and road-tile overlays and wires the widget buttons. Land boundaries are
 * fetched by MapLandLoader, which restarts 300 ms after scrolling stops and on every
 * LandLoadedEvent. Dragging a Uav onto a land leads to RoutePlanningManager.requestOpen, and a
 * CreateRouteEvent result swaps in RoutePlanningFragmentV2 while other route overlays are hidden.
 * Bus handlers only run between onResume and onPause, since registration is tied to those
 * callbacks.
 */
package com.ralranix.agri.operation.component.map.view

import android.os.Bundle
import android.util.Log
import android.view.DragEvent
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.tencent.bugly.crashreport.CrashReport
import com.xa.xdk.common.Res
import com.xa.xdk.gis.ui.GisSurveyTaskMapTool
import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.base.widget.dialog.Dialogs
import com.ralranix.agri.common.executor.SingleTask
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.core.event.IMapListener
import com.ralranix.agri.map.core.event.IMapTouchListener
import com.ralranix.agri.map.core.event.MapScrollEvent
import com.ralranix.agri.map.core.event.MapZoomEvent
import com.ralranix.agri.map.core.overlay.IMapOverlay
import com.ralranix.agri.map.osmdroid.SimpleMapWidgets
import com.ralranix.agri.map.osmdroid.tilesource.StreetTileSource
import com.ralranix.agri.map.osmdroid.tool.MeasureToolFragment
import com.ralranix.agri.map.osmdroid.util.MapTileProviderReduced
import com.ralranix.agri.map.osmdroid.widget.MapHelper
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.base.BaseFragment
import com.ralranix.agri.operation.base.config.AppConfig
import com.ralranix.agri.operation.base.event.UIUpdateEvent
import com.ralranix.agri.operation.base.event.land.ProgressUpdateEvent
import com.ralranix.agri.operation.base.event.map.ChangeMapLayoutEvent
import com.ralranix.agri.operation.base.event.map.LandLoadedEvent
import com.ralranix.agri.operation.base.event.map.OrientationEvent
import com.ralranix.agri.operation.base.event.route.CreateRouteEvent
import com.ralranix.agri.operation.base.event.route.FlightEvent
import com.ralranix.agri.operation.base.interfaces.land.IBound
import com.ralranix.agri.operation.base.interfaces.land.ILand
import com.ralranix.agri.operation.base.interfaces.land.IPoint
import com.ralranix.agri.operation.base.listener.OnFragmentCloseListener
import com.ralranix.agri.operation.base.map.core.MapFactory
import com.ralranix.agri.operation.base.map.interfaces.ILocationOverlay
import com.ralranix.agri.operation.base.map.interfaces.IMultiLandOverlay
import com.ralranix.agri.operation.base.map.interfaces.INoFlyAreaOverlay
import com.ralranix.agri.operation.base.map.interfaces.IUavOverlay
import com.ralranix.agri.operation.base.map.osmdroid.MapCameraManager
import com.ralranix.agri.operation.base.map.osmdroid.MapOption
import com.ralranix.agri.operation.base.map.osmdroid.overlay.RoadTileOverlay
import com.ralranix.agri.operation.base.map.osmdroid.tile.GoogleRoadTileSource
import com.ralranix.agri.operation.base.map.util.UavMapOverlayGroup
import com.ralranix.agri.operation.base.map.util.poi.LocationPoi
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.util.Bus
import com.ralranix.agri.operation.base.util.extension.addViewSafe
import com.ralranix.agri.operation.base.util.kit.KitUtil
import com.ralranix.agri.operation.base.util.sp.SettingHelper
import com.ralranix.agri.operation.base.xmodule.Components
import com.ralranix.agri.operation.component.map.MeasureDSMFragment
import com.ralranix.agri.operation.component.route.RoutePlanningFragmentV2
import com.ralranix.agri.operation.component.route.model.build.RouteProject
import com.ralranix.agri.operation.component.route.util.LandUtil
import com.ralranix.agri.operation.component.task.contract.ContractManager
import com.ralranix.agri.operation.component.task.land.LandDetailFragment
import com.ralranix.agri.operation.component.task.land.LandListFragmentV2
import com.ralranix.agri.operation.component.uav.util.UavOperationHelper
import com.ralranix.agri.operation.view.IconToast
import com.ralranix.agri.operation.view.menu.BottomSheet
import com.ralranix.agri.operation.view.menu.TextBottomSheetItem
import com.ralranix.agri.prescription.PrescriptionEasyStoreHelper
import com.ralranix.agri.prescription.PrescriptionManager
import com.ralranix.agri.prescription.map.PrescriptionTaskOverlay
import com.ralranix.agri.prescription.model.PrescriptionSupportBean
import com.ralranix.agri.prescription.util.stysle.ColorCache
import com.ralranix.agri.prescription.util.stysle.DefaultPrescriptionShader
import com.ralranix.agri.prescription.util.stysle.PrescriptionStyle
import com.ralranix.nofly.NoFlyMapLayerHelper
import com.dorravia.support.geo.LatLng
import java.util.Locale
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.osmdroid.views.MapView
import org.osmdroid.util.BoundingBox
import kotlin.jvm.internal.Ref

class MapFragment : BaseFragment() {
    /**
     * Point whose bear is set from OrientationEvent; its getPoiId() is what onOrientationEvent
     * checks against the camera manager's tracked target.
     */
    internal val mePoi = LocationPoi()

    override fun getLayoutId(): Int {
        return R.layout.map_fragment
    }

    /**
     * Both lateinit properties are assigned in initView; every handler and onDestroy reads them,
     * so nothing that touches them may run before initView.
     */
    internal lateinit var map: IMap
    internal lateinit var mapCameraTool: MapCameraManager
    private lateinit var mapHelper: MapHelper
    private var locationOverlay: ILocationOverlay? = null
    internal var multiLandOverlay: IMultiLandOverlay? = null
    /**
     * Read only when a prescription finishes loading, to keep that overlay hidden, and set back to
     * false when route creation fails.
     */
    private var routeProjectMode: Boolean = false
    /**
     * Reset at each drag start; set once a DRAG_LOCATION lands over a land.
     */
    private var isDragSelected = false
    private var uavDragCount = 0
    /**
     * Debounce for land loading: each scroll removes the pending callback and reposts it, so
     * loading runs 300 ms after the last scroll. Scroll events at 0, 100 and 250 ms give one load
     * at about 550 ms. The body reads landLoader, which is declared below, but it only runs after
     * construction has finished.
     */
    private var scrollFinishedCallback: Runnable = Runnable {
        landLoader.reset()
        landLoader.start(map)
    }

    private val landLoader = MapLandLoader()

    /**
     * Order matters here: the map must exist before the camera manager, the overlays and the view
     * attach, and the two MapOption DSM flags are set from settings before createMap runs.
     */
    override fun initView(root: View, savedInstanceState: Bundle?) {
        //初始化集成工作环境
        val context = root.context
        MapOption.dsmTile = SettingHelper.getInstance().getBoolean("MAP_VISIBLE_DSM_TILE", false)
        MapOption.dsmTileStroke = SettingHelper.getInstance().getBoolean("MAP_VISIBLE_DSM_TILE_STROKE", false)
        map = MapFactory.getInstance().createMap(context)
        mapCameraTool = MapCameraManager(map)
        // Registers the map and camera manager on the activity-scoped Components under the keys
        // "map" and "mapCameraTool".
        Components.of(requireActivity()).register(map, "map")
        Components.of(requireActivity()).register(mapCameraTool, "mapCameraTool")
        map.addMapListener(object : IMapListener {
            override fun onScroll(event: MapScrollEvent?): Boolean {
                // Any pending load is cancelled and rescheduled, so a continuous pan never starts
                // a load mid-gesture.
                handler.removeCallbacks(scrollFinishedCallback)
                handler.postDelayed(scrollFinishedCallback, 300L)
                return false
            }

            override fun onZoom(event: MapZoomEvent?): Boolean {
                return false
            }
        })

        // The helper receives the no-fly layer helper and is later driven by onResume/onPause and
        // by the layer button's tool dialog.
        mapHelper = MapHelper(map).apply {
            this.setNoflyHelper(NoFlyMapLayerHelper(map))
        }
        //创建边界覆盖物
        multiLandOverlay =
            MapFactory.getInstance().createOverlay(map, IMultiLandOverlay::class.java)
        // One shared listener instance; onCreateRouteSuccess's close handler reattaches the same
        // instance.
        multiLandOverlay?.setOnClickListener(multiLandOverlayOnclickListener)
        // Added under the interface's simple name, which is the key the route-panel close handler
        // uses with getOverlay to find it again. The !! throws if the factory returned null.
        map.overlayManager.add(multiLandOverlay!! as IMapOverlay, IMultiLandOverlay::class.java.simpleName)
        //设置触摸监听器
        map.setMapTouchListener(object : IMapTouchListener {
            // Every touch release calls freedom() on the camera manager, as the compass button
            // does.
            override fun onTouchUp(map: IMap) {
                mapCameraTool.freedom()
            }
        })
        //定位覆盖物
        locationOverlay =
            MapFactory.getInstance().createOverlay(map, ILocationOverlay::class.java)
        map.overlayManager.add(locationOverlay!! as IMapOverlay, ILocationOverlay::class.java.simpleName)

        //处方图覆盖物
        run {
            // The prescription overlay uses the default shader, no guide lines and an enabled
            // colour cache. It is registered under its class simple name, the key
            // loadPrescriptionByLand looks it up by.
            val style = PrescriptionStyle()
            style.shader = DefaultPrescriptionShader()
            style.guideLineEnabled = false
            val cache = ColorCache()
            cache.cacheEnable = true
            val overlay = PrescriptionTaskOverlay(map, style)
            overlay.colorCache = cache
            map.overlayManager.add(overlay, PrescriptionTaskOverlay::class.java.simpleName)
        }

        //禁飞区
        run {
            val noFlyAreaOverlay = MapFactory.getInstance().createOverlay(map, INoFlyAreaOverlay::class.java)
            // Starts hidden unless the "open_no_fly" setting is true; the default is false.
            noFlyAreaOverlay.setVisible(SettingHelper.getInstance().getBoolean("open_no_fly", false))
            map.overlayManager.add(noFlyAreaOverlay as IMapOverlay, INoFlyAreaOverlay::class.java.simpleName)
        }

        //路网瓦片图层
        run {
            // The locale language test ignores case: "zh" selects StreetTileSource and every other
            // language selects GoogleRoadTileSource.
            val tileSource = if (Locale.getDefault().language.equals("zh", true)) {
                StreetTileSource()
            } else {
                GoogleRoadTileSource()
            }
            val tileProviderMust = MapTileProviderReduced(context, tileSource)
            val overlay = RoadTileOverlay(tileProviderMust, context)
            // Visibility of the road tiles comes from the "open_notify_log" setting, default
            // false.
            overlay.setVisible(SettingHelper.getInstance().getBoolean("open_notify_log", false))
            map.overlayManager.addTileOverlay(overlay)
        }
        // Inserts the map's view into the fl_map container through the addViewSafe extension.
        root.findViewById<FrameLayout>(R.id.fl_map).addViewSafe(map.view)
        // Installed here and installed again when the route planning panel closes.
        map.view.setOnDragListener(onDragListener)
        val mapLayout = root.findViewById<SimpleMapWidgets>(R.id.map_widgets)
        // The camera and the compass widget are both set to bearing 0 so the compass matches the
        // map after the reset.
        mapLayout.setOnCompassClick {
            mapCameraTool.freedom()
            map.camera.bearing = 0F
            mapLayout.compass.bearing = 0F
        }
        // Each click adds a GisSurveyTaskMapTool to the dialog from getMapToolDialog before
        // showing it.
        mapLayout.setOnLayerClick {
            val mapToolDialog = mapHelper.getMapToolDialog()
            mapToolDialog.addTool(GisSurveyTaskMapTool.build(map, mapToolDialog, parentFragmentManager))
            mapToolDialog.show(parentFragmentManager)
        }
        mapLayout.setOnLocateClick(MapLocateAction(this))
        // AppConfig.DEBUG.DEV_DSM chooses between the DSM measuring panel and the plain measuring
        // tool; both are toggles.
        mapLayout.setOnMeasureClick {
            if (AppConfig.DEBUG.DEV_DSM) {
                showMeasureDSMTool()
            } else {
                showMeasureTool(map)
            }
        }
    }

    /**
     * Drop target for Uav drags, with the Uav carried as the event's localState. Returning true
     * from DRAG_STARTED keeps further drag events coming to this view. Returning false at DROP
     * tells the framework the drop was not accepted.
     */
    private val onDragListener = object : View.OnDragListener {
        override fun onDrag(v: View, event: DragEvent): Boolean {
            // The integer x and y only feed the debug log; land hit-testing uses the float
            // coordinates.
            val action: Int = event.action
            val x = event.x.toInt()
            val y = event.y.toInt()
            when (action) {
                // Hides the dragged Uav's own overlay while it is dragged. A missing overlay group
                // or non-Uav local state is skipped through the safe calls.
                DragEvent.ACTION_DRAG_STARTED -> {
                    uavDragCount = 0
                    isDragSelected = false
                    val uav = event.localState as? Uav
                    if (uav != null) {
                        val group = getUavMapOverlays()[uav]
                        val overlay = group?.uavOverlay
                        overlay?.setVisible(false)
                    }
                }
                // Shows the Uav overlay again; ENDED reaches this listener after an accepted drop,
                // a rejected drop or a cancelled drag.
                DragEvent.ACTION_DRAG_ENDED -> {
                    val uav = event.localState as? Uav
                    if (uav != null) {
                        val group = getUavMapOverlays()[uav]
                        val overlay = group?.uavOverlay
                        overlay?.setVisible(true)
                    }
                }
                // Each move over a land makes the first land under the pointer both focused and
                // selected. Nothing clears it when the pointer leaves, so the last land passed
                // over stays highlighted.
                DragEvent.ACTION_DRAG_LOCATION -> {
                    multiLandOverlay?.let {
                        val lands = it.getLand(event.x, event.y)
                        if (lands.isNotEmpty()) {
                            val land = lands.first()
                            Log.d("DEBUG", "x=$x, y=$y, land=$land")
                            it.focusLand = land
                            it.selectedLand = land
                            isDragSelected = true
                        }
                    }
                }
                // Dropped on zero lands means the drop is rejected. One land opens route planning
                // for the Uav, and several lands open a chooser. Example: two overlapping lands
                // give a sheet with items 0 and 1 titled "#id  name".
                DragEvent.ACTION_DROP -> {
                    try {
                        multiLandOverlay?.let {
                            val lands = it.getLand(event.x, event.y)
                            if (lands.isEmpty()) {
                                // let is inline, so this return leaves onDrag itself with false
                                // rather than only the lambda.
                                return false
                            } else if (lands.size == 1) {
                                // single() is valid here because size was checked to be exactly 1;
                                // a non-Uav local state makes the drop a no-op.
                                val land = lands.single()
                                val uav = event.localState
                                if (uav is Uav) {
                                    RoutePlanningManager.requestOpen(uav, land.guid)
                                }
                            } else if (lands.size > 1) {
                                val uav = event.localState
                                BottomSheet.ofList(this@MapFragment.context).apply {
                                    // Item indexes count up from 0 in list order, so a clicked
                                    // index lines up with the same position in lands for
                                    // LandDragClickListener.
                                    var index = 0
                                    lands.forEach { land ->
                                        addItem(
                                            TextBottomSheetItem(this@MapFragment.context, index)
                                                .setTitle("#${land.id}  ${land.name}")
                                        )
                                        index++
                                    }
                                    // The raw local state is passed even when it is not a Uav; the
                                    // listener receives it as is.
                                    setOnItemClickListener(LandDragClickListener(lands, uav))
                                    show()
                                }
                            }
                        }
                    } catch (e: Exception) {
                        // Any exception during the drop is reported to Bugly and shown as a toast;
                        // onDrag still returns true afterwards.
                        CrashReport.postCatchedException(e)
                        KitUtil.showErrorToast("Map Down出错: ${e.message}")
                    }
                }
                // Enter and exit need no work but return true.
                DragEvent.ACTION_DRAG_ENTERED, DragEvent.ACTION_DRAG_EXITED -> {
                }
                else -> {
                    // Other drag actions are reported as not handled.
                    return false
                }
            }
            return true
        }
    }

    private fun getUavMapOverlays(): Map<Uav, UavMapOverlayGroup> {
        // Reads the overlay groups from homeDelegate; the !! throws NullPointerException if
        // homeDelegate is null.
        return homeDelegate!!.uavMapOverlays
    }

    /**
     * A single instance is created with the fragment, attached in initView and reattached after
     * route planning closes.
     */
    private val multiLandOverlayOnclickListener = MultiLandOverlayClickListener(this)


    override fun onResume() {
        super.onResume()
        // Registering here and unregistering in onPause means every @Subscribe handler below only
        // fires while the fragment is resumed.
        Bus.register(this)
        locationOverlay?.enableLocation()
        locationOverlay?.enableOrientation()
        mapHelper.onResume()
    }

    override fun onPause() {
        super.onPause()
        // Cancels any route creation still pending and stops a running land load, so neither can
        // finish after the fragment has paused.
        createRouteHandler.cancelHandle()
        mapHelper.onPause()
        Bus.unregister(this)
        landLoader.stop()
        locationOverlay?.disableLocation()
        locationOverlay?.disableOrientation()
    }

    /**
     * Without a threadMode this runs on the thread that posted the event.
     */
    @Subscribe
    fun onChangeMapLayoutEvent(event: ChangeMapLayoutEvent) {
        // Ignored unless the fragment is resumed. If the widget's params are ConstraintLayout
        // params, the top margin is set to 4 dp and the params are assigned back so the layout is
        // redone.
        if (isResumed) {
            if (event.mode == 0) {
                (requireView().findViewById<SimpleMapWidgets>(R.id.map_widgets).layoutParams as? ConstraintLayout.LayoutParams)?.let {
                    it.topMargin = KitUtil.dp2px(4F)
                    requireView().findViewById<SimpleMapWidgets>(R.id.map_widgets).layoutParams = it
                }
            } else {
                (requireView().findViewById<SimpleMapWidgets>(R.id.map_widgets).layoutParams as? ConstraintLayout.LayoutParams)?.let {
                    it.topMargin = KitUtil.dp2px(4F)
                    requireView().findViewById<SimpleMapWidgets>(R.id.map_widgets).layoutParams = it
                }
            }
        }
    }

    /**
     * Rotates the map with the device only while the camera tracks the user's own point and its
     * type is 2.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOrientationEvent(event: OrientationEvent) {
        // The orientation is negated. For example, an orientation of 30 gives a bearing of -30 for
        // the point, the camera and the compass.
        val bear = -event.orientation
        mePoi.bear = bear.toDouble()
        if (mapCameraTool.isTracked(mePoi.getPoiId())) {
            if (mapCameraTool.type == 2) {
                map.camera.bearing = bear
                requireView().findViewById<SimpleMapWidgets>(R.id.map_widgets).compass.bearing = bear
            }
        }
    }

    private var mapInvalidateCount = 0

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUIUpdateEvent(event: UIUpdateEvent) {
        mapInvalidateCount++
        if (mapInvalidateCount % 1 != 0) {
            return
        }
        // Each UIUpdateEvent that reaches this line forces a map redraw.
        map.invalidate()
    }

    /**
     * Stops any load in progress, clears the contract's land cache when event.reload is true, then
     * loads lands for the current view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLandLoadedEvent(event: LandLoadedEvent) {
        landLoader.reset()
        if (event.reload) {
            ContractManager.landCache.clear()
        }
        landLoader.start(map)
    }

    /**
     * Takes only the first land of a hit list, selects and focuses it, redraws, then loads its
     * prescription. A null overlay or an empty list does nothing.
     */
    private fun openLandDetail(lands: List<ILand>, segmentOverlay: IMultiLandOverlay?) {
        if (segmentOverlay == null) return
        if (lands.isEmpty()) return
        val land = lands[0]
        segmentOverlay.selectedLand = land
        segmentOverlay.focusLand = land
        map.invalidate()
        loadPrescriptionByLand(land)
    }

    /**
     * Fetches prescription data for the land's first boundary and draws it on the prescription
     * overlay. Only bounds[0] is used for the request and the drawn outline.
     */
    private fun loadPrescriptionByLand(land: ILand) {
        // Looks the overlay up by the key it was added under in initView; if it is absent, only
        // the redraw below happens.
        val overlay =
            map.overlayManager.getOverlay(PrescriptionTaskOverlay::class.java.simpleName) as PrescriptionTaskOverlay?
        overlay?.let {
            val manager = PrescriptionManager.default
            val algorithmName = manager.algorithmName
            // These early returns leave the whole method through the inline let, so map.invalidate
            // below is skipped too.
            if (algorithmName.isNullOrEmpty()) {
                Log.w("MapPrescription", "没有选处方算法")
                return
            }
            if (land.bounds.isEmpty() || land.bounds[0].points.isEmpty()) {
                Log.w("MapPrescription", "缺少地块边界信息")
                return
            }
            // The current user's guid is set as the token before every request.
            manager.setToken(AccountManager.getInstance().user.guid)
            // The loading dialog cannot be cancelled; the success lambda or
            // PrescriptionLoadErrorHandler dismisses it.
            val loadingDialog =
                Dialogs.loading("正在加载处方信息").setCancelVisible(false).show(fragmentManager)
            manager.getDataV2(algorithmName, land.bounds[0].points)
                .progress(LoadingMessageListener(loadingDialog))
                .success { result: PrescriptionSupportBean ->
                    overlay.clearPrescription()
                    // The previous prescription and outline are replaced, never merged with the
                    // new ones.
                    overlay.bounds.clear()
                    overlay.bounds.addAll(land.bounds[0].points)
                    // Data finer than the stored thinning value is thinned. Example: resolution
                    // 0.5 with thinning 1.0 calls getThinning(1.0, false), while resolution 2.0 is
                    // used unchanged.
                    val thinning = PrescriptionEasyStoreHelper.getThinng()
                    val orginData = result.orginData
                    val bean = if (orginData.resolution < thinning) {
                        orginData.getThinning(thinning, false)
                    } else {
                        orginData
                    }
                    overlay.prescriptionData = bean
                    // Stays hidden while routeProjectMode is true.
                    overlay.setVisible(!routeProjectMode)
                    loadingDialog.dismiss()
                }.error(
                    PrescriptionLoadErrorHandler(overlay, loadingDialog)
                )
                .start()
        }
        map.invalidate()
    }

    /**
     * Unlike the list overload, this opens LandDetailFragment in the child fragment manager. A
     * null overlay skips both the sheet and the selection.
     */
    internal fun openLandDetail(land: ILand, segmentOverlay: IMultiLandOverlay?) {
        if (segmentOverlay == null) {
            return
        }
        LandDetailFragment().apply {
            this.land = land
            show(this@MapFragment.childFragmentManager)
        }
        segmentOverlay.selectedLand = land
        segmentOverlay.focusLand = land
        map.invalidate()
    }

    /**
     * Cancelled in onPause so a route result is not delivered after the fragment pauses.
     */
    private val createRouteHandler = CreateRouteHandler()

    //创建航线
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCreateRouteEvent(event: CreateRouteEvent) {
        // The handler reports through either the success or the failure callback.
        createRouteHandler.handle(event, {
            onCreateRouteSuccess(it)
        }, {
            onCreateRouteFailure(it)
        })
    }

    /**
     * Closes planning, shows and speaks the error message, and leaves route-project mode.
     */
    private fun onCreateRouteFailure(err: Throwable) {
        RoutePlanningManager.close()
        KitUtil.showErrorToast(err.message.toString())
        KitUtil.speak(err.message.toString())
        routeProjectMode = false
    }

    /**
     * Switches the screen into route planning. The land overlay and every Uav task-route overlay
     * are hidden, and the route's Uav overlay, keyed "OVERLAY_UAV_" plus its sn, is brought to the
     * front. The land list is closed and the camera moves to the route's lands. The close listener
     * shows the task routes again and reinstalls the drag and click listeners.
     */
    private fun onCreateRouteSuccess(project: RouteProject) {
        val fields = project.lands
        val uav = project.uav
        // The land overlay is not shown again by the close listener below.
        multiLandOverlay?.setVisible(false)
        map.invalidate()
        val uavOverlay = map.overlayManager.getOverlay("OVERLAY_UAV_" + uav.sn) as? IUavOverlay
        if (uavOverlay != null) {
            map.overlayManager.bringToFront(uavOverlay)
        }

        homeDelegate?.let { delegate ->
            delegate.uavMapOverlays?.let {
                it.entries.forEach { entry ->
                    entry.value.taskRouteOverlay?.setVisible(false)
                }
            }
        }
        //添加航线规划面板
        activity?.supportFragmentManager?.let {
            // Nothing in this block uses the manager; it only stops the panel from opening when
            // the fragment has no activity.
            closeFieldListFragment()
            val fragment = RoutePlanningFragmentV2().apply {
                this.project = project
                setOnFragmentCloseListener(object : OnFragmentCloseListener {
                    override fun onClose() {
                        RoutePlanningManager.close()
                        // Reinstalls the drag listener on the map view when the panel closes.
                        this@MapFragment.map.view.setOnDragListener(onDragListener)
                        this@MapFragment.homeDelegate?.let { delegate ->
                            delegate.uavMapOverlays?.let {
                                it.entries.forEach { entry ->
                                    entry.value.taskRouteOverlay?.setVisible(true)
                                }
                            }
                        }
                        // The overlay is looked up by its key rather than through the field, and
                        // the shared click listener is put back if it is found.
                        val overlay =
                            this@MapFragment.map.overlayManager.getOverlay(IMultiLandOverlay::class.java.simpleName) as IMultiLandOverlay?
                        if (overlay != null) {
                            overlay.setOnClickListener(multiLandOverlayOnclickListener)
                        }
                    }
                })
            }
            moveMapCameraToLands(fields)
            showRoutePlaningFragment(fragment)
        }
    }

    /**
     * Removes the land list from the activity's manager, while the planning panel goes into
     * parentFragmentManager.
     */
    private fun closeFieldListFragment() {
        activity?.supportFragmentManager?.let {
            val landListFragmentV2 =
                it.findFragmentByTag(LandListFragmentV2::class.java.simpleName)
            if (landListFragmentV2 != null) {
                it.beginTransaction().remove(landListFragmentV2).commit()
            }
        }
    }

    /**
     * Each land gets its own zoomToBounds call with 80 dp padding, using the points of all its
     * bounds, instead of one box around all lands.
     */
    private fun moveMapCameraToLands(lands: List<ILand>) {
        lands.forEach { field: ILand ->
            val bounds: List<IBound> = field.bounds
            val points = ArrayList<LatLng>()
            for (bound: IBound in bounds) {
                for (point: IPoint in bound.points) {
                    val latLng = LatLng(point.latitude, point.longitude)
                    points.add(latLng)
                }
            }
            map.camera.zoomToBounds(points, KitUtil.dp2px(80F))
        }
    }

    /**
     * True when no element of the list equals field under equals.
     */
    private fun isNewLand(field: ILand, list: List<ILand>): Boolean {
        return list.none { it == field }
    }

    /**
     * Replaces whatever occupies operation_vg_bottom_content and tags the panel with
     * RoutePlanningFragmentV2's simple name.
     */
    private fun showRoutePlaningFragment(fragment: Fragment) {
        parentFragmentManager
            .beginTransaction()
            .replace(
                R.id.operation_vg_bottom_content,
                fragment,
                RoutePlanningFragmentV2::class.java.simpleName
            )
            .commit()
    }

    //无人机任务消息处理
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTaskEvent(event: FlightEvent) {
        // Dispatches on the status code to speech, toasts, progress refreshes or a return-home
        // prompt. Unlisted codes are ignored.
        val code = event.status
        val uav = event.uav
        val route = event.route
        when (code) {
            // The spoken text depends on the JAPAN flavour; the number passed with it differs
            // between cases.
            12 -> {
                KitUtil.speakAndSound(
                    if (AppConfig.FLAVORS.JAPAN)
                        uav.name + getString(R.string.main_route_upload_start_track)
                    else
                        uav.name + getString(R.string.main_route_upload_start),
                    3
                )
            }
            13 -> {
                // Asks for a progress refresh of the route's land, skipped when landUid is null or
                // empty.
                if (route != null) {
                    val landUid = route.landUid
                    if (landUid.isNullOrEmpty()) {
                        return
                    }
                    Bus.post(ProgressUpdateEvent(landUid))
                }
            }
            // The route land's guid is matched case-insensitively against the overlay's lands. A
            // match has its progress reloaded, and the progress event is posted whether or not a
            // match was found.
            15 -> {
                KitUtil.speakAndSound(
                    uav.name + getString(R.string.main_uav_task_completed),
                    1
                )
                val route = event.route
                if (route != null) {
                    val land = route.land
                    if (land != null) {
                        val field =
                            multiLandOverlay?.lands?.firstOrNull { it.guid.equals(land.guid, true) }
                        if (field != null) {
                            LandUtil.loadProgress(field)
                        }
                        Bus.post(ProgressUpdateEvent(land.guid))
                    }
                }
            }
            // With DEV_EXPRESS the fixed text is spoken instead of the Uav name plus the resource
            // string, and progress is posted for the route's land.
            17 -> {
                KitUtil.speakAndSound(
                    if (AppConfig.DEBUG.DEV_EXPRESS)
                        "开始降落"
                    else
                        uav.name + getString(R.string.main_uav_task_completed_gohome),
                    3
                )
                val route = event.route
                if (route != null) {
                    val land = route.land
                    if (land != null) {
                        Bus.post(ProgressUpdateEvent(land.guid))
                    }
                }
            }
            18 -> {
                KitUtil.speak(Res.getString(R.string.operation_0228_274))
            }
            501 -> {
                // The user is only asked when the UAV has a spray-empty action set; an exception
                // from goHome is reported and shown as a toast.
                if (uav.sprayData.sprayEmptyAction) {
                    KitUtil.speak(Res.getString(R.string.operation_route_spray_low_capacity))
                    Dialogs.warningYesNo(Res.getString(R.string.operation_route_spray_low_capacity))
                        .setOnYesClick {
                            try {
                                UavOperationHelper.goHome(uav, R.id.operation_vg_pop_content, requireActivity())
                            } catch (e: Exception) {
                                CrashReport.postCatchedException(e)
                                KitUtil.showErrorToast(e.message.toString())
                            }
                        }
                        .show(parentFragmentManager)
                }
            }
            // The spoken notice is paired with an icon toast shown for 1000.
            101 -> {
                KitUtil.speak(uav.name + Res.getString(R.string.xsense_obstacle_avoiding))
                val iconToast = IconToast.makeText(
                    context,
                    R.mipmap.ic_notice_obstacle_avoid,
                    Res.getString(R.string.xsense_obstacle_avoiding), 1000
                )
                iconToast.show()
            }
            102 -> {
                KitUtil.speak(uav.name + Res.getString(R.string.xsense_obstacle_avoiding_finished))
            }
            103 -> {
                KitUtil.speak(uav.name + Res.getString(R.string.xsense_obstacle_avoiding_failure))
            }
            201 -> {
                KitUtil.speak(uav.name + Res.getString(R.string.operation_0228_268))
            }
            202 -> {
                KitUtil.speak(uav.name + Res.getString(R.string.operation_0228_269))
            }
            302 -> {
                // The QA test flag shows and speaks a fixed text; otherwise the Uav name plus a
                // resource string is spoken.
                if (AppConfig.DEBUG.FOR_QA_TEST) {
                    KitUtil.showErrorToast("遇到电子围栏，无法前进"); KitUtil.speak("遇到电子围栏，无法前进")
                } else {
                    KitUtil.speak(uav.name + Res.getString(R.string.operation_0228_271))
                }
            }
            301 -> {
                KitUtil.speak(uav.name + Res.getString(R.string.operation_0228_270))
            }
            303 -> {
                KitUtil.speak(uav.name + Res.getString(R.string.operation_0228_273))
            }

            // Both codes show and speak a fixed text without the Uav name.
            8001 -> {
                KitUtil.showErrorToast("无人机已到达最大飞行距离")
                KitUtil.speak("无人机已到达最大飞行距离")
            }
            8002 -> {
                KitUtil.showErrorToast("遇到电子围栏，无法前进")
                KitUtil.speak("遇到电子围栏，无法前进")
            }

            else -> {

            }
        }
    }

    /**
     * Bus registration already ended in onPause. Here the camera manager and location overlay are
     * released and the click listener is detached before the overlay references are dropped.
     */
    override fun onDestroy() {
        super.onDestroy()
        mapCameraTool.destroy()
        locationOverlay?.dispose()
        multiLandOverlay?.setOnClickListener(null)
        multiLandOverlay = null
        locationOverlay = null
    }

    /**
     * Works as a toggle. If a tool is already added under this tag it is removed; otherwise
     * MeasureToolFragment is added under MeasureToolFragment's tag, so the next click finds and
     * removes it. Does nothing when the fragment has no manager.
     */
    private fun showMeasureTool(map: IMap) {
        val fragmentManager = fragmentManager ?: return
        val tag = MeasureToolFragment::class.java.simpleName
        val toolFragment = fragmentManager.findFragmentByTag(tag)
        if (toolFragment != null && toolFragment.isAdded) {
            fragmentManager.beginTransaction().remove(toolFragment).commit()
        } else {
            MeasureToolFragment().apply {
                this.map = map
                data = MapMeasureData()
            }.let {
                fragmentManager.beginTransaction()
                    .add(R.id.ctn_map_control_measure, it, tag)
                    .commit()
            }
        }
    }

    /**
     * Same toggle as showMeasureTool, but the DSM panel goes into operation_vg_map with a
     * MeasureToolListener and 20 dp bottom padding.
     */
    private fun showMeasureDSMTool() {
        val fragmentManager = fragmentManager ?: return
        val tag = MeasureDSMFragment::class.java.simpleName
        val toolFragment = fragmentManager.findFragmentByTag(tag)
        if (toolFragment != null && toolFragment.isAdded) {
            fragmentManager.beginTransaction().remove(toolFragment).commit()
        } else {
            MeasureDSMFragment().apply {
                listener = MeasureToolListener(this@MapFragment)
                paddingBottom = KitUtil.dp2px(20F)
            }.let {
                fragmentManager.beginTransaction()
                    .add(R.id.operation_vg_map, it, tag)
                    .commit()
            }
        }
    }

    /**
     * Holds at most one land-search task at a time; each start overwrites the task reference.
     */
    inner class MapLandLoader {
        val fragment: MapFragment
            get() = this@MapFragment

        var task: SingleTask<List<ILand>>? = null
        /**
         * Does the same as stop.
         */
        fun reset() {
            stop()
        }

        /**
         * Cancels only a task that is still running; a finished task is left alone.
         */
        fun stop() {
            val task = this.task
            if (task != null && task.isRunning) {
                task.cancel()
            }
        }

        /**
         * start does not cancel a previous task, so callers call reset first. It returns without
         * loading if the view is not an osmdroid MapView, no contract or contract guid exists, or
         * the zoom is below 12.
         */
        fun start(map: IMap) {
            val mapView = map.view as? MapView ?: return
            val contract = ContractManager.contract ?: return
            val contractId = contract.guid ?: return
            var range = mapView.boundingBox
            val zoom = mapView.zoomLevelDouble
            // 可视范围过小时按比例放大加载范围
            val scale = 2500.0 / (range.latitudeSpan * 111000.0 + 1.0)
            // Example: a latitude span of 0.01 gives 2500 / (1110 + 1) ≈ 2.25, so the box is
            // enlarged by 2.25. A span of 0.05 gives about 0.45, so the box stays as it is.
            if (scale > 1.0) {
                range = range.increaseByScale(scale.toFloat())
            }
            range.longitudeSpanWithDateLine
            range.latitudeSpan
            if (zoom < 12) return
            // The range is wrapped in a Ref.ObjectRef for LandSearchTask. Results go to
            // LandsLoadedHandler with this loader and the map, and failures go to
            // LandLoadErrorHandler.
            task = Task.singleTask(LandSearchTask(contractId, Ref.ObjectRef<BoundingBox>().also { it.element = range }))
                .success(LandsLoadedHandler(this, map))
                .error(LandLoadErrorHandler)
                .start()
        }
    }

}
