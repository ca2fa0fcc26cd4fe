/*
 * Runs the survey-spot recording screen: it creates spot records, adds points to the current
 * record, removes the last point and keeps the board, map overlay and undo button in step with the
 * MappingManager taken from the host activity. A recorded point's position and altitude come from
 * one of three sources, chosen by the stored land source type and the map tile mode: the RTK
 * rover, a cloud elevation query at the map center, or a local DSM provider at the map center.
 * Each recording runs in a background Task behind a loading dialog, then reports by voice or toast
 * on the UI thread. Listeners are registered in onStart and removed in onStop, and every land
 * update refreshes the board, overlay selection and undo state together.
 */
package com.ralranix.agri.mapping.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import com.alibaba.android.arouter.launcher.ARouter
import com.xa.kit.widget.xrtk.cors.RTCMManger
import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.base.fragment.BaseFragment
import com.ralranix.agri.base.widget.dialog.Dialogs
import com.ralranix.agri.base.widget.dialog.LoadingDialog
import com.ralranix.agri.common.exception.message.ExceptionMessage
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.common.provider.ILocalDSMProvider
import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.core.MapManager
import com.ralranix.agri.map.core.config.MapConfig
import com.ralranix.agri.map.core.overlay.IMapOverlayManager
import com.ralranix.agri.mapping.R
import com.ralranix.agri.mapping.delegae.IMappingDelegate
import com.ralranix.agri.mapping.delegae.IRecordDelegate
import com.ralranix.agri.mapping.manager.CloudManager
import com.ralranix.agri.mapping.manager.MappingManager
import com.ralranix.agri.mapping.map.osm.overlay.SurveyLandOverlay
import com.ralranix.agri.mapping.map.util.MapUtils
import com.ralranix.agri.mapping.mapping.MappingUtil
import com.ralranix.agri.mapping.mapping.enums.AltTypeEnum
import com.ralranix.agri.mapping.mapping.enums.LandSourceEnum
import com.ralranix.agri.mapping.mapping.enums.SurveyStick
import com.ralranix.agri.mapping.mapping.exception.MappingException
import com.ralranix.agri.mapping.model.Base
import com.ralranix.agri.mapping.model.Circumcircle
import com.ralranix.agri.mapping.model.RecordPoint
import com.ralranix.agri.mapping.model.SurveyLand
import com.ralranix.agri.mapping.rover.RoverDataLooper
import com.ralranix.agri.mapping.rover.SessionManager
import com.ralranix.agri.mapping.rover.model.DeviceDataRepo
import com.ralranix.agri.mapping.rover.model.RTKStatus
import com.ralranix.agri.mapping.rover.model.UiEvent
import com.ralranix.agri.mapping.ui.dialog.SpotDetailsDialogFragment
import com.ralranix.agri.mapping.utils.EasyStoreHelper
import com.ralranix.agri.operation.session.core.ICommand
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.protocol.xrtk.model.DeviceStatus
import com.ralranix.cloud.exception.ApiException
import com.ralranix.cloud.gis.model.DSMLocationBean
import com.ralranix.cloud.gis.model.DSMLocationBody
import com.ralranix.cloud.util.XARequest
import com.dorravia.support.design.dialog.ConfirmDialogFragment
import com.dorravia.support.design.dialog.DialogActionCallback
import com.dorravia.support.design.dialog.XDialogFragment
import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.ILatLngAlt
import com.dorravia.support.geo.LatLng
import com.dorravia.support.unit.LengthUnits

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import kotlin.math.abs

/**
 * Implements OnLandUpdateListener so MappingManager can push record changes; onUpdate then
 * repaints everything that depends on the current record.
 */
class SurveySpotFragment : BaseFragment(), MappingManager.OnLandUpdateListener {
    private lateinit var settingsBtn: ImageButton
    private lateinit var zoomToCurrentBtn: ImageButton
    private lateinit var currentSpotPointsBtn: ImageButton
    private lateinit var currentSpotIdTv: TextView
    private lateinit var spotNumberTv: TextView
    private lateinit var currentSpotRadiusTv: TextView
    /**
     * Both delegates are the hosting activity itself, so the activity must implement
     * IMappingDelegate and IRecordDelegate.
     */
    private lateinit var mappingDelegate: IMappingDelegate
    private lateinit var recordDelegate: IRecordDelegate
    /**
     * Nullable because the activity's delegate may return no manager; every use checks it or goes
     * through a safe call.
     */
    internal var mappingManager: MappingManager? = null
    internal lateinit var map: IMap

