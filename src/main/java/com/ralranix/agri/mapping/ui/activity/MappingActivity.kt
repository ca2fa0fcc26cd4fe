package com.ralranix.agri.mapping.ui.activity

import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.dorravia.support.design.dialog.ConfirmDialogFragment
import com.dorravia.support.design.dialog.DialogActionCallback
import com.dorravia.support.design.dialog.XDialogFragment
import com.dorravia.support.geo.LatLng
import com.google.gson.Gson
import com.ralranix.agri.base.BaseActivity
import com.ralranix.agri.base.widget.dialog.Dialogs
import com.ralranix.agri.base.widget.dialog.EditTextDialog
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.common.exception.message.ExceptionMessage
import com.ralranix.agri.location.ILocationManager
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.osmdroid.OsmMapImpl
import com.ralranix.agri.map.osmdroid.location.OrientationProvider
import com.ralranix.agri.map.osmdroid.overlay.OsmMyLocationOverlay
import com.ralranix.agri.map.osmdroid.widget.MapHelper
import com.ralranix.agri.mapping.R
import com.ralranix.agri.mapping.database.entity.LandV5Data
import com.ralranix.agri.mapping.delegae.IKeyboardDelegate
import com.ralranix.agri.mapping.delegae.IMappingDelegate
import com.ralranix.agri.mapping.delegae.IRecordDelegate
import com.ralranix.agri.mapping.manager.MappingManager
import com.ralranix.agri.mapping.map.osm.overlay.SurveyLandOverlay
import com.ralranix.agri.mapping.map.osm.overlay.TrackingOverlay
import com.ralranix.agri.mapping.mapping.CheckingObstacleRecognitionTask
import com.ralranix.agri.mapping.mapping.MappingUtil
import com.ralranix.agri.mapping.mapping.enums.LandEnum
import com.ralranix.agri.mapping.mapping.exception.MappingException
import com.ralranix.agri.mapping.model.CallState
import com.ralranix.agri.mapping.model.SurveyLand
import com.ralranix.agri.mapping.rover.SessionManager
import com.ralranix.agri.mapping.rover.UiLooper
import com.ralranix.agri.mapping.rover.model.DeviceDataRepo
import com.ralranix.agri.mapping.server.ServerRegistry
import com.ralranix.agri.mapping.ui.fragment.LandCustomFragment
import com.ralranix.agri.mapping.ui.fragment.LandSplitFragment
import com.ralranix.agri.mapping.ui.fragment.LandSpotFragment
import com.ralranix.agri.mapping.ui.fragment.LandStandardFragment
import com.ralranix.agri.mapping.ui.viewmodel.LandViewModel
import com.ralranix.agri.mapping.utils.LandFactory
import com.ralranix.cloud.agri.model.LandBean
import com.ralranix.cloud.util.RequestState
import com.xa.kit.widget.xrtk.XRTKPosition
import com.xa.kit.widget.xrtk.XRTKReporter
import org.osmdroid.util.GeoPoint

/**
 * 测绘（编辑地块）
 *
 * Opens the land named by the extra land_guid (edit type 1, from the lands screen and the new
 * land dialog), or the land given as gis JSON in land_gis (edit type 2, from a contract's land
 * list through /mapping/land/edit). The land's kind picks the fragment that records it; every
 * fragment reaches this screen through IMappingDelegate, IRecordDelegate and IKeyboardDelegate.
 * Each change of the land is written back to the local database.
 */
class MappingActivity : BaseActivity(), IMappingDelegate, IRecordDelegate, IKeyboardDelegate {

    private lateinit var map: IMap
    private lateinit var mapHelper: MapHelper
    private var mappingManager: MappingManager? = null
    private lateinit var landViewModel: LandViewModel
    private lateinit var surveyLandOverlay: SurveyLandOverlay
    private lateinit var trackingOverlay: TrackingOverlay

    private lateinit var titleTv: TextView
    private lateinit var actionBarVg: View
    private lateinit var recordBarVg: View
    private lateinit var landMenuBtn: ImageButton
    private lateinit var generateRouteBtn: View
    private lateinit var splitLandBtn: View
    lateinit var undoBtn: ImageButton
    lateinit var recordBtn: ImageButton
    lateinit var newShapeBtn: ImageButton

