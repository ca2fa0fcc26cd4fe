/*
 * Drives the boundary-recording step of a land survey. The user adds boundary points either from a
 * connected RTK rover's position or from the map center on an HD map tile, undoes or deletes
 * points, and opens the boundary details or land settings dialogs. The host activity supplies the
 * mapping manager, the map and the record bar through two delegate interfaces that onCreate casts.
 * Each recording runs as a Task that builds a RecordPoint and inserts or appends it through
 * MappingManager; it then dismisses a loading dialog and speaks a result inside safeUI. While the
 * fragment is started it listens for land updates and refreshes the area, spray width and safe
 * distance readouts and the undo button state.
 */
package com.ralranix.agri.mapping.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import com.xa.kit.widget.xrtk.cors.RTCMManger
import com.ralranix.agri.mapping.R
import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.base.fragment.BaseFragment
import com.ralranix.agri.base.widget.dialog.Dialogs
import com.ralranix.agri.base.widget.dialog.LoadingDialog
import com.ralranix.agri.common.AppException
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.core.MapManager
import com.ralranix.agri.map.core.config.MapConfig
import com.ralranix.agri.mapping.delegae.IMappingDelegate
import com.ralranix.agri.mapping.delegae.IRecordDelegate
import com.ralranix.agri.mapping.manager.CloudManager
import com.ralranix.agri.mapping.manager.MappingManager
import com.ralranix.agri.mapping.mapping.MappingUtil
import com.ralranix.agri.mapping.mapping.enums.AltTypeEnum
import com.ralranix.agri.mapping.mapping.enums.BoundEnum
import com.ralranix.agri.mapping.mapping.enums.LandEnum
import com.ralranix.agri.mapping.mapping.enums.LandSourceEnum
import com.ralranix.agri.mapping.mapping.enums.SurveyStick
import com.ralranix.agri.mapping.mapping.exception.MappingException
import com.ralranix.agri.mapping.model.Base
import com.ralranix.agri.mapping.model.RecordPoint
import com.ralranix.agri.mapping.model.SurveyLand
import com.ralranix.agri.mapping.rover.RoverDataLooper
import com.ralranix.agri.mapping.rover.SessionManager
import com.ralranix.agri.mapping.rover.model.DeviceDataRepo
import com.ralranix.agri.mapping.server.ServerRegistry
import com.ralranix.agri.mapping.ui.dialog.BoundDetailsDialogFragment
import com.ralranix.agri.mapping.ui.dialog.LandStandardSettingDialogFragment
import com.ralranix.agri.mapping.utils.EasyStoreHelper
import com.ralranix.agri.common.exception.message.ExceptionMessage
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

/**
 * Implements OnLandUpdateListener so that MappingManager can push land changes here; the listener
 * is registered only between onStart and onStop.
 */
class SurveyBoundFragment : BaseFragment(), MappingManager.OnLandUpdateListener {

    private lateinit var mappingDelegate: IMappingDelegate
    /**
     * Nullable and public; every use in this class either null-checks it, returns early, throws a
     * MappingException or goes through a safe call.
     */
    var mappingManager: MappingManager? = null
    private lateinit var map: IMap