    /**
     * Takes the delegates, manager and map from the activity before any view exists, so initView
     * and initListener can already use them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A hard cast: an activity that does not implement the interface makes this throw
        // ClassCastException when the fragment is created.
        mappingDelegate = getActivity() as IMappingDelegate
        recordDelegate = getActivity() as IRecordDelegate
        this.mappingManager = mappingDelegate.getMappingManager()
        this.map = mappingDelegate.getMap()
    }

    override fun getLayoutId(): Int {
        return R.layout.mapping_fragment_mapping_spot
    }

    override fun initView(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        currentSpotPointsBtn =
            container.findViewById<ImageButton>(R.id.mapping_btn_mapping_spot_points)
        settingsBtn = container.findViewById<ImageButton>(R.id.mapping_btn_mapping_spot_settings)
        spotNumberTv = container.findViewById<TextView>(R.id.mapping_tv_mapping_spot_number)
        currentSpotRadiusTv = container.findViewById<TextView>(R.id.mapping_tv_mapping_spot_radius)
        currentSpotIdTv = container.findViewById<TextView>(R.id.mapping_tv_mapping_spot_id)
        zoomToCurrentBtn =
            container.findViewById<ImageButton>(R.id.mapping_btn_mapping_spot_zoom_to_current)
        // Undo starts disabled and is switched on later by checkAndSetUndoEnable once the current
        // record has points.
        recordDelegate.setUndoEnable(false)
        recordDelegate.setNewShapeEnable(true)
        recordDelegate.setNewShapeVisibility(View.VISIBLE)
        recordDelegate.setUndoVisibility(View.VISIBLE)
        settingsBtn.visibility = View.GONE
    }

    override fun initListener(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        // Creates a new record first, so the id read right after is the one just made and is
        // spoken with the prompt.
        recordDelegate.setNewShapeAction {
            createPinpoint()
            val l: Long? = mappingManager?.mappingRecord?.id
            kit.speak(getString(R.string.mapping_survey_create_spot_point) + l)
        }
        // Records through recordSpotPoint, which always passes -1, so points from this button are
        // appended rather than inserted.
        recordDelegate.setRecordAction { this.recordSpotPoint() }
        recordDelegate.setUndoAction { this.removeLastPinpointPoint() }
        // Opens the spot list dialog; picking a spot there refreshes the board, recenters and
        // rechecks undo.
        currentSpotPointsBtn.setOnClickListener { v: View? -> enterSpotDetails() }
        zoomToCurrentBtn.setOnClickListener { v: View? -> zoomToCurrentSpot() }
    }

    /**
     * Registers the click callback after show(); the callback is only used once the user taps an
     * item, so the order does not matter for that path.
     */
    private fun enterSpotDetails() {
        val fragment = SpotDetailsDialogFragment()
        fragment.show(getParentFragmentManager(), SpotDetailsDialogFragment::class.java.simpleName)
        fragment.onSpotAction = object : SpotDetailsDialogFragment.OnSpotAction {
            override fun onSpotClick(position: Int) {
                updateBoard()
                zoomToCurrentSpot()
                checkAndSetUndoEnable()
            }
        }
    }

    /**
     * Recenters on the center of the smallest circle enclosing the current record's points,
     * leaving the zoom level untouched.
     */
    private fun zoomToCurrentSpot() {
        if (mappingManager == null) {
            return
        }
        val mappingRecord: SurveyLand.Record? = mappingManager?.mappingRecord
        if (mappingRecord == null) {
            return
        }
        val minBoundCircle: Circumcircle = MapUtils.getMinBoundCircle(mappingRecord.points)
        // The camera stays where it is when either center coordinate is exactly 0.0.
        if (minBoundCircle.centerLat != 0.0 && minBoundCircle.centerLng != 0.0) {
            map.camera.setCenter(LatLng(minBoundCircle.centerLat, minBoundCircle.centerLng))
        }
    }