    private var recordAction: (() -> Unit)? = null
    private var newShapeAction: (() -> Unit)? = null
    private var undoAction: (() -> Unit)? = null
    private var landMenuOpenAction: (() -> Unit)? = null
    private var routeGenerationAction: (() -> Unit)? = null
    private var splitLandAction: (() -> Unit)? = null
    private var leftAction: (() -> Unit)? = null
    private var rightAction: (() -> Unit)? = null

    val locationManager: ILocationManager by lazy(LocationManagerProvider)

    // rover
    val sessionListener = MappingSessionListener(this)
    private val uiLooper = UiLooper()
    var startTime = 0L
    var rtkWorkModeWarming = false
    var isRoverConnected = false
    var xrtkReporter: XRTKReporter? = null
    var isPoingCalculated = false
    private var calculateThread: HandlerThread? = null
    private var obstacleRecognitionCheck: CheckingObstacleRecognitionTask? = null

    /**
     * The rover's position mode as it reports it in its RTK config.
     */
    val rtkPosMode: Int
        get() = DeviceDataRepo.instance.rtkStatusData.rtkConfig.pos_mode

    /**
     * The rover answers the data looper: its connection score is above 0.
     */
    val isRoverOnLine: Boolean
        get() = isRoverConnected && DeviceDataRepo.instance.rtkStatusData.deviceConnectStatus > 0