    private lateinit var recordDelegate: IRecordDelegate
    private lateinit var boundPointsBtn: ImageButton
    private lateinit var zoomToBoundBtn: ImageButton
    private lateinit var boundSettingsBtn: ImageButton
    private lateinit var sprayWidthVg: ViewGroup
    private lateinit var sprayWidthTv: TextView
    private lateinit var safeDistanceVg: ViewGroup
    private lateinit var safeDistanceTv: TextView
    private lateinit var areaSizeTv: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The host activity must implement both IMappingDelegate and IRecordDelegate, or these
        // casts throw ClassCastException. They run in onCreate so recordDelegate and map are set
        // before initView and initListener use them.
        mappingDelegate = activity as IMappingDelegate
        mappingManager = mappingDelegate.getMappingManager()
        recordDelegate = activity as IRecordDelegate
        map = mappingDelegate.getMap()
    }

    override fun getLayoutId(): Int {
        return R.layout.mapping_fragment_mapping_bound
    }

    override fun initView(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        boundSettingsBtn = container.findViewById(R.id.mapping_btn_mapping_bound_settings)
        zoomToBoundBtn = container.findViewById(R.id.mapping_btn_mapping_bound_zoom_to_current)
        boundPointsBtn = container.findViewById(R.id.mapping_btn_mapping_bound_points)

        areaSizeTv = container.findViewById(R.id.mapping_tv_mapping_bound_area_size)
        sprayWidthTv = container.findViewById(R.id.mapping_tv_mapping_bound_spray_width)
        safeDistanceTv = container.findViewById(R.id.mapping_tv_mapping_bound_safe_distance)

        safeDistanceVg = container.findViewById(R.id.mapping_vg_mapping_bound_safe_distance)
        sprayWidthVg = container.findViewById(R.id.mapping_vg_mapping_bound_spray_width)
        // Undo and new-shape start disabled; updateRemoveButton, called from onStart, enables undo
        // once the bound has points.
        recordDelegate.setUndoEnable(false)
        recordDelegate.setNewShapeEnable(false)

        // CUSTOM and SPOT lands hide the settings button and the spray width and safe distance
        // readouts; all other land types keep them visible. A null manager falls to the empty
        // branch.
        when (mappingManager?.landType) {
            LandEnum.CUSTOM, LandEnum.SPOT -> {
                boundSettingsBtn.visibility = View.GONE
                safeDistanceVg.visibility = View.GONE
                sprayWidthVg.visibility = View.GONE
            }
            else -> {}
        }
        recordDelegate.setNewShapeVisibility(View.INVISIBLE)
        recordDelegate.setUndoVisibility(View.VISIBLE)
    }

    override fun initListener(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        boundPointsBtn.setOnClickListener {
            enterBoundDetails()
        }
        // Only STANDER lands open the settings dialog; for other types the click does nothing, and
        // for CUSTOM and SPOT the button is already hidden.
        boundSettingsBtn.setOnClickListener {
            when (mappingManager?.landType) {
                LandEnum.STANDER -> {
                    enterLandStanderSetting()
                }//标准边界
                else -> {
                }
            }
        }
        zoomToBoundBtn.setOnClickListener {
            zoomToBound()
        }
        areaSizeTv.setOnClickListener {
        }
        // The record bar's undo removes the last bound point after a confirmation, and its record
        // action appends a new point by passing index -1.
        recordDelegate.setUndoAction {
            unRecordBound()
        }
        recordDelegate.setRecordAction {
            recordBound()
        }
        recordDelegate.setNewShapeAction {
        }
    }

    /**
     * Frames only the first entry of mappingManager.bounds, with 80 dp of padding. It returns
     * without moving the camera when there is no manager, no bound or no points, and any exception
     * is printed and swallowed.
     */
    fun zoomToBound() {
        try {
            val mappingManager = mappingManager ?: return
            val bounds = mappingManager.bounds
            if (bounds.size <= 0) return
            val bound = bounds[0]
            val points = bound.points
            if (points.size <= 0) return

            // Converts each point to a LatLng, the element type handed to zoomToBounds.
            val list = ArrayList<LatLng>()
            for (point in points) {
                list.add(LatLng(point.getLatitude(), point.getLongitude()))
            }
            map.getCamera().zoomToBounds(list, uiHelper.dp2px(80f))
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Opens the boundary details dialog and routes its requests back to this fragment. A delete
     * asks for confirmation first; an insert records a new point at the given index using the
     * stored recording source.
     */
    private fun enterBoundDetails() {
        BoundDetailsDialogFragment().apply {
            onBoundEditListener = object : BoundDetailsDialogFragment.OnBoundEditListener {
                override fun onDeleteBoundPointAt(position: Int) {
                    this@SurveyBoundFragment.onDeleteBoundPointAt(position)
                }

                override fun recordBoundAt(index: Int) {
                    this@SurveyBoundFragment.recordBoundAt(index)
                }

            }
            show(this@SurveyBoundFragment.parentFragmentManager, BoundDetailsDialogFragment::class.java.simpleName)
        }
    }

    /**
     * onGenerate(true) splits the land and then generates the route; onGenerate(false) asks the
     * delegate to generate the route directly, without splitting. Exceptions from starting the
     * split are printed and swallowed.
     */
    private fun enterLandStanderSetting() {
        val dialogFragment = LandStandardSettingDialogFragment().apply {
            onGenerateRouteListener = object :
                LandStandardSettingDialogFragment.OnGenerateRouteListener {
                override fun onGenerate(reSplit: Boolean) {
                    if (reSplit) {
                        try {
                            onSplitAndRouteGenerateLand()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    } else {
                        this@SurveyBoundFragment.mappingDelegate.generateRoute()
                    }
                }

            }
        }
        dialogFragment.show(getParentFragmentManager(), "")
    }

    /**
     * Shows a loading dialog, runs mappingDelegate.splitLand on the disk IO executor, and switches
     * back to the main thread for all UI work. On success the map is invalidated before
     * generateRoute so the split is drawn. A route is generated only after a split that did not
     * throw; on failure a toast is shown through safeUI instead.
     */
    private fun onSplitAndRouteGenerateLand() {
        val loadingDialog =
            Dialogs.loading(getString(R.string.mapping_land_split_splitting_land)).show(
                parentFragmentManager
            )
        val executors = ServerRegistry.getInstance().appExecutors
        executors.diskIO().execute {
            try {
                mappingDelegate.splitLand()
                executors.mainThread().execute {
                    // Dismisses only while the dialog is still added, so a dialog already removed
                    // from the fragment manager is not dismissed a second time.
                    if (loadingDialog.isAdded) {
                        loadingDialog.dismiss()
                    }

                    mappingDelegate.getMap().invalidate()
                    mappingDelegate.generateRoute()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                executors.mainThread().execute {
                    safeUI {
                        kit.showToast(getString(R.string.mapping_land_split_fail))
                    }
                    if (loadingDialog.isAdded) {
                        loadingDialog.dismiss()
                    }
                }
            }
        }
    }

    /**
     * Asks for confirmation before removing the point at position. The removal, the spoken notice
     * and the dismissal all happen only if mappingManager is set at the moment Yes is pressed.
     */
    private fun onDeleteBoundPointAt(position: Int) {
        ConfirmDialogFragment().apply {
            setIcon(R.drawable.xdk_ic_warning)
            setMessage(this@SurveyBoundFragment.getString(R.string.mapping_survey_confirm_to_delete_boundary_point))
            setCallback(object : DialogActionCallback {
                override fun onYes(dialogFragment: XDialogFragment?) {
                    val mappingManager = this@SurveyBoundFragment.mappingManager
                    if (mappingManager != null) {
                        mappingManager.removeBoundPointAt(position)
                        kit.speak(this@SurveyBoundFragment.getString(R.string.mapping_survey_boundary_point_is_deleted))
                        dialogFragment?.dismiss()
                    }
                }
            })
            show(this@SurveyBoundFragment.parentFragmentManager)
        }
    }

    /**
     * Registering here and unregistering in onStop limits updates to the started state. The
     * immediate refresh picks up any changes made while the fragment was stopped.
     */
    override fun onStart() {
        super.onStart()
        mappingManager?.addLandUpdateListener(this)
        updateBoard()
        updateRemoveButton()
    }

    override fun onUpdate(land: SurveyLand) {
        updateBoard()
        updateRemoveButton()
    }

    /**
     * Reads the area from the survey land, and the spray width and safe distance from landExtend,
     * all in standard units. Each value is formatted in the default area or length unit.
     */
    private fun updateBoard() {
        val mappingManager = mappingManager ?: return
        val land = mappingManager.surveyLand
        val landExtend = mappingManager.landExtend

        val areaSize = land.boundsAreaSize
        val sprayWidth = landExtend.sprayWidth
        val safeDistance = landExtend.boundSafeDistance

        val areaUnit = AreaUnits.getDefault()
        val lengthUnit = LengthUnits.getDefault()

        areaSizeTv.text = areaUnit.formatFromStandard(areaSize)
        sprayWidthTv.text = lengthUnit.formatFromStandard(sprayWidth)
        safeDistanceTv.text = lengthUnit.formatFromStandard(safeDistance)
    }

    override fun onStop() {
        mappingManager?.removeLandUpdateListener(this)
        super.onStop()
    }

    /**
     * Undo is enabled only when a mapping bound exists, its type is not BoundEnum.CALCULATE, and
     * it has at least one point. For example, a bound with 3 recorded points enables undo, but a
     * CALCULATE bound with 3 points does not.
     */
    private fun updateRemoveButton() {
        val mappingManager = mappingManager ?: return
        val bound = mappingManager.mappingBound
        if (bound == null) {
            recordDelegate.setUndoEnable(false)
        } else if (bound.type == BoundEnum.CALCULATE.getType()) {
            recordDelegate.setUndoEnable(false)
        } else {
            recordDelegate.setUndoEnable(bound.points.size > 0)
        }
    }

    private fun unRecordBound() {
        removeLastBoundPoint()
    }

    private fun recordBound() {
        recordBoundAt(-1)
    }

    /**
     * Picks the recording path from the stored "mapping_source_type" value, which defaults to the
     * RTK type; any other stored value takes the HD map path. An index of -1 means append.
     */
    private fun recordBoundAt(index: Int) {
        val source = EasyStoreHelper.getEasyStore()
            .getInt("mapping_source_type", LandSourceEnum.RTK.getType())
        if (source == LandSourceEnum.RTK.getType()) {
            recordBoundPointByRTKAt(index)
        } else {
            recordBoundPointByHDMapAt(index)
        }
    }

    /**
     * Returns early when the fragment is detached, or when a dialog tagged "loadingDialogFragment"
     * is already present. This keeps repeated taps from starting overlapping recordings.
     */
    private fun recordBoundPointByRTKAt(index: Int) {
        if (!isAdded) {
            return
        }

        val fragment = getFragmentKit().findFragment("loadingDialogFragment")
        if (fragment != null) {
            return
        }

        val loadingDialog: LoadingDialog =
            Dialogs.loading(R.string.mapping_survey_getting_rover_info)
        loadingDialog.show(parentFragmentManager, "loadingDialogFragment")
        // The block runs its checks in order, and any exception thrown ends it before a point is
        // recorded. The error branch passes that exception to SurveyHelper.onRecordErrorHandler.
        Task.singleTask<Boolean> {
            val mappingManager = mappingManager
            if (mappingManager == null) {
                val errMsg = getString(R.string.mapping_survey_recording_boundary_point_fail_voice)
                throw MappingException(MappingException.ERROR_CODE_DEFAULT, errMsg)
            }


            // The CORS state is read once. It is used both to skip the base-station check and to
            // fill the Base fields below.
            val rtcmManger = RTCMManger.getRTCMManger()
            val corsConnected = rtcmManger.isCorsConnected()

            val session = SessionManager.getSession()
            if (session == null) {
                val errMsg = getString(R.string.mapping_rover_connect_not_connected)
                throw MappingException(MappingException.ERROR_CODE_ROVER_NOT_CONNECTED, errMsg)
            }

            val api = RoverDataLooper.api
            val endpoint = RoverDataLooper.endpoint
            var deviceStatus: DeviceStatus?
            try {
                // Requests the live device status from the rover endpoint with timeout(300) and
                // retry(3). Any exception here is rethrown as a MappingException with the
                // read-failure code.
                deviceStatus =
                    session.call(api.getDeviceStatus())
                        .setTo(endpoint)
                        .timeout(300)
                        .retry(3)
                        .execute().getNotNullResult()
            } catch (e: Exception) {
                val errMsg = getString(R.string.mapping_mapping_point_failure_read_data)
                throw MappingException(MappingException.ERROR_CODE_GETTING_ROVER_STATUS_FAIL, errMsg)
            }
            val rtkStatusData = DeviceDataRepo.instance.rtkStatusData

            val remoteStationInfo = rtkStatusData.getRemoteStationInfo()

            // The altitude is divided by 1000.0, so 45200 becomes 45.2; latitude and longitude are
            // stored as received.
            val altitude = deviceStatus!!.Altitude / 1000.0
            val latitude = deviceStatus.Latitude
            val longitude = deviceStatus.Longitude

            // The base-station check runs only when CORS is not connected. The no-fly and
            // repeat-point checks use the rover's position; the repeat check compares against the
            // current bound's points, or an empty list when there is no bound.
            MappingUtil.checkRTKStatus(rtkStatusData)
            if (!corsConnected) {
                MappingUtil.checkBaseStation(rtkStatusData)
            }
            MappingUtil.isInNoFlyArea(latitude, longitude)
            val bound = mappingManager.mappingBound
            val recordPoints = bound?.points ?: ArrayList<RecordPoint>()
            MappingUtil.checkRepeatPoint(LatLng(latitude, longitude), recordPoints)

            // The point carries the rover fix with a REALITY altitude type, the NoneStick offset,
            // the creator guid, the current time and the RTK source.
            val point = RecordPoint()
            point.setAltitude(altitude)
            point.setLatitude(latitude)
            point.setLongitude(longitude)
            point.alt_type = AltTypeEnum.REALITY.getType()
            point.alt_valid = true
            point.alt_offset = SurveyStick.NoneStick.getHeight()
            point.createAt = System.currentTimeMillis()
            point.createBy = AccountManager.getInstance().user.guid
            point.source = LandSourceEnum.RTK.getType()

            // The Base fields depend on CORS. When connected, accuracy is fixed at 2 and base_id
            // at 1. Otherwise accuracy takes the station's coolectType and base_id is 0. The
            // station altitude is divided by 1000.0, as the rover's is.
            val pBase = Base()
            pBase.accuracy = if (corsConnected) 2 else remoteStationInfo.coolectType
            pBase.setAltitude(remoteStationInfo.altitude / 1000.0)
            pBase.bs_id = remoteStationInfo.station_id.toLong()
            pBase.setLatitude(remoteStationInfo.latitude)
            pBase.setLongitude(remoteStationInfo.longitude)
            pBase.base_id = if (corsConnected) 1L else 0L
            point.base = pBase

            // Appends when there is no bound or the index is out of range; otherwise inserts at
            // the index. With 4 points, index 2 inserts at position 2, while -1 or 4 appends.
            if (bound == null || index < 0 || index >= bound.points.size) {
                mappingManager.recordBoundPoint(point)
            } else {
                mappingManager.recordBoundPointAt(point, index)
            }
            // Marks the land as RTK-sourced after each recorded point.
            mappingManager.setLandSource(LandSourceEnum.RTK)
            true
        }.success {
            // When boundCrossPoints is not empty after the insert, the intersection warning is
            // spoken in place of the success voice.
            safeUI {
                loadingDialog.dismiss()
                if (it) {
                    val mappingManager = mappingManager
                    val crossPoint = mappingManager?.boundCrossPoints ?: ArrayList()
                    if (crossPoint.size > 0) {
                        kit.speak(getString(R.string.mapping_survey_error_boundary_intersection))
                    } else {
                        kit.speak(getString(R.string.mapping_survey_record_boundary_point_voice))
                    }
                } else
                    kit.speak(getString(R.string.mapping_survey_recording_boundary_point_fail_voice))

                // Recentres the map on the position held in DeviceDataRepo's RTK status data, not
                // on the value returned by the status call above.
                val deviceStatus = DeviceDataRepo.instance.rtkStatusData.getDeviceStatus()
                map.getCamera().setCenter(LatLng(
                    deviceStatus.latitude, deviceStatus.longitude
                ))
            }
        }.error {
            safeUI {
                loadingDialog.dismiss()
                SurveyHelper.onRecordErrorHandler(kit, it)
            }
        }.start()
    }

    /**
     * Replaces the current bound's points with the given coordinates. Each point is recorded with
     * altitude 0, a REALITY altitude type and the HMAP source; then the result is spoken and the
     * camera zooms to the bound. A MappingException is spoken and shown as a toast with its code;
     * any other error is shown as a toast through ExceptionMessage.
     */
    fun importPointsToBound(points: List<ILatLng>) {
        val loadingDialog = Dialogs.loading("正在导入数据").show(parentFragmentManager)
        Task.singleTask<Unit> {
            val mappingManager = mappingManager
            if (mappingManager == null) {
                val errMsg = getString(R.string.mapping_survey_recording_boundary_point_fail_voice)
                throw MappingException(MappingException.ERROR_CODE_DEFAULT, errMsg)
            }

            val bound = mappingManager.mappingBound
            val recordPoints = bound?.points ?: ArrayList<RecordPoint>()
            // Empties the list taken from bound.points, or a new empty list when there is no
            // bound, before the loop records each imported point through recordBoundPoint.
            recordPoints.clear()
            for (point in points) {
                val recordPoint = RecordPoint()
                recordPoint.setLatitude(point.getLatitude())
                recordPoint.setLongitude(point.getLongitude())
                recordPoint.setAltitude(0.0)
                recordPoint.alt_type = AltTypeEnum.REALITY.getType()
                recordPoint.alt_valid = true
                recordPoint.alt_offset = 0.0
                recordPoint.createBy = AccountManager.getInstance().user.guid
                recordPoint.createAt = System.currentTimeMillis()
                recordPoint.source = LandSourceEnum.HMAP.getType()

                mappingManager.recordBoundPoint(recordPoint)
                mappingManager.setLandSource(LandSourceEnum.HMAP)
            }
        }.success {
            safeUI {
                loadingDialog.dismiss()

                val mappingManager = mappingManager
                val crossPoint = mappingManager?.boundCrossPoints ?: ArrayList()
                if (crossPoint.size > 0) {
                    kit.speak(getString(R.string.mapping_survey_error_boundary_intersection))
                } else {
                    kit.speak(getString(R.string.mapping_survey_record_boundary_point_voice))
                }
                zoomToBound()
            }
        }.error {
            safeUI {
                loadingDialog.dismiss()
                if (it is MappingException) {
                    val code = it.code
                    val message = it.message
                    kit.speak(if (message == null) "" else message)
                    kit.showToast("$code \n$message")
                } else {
                    val err = ExceptionMessage.getMessage(it)
                    kit.showToast(err)
                }
            }
        }.start()
    }

    /**
     * Records the current map center as a boundary point. This needs an HD tile, a center outside
     * no-fly areas and a center that does not repeat an existing point. It then looks up the
     * elevation over a DSM area around the center. Index and success handling match the RTK path,
     * but there is no camera recentre, and errors are spoken and shown as a toast here.
     */
    private fun recordBoundPointByHDMapAt(index: Int) {
        val loading = Dialogs.loading(R.string.mapping_survey_getting_altitude)
            .show(parentFragmentManager)
        Task.singleTask<Boolean> {
            val mappingManager = mappingManager
            if (mappingManager == null) {
                val errMsg = getString(R.string.mapping_survey_recording_boundary_point_fail_voice)
                throw MappingException(MappingException.ERROR_CODE_DEFAULT, errMsg)
            }

            val center = map.getCenter()
            val type = MapManager.getInstance().config.tile
            // Recording from the map center needs an HD map tile (types 2 and 4)
            if (type != MapConfig.TILE_HD && type != MapConfig.TILE_HD_LOCAL) {
                val errMsg = getString(R.string.mapping_survey_error_hd_map_needed)
                throw MappingException(MappingException.ERROR_CODE_HDMAP_NEEDED, errMsg)
            }
            MappingUtil.isInNoFlyArea(center.getLatitude(), center.getLongitude())

            val bound = mappingManager.mappingBound
            val recordPoints = bound?.points ?: ArrayList<RecordPoint>()
            MappingUtil.checkRepeatPoint(center, recordPoints)

            val point = RecordPoint()
            point.setLatitude(center.getLatitude())
            point.setLongitude(center.getLongitude())
            point.setAltitude(0.0)
            point.alt_type = AltTypeEnum.REALITY.getType()
            point.alt_valid = true
            point.alt_offset = 0.0
            point.createBy = AccountManager.getInstance().user.guid
            point.createAt = System.currentTimeMillis()
            point.source = LandSourceEnum.HMAP.getType()
            // The elevation lookup does not block recording. The point takes the maximum of the
            // returned DSM data; on any exception, including the thrown "no dsm data", it keeps
            // altitude 0 with alt_valid false and is still recorded.
            try {
                val dsmAreaPoints = MappingUtil.getDsmAreaPoint(arrayListOf(center))
                val guid = AccountManager.getInstance().user.guid
                val areaElevation = CloudManager.getXGisApi()!!.getAreaElevation(guid, dsmAreaPoints)
                val dsmLocation = XARequest<DSMLocationBean>(areaElevation).execute()
                if (dsmLocation == null) {
                    throw AppException(0, "no dsm data")
                } else {
                    point.setAltitude(dsmLocation.getMax())
                    point.alt_type = AltTypeEnum.REALITY.getType()
                    point.alt_offset = SurveyStick.NoneStick.getHeight()
                    point.alt_valid = true
                }
            } catch (e: Exception) {
                point.setAltitude(0.0)
                point.alt_type = AltTypeEnum.REALITY.getType()
                point.alt_offset = SurveyStick.NoneStick.getHeight()
                point.alt_valid = false
            }

            if (bound == null || index < 0 || index >= bound.points.size) {
                mappingManager.recordBoundPoint(point)
            } else {
                mappingManager.recordBoundPointAt(point, index)
            }
            mappingManager.setLandSource(LandSourceEnum.HMAP)
            true
        }.success {
            safeUI {
                loading.dismiss()
                if (it) {
                    val mappingManager = mappingManager
                    val crossPoint = mappingManager?.boundCrossPoints ?: ArrayList()
                    if (crossPoint.size > 0) {
                        kit.speak(getString(R.string.mapping_survey_error_boundary_intersection))
                    } else {
                        kit.speak(getString(R.string.mapping_survey_record_boundary_point_voice))
                    }
                } else
                    kit.speak(getString(R.string.mapping_survey_recording_boundary_point_fail_voice))
            }
        }.error {
            safeUI {
                loading.dismiss()
                if (it is MappingException) {
                    val code = it.code
                    val message = it.message
                    kit.speak(if (message == null) "" else message)
                    kit.showToast("$code \n$message")
                } else {
                    val err = ExceptionMessage.getMessage(it)
                    kit.showToast(err)
                }
            }
        }.start()

    }

    /**
     * Undo path. It returns without acting when there is no manager, no bounds, no mapping bound
     * or no points, when the fragment is detached, or when a dialog tagged "ConfirmDialogFragment"
     * is already showing.
     */
    private fun removeLastBoundPoint() {
        val mappingManager = mappingManager ?: return
        val bounds = mappingManager.bounds
        if (bounds.isEmpty()) return
        val bound = mappingManager.mappingBound
        if (bound == null) return
        if (bound.points.isEmpty()) return

        if (!isAdded) {
            return
        }

        val fragment = getFragmentKit().findFragment("ConfirmDialogFragment")
        if (fragment != null) {
            return
        }

        ConfirmDialogFragment().apply {
            setIcon(R.drawable.xdk_ic_warning)
            setMessage(this@SurveyBoundFragment.getString(R.string.mapping_survey_remove_last_boundary_point))
            setCallback(object : DialogActionCallback {
                override fun onYes(dialogFragment: XDialogFragment) {
                    // After the removal, the cross points are checked again. If the boundary still
                    // intersects, the intersection warning is spoken instead of the removal
                    // message.
                    mappingManager.removeLastBoundPoint()
                    if (mappingManager.boundCrossPoints.size > 0) {
                        kit.speak(this@SurveyBoundFragment.getString(R.string.mapping_survey_error_boundary_intersection))
                    } else {
                        kit.speak(this@SurveyBoundFragment.getString(R.string.mapping_survey_remove_boundary_point_voice))
                    }
                    dialogFragment.dismiss()
                }
            })
            show(this@SurveyBoundFragment.parentFragmentManager, "ConfirmDialogFragment")
        }

    }
}