    /**
     * Asks for confirmation before removing the last point of the current record; nothing happens
     * without a manager and a current record.
     */
    private fun removeLastPinpointPoint() {
        if (mappingManager == null || mappingManager?.mappingRecord == null) {
            return
        }
        // The non-null local is captured by the dialog callback, so the removal uses the manager
        // seen when the dialog was built.
        val temMappingManager = mappingManager
        if (temMappingManager == null) {
            return
        }

        if (!isAdded()) {
            return
        }
        // The tag check keeps a second confirm dialog from opening while one is already showing.
        if (fragmentKit.findFragment("ConfirmDialogFragment") != null) {
            return
        }
        val fragment = ConfirmDialogFragment()
        fragment.setIcon(R.drawable.xdk_ic_warning)
        fragment.setMessage(getString(R.string.mapping_survey_remove_last_spot_point))
        fragment.setCallback(object : DialogActionCallback {
            override fun onYes(pFragment: XDialogFragment) {
                // Removing the point goes through the manager, whose land update then reaches
                // onUpdate to refresh board, map and undo.
                temMappingManager.removeLastRecordPoint()
                kit.speak(getString(R.string.mapping_survey_remove_spot_point_voice))
                fragment.dismiss()
            }
        })
        fragment.show(parentFragmentManager, "ConfirmDialogFragment")
    }

    /**
     * Appends a point at the end; -1 fails the position >= 0 test in every recording path.
     */
    private fun recordSpotPoint() {
        recordSpotPointAt(-1)
    }

    private fun createPinpoint() {
        mappingManager?.createRecord()
    }


    /**
     * Registers for manager updates and EventBus UI events, then paints the current state once so
     * the screen is right even if nothing changed while stopped.
     */
    override fun onStart() {
        mappingManager?.addLandUpdateListener(this)
        // EventBus rejects registering the same subscriber twice, so this must stay paired with
        // the unregister in onStop.
        EventBus.getDefault().register(this)
        updateBoard()
        updateMap()
        checkAndSetUndoEnable()
        super.onStart()
    }