    private val landUpdateListener = object : MappingManager.OnLandUpdateListener {
        override fun onUpdate(land: SurveyLand) {
            surveyLandOverlay.invalidate()
            val manager = mappingManager ?: return
            ServerRegistry.getInstance().appExecutors.diskIO()
                .execute(UpdateLandRunnable(manager, ServerRegistry.getInstance()))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        ServerRegistry.init(applicationContext)
        super.onCreate(savedInstanceState)
    }

    override fun getLayoutId() = R.layout.mapping_activity_mapping

    override fun initView(savedInstanceState: Bundle?) {
        landViewModel = ViewModelProviders.of(this).get(LandViewModel::class.java)
        titleTv = findViewById(R.id.mapping_tv_mapping_title)
        actionBarVg = findViewById(R.id.mapping_vg_mapping_actionbar)
        recordBarVg = findViewById(R.id.mapping_vg_mapping_record_bar)
        landMenuBtn = findViewById(R.id.mapping_ib_mapping_land_menu)
        generateRouteBtn = findViewById(R.id.mapping_btn_mapping_generate_route)
        splitLandBtn = findViewById(R.id.mapping_btn_mapping_split_land)
        undoBtn = findViewById(R.id.mapping_btn_mapping_undo)
        recordBtn = findViewById(R.id.mapping_btn_mapping_record)
        newShapeBtn = findViewById(R.id.mapping_btn_mapping_new_shape)

        val mapContainer = findViewById<FrameLayout>(R.id.mapping_vg_mapping_map_container)
        map = OsmMapImpl(this)
        mapContainer.addView(map.getView())
        surveyLandOverlay = SurveyLandOverlay(map)
        trackingOverlay = TrackingOverlay(map)
        val myLocationOverlay = OsmMyLocationOverlay(map, LocationProviderFactory(this)(), OrientationProvider(map))
        map.overlayManager.add(surveyLandOverlay, SurveyLandOverlay::class.java.simpleName)
        map.overlayManager.add(trackingOverlay)
        map.overlayManager.add(myLocationOverlay)
        mapHelper = MapHelper(map)

        val lat = intent.getDoubleExtra("lat", 0.0)
        val lng = intent.getDoubleExtra("lng", 0.0)
        if (lat != 0.0 || lng != 0.0) {
            map.camera.setCenter(LatLng(lat, lng))
            map.camera.zoomTo(intent.getDoubleExtra("level", 18.0))
        }
    }

    override fun initListener(savedInstanceState: Bundle?) {
        findViewById<View>(R.id.mapping_ib_mapping_back).setOnClickListener { onBackPressed() }
        findViewById<View>(R.id.mapping_btn_mapping_source).setOnClickListener(MappingSourceClickListener(this))
        findViewById<View>(R.id.mapping_btn_mapping_map_tool).setOnClickListener {
            mapHelper.getMapToolDialog().show(supportFragmentManager)
        }
        findViewById<View>(R.id.mapping_btn_mapping_my_location).setOnClickListener {
            val location = locationManager.lastLocation
            map.camera.setCenter(LatLng(location.lat, location.lng))
        }
        recordBtn.setOnClickListener { recordAction?.invoke() }
        undoBtn.setOnClickListener { undoAction?.invoke() }
        newShapeBtn.setOnClickListener { newShapeAction?.invoke() }
        landMenuBtn.setOnClickListener { landMenuOpenAction?.invoke() }
        generateRouteBtn.setOnClickListener { generateRoute() }
        splitLandBtn.setOnClickListener {
            fragmentKit.addFragment(R.id.mapping_vg_mapping_content_container, LandSplitFragment())
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        val dialog = Dialogs.loading().show(supportFragmentManager)
        Task.singleTask { loadLand() }.success { land ->
            if (dialog.isAdded) dialog.dismiss()
            openLand(land)
        }.error { t ->
            if (dialog.isAdded) dialog.dismiss()
            kit.showToast(ExceptionMessage.getMessage(t))
            finish()
        }.start()
    }

    /**
     * Reads the land to edit: the local row of land_guid, or the land_gis JSON, which is stored
     * locally first (under contract_guid) when no local row holds it yet.
     */
    private fun loadLand(): SurveyLand {
        val dataRepo = ServerRegistry.getInstance().dataRepo
        val landGis = intent.getStringExtra("land_gis")
        val landData: LandV5Data = if (landGis != null) {
            val landBean = Gson().fromJson(landGis, LandBean::class.java)
            dataRepo.queryLandV5(landBean.guid) ?: LandFactory.createLandV5Data(landBean).also {
                intent.getStringExtra("contract_guid")?.let { guid -> it.containerFieldGuid = guid }
                dataRepo.insertLandV5(it)
            }
        } else {
            val fieldGuid = intent.getStringExtra("land_guid") ?: throw MappingException(0, getString(R.string.mapping_land_not_found))
            dataRepo.queryLandV5(fieldGuid) ?: throw MappingException(0, getString(R.string.mapping_land_not_found))
        }
        return LandFactory.createSurveyLand(landData)
    }

    private fun openLand(land: SurveyLand) {
        val manager = MappingManager(land)
        mappingManager = manager
        manager.addLandUpdateListener(landUpdateListener)
        // Follows the land's AI obstacle recognition task, if one was started for it.
        obstacleRecognitionCheck = CheckingObstacleRecognitionTask(manager, this).also { it.start() }
        titleTv.text = land.name
        surveyLandOverlay.data = land
        surveyLandOverlay.invalidate()
        val bounds = land.bounds
        if (bounds.isNotEmpty() && bounds[0].points.isNotEmpty()) {
            val first = bounds[0].points[0]
            map.camera.setCenter(LatLng(first.latitude, first.longitude))
        }
        val fragment = when (land.type) {
            LandEnum.SPOT.type -> LandSpotFragment()
            LandEnum.CUSTOM.type -> LandCustomFragment()
            else -> LandStandardFragment()
        }
        // Only a standard land is divided and gets a generated route.
        val routeVisibility = if (land.type == LandEnum.STANDER.type) View.VISIBLE else View.GONE
        generateRouteBtn.visibility = routeVisibility
        splitLandBtn.visibility = routeVisibility
        fragmentKit.replaceFragment(R.id.mapping_vg_mapping_content_container, fragment)
    }

    override fun onStart() {
        super.onStart()
        locationManager.startLocation()
        uiLooper.start()
    }

    override fun onStop() {
        uiLooper.stop()
        locationManager.stopLocation()
        super.onStop()
    }

    override fun onDestroy() {
        mappingManager?.removeLandUpdateListener(landUpdateListener)
        obstacleRecognitionCheck?.cancel()
        calculateThread?.quit()
        closeSession()
        super.onDestroy()
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_LEFT -> leftAction?.invoke() ?: return super.onKeyUp(keyCode, event)
            KeyEvent.KEYCODE_DPAD_RIGHT -> rightAction?.invoke() ?: return super.onKeyUp(keyCode, event)
            else -> return super.onKeyUp(keyCode, event)
        }
        return true
    }

    //-----------rover-----------------------------------

    /**
     * Lists the paired rovers and remote controllers, lets the user pick one and connects to it on
     * a worker thread.
     */
    fun connectRover() {
        Task.singleTask(PairedDeviceLoader).success(DevicePickerLauncher(this) { device ->
            Thread(ConnectXRTKDeviceTask(this, device)).start()
        }).error { t ->
            kit.showToast(ExceptionMessage.getMessage(t))
        }.start()
    }

    fun closeSession() {
        SessionManager.close()
        xrtkReporter?.stop()
        isRoverConnected = false
        isPoingCalculated = false
        DeviceDataRepo.instance.reset()
    }

    /**
     * A position counts when the rover is not working as a base station (fix mode 4). The first
     * time it is, the user is asked to reset it to rover mode.
     */
    fun checkRTCM(position: XRTKPosition): Boolean {
        val deviceStatus = DeviceDataRepo.instance.rtkStatusData.deviceStatus
        if (deviceStatus.fix_mode == 4) {
            if (!rtkWorkModeWarming) {
                rtkWorkModeWarming = true
                runOnUiThread { showResetXrtkDialog() }
            }
            return false
        }
        return position.isValid
    }

    private fun showResetXrtkDialog() {
        val dialog = ConfirmDialogFragment()
        dialog.setMessage(getString(R.string.mapping_rover_reset_to_rover_mode))
        dialog.callback = ResetXrtkDialogCallback(this, dialog)
        dialog.show(supportFragmentManager)
    }

    /**
     * Writes the rover's RTK config back with position mode 0 (rover) and no forced request type.
     */
    fun resetXRTKToRoverMode() {
        val session = SessionManager.getSession() ?: return
        val api = com.ralranix.agri.mapping.rover.RoverDataLooper.api
        val endpoint = com.ralranix.agri.mapping.rover.RoverDataLooper.endpoint
        try {
            val rtkConfig = session.call(api.getRTKConfig()).setTo(endpoint).execute().getResult() ?: return
            rtkConfig.pos_mode = 0
            session.call(api.setRTKConfig(rtkConfig)).setTo(endpoint).execute()
            rtkWorkModeWarming = false
        } catch (e: Exception) {
            e.printStackTrace()
            runOnUiThread { kit.showToast(ExceptionMessage.getMessage(e)) }
        }
    }

    /**
     * Once the rover has a valid fix, its position is added to the track on the map every second.
     */
    fun startCalculateHandlerThread() {
        val thread = HandlerThread("mapping-track").also { it.start() }
        calculateThread = thread
        val handler = Handler(thread.looper)
        handler.post(object : Runnable {
            override fun run() {
                val status = DeviceDataRepo.instance.rtkStatusData.deviceStatus
                if (isRoverOnLine && (status.latitude != 0.0 || status.longitude != 0.0)) {
                    trackingOverlay.addTackPoint(GeoPoint(status.latitude, status.longitude))
                }
                handler.postDelayed(this, 1000)
            }
        })
    }

    //-----------IMappingDelegate------------------------

    override fun getMap(): IMap = map

    override fun getMappingManager(): MappingManager = mappingManager ?: throw MappingException(0, getString(R.string.mapping_land_not_found))

    override fun generateRoute() {
        routeGenerationAction?.invoke()
    }

    override fun setRouteGenerationAction(routeGenerationAction: () -> Unit) {
        this.routeGenerationAction = routeGenerationAction
    }

    override fun splitLand() {
        splitLandAction?.invoke()
    }

    override fun setSplitLandAction(splitLandAction: () -> Unit) {
        this.splitLandAction = splitLandAction
    }

    override fun uploadMappingLand(fieldGuid: String) {
        val dialog = Dialogs.loading(R.string.mapping_lands_uploading_land).show(supportFragmentManager)
        landViewModel.uploadLand(fieldGuid).observe(this, Observer { data ->
            when (data?.state ?: return@Observer) {
                RequestState.SUCCESS -> {
                    if (dialog.isAdded) dialog.dismiss()
                    kit.showToast(getString(R.string.mapping_lands_upload_success))
                    landViewModel.syncLands(CallState())
                }
                RequestState.FAIL -> {
                    if (dialog.isAdded) dialog.dismiss()
                    kit.showToast(ExceptionMessage.getMessage(data.throwable!!))
                }
                else -> {}
            }
        })
    }

    override fun checkRTKStatus(): Boolean {
        return try {
            MappingUtil.checkRTKStatus(DeviceDataRepo.instance.rtkStatusData)
        } catch (e: MappingException) {
            kit.showToast(e.message ?: "")
            false
        }
    }

    override fun setVisible(visibility: Int) {
        actionBarVg.visibility = visibility
        recordBarVg.visibility = visibility
    }

    override fun renameMappingLand() {
        val manager = mappingManager ?: return
        val dialog = EditTextDialog()
        dialog.message = " "
        dialog.title = getString(R.string.mapping_dialog_title_rename_land)
        dialog.text = manager.surveyLand.name
        dialog.setOnApplyListener(object : EditTextDialog.OnApplyListener {
            override fun onApply(text: String) {
                manager.rename(text)
                titleTv.text = text
                landViewModel.renameLand(manager.surveyLand.fieldGuid, text)
            }
        })
        dialog.show(supportFragmentManager)
    }

    override fun deleteMappingLand(fieldGuid: String) {
        val fragment = ConfirmDialogFragment()
        fragment.setMessage(getString(R.string.mapping_lands_confirm_to_delete_land))
        fragment.callback = object : DialogActionCallback {
            override fun onYes(pFragment: XDialogFragment?) {
                fragment.dismiss()
                mappingManager?.removeLandUpdateListener(landUpdateListener)
                landViewModel.deleteLand(fieldGuid).observe(this@MappingActivity, Observer { data ->
                    when (data?.state ?: return@Observer) {
                        RequestState.SUCCESS -> finish()
                        RequestState.FAIL -> {
                            mappingManager?.addLandUpdateListener(landUpdateListener)
                            kit.showToast(ExceptionMessage.getMessage(data.throwable!!))
                        }
                        else -> {}
                    }
                })
            }

            override fun onNo(pFragment: XDialogFragment?) {
                fragment.dismiss()
            }
        }
        fragment.show(supportFragmentManager)
    }

    override fun toggleMap(isOpen: Boolean) {
        findViewById<View>(R.id.mapping_vg_mapping_content_container).visibility =
            if (isOpen) View.GONE else View.VISIBLE
    }

    //-----------IRecordDelegate-------------------------

    override fun setActionBarVisibility(visibility: Int) {
        recordBarVg.visibility = visibility
    }

    override fun setRecordAction(recordAction: () -> Unit) {
        this.recordAction = recordAction
    }

    override fun setNewShapeAction(newShapeAction: () -> Unit) {
        this.newShapeAction = newShapeAction
    }

    override fun setUndoAction(undoAction: () -> Unit) {
        this.undoAction = undoAction
    }

    override fun setRecordButtonBackgroundRes(res: Int) {
        recordBtn.setBackgroundResource(res)
    }

    override fun setRecordButtonForegroundRes(res: Int) {
        recordBtn.setImageResource(res)
    }

    override fun setLandMenuOpenAction(landMenuOpenAction: () -> Unit) {
        this.landMenuOpenAction = landMenuOpenAction
    }

    override fun setUndoEnable(enable: Boolean) {
        undoBtn.isEnabled = enable
    }

    override fun setUndoVisibility(visibility: Int) {
        undoBtn.visibility = visibility
    }

    override fun setNewShapeEnable(enable: Boolean) {
        newShapeBtn.isEnabled = enable
    }

    override fun setNewShapeVisibility(visibility: Int) {
        newShapeBtn.visibility = visibility
    }

    //-----------IKeyboardDelegate-----------------------

    override fun setLeftAction(action: () -> Unit) {
        leftAction = action
    }

    override fun setRightAction(action: () -> Unit) {
        rightAction = action
    }
}
