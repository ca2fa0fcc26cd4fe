/*
 * Records obstacle outlines on a surveyed land and shows a running summary of them. In onCreate
 * the host activity supplies the MappingManager, the map and two delegates; initListener then
 * wires the delegate's record, undo and new-shape buttons to the manager. Each recorded point
 * comes either from the connected rover's RTK status or from the map centre plus a cloud elevation
 * query, chosen by a stored source type, and is built on a background Task before the result is
 * spoken. From onStart to onStop the fragment listens for UiEvent and land updates, and each one
 * refreshes the board, the undo button and the overlay's selected obstacle. It also shows the
 * state of an AI obstacle-recognition task and lets the user review its results.
 */
package com.ralranix.agri.mapping.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView

import com.xa.kit.widget.xrtk.cors.RTCMManger
import com.xa.xdk.common.Res
import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.base.fragment.BaseFragment
import com.ralranix.agri.base.widget.dialog.Dialogs
import com.ralranix.agri.base.widget.dialog.LoadingDialog
import com.ralranix.agri.common.AppException
import com.ralranix.agri.common.exception.message.ExceptionMessage
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.core.MapManager
import com.ralranix.agri.map.core.config.MapConfig
import com.ralranix.agri.mapping.R
import com.ralranix.agri.mapping.delegae.IMappingDelegate
import com.ralranix.agri.mapping.delegae.IRecordDelegate
import com.ralranix.agri.mapping.manager.CloudManager
import com.ralranix.agri.mapping.manager.MappingManager
import com.ralranix.agri.mapping.map.osm.overlay.SurveyLandOverlay
import com.ralranix.agri.mapping.map.util.MapUtils
import com.ralranix.agri.mapping.mapping.MappingUtil
import com.ralranix.agri.mapping.mapping.enums.AltTypeEnum
import com.ralranix.agri.mapping.mapping.enums.LandEnum
import com.ralranix.agri.mapping.mapping.enums.LandSourceEnum
import com.ralranix.agri.mapping.mapping.enums.SurveyStick
import com.ralranix.agri.mapping.mapping.exception.MappingException
import com.ralranix.agri.mapping.mapping.model.AIObstacleTaskStatus
import com.ralranix.agri.mapping.model.Base
import com.ralranix.agri.mapping.model.CrossPoint
import com.ralranix.agri.mapping.model.RecordPoint
import com.ralranix.agri.mapping.model.SurveyLand
import com.ralranix.agri.mapping.rover.RoverDataLooper
import com.ralranix.agri.mapping.rover.SessionManager
import com.ralranix.agri.mapping.rover.model.DeviceDataRepo
import com.ralranix.agri.mapping.rover.model.UiEvent
import com.ralranix.agri.mapping.server.ServerRegistry
import com.ralranix.agri.mapping.ui.dialog.LandStandardSettingDialogFragment
import com.ralranix.agri.mapping.ui.dialog.ObstacleDetailsDialogFragment
import com.ralranix.agri.mapping.ui.dialog.RecognitionObstacleDetailsDialog
import com.ralranix.agri.mapping.ui.dialog.RecognitionObstacleTaskErrorStateDialog
import com.ralranix.agri.mapping.ui.dialog.RecognitionObstacleTaskRunningStateDialog
import com.ralranix.agri.mapping.utils.EasyStoreHelper
import com.ralranix.agri.mapping.utils.GeoUtils
import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.protocol.xrtk.XRTKProtocol
import com.ralranix.agri.operation.session.protocol.xrtk.model.DeviceStatus
import com.ralranix.cloud.gis.model.DSMLocationBean
import com.ralranix.cloud.util.XARequest
import com.dorravia.support.design.dialog.ConfirmDialogFragment
import com.dorravia.support.design.dialog.DialogActionCallback
import com.dorravia.support.design.dialog.XDialogFragment
import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.LatLng
import com.dorravia.support.unit.AreaUnits
import com.dorravia.support.unit.LengthUnits

import java.util.ArrayList

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements OnLandUpdateListener so that MappingManager can push land changes to onUpdate, but
 * only while it is registered between onStart and onStop.
 */