    override fun onStop() {
        mappingManager?.removeLandUpdateListener(this)
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUiChange(event: UiEvent) {
        updateBoard()
    }

    /**
     * Called by MappingManager whenever the land changes; it repeats the three refresh steps
     * onStart performs.
     */
    override fun onUpdate(land: SurveyLand) {
        updateBoard()
        updateMap()
        checkAndSetUndoEnable()
    }

    /**
     * Undo is enabled only when the current record exists and has at least one point; a missing
     * manager or record disables it.
     */
    private fun checkAndSetUndoEnable() {
        val mappingRecord: SurveyLand.Record? = mappingManager?.mappingRecord
        val points: List<RecordPoint>? = mappingRecord?.points
        recordDelegate.setUndoEnable((points?.isNotEmpty()) ?: false)
    }


    /**
     * Tells the SurveyLandOverlay which spot to highlight; with no manager the index is -1.
     */
    private fun updateMap() {
        val mappingRecordIndex: Int = mappingManager?.mappingRecordIndex ?: -1
        val overlayManager: IMapOverlayManager = map.overlayManager
        // The overlay is looked up by its class's simple name; if none is registered, only the
        // invalidate below runs.
        val surveyLandOverlay: SurveyLandOverlay? =
            overlayManager.getOverlay(SurveyLandOverlay::class.java.simpleName) as? SurveyLandOverlay
        surveyLandOverlay?.selectSpotPosition = mappingRecordIndex
        map.invalidate()
    }

    /**
     * Shows the spot count and the current record's radius and id; without a manager the texts
     * keep their previous values.
     */
    private fun updateBoard() {
        val mappingManager1 = this.mappingManager ?: return
        val records = mappingManager1.records
        val mappingRecord: SurveyLand.Record? = mappingManager1.mappingRecord
        val lengthUnit: com.dorravia.support.unit.Unit = LengthUnits.getDefault()
        spotNumberTv.setText(records.size.toString())
        if (mappingRecord != null) {
            // The radius is stored in the standard unit and converted to the user's default length
            // unit for display.
            val str: String = lengthUnit.formatFromStandard(mappingRecord.extends.radius)
            currentSpotRadiusTv.setText(str)
            currentSpotIdTv.setText(mappingRecord.id.toString())
        } else {
            // With no current record, radius and id show "--", the radius still carrying the unit
            // symbol.
            currentSpotRadiusTv.text = "--" + lengthUnit.symbol
            currentSpotIdTv.setText("--")
        }
    }

    /**
     * Chooses the point source: RTK when the stored source type is RTK, which is also the default
     * when nothing is stored; otherwise local DSM on the TILE_HD_LOCAL tile and the cloud
     * elevation path on any other tile.
     */
    private fun recordSpotPointAt(position: Int) {
        if (EasyStoreHelper.getEasyStore().getInt("mapping_source_type",
                LandSourceEnum.RTK.getType()) == LandSourceEnum.RTK.getType()) {
            recordSpotPointByRTKAt(position)
        } else {
            val tile = MapManager.getInstance().config.tile
            if (tile == MapConfig.TILE_HD_LOCAL) {
                recordSpotPointByLocalDsmAt(position)
            } else {
                recordSpotPointByHMapAt(position)
            }
        }
    }

    /**
     * Reads the rover's position over its session, runs the status and position checks, builds a
     * point with base station data and stores it in the current record.
     */
    private fun recordSpotPointByRTKAt(position: Int) {
        if (!isAdded()) {
            return
        }
        // The tagged loading dialog also acts as a guard: while one is showing, a second tap does
        // not start another recording.
        if (fragmentKit.findFragment("loadingDialogFragment") != null) {
            return
        }
        val dialog =
            Dialogs.loading(R.string.mapping_survey_getting_rover_info)
        dialog.show(parentFragmentManager, "loadingDialogFragment")
        // The block runs off the UI thread; any exception thrown in it, including from the
        // MappingUtil checks, goes to the error callback instead of recording a point.
        Task.singleTask<Boolean> {
            val manager = mappingManager
                ?: throw MappingException(MappingException.ERROR_CODE_DEFAULT,
                    getString(R.string.mapping_survey_recording_boundary_point_fail_voice))


            val dm: RTCMManger = RTCMManger.getRTCMManger()
            // Whether CORS is connected decides below whether the base station check runs and how
            // the base fields are filled.
            var isCorsConnected = dm.isCorsConnected()
            var session: ISession = SessionManager.getSession()
                ?: throw MappingException(MappingException.ERROR_CODE_ROVER_NOT_CONNECTED,
                    getString(R.string.mapping_rover_connect_not_connected))
            val cmd: ICommand<DeviceStatus> = RoverDataLooper.api.getDeviceStatus()
            // The device status call uses the configured timeout and up to three retries against
            // the rover endpoint; a null result aborts with the rover-status error.
            val rspDeviceStatus = session.call(cmd)
                .timeout(300L).retry(3).setTo(RoverDataLooper.endpoint).execute()
            val deviceStatus = rspDeviceStatus.result
                ?: throw MappingException(MappingException.ERROR_CODE_GETTING_ROVER_STATUS_FAIL, "获取测绘器状态失败")


            val rtkStatusData = DeviceDataRepo.instance.rtkStatusData
            val remoteStationInfo: RTKStatus.RemoteStationInfo = rtkStatusData.getRemoteStationInfo()
            // The raw altitude is divided by 1000, so a reported 12345 becomes 12.345.
            val altitude = deviceStatus.Altitude / 1000.0
            val latitude = deviceStatus.Latitude
            val longitude = deviceStatus.Longitude
            // The RTK status check always runs; the base station check only runs when CORS is not
            // connected.
            MappingUtil.checkRTKStatus(rtkStatusData)
            if (!isCorsConnected) {
                MappingUtil.checkBaseStation(rtkStatusData)
            }
            MappingUtil.isInNoFlyArea(latitude, longitude)
            val mappingRecord: SurveyLand.Record? = manager.mappingRecord
            // An empty list stands in when there is no current record, so the repeat-point check
            // always receives a list.
            val points: MutableList<RecordPoint>? =
                mappingRecord?.points ?: ArrayList()
            MappingUtil.checkRepeatPoint(LatLng(latitude, longitude), points)
            // The altitude-drop check receives the current record's points, which are null when
            // there is no record.
            MappingUtil.checkAltDrop(mappingRecord?.points, altitude)

            val pinPoint = RecordPoint()
            pinPoint.latitude = latitude
            pinPoint.longitude = longitude
            pinPoint.altitude = altitude
            pinPoint.alt_valid = true
            // The point is stored with the no-stick height as its offset and marked as a real,
            // valid altitude from the RTK source.
            pinPoint.alt_offset = SurveyStick.NoneStick.height
            pinPoint.alt_type = (AltTypeEnum.REALITY.type)
            pinPoint.createAt = System.currentTimeMillis()
            pinPoint.createBy = AccountManager.getInstance().user.guid
            pinPoint.source = (LandSourceEnum.RTK.type)
            val base = Base()

            // With CORS, accuracy is 2 and base_id is 1; otherwise accuracy comes from the remote
            // station info and base_id is 0.
            base.accuracy = if (isCorsConnected) 2 else remoteStationInfo.coolectType
            // The station altitude uses the same division by 1000 as the rover altitude.
            base.altitude = remoteStationInfo.altitude / 1000.0
            base.bs_id = remoteStationInfo.station_id.toLong()
            base.latitude = remoteStationInfo.latitude
            base.longitude = remoteStationInfo.longitude
            base.base_id = if (isCorsConnected) 1L else 0L
            pinPoint.base = base

            // Inserts at position only when it indexes an existing point of the current record;
            // for example, with 4 points, positions 0 to 3 insert and -1 or 4 append.
            if (mappingRecord != null && position >= 0 && position < mappingRecord.points.size) {
                manager.recordPointAt(pinPoint, position)
            } else {
                manager.recordPoint(pinPoint)
            }

            manager.setLandSource(LandSourceEnum.RTK)

            // The point is also added to the history, which the success callback reads to announce
            // the height change.
            manager.historyPoint.addPoint(pinPoint)
            true
        }.success { success: Boolean ->
            safeUI {
                dialog.dismiss()
                if (success) {
                    val historyPoint = mappingManager?.historyPoint
                    val historyPoints: List<ILatLngAlt> =
                        historyPoint?.historyPoints ?: ArrayList()
                    // With two history points, announce the altitude change between them
                    if (historyPoints.size == 2) {
                        val altitudeDifferent: Double =
                            historyPoint?.altitudeDifferent ?: 0.0
                        if (altitudeDifferent > 0) {
                            kit.speak(
                                getString(R.string.mapping_survey_record_spot_point_voice2)
                                        + FloatFormat.f1(abs(altitudeDifferent)) + getString(R.string.mapping_common_meter)
                            )
                        } else {
                            kit.speak(
                                getString(R.string.mapping_survey_recording_spot_point_voice3)
                                        + FloatFormat.f1(abs(altitudeDifferent)) + getString(R.string.mapping_common_meter)
                            )
                        }
                    } else {
                        kit.speak(getString(R.string.mapping_survey_record_spot_point_voice))
                    }
                } else {
                    kit.speak(getString(R.string.mapping_survey_recording_spot_point_fail_voice))
                }
                // After a recording the map is recentered on the device position held in the
                // repository, not on the stored point.
                val deviceStatus: RTKStatus.DeviceStatus =
                    DeviceDataRepo.instance.rtkStatusData.getDeviceStatus()
                map.camera.setCenter(
                    LatLng(
                        deviceStatus.latitude,
                        deviceStatus.longitude
                    )
                )
            }
        }.error { throwable: Throwable ->
            safeUI {
                dialog.dismiss()
                // RTK failures are reported through the shared SurveyHelper handler.
                SurveyHelper.onRecordErrorHandler(kit, throwable)
            }
        }.start()
    }

    /**
     * Records a point at the map center with its altitude taken from the cloud elevation service;
     * only the HD tile modes are accepted.
     */
    private fun recordSpotPointByHMapAt(position: Int) {
        Dialogs.loading(R.string.mapping_survey_getting_altitude)
            .show(parentFragmentManager)
            .let { dialog: LoadingDialog ->
                Task.singleTask<Boolean> {
                    val manager = mappingManager
                        ?: throw MappingException(MappingException.ERROR_CODE_DEFAULT,
                            getString(R.string.mapping_survey_recording_boundary_point_fail_voice))

                    val pinPoint: RecordPoint
                    val cameraPositionWithPadding: ILatLng = map.center
                    val tileMode: Int = MapManager.getInstance().config.tile
                    // Any tile other than TILE_HD or TILE_HD_LOCAL aborts with the HD-map-needed
                    // error before any network call.
                    if (!(tileMode == MapConfig.TILE_HD || tileMode == MapConfig.TILE_HD_LOCAL)) {
                        throw MappingException(
                            MappingException.ERROR_CODE_HDMAP_NEEDED,
                            getString(R.string.mapping_survey_error_hd_map_needed)
                        )
                    }
                    MappingUtil.isInNoFlyArea(
                        cameraPositionWithPadding.latitude,
                        cameraPositionWithPadding.longitude
                    )
                    val mappingRecord: SurveyLand.Record? = manager.mappingRecord
                    val points: MutableList<RecordPoint>? =
                        mappingRecord?.points ?: ArrayList()
                    MappingUtil.checkRepeatPoint(cameraPositionWithPadding, points)
                    val recordPoints: MutableList<RecordPoint> =
                        mappingRecord?.points ?: ArrayList()
                    val pointCount: Int = recordPoints.size
                    // The elevation query covers the existing points plus the new center; a record
                    // with 3 points sends 4 positions to getDsmAreaPoint.
                    val bounds: MutableList<ILatLng> = ArrayList<ILatLng>(recordPoints)
                    bounds.add(cameraPositionWithPadding)
                    val list: List<DSMLocationBody> = MappingUtil.getDsmAreaPoint(bounds)
                    val call = CloudManager.getXGisApi()!!.getAreaElevation(
                        AccountManager.getInstance().user.guid, list
                    )
                    // A null response is turned into an ApiException with code 2000, which the
                    // error callback shows as a toast.
                    val dsmLocationBean: DSMLocationBean = XARequest(call).execute()
                        ?: throw ApiException(2000, "no dsm")
                    pinPoint = RecordPoint()
                    pinPoint.createBy = AccountManager.getInstance().user.guid
                    pinPoint.latitude = cameraPositionWithPadding.latitude
                    pinPoint.longitude = cameraPositionWithPadding.longitude
                    pinPoint.createAt = System.currentTimeMillis()
                    pinPoint.source = LandSourceEnum.HMAP.type
                    // The altitude is the maximum the service reports for the queried area, not a
                    // value for the center alone.
                    pinPoint.altitude = dsmLocationBean.max
                    pinPoint.alt_type = AltTypeEnum.REALITY.type
                    pinPoint.alt_offset = SurveyStick.NoneStick.height
                    pinPoint.alt_valid = true
                    // The same insert-or-append rule as the RTK path, using the point count read
                    // before the new point was made.
                    if (mappingRecord != null && position >= 0 && position < pointCount) {
                        manager.recordPointAt(pinPoint, position)
                    } else {
                        manager.recordPoint(pinPoint)
                    }
                    //标记边界是 作图获取的
                    manager.setLandSource(LandSourceEnum.HMAP)
                    true
                }.success { success: Boolean ->
                    safeUI {
                        dialog.dismiss()
                        if (success) {
                            kit.speak(getString(R.string.mapping_survey_record_spot_point_voice))
                        } else {
                            kit.speak(getString(R.string.mapping_survey_recording_spot_point_fail_voice))
                        }
                    }
                }.error { throwable: Throwable ->
                    safeUI {
                        dialog.dismiss()
                        val message: String? = throwable.message
                        // MappingException messages are spoken and shown with their error code;
                        // other errors are only toasted, through ExceptionMessage.
                        if (throwable is MappingException) {
                            val errCode = throwable.code
                            kit.speak(message ?: "")
                            kit.showToast("${errCode} \n${message}")
                        } else {
                            val em: String = ExceptionMessage.getMessage(throwable)
                            kit.showToast(em)
                        }
                    }
                }.start()
            }
    }

    /**
     * Like the cloud path, but the altitude comes from a local DSM service found through ARouter
     * at the center position.
     */
    private fun recordSpotPointByLocalDsmAt(position: Int) {
        Dialogs.loading(R.string.mapping_survey_getting_altitude)
            .show(parentFragmentManager)
            .let { dialog: LoadingDialog ->
                Task.singleTask<Boolean> {
                    val manager = mappingManager
                        ?: throw MappingException(MappingException.ERROR_CODE_DEFAULT,
                            getString(R.string.mapping_survey_recording_boundary_point_fail_voice))

                    val pinPoint: RecordPoint
                    val cameraPositionWithPadding: ILatLng = map.center
                    val tileMode: Int = MapManager.getInstance().config.tile
                    // The same tile check as the cloud path, so this path also requires an HD tile
                    // mode.
                    if (!(tileMode == MapConfig.TILE_HD || tileMode == MapConfig.TILE_HD_LOCAL)) {
                        throw MappingException(
                            MappingException.ERROR_CODE_HDMAP_NEEDED,
                            getString(R.string.mapping_survey_error_hd_map_needed)
                        )
                    }


                    // The route must resolve to an ILocalDSMProvider; anything else, including no
                    // result, aborts with "No DSM Provider".
                    val service = ARouter.getInstance().build("/operation/map/dsm/point").navigation()
                    if (service !is ILocalDSMProvider) {
                        throw MappingException(MappingException.ERROR_CODE_DEFAULT, "No DSM Provider")
                    }


                    MappingUtil.isInNoFlyArea(
                        cameraPositionWithPadding.latitude,
                        cameraPositionWithPadding.longitude
                    )
                    val mappingRecord: SurveyLand.Record? = manager.mappingRecord
                    val points: MutableList<RecordPoint>? =
                        mappingRecord?.points ?: ArrayList()
                    MappingUtil.checkRepeatPoint(cameraPositionWithPadding, points)
                    val recordPoints: MutableList<RecordPoint> =
                        mappingRecord?.points ?: ArrayList()
                    val pointCount: Int = recordPoints.size
                    val bounds: MutableList<ILatLng> = ArrayList<ILatLng>(recordPoints)
                    bounds.add(cameraPositionWithPadding)
                    pinPoint = RecordPoint()
                    pinPoint.createBy = AccountManager.getInstance().user.guid
                    pinPoint.latitude = cameraPositionWithPadding.latitude
                    pinPoint.longitude = cameraPositionWithPadding.longitude
                    pinPoint.createAt = System.currentTimeMillis()
                    pinPoint.source = LandSourceEnum.HMAP.type
                    // The provider's value at the center is converted to Double and used directly
                    // as the point's altitude.
                    pinPoint.altitude = service.getLocalDSMPoint(cameraPositionWithPadding).toDouble()
                    pinPoint.alt_type = AltTypeEnum.REALITY.type
                    pinPoint.alt_offset = SurveyStick.NoneStick.height
                    pinPoint.alt_valid = true
                    // The insert-or-append rule again; from this fragment position is -1, so the
                    // point is appended.
                    if (mappingRecord != null && position >= 0 && position < pointCount) {
                        manager.recordPointAt(pinPoint, position)
                    } else {
                        manager.recordPoint(pinPoint)
                    }
                    //标记边界是 作图获取的
                    manager.setLandSource(LandSourceEnum.HMAP)
                    true
                }.success { success: Boolean ->
                    safeUI {
                        dialog.dismiss()
                        if (success) {
                            kit.speak(getString(R.string.mapping_survey_record_spot_point_voice))
                        } else {
                            kit.speak(getString(R.string.mapping_survey_recording_spot_point_fail_voice))
                        }
                    }
                }.error { throwable: Throwable ->
                    safeUI {
                        dialog.dismiss()
                        val message: String? = throwable.message
                        // Errors are reported as in the cloud path: MappingException is spoken and
                        // toasted with its code, anything else only toasted.
                        if (throwable is MappingException) {
                            val errCode = throwable.code
                            kit.speak(message ?: "")
                            kit.showToast("${errCode} \n${message}")
                        } else {
                            val em: String = ExceptionMessage.getMessage(throwable)
                            kit.showToast(em)
                        }
                    }
                }.start()
            }
    }
}