class SurveyObstacleFragment :BaseFragment(), MappingManager.OnLandUpdateListener {
    private lateinit var map: IMap
    /**
     * Nullable, and every use goes through ?. or let, so with no manager the board, map and undo
     * refreshes do nothing and the RTK recording path fails with a MappingException.
     */
    private var mappingManager: MappingManager? = null
    private lateinit var recordDelegate: IRecordDelegate
    private lateinit var mappingDelegate: IMappingDelegate
    private lateinit var obstacleSafeDistanceTv: TextView
    private lateinit var obstacleCurrentNumberTv: TextView
    private lateinit var obstacleNumTv: TextView
    private lateinit var obstacleAreaSizeTv: TextView
    private lateinit var currentObstaclePointsBtn: ImageButton
    private lateinit var currentObstacleSettingsBtn: ImageButton
    private lateinit var safeDistanceVg: ViewGroup
    private lateinit var zoomToCurrentBtn: ImageButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The host activity must implement both IMappingDelegate and IRecordDelegate, or these
        // casts throw on creation; initView and initListener rely on recordDelegate being set here
        // first.
        mappingDelegate = activity as IMappingDelegate
        recordDelegate = activity as IRecordDelegate
        mappingManager = mappingDelegate.getMappingManager()
        map = mappingDelegate.getMap()
    }
    override fun getLayoutId(): Int {
        return R.layout.mapping_fragment_mapping_obstacle
    }




    /**
     * Binds the board views and resets the record controls; undo starts disabled until
     * checkAndSetUndoEnable in onStart finds points on the current obstacle.
     */
    override fun initView(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        obstacleSafeDistanceTv = container.findViewById(R.id.mapping_tv_mapping_obstacle_safe_distance)
        obstacleCurrentNumberTv = container.findViewById(R.id.mapping_tv_mapping_obstacle_current_num)
        obstacleNumTv = container.findViewById(R.id.mapping_tv_mapping_obstacle_num)
        obstacleAreaSizeTv = container.findViewById(R.id.mapping_tv_mapping_obstacle_area_size)
        currentObstaclePointsBtn = container.findViewById(R.id.mapping_btn_mapping_obstacle_points)
        currentObstacleSettingsBtn = container.findViewById(R.id.mapping_btn_mapping_obstacle_settings)
        safeDistanceVg = container.findViewById(R.id.mapping_vg_mapping_obstacle_safe_distance)
        zoomToCurrentBtn = container.findViewById(R.id.mapping_btn_mapping_obstacle_zoom_to_current)
        recordDelegate.setUndoEnable(false)
        recordDelegate.setNewShapeEnable(true)
        // CUSTOM and SPOT lands hide the settings button and the safe-distance row, and the
        // settings click handler only acts for STANDER.
        when(mappingManager?.landType){
            LandEnum.CUSTOM,LandEnum.SPOT->{
                currentObstacleSettingsBtn.visibility = View.GONE
                safeDistanceVg.visibility = View.GONE
            }
            else ->{}
        }
        // The AI task frame starts hidden, and only checkAiTask shows it again on a UiEvent;
        // requireView throws if the fragment view is not attached yet.
        val flAiTaskInfo  = requireView().findViewById<FrameLayout>(R.id.fl_mapping_obstacle_ai_task_info)
        flAiTaskInfo.visibility  = View.GONE
        recordDelegate.setNewShapeVisibility(View.VISIBLE)
        recordDelegate.setUndoVisibility(View.VISIBLE)
    }

    override fun initListener(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        // The shared record, undo and new-shape buttons belong to the host activity, so these
        // lambdas are registered again each time this fragment's listeners are set up.
        recordDelegate.setRecordAction {
            recordObstaclePoint()
        }
        recordDelegate.setUndoAction {
            removeLastObstaclePoint()
        }
        currentObstaclePointsBtn.setOnClickListener {
            enterObstaclesDetails()
        }
        currentObstacleSettingsBtn.setOnClickListener {
            when(mappingManager?.landType){
                LandEnum.STANDER->{
                    enterLandStanderSetting()
                }
                else ->{}
            }
        }
        // The spoken id is read from mappingObstacle after createObstacle returns, so it is
        // whatever obstacle the manager holds as current after creation.
        recordDelegate.setNewShapeAction {
            createObstacle()
            getKit().speak(getString(R.string.mapping_survey_create_obstacle) + mappingManager?.mappingObstacle?.id)
        }
        zoomToCurrentBtn.setOnClickListener {
            zoomToCurrentObstacle()
        }
        // Opens a dialog for the AI task state: error and running show their state dialogs with
        // the land's fieldGuid, completed shows the result summary, and any other state does
        // nothing.
        requireView().findViewById<FrameLayout>(R.id.fl_mapping_obstacle_ai_task_info).setOnClickListener {
            if(mappingManager!=null && mappingManager!!.aiObstacleTaskState!=null){
                val aiObstacleTaskState = mappingManager!!.aiObstacleTaskState!!
                when(aiObstacleTaskState.state){
                    AIObstacleTaskStatus.STATE_ERROR->{//失败
                        val failStateDialog = RecognitionObstacleTaskErrorStateDialog()
                        failStateDialog.aiObstacleTaskStatus = aiObstacleTaskState
                        failStateDialog.fieldGuid = mappingManager!!.surveyLand.fieldGuid
                        failStateDialog.show(parentFragmentManager,"")
                    }
                    AIObstacleTaskStatus.STATE_RUNNING->{//进行中
                        val runningStateDialog = RecognitionObstacleTaskRunningStateDialog()
                        runningStateDialog.aiObstacleTaskStatus = aiObstacleTaskState
                        runningStateDialog.fieldGuid = mappingManager!!.surveyLand.fieldGuid
                        runningStateDialog.show(parentFragmentManager,"")
                    }
                    AIObstacleTaskStatus.STATE_COMPLETED->{//成功
                        showAiObstacleResult(aiObstacleTaskState)
                    }
                }
            }
        }
    }

    /**
     * An empty result gets a single acknowledge dialog; otherwise the count is shown, with a yes
     * button that converts and opens the recognized obstacles.
     */
    private fun showAiObstacleResult(aiObstacleTaskState: AIObstacleTaskStatus) {
        val result = aiObstacleTaskState.result
        if(result.isEmpty()){
            Dialogs.warningOK(getString(R.string.mapping_ai_obstacle_no_recognition_obstacle))
                .setTitle(getString(R.string.mapping_ai_obstacle_finish_recognition))
                .setOkText(R.string.mapping_common_got_it)
                .show(parentFragmentManager)
        }else{
            Dialogs.warningYesNo(Res.getString(R.string.mapping_ai_obstacle_recognition_num,result.size.toString()))
                .setTitle(getString(R.string.mapping_ai_obstacle_finish_recognition))
                .setNoText(R.string.mapping_common_ok)
                .setYesText(getString(R.string.mapping_ai_obstacle_check))
                .setOnYesClick {
                    checkAiObstacleResult(aiObstacleTaskState)
                }.show(parentFragmentManager)
        }
    }

    /**
     * Converts recognized outlines into SurveyLand.Obstacle objects on a background Task, then
     * passes the list to a review dialog that also gets this fragment's manager.
     */
    private fun checkAiObstacleResult(aiObstacleTaskState:AIObstacleTaskStatus) {
        Task.singleTask<ArrayList<SurveyLand.Obstacle>> {
            val retList = ArrayList<SurveyLand.Obstacle>()
            aiObstacleTaskState.result.forEach { obs->
                val obstacle = SurveyLand.Obstacle()

                val nPoints = mutableListOf<ILatLng>()
                obs.points.forEach { point->
                    nPoints.add(LatLng(point.latitude,point.longitude))
                }
                // Each recognized outline is buffered by 1.5 through GeoUtils, and the buffered
                // ring's vertices become the obstacle points; an outline whose buffer returns no
                // vertices is dropped below.
                GeoUtils.bufferGeometry(nPoints, 1.5).forEach { lng ->
                    val rp = RecordPoint().apply {
                        this.latitude = lng.latitude
                        this.longitude = lng.longitude
                    }
                    obstacle.points.add(rp)
                }
                if(obstacle.points.isNotEmpty()){
                    retList.add(obstacle)
                }
            }
            retList
        }.success {
            RecognitionObstacleDetailsDialog().apply {
                setObstacles(it)
                this.mappingManager = this@SurveyObstacleFragment.mappingManager
            }.show(parentFragmentManager)
        }.start()
    }

    /**
     * Centres the camera, without changing zoom, on the centre of the current obstacle's minimum
     * bounding circle; nothing happens without a manager or a current obstacle.
     */
    private fun zoomToCurrentObstacle() {
        mappingManager?.let { mappingManager->
            mappingManager.mappingObstacle?.let { currentObstacle ->
                val mbCircle = MapUtils.getMinBoundCircle(currentObstacle.points)
                // A centre latitude or longitude of exactly 0.0 is taken as no usable circle, for
                // example for an obstacle with no points, so the camera stays where it is.
                if(mbCircle.centerLat != 0.0 && mbCircle.centerLng != 0.0) {
                    val center = LatLng(mbCircle.centerLat, mbCircle.centerLng)
                    map.camera.center = center
                }
            }
        }
    }

    private fun enterObstaclesDetails() {
        val obstacleDetailsFragment = ObstacleDetailsDialogFragment()
        // After any action in the details dialog, the same three refreshes as in onStart run,
        // because the current obstacle or its points may have changed.
        obstacleDetailsFragment.setOnObstacleAction {
            updateBoard()
            checkAndSetUndoEnable()
            updateMap()
        }

        obstacleDetailsFragment.show(parentFragmentManager,"")
    }

    private fun enterLandStanderSetting() {
        val landStanderSettingDialogFragment = LandStandardSettingDialogFragment()
        // needReSplit runs a split followed by route generation; otherwise the route is generated
        // from the current split. The try block only catches what is thrown before the work is
        // posted, because failures on the worker are handled in onSplitAndRouteGenerateLand.
        landStanderSettingDialogFragment.onGenerateRouteListener = object: LandStandardSettingDialogFragment.OnGenerateRouteListener{
            override fun onGenerate(needReSplit: Boolean) {
                if(needReSplit){
                    try {
                        onSplitAndRouteGenerateLand()
                    }catch (e:Exception){
                        e.printStackTrace()
                    }
                }else{
                    mappingDelegate.generateRoute()
                }
            }

        }
        landStanderSettingDialogFragment.show(parentFragmentManager,"")
    }

    private fun onSplitAndRouteGenerateLand() {

        // The loading dialog is shown on the calling thread, splitLand runs on the diskIO
        // executor, and both the success and failure follow-ups are posted back to the main
        // thread.
        val dialog: LoadingDialog = Dialogs.loading(getString(R.string.mapping_land_split_splitting_land)).show(parentFragmentManager)
        val appExecutors = ServerRegistry.getInstance().appExecutors
        appExecutors.diskIO().execute {
            try {

                mappingDelegate.splitLand()
                appExecutors.mainThread().execute {
                    // The dialog may already be gone by the time the split finishes, so dismiss
                    // only runs when it is still added.
                    if (dialog.isAdded) {
                        dialog.dismiss()
                    }
                    mappingDelegate.getMap().invalidate()
                    // The map is invalidated before the route is generated, so the redraw reflects
                    // the newly split land.
                    mappingDelegate.generateRoute()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                appExecutors.mainThread().execute {
                    // On failure the user sees a toast and no route is generated.
                    getKit().showToast(getString(R.string.mapping_land_split_fail))
                    if (dialog.isAdded) {
                        dialog.dismiss()
                    }
                }
            }
        }
    }

    /**
     * Registration is paired with the unregistration in onStop; the three refreshes afterwards
     * cover any changes missed while the fragment was stopped.
     */
    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
        mappingManager?.addLandUpdateListener(this)
        updateBoard()
        checkAndSetUndoEnable()
        updateMap()
    }

    /**
     * Runs on the main thread, so the view updates in checkAiTask and updateBoard are made on the
     * UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUiChange(event: UiEvent) {
        updateBoard()
        checkAndSetUndoEnable()
        checkAiTask()
    }

    /**
     * 更新障碍物识别标识
     */
    private fun checkAiTask(){
        // 障碍物 ai 识别任务状态
        if(mappingManager!=null){
            // Error shows the wrong-info icon with no spinner, running shows the ring with the
            // progress bar, completed shows the ring without it, and any other state hides the
            // frame.
            when(mappingManager!!.aiObstacleTaskState!!.state){
                AIObstacleTaskStatus.STATE_ERROR->{
                    requireView().findViewById<FrameLayout>(R.id.fl_mapping_obstacle_ai_task_info).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tv_mapping_obstacle_ai_task_progress).setBackgroundResource(R.drawable.mapping_ic_wrong_info)
                    requireView().findViewById<ProgressBar>(R.id.pb_ai_task_progress).visibility = View.GONE

                }
                AIObstacleTaskStatus.STATE_RUNNING->{
                    requireView().findViewById<FrameLayout>(R.id.fl_mapping_obstacle_ai_task_info).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tv_mapping_obstacle_ai_task_progress).setBackgroundResource(R.drawable.mapping_shape_bg_ring)
                    requireView().findViewById<ProgressBar>(R.id.pb_ai_task_progress).visibility = View.VISIBLE
                }
                AIObstacleTaskStatus.STATE_COMPLETED->{
                    requireView().findViewById<FrameLayout>(R.id.fl_mapping_obstacle_ai_task_info).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tv_mapping_obstacle_ai_task_progress).setBackgroundResource(R.drawable.mapping_shape_bg_ring)
                    requireView().findViewById<ProgressBar>(R.id.pb_ai_task_progress).visibility = View.GONE

                }
                else ->{
                    requireView().findViewById<FrameLayout>(R.id.fl_mapping_obstacle_ai_task_info).visibility = View.GONE
                }
            }
        }else{
            requireView().findViewById<FrameLayout>(R.id.fl_mapping_obstacle_ai_task_info).visibility = View.GONE
        }
    }

    override fun onStop() {
        // Unregisters before super.onStop so that no event or land update reaches the views after
        // the fragment stops.
        EventBus.getDefault().unregister(this)
        mappingManager?.removeLandUpdateListener(this)
        super.onStop()
    }

    /**
     * Refreshes the board, the overlay selection and the undo state whenever the manager reports
     * that the land changed.
     */
    override fun onUpdate(land: SurveyLand) {
        updateBoard()
        updateMap()
        checkAndSetUndoEnable()
    }
    /**
     * Undo is enabled only when the current obstacle has at least one point; a null manager,
     * obstacle or point list yields false.
     */
    private fun checkAndSetUndoEnable(){
        val obstacle = mappingManager?.mappingObstacle
        val points = obstacle?.points
        val isEnable = points?.isNotEmpty() == true
        recordDelegate.setUndoEnable(isEnable)
    }
    private fun updateBoard(){
        mappingManager?.let { mappingManager ->
            val land = mappingManager.surveyLand
            // The land's obstacle safe distance is formatted from the standard unit into the
            // user's default length unit.
            val obstacleBoundSafeDistance = land.extends.obstacleBoundSafeDistance
            
            val obstacles = mappingManager.obstacles
            val mappingObstacle = mappingManager.mappingObstacle
            val areaUnits = AreaUnits.getDefault()
            val lengthUnits = LengthUnits.getDefault()
            val safeDistance = lengthUnits.formatFromStandard(obstacleBoundSafeDistance)
            obstacleSafeDistanceTv.text = safeDistance
            obstacleNumTv.text = obstacles.size.toString()
            
            if(null!=mappingObstacle){
                val areaSize: Double = mappingObstacle.extends.areaSize
                val areaStr = if (areaSize > 700) {
                    areaUnits.formatFromStandard(areaSize)
                } else {
                    AreaUnits.M2.format(areaSize)
                }
                // The board shows the current obstacle's id, or -- when no obstacle is current.
                obstacleCurrentNumberTv.text = mappingObstacle.id.toString()
            }else{
                obstacleCurrentNumberTv.text = "--"
            }
            // The total is the sum of areaSize over every obstacle in the manager, and it is 0.0
            // when there are none.
            var totalObstacleAreaSize = 0.0
            obstacles.forEach {
                totalObstacleAreaSize+= it.extends.areaSize
            }
            // Above 700 the total is formatted in the default area unit; at or below 700 it uses
            // M2, so 650 is shown through M2 and 1200 through the default unit.
            val areaSize = if (totalObstacleAreaSize > 700) {
                areaUnits.formatFromStandard(totalObstacleAreaSize)
            } else {
                AreaUnits.M2.format(totalObstacleAreaSize)
            }
            obstacleAreaSizeTv.text = areaSize
        }
    }
    private fun updateMap() {
        mappingManager?.let { mappingManager ->
            val mappingObstacleIndex = mappingManager.mappingObstacleIndex
            // The land overlay is looked up by its class simple name; if it is missing, only the
            // invalidate runs and no obstacle is highlighted.
            val landOverlay = map.overlayManager.getOverlay(SurveyLandOverlay::class.java.simpleName) as? SurveyLandOverlay
            // The overlay highlights the obstacle at mappingObstacleIndex, so this keeps the map
            // selection in step with the board.
            landOverlay?.selectObstaclePosition = mappingObstacleIndex
            map.invalidate()
        }
    }
    private fun createObstacle() {
        mappingManager?.createObstacle()
    }
    /**
     * Asks for confirmation before dropping the current obstacle's last point. It returns early
     * with no manager, with no current obstacle, when the fragment is detached, or when a dialog
     * with this tag is already showing, which stops duplicate dialogs.
     */
    private fun removeLastObstaclePoint() {
        val temMappingManager = mappingManager ?: return
        if (temMappingManager.mappingObstacle == null) {
            return
        }
        if(!this.isAdded){
            return
        }
        if (getFragmentKit().findFragment("ConfirmDialogFragment") != null) {
            return
        }
        ConfirmDialogFragment().also {
            it.setIcon(R.drawable.xdk_ic_warning)
            it.setMessage(getString(R.string.mapping_survey_remove_last_obstacle_point))
            it.setCallback(object : DialogActionCallback {
                override fun onYes(dialogFragment: XDialogFragment?) {
                    dialogFragment?.dismiss()
                    // After removal, a non-empty boundCrossPoints means the remaining outline
                    // crosses the boundary, and the warning is spoken instead of the removal
                    // confirmation.
                    temMappingManager.removeLastObstaclePoint()
                    val boundPoints = temMappingManager.boundCrossPoints
                    if (boundPoints.size > 0) {
                        getKit().speak(getString(R.string.mapping_survey_error_boundary_intersection))
                    } else {
                        getKit().speak(getString(R.string.mapping_survey_remove_obstacle_point_voice))
                    }
                }
            })
        }.show(parentFragmentManager, "ConfirmDialogFragment")
    }
    private fun recordObstaclePoint() {
        // Position -1 is never inside the point range, so recording always appends through this
        // entry.
        recordObstaclePointAt(-1)
    }
    private fun recordObstaclePointAt(position: Int) {
        // The source type is read from EasyStore under mapping_source_type and defaults to RTK;
        // any value other than the RTK type uses the HD map path.
        val mapSourceType = EasyStoreHelper.easyStore.getInt("mapping_source_type", LandSourceEnum.RTK.type)
        if (mapSourceType == LandSourceEnum.RTK.type) {
            recordObstaclePointByRTKAt(position)
        } else {
            recordObstaclePointByHMapAt(position)
        }
    }

    /**
     * RTK 获取插值点
     */
    private fun recordObstaclePointByRTKAt(position: Int) {
        // Skipped when the fragment is detached or when a dialog tagged loadingDialogFragment is
        // already showing, so repeated taps do not start parallel recordings.
        if(!this.isAdded){
            return
        }
        if (getFragmentKit().findFragment("loadingDialogFragment") != null) {
            return
        }
        val dialog: LoadingDialog = Dialogs.loading(R.string.mapping_survey_getting_rover_info)
        dialog.show(parentFragmentManager, "loadingDialogFragment")
        // Runs on a background Task and returns true only if every step succeeds; any thrown
        // exception goes to the error callback, which dismisses the dialog and reports the
        // failure.
        Task.singleTask {
            val mappingManager = mappingManager
                ?: throw MappingException(MappingException.ERROR_CODE_DEFAULT, getString(R.string.mapping_survey_recording_no_spray_fail_voice))
            val instance = RTCMManger.getRTCMManger()
            // Whether CORS is connected decides if the base-station check runs and how the Base
            // accuracy and base_id are filled in.
            val isRtkRover = instance.isCorsConnected
            val session: ISession = SessionManager.getSession()
                ?: throw MappingException(MappingException.ERROR_CODE_ROVER_NOT_CONNECTED, getString(R.string.mapping_rover_connect_not_connected))

            val api: XRTKProtocol = RoverDataLooper.api
            val endpoint: IEndPoint = RoverDataLooper.endpoint
            // Queries the rover's DeviceStatus with a timeout of 300 and up to 3 retries; a null
            // result aborts with the status-failure error code.
            val deviceStatusCmd: DeviceStatus? =
                session.call(api.deviceStatus).timeout(300).retry(3).setTo(endpoint).execute()
                    .result
            if(deviceStatusCmd==null){
                throw MappingException(MappingException.ERROR_CODE_GETTING_ROVER_STATUS_FAIL,"获取测绘器状态失败")
            }
            val rtk = DeviceDataRepo.instance.rtkStatusData
            val rtkRoverBaseStation = rtk.getRemoteStationInfo()
            // The device altitude is divided by 1000.0, so a reported 52300 becomes 52.3 on the
            // recorded point.
            val altitude: Double = deviceStatusCmd.Altitude / 1000.0
            val latitude = deviceStatusCmd.Latitude
            val longitude = deviceStatusCmd.Longitude
            // 判断 rtk 质量
            MappingUtil.checkRTKStatus(rtk)
            if(!isRtkRover){
                // 判断 基站
                MappingUtil.checkBaseStation(rtk)
            }
            // 判断是否在禁飞区
            MappingUtil.isInNoFlyArea(latitude, longitude)

            val mappingObstacle = mappingManager.mappingObstacle
            val points = mappingObstacle?.points ?: mutableListOf()
            // The new fix is checked against the current obstacle's points, or against an empty
            // list when no obstacle is current.
            MappingUtil.checkRepeatPoint(LatLng(latitude, longitude), points)

            val landPoint = RecordPoint().also {
                it.altitude = altitude
                it.latitude = latitude
                it.longitude = longitude
                it.alt_type = AltTypeEnum.REALITY.type
                it.alt_offset = SurveyStick.NoneStick.height
                it.alt_valid = true


                it.createAt = System.currentTimeMillis()
                it.createBy = AccountManager.getInstance().user.guid
                it.source = LandSourceEnum.RTK.type

                val base = Base()
                // With CORS the accuracy is fixed at 2 and base_id is 1; otherwise the accuracy is
                // the remote station's coolectType and base_id is 0.
                base.accuracy = if (isRtkRover) 2 else rtkRoverBaseStation.coolectType
                // The base altitude is scaled by 1000.0 in the same way as the rover altitude
                // above.
                base.altitude = (rtkRoverBaseStation.altitude) / 1000.0
                base.bs_id = rtkRoverBaseStation.station_id.toLong()
                base.latitude = rtkRoverBaseStation.latitude
                base.longitude = rtkRoverBaseStation.longitude
                base.base_id = if (isRtkRover) 1L else 0L
                it.base = base
            }
            // The point is inserted only when position is a valid index of the current obstacle;
            // for example, with 4 points, position 4 or -1 appends instead.
            if (mappingObstacle != null && position in 0 until mappingObstacle.points.size) {
                mappingManager.recordObstaclePointAt(landPoint, position)
            } else {
                mappingManager.recordObstaclePoint(landPoint)
            }
            // After a recording, the land source is set to RTK.
            mappingManager.setLandSource(LandSourceEnum.RTK)
            true
        }.success { isSuccess ->
            safeUI {
                dialog.dismiss()
                if (isSuccess) {
                    val boundPoints = mappingManager?.boundCrossPoints ?: mutableListOf()
                    if (boundPoints.size > 0) {
                        getKit().speak(getString(R.string.mapping_survey_error_boundary_intersection))
                    } else {
                        getKit().speak(getString(R.string.mapping_survey_record_obstacle_point_voice))
                    }
                } else {
                    getKit().speak(getString(R.string.mapping_survey_record_obstacle_point_fail_voice))
                }
                // The camera is then centred on the latest rover position held in DeviceDataRepo,
                // not on the point that was just recorded.
                DeviceDataRepo.instance.rtkStatusData
                    .run {
                        val center = LatLng(deviceStatus.latitude, deviceStatus.longitude)
                        map.camera.center = center
                    }
            }
        }.error { throwable ->
            safeUI {
                dialog.dismiss()
                // Failure messages and voice are left to SurveyHelper.onRecordErrorHandler.
                SurveyHelper.onRecordErrorHandler(getKit(), throwable)
            }
        }.start()
    }

    /**
     * HD Map 获取插值点
     */
    private fun recordObstaclePointByHMapAt(position: Int) {
        // Unlike the RTK path there is no isAdded or duplicate-dialog check, and the point
        // recorded is the map's current centre.
        val dialog: LoadingDialog = Dialogs.loading(R.string.mapping_survey_getting_altitude).show(parentFragmentManager)
        Task.singleTask {
            val temMappingManager = mappingManager
                ?: throw MappingException(MappingException.ERROR_CODE_DEFAULT, getString(R.string.mapping_survey_recording_boundary_point_fail_voice))
            val point = map.center
            val mapType = MapManager.getInstance().config.tile
            // Recording at the map center needs an HD map tile source
            if (mapType != MapConfig.TILE_HD && mapType != MapConfig.TILE_HD_LOCAL) {
                throw MappingException(MappingException.ERROR_CODE_HDMAP_NEEDED, getString(R.string.mapping_survey_error_hd_map_needed))
            }
            // 判断点是否在禁飞区
            MappingUtil.isInNoFlyArea(point.latitude, point.longitude)
            val mappingObstacle  = temMappingManager.mappingObstacle
            val points = mappingObstacle?.points ?: mutableListOf()
            MappingUtil.checkRepeatPoint(point, points)
            val landPoint = RecordPoint().also {
                it.altitude = 0.0
                it.latitude = point.latitude
                it.longitude = point.longitude
                it.createBy =AccountManager.getInstance().user.guid
                it.createAt = System.currentTimeMillis()
                it.source = LandSourceEnum.HMAP.type
            }
            // isSuccess is never set to false, so a failed elevation query still records the
            // point, with altitude 0.0 and alt_valid false.
            var isSuccess = true
            try {
                // Sends the point's DSM area to the cloud GIS elevation API and uses the maximum
                // elevation returned; a null response is thrown into the catch below so that it is
                // handled as a failed query.
                val points1 = MappingUtil.getDsmAreaPoint(mutableListOf(point))
                val userGuid = AccountManager.getInstance().user.guid
                val dsmRequest = CloudManager.getXGisApi()!!.getAreaElevation(userGuid, points1)
                val queryResp: DSMLocationBean? = XARequest(dsmRequest).execute()

                if(queryResp == null){
                    throw AppException(0,"no dsm data")
                }
                landPoint.altitude = queryResp.getMax()
                landPoint.alt_type = AltTypeEnum.REALITY.type
                landPoint.alt_offset = SurveyStick.NoneStick.height
                landPoint.alt_valid = true
            } catch (e: Exception) {
                landPoint.altitude = 0.0
                landPoint.alt_type = AltTypeEnum.REALITY.type
                landPoint.alt_offset = SurveyStick.NoneStick.height
                /// 获取失败标识海拔点无效
                landPoint.alt_valid = false
            }
            // Uses the same insertion rule as the RTK path: an in-range index inserts, anything
            // else appends.
            if (mappingObstacle != null && position >= 0 && position < mappingObstacle.points.size) {
                temMappingManager.recordObstaclePointAt(landPoint, position)
            } else {
                temMappingManager.recordObstaclePoint(landPoint)
            }
            temMappingManager.setLandSource(LandSourceEnum.HMAP)
            isSuccess
        }.success { isSuccess ->
            if (dialog.isAdded) {
                dialog.dismiss()
            }
            if (isSuccess) {
                val boundPoints: List<CrossPoint> = mappingManager?.boundCrossPoints ?: mutableListOf()
                if (boundPoints.size > 0) {
                    getKit().speak(getString(R.string.mapping_survey_error_boundary_intersection))
                } else {
                    getKit().speak(getString(R.string.mapping_survey_record_obstacle_point_voice))
                }
            } else {
                getKit().speak(getString(R.string.mapping_survey_record_obstacle_point_fail_voice))
            }
        }.error { throwable ->
            if (dialog.isAdded) {
                dialog.dismiss()
            }
            getKit().showToast(ExceptionMessage.getMessage(throwable))
            getKit().speak(getString(R.string.mapping_survey_record_obstacle_point_fail_voice))
        }.start()
    }
}
