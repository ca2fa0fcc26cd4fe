/*
 * Records survey segments as ordered point lists held by the host's MappingManager, and keeps a
 * board (segment count, current length and id), the map overlay and the undo button in step with
 * it. The host activity supplies the manager, the map and the record buttons: new-shape creates a
 * record, record adds a point, and undo removes the last point after a confirmation. A point comes
 * either from the rover over RTK or from the map centre with a DSM altitude, chosen by a stored
 * source type, and each path runs its checks inside a Task before writing to the manager. The
 * display is refreshed on start, on land updates, on UiEvent and after a segment is picked in the
 * details dialog.
 */
package com.ralranix.agri.mapping.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import com.xa.kit.widget.xrtk.cors.RTCMManger
import com.xa.xdk.common.Res
import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.base.fragment.BaseFragment
import com.ralranix.agri.base.widget.dialog.Dialogs
import com.ralranix.agri.common.AppException
import com.ralranix.agri.common.exception.message.ExceptionMessage
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.core.MapManager
import com.ralranix.agri.map.core.config.MapConfig
import com.ralranix.agri.mapping.R
import com.ralranix.agri.mapping.delegae.IMappingDelegate
import com.ralranix.agri.mapping.delegae.IRecordDelegate
import com.ralranix.agri.mapping.manager.CloudManager
import com.ralranix.agri.mapping.manager.MappingManager
import com.ralranix.agri.mapping.map.osm.overlay.SurveyLandOverlay
import com.ralranix.agri.mapping.mapping.MappingUtil
import com.ralranix.agri.mapping.mapping.enums.AltTypeEnum
import com.ralranix.agri.mapping.mapping.enums.LandSourceEnum
import com.ralranix.agri.mapping.mapping.enums.SurveyStick
import com.ralranix.agri.mapping.mapping.exception.MappingException
import com.ralranix.agri.mapping.model.Base
import com.ralranix.agri.mapping.model.RecordPoint
import com.ralranix.agri.mapping.model.SurveyLand
import com.ralranix.agri.mapping.rover.RoverDataLooper
import com.ralranix.agri.mapping.rover.SessionManager
import com.ralranix.agri.mapping.rover.model.DeviceDataRepo
import com.ralranix.agri.mapping.rover.model.RTKStatus
import com.ralranix.agri.mapping.rover.model.UiEvent
import com.ralranix.agri.mapping.ui.dialog.SegmentDetailsDialogFragment
import com.ralranix.agri.mapping.utils.EasyStoreHelper
import com.ralranix.agri.operation.session.protocol.xrtk.model.DeviceStatus
import com.ralranix.cloud.gis.model.DSMLocationBean
import com.ralranix.cloud.util.XARequest
import com.dorravia.support.design.dialog.ConfirmDialogFragment
import com.dorravia.support.design.dialog.DialogActionCallback
import com.dorravia.support.design.dialog.XDialogFragment
import com.dorravia.support.geo.LatLng
import com.dorravia.support.geo.util.SphericalUtil
import com.dorravia.support.unit.LengthUnits

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Registers itself as a land-update listener only between onStart and onStop, so updates arriving
 * while stopped do not touch the views.
 */
class SurveySegmentFragment : BaseFragment(), MappingManager.OnLandUpdateListener {

    private lateinit var segmentNumberTv: TextView
    private lateinit var currentSegmentLengthTv: TextView
    private lateinit var currentSegmentIdTv: TextView
    private lateinit var segmentSettingsBtn: ImageButton
    private lateinit var segmentPointsBtn: ImageButton
    private lateinit var zoomToCurrentBtn: ImageButton

    /**
     * Both delegates come from the same host activity, which must implement IMappingDelegate and
     * IRecordDelegate, or the casts in onCreate throw ClassCastException.
     */
    private lateinit var mappingDelegate: IMappingDelegate
    private lateinit var recordDelegate: IRecordDelegate

    /**
     * Nullable, so every use goes through ?. or let; if the host returns null, the board and map
     * updates do nothing and both record paths fail with ERROR_CODE_DEFAULT.
     */
    internal var mappingManager: MappingManager? = null
    internal lateinit var map: IMap

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Taken in onCreate rather than in initView so that the manager and map are ready before
        // any view or listener code reads them.
        mappingDelegate = activity as IMappingDelegate
        recordDelegate = activity as IRecordDelegate
        mappingManager = mappingDelegate.getMappingManager()
        map = mappingDelegate.getMap()
    }


    override fun getLayoutId(): Int {
        return R.layout.mapping_fragment_survey_segment
    }

    override fun initView(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        segmentSettingsBtn = container.findViewById(R.id.mapping_btn_mapping_segment_settings)
        segmentPointsBtn = container.findViewById(R.id.mapping_btn_mapping_segment_points)
        segmentNumberTv = container.findViewById(R.id.mapping_tv_mapping_segment_number)
        currentSegmentLengthTv = container.findViewById(R.id.mapping_tv_mapping_current_segment_length)
        currentSegmentIdTv = container.findViewById(R.id.mapping_tv_mapping_segment_current_segment_id)
        zoomToCurrentBtn = container.findViewById(R.id.mapping_btn_mapping_segment_zoom_to_current)

        // Sets the host's button state for segment mode: undo starts disabled until
        // checkAndSetUndoEnable finds points, and the settings button is hidden.
        recordDelegate.let {
            it.setUndoEnable(false)
            it.setNewShapeEnable(true)
            segmentSettingsBtn.visibility = View.GONE
            it.setNewShapeVisibility(View.VISIBLE)
            it.setUndoVisibility(View.VISIBLE)
        }
    }

    override fun initListener(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        recordDelegate.setNewShapeAction {
            createSegment()
            // The id is read after createSegment, so the voice prompt names whatever mappingRecord
            // the manager holds once createRecord has run.
            getKit().speak(getString(R.string.mapping_survey_create_segment) + mappingManager?.mappingRecord?.id)

        }
        recordDelegate.setRecordAction {
            // The plain record action always appends, because recordSegmentPoint passes -1, which
            // never falls in the 0 until size insertion range.
            recordSegmentPoint()
        }

        recordDelegate.setUndoAction {
            removeLastLegPoint()
        }

        zoomToCurrentBtn.setOnClickListener {
            zoomToCurrentSegment()
        }

        segmentSettingsBtn.setOnClickListener {


        }

        segmentPointsBtn.setOnClickListener {
            enterSegmentDetails()
        }
    }

    private fun enterSegmentDetails() {
        SegmentDetailsDialogFragment().apply {
            onSegmentAction = object : SegmentDetailsDialogFragment.OnSegmentAction {
                // The position argument is not used here; all three refreshes read whichever
                // record the manager now reports as current.
                override fun onSegmentClick(position: Int) {
                    zoomToCurrentSegment()
                    updateBoard()
                    updateMap()
                    checkAndSetUndoEnable()
                }
            }
        }.show(parentFragmentManager, SegmentDetailsDialogFragment::class.java.simpleName)
    }


    /**
     * Does nothing when there is no current record; otherwise it fits the camera to all of that
     * record's points with 60 dp of padding converted to pixels.
     */
    private fun zoomToCurrentSegment() {
        mappingManager?.let { manager ->
            manager.mappingRecord?.let { cp ->
                val points = ArrayList<LatLng>()
                cp.points.let {
                    for (point in it) {
                        points.add(LatLng(point.latitude, point.longitude))
                    }
                    map.getCamera().zoomToBounds(points, getUiHelper().dp2px(60f))
                }
            }
        }
    }

    /**
     * Refreshes before super.onStart so the board matches the manager state that may have changed
     * while stopped. The register here and the unregister in onStop must stay paired, since
     * EventBus rejects registering the same subscriber twice.
     */
    override fun onStart() {
        mappingManager?.addLandUpdateListener(this@SurveySegmentFragment)
        EventBus.getDefault().register(this@SurveySegmentFragment)
        updateBoard()
        updateMap()
        checkAndSetUndoEnable()
        super.onStart()
    }

    override fun onStop() {
        mappingManager?.removeLandUpdateListener(this@SurveySegmentFragment)
        EventBus.getDefault().unregister(this@SurveySegmentFragment)
        super.onStop()
    }

    /**
     * Delivered on the main thread, so updateBoard can write to the TextViews directly; only the
     * board is refreshed, not the overlay or undo state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUiChange(event: UiEvent) {
        updateBoard()
    }


    override fun onUpdate(land: SurveyLand) {
        updateBoard()
        updateMap()
        checkAndSetUndoEnable()
    }

    /**
     * Undo is enabled only when a current record exists and has at least one point; a null record
     * or an empty point list both disable it.
     */
    private fun checkAndSetUndoEnable() {
        mappingManager?.let { manager ->
            recordDelegate.setUndoEnable(manager.mappingRecord?.points
                    .isNullOrEmpty().not())
        }
    }

    /**
     * Passes the manager's current record index to the overlay registered under
     * SurveyLandOverlay's simple name; the safe cast skips the assignment if no such overlay is
     * found, but the map is still invalidated so it redraws.
     */
    private fun updateMap() {
        mappingManager?.let { manager->
            val selectSegmentPosition=manager.mappingRecordIndex
            map.getOverlayManager().getOverlay(SurveyLandOverlay::class.java.simpleName).let {
                (it as? SurveyLandOverlay)?.selectSegmentPosition = selectSegmentPosition
            }
            map.invalidate()
        }

    }

    /**
     * Fills the board from the manager: the count of all records and, for the current record, the
     * geodesic length of its points in order, formatted in the default length unit.
     */
    private fun updateBoard() {
        mappingManager?.let { manager ->
            val records = manager.records
            val currentRecord = manager.mappingRecord

            val lengthUnits = LengthUnits.getDefault()

            segmentNumberTv.text = records.size.toString()

            //Update current segment
            if (currentRecord != null) {
                val currentPoints = currentRecord.points
                // computeLength sums the distances between consecutive points, so a record with
                // zero or one point shows a length of zero.
                val length = SphericalUtil.computeLength(currentPoints
                        .map { point -> LatLng(point.latitude, point.longitude) })
                currentSegmentLengthTv.text = lengthUnits.formatFromStandard(length)
                currentSegmentIdTv.text = currentRecord.id.toString()
            } else {
                // With no current record, placeholders are shown, keeping the unit symbol so the
                // field still reads as a length.
                currentSegmentLengthTv.text = "--" + lengthUnits.symbol
                currentSegmentIdTv.text = "--"
            }


            //Compute the length of every segment
            for (record in records) {
                val currentPoints = record.points
                val length = SphericalUtil.computeLength(currentPoints
                        .map { point -> LatLng(point.latitude, point.longitude) })


            }

        }
    }


    private fun createSegment() {
        mappingManager?.createRecord()
    }

    /**
     * Only asks for confirmation when a current record exists; the actual removal happens in the
     * dialog's onYes callback, not here.
     */
    private fun removeLastLegPoint() {
        mappingManager?.let { _ ->
            if (mappingManager?.mappingRecord != null) {

                val temMappingManager = mappingManager

                temMappingManager?.let { m ->
                    if (isAdded.not()) return
                    // A dialog already shown under the same tag blocks a second one, so repeated
                    // undo taps cannot stack confirmations.
                    if (fragmentKit.findFragment("ConfirmDialogFragment") != null) return

                    ConfirmDialogFragment().apply {
                        setIcon(R.drawable.xdk_ic_warning)
                        setMessage(this@SurveySegmentFragment.getString(R.string.mapping_survey_remove_last_segment_point))
                        setCallback(object : DialogActionCallback {
                            override fun onYes(pFragment: XDialogFragment) {
                                // Uses the manager captured when the dialog was built, so a later
                                // change to the mappingManager field does not redirect this
                                // removal.
                                m.removeLastRecordPoint()
                                this@SurveySegmentFragment.getKit().speak(
                                    this@SurveySegmentFragment.getString(R.string.mapping_survey_remove_segment_point_voice)
                                )
                                this@apply.dismiss()
                            }
                        })
                    }.show(parentFragmentManager, "ConfirmDialogFragment")
                }

            }

        }
    }

    /**
     * -1 means append: recordSegmentPointAt only inserts when the position is a valid index of the
     * current record.
     */
    private fun recordSegmentPoint() {
        recordSegmentPointAt(-1)
    }

    private fun recordSegmentPointAt(position: Int) {
        // The source type is read from the store on every record action, defaulting to RTK; any
        // stored value other than the RTK type goes to the map-based path.
        val landSourceType = EasyStoreHelper.getEasyStore().getInt(
            "mapping_source_type",
            LandSourceEnum.RTK.type
        )
        if (landSourceType == LandSourceEnum.RTK.type) {
            recordSegmentPointByRTKAt(position)
        } else {
            recordSegmentPointByHMapAt(position)
        }
    }

    /**
     * Reads the rover's position and RTK state, validates them and writes one point. Each check
     * throws to abort, so nothing is recorded unless all pass; the loading dialog is dismissed in
     * both the success and error callbacks.
     */
    private fun recordSegmentPointByRTKAt(position: Int) {

        if (isAdded.not()) return
        // The loading dialog's tag doubles as a busy flag: while one recording is running, further
        // taps return without starting another.
        if (fragmentKit.findFragment("loadingDialogFragment") != null) return

        val dialog = Dialogs.loading(R.string.mapping_survey_getting_rover_info)

        dialog.show(parentFragmentManager, "loadingDialogFragment")

        Task.singleTask<Boolean> {

            val mappingManager = mappingManager ?: throw MappingException(
                MappingException.ERROR_CODE_DEFAULT,
                getString(R.string.mapping_survey_recording_boundary_point_fail_voice)
            )
            //check rtcm server
            val rtcmManager = RTCMManger.getRTCMManger()
            // Read once before the checks; it both skips the base-station check and later sets the
            // Base's accuracy and base_id.
            val isCorsConnected = rtcmManager.isCorsConnected()
            // get device status
            val session = SessionManager.getSession()
                ?: throw MappingException(MappingException.ERROR_CODE_ROVER_NOT_CONNECTED, getString(R.string.mapping_rover_connect_not_connected))
            val looperApi = RoverDataLooper.api
            val endpoint = RoverDataLooper.endpoint
            // The device status call is retried up to 3 times with a timeout of 300, and a null
            // result fails the recording with ERROR_CODE_GETTING_ROVER_STATUS_FAIL.
            val deviceStatus: DeviceStatus = session.call(looperApi.getDeviceStatus())
                .timeout(300L)
                .retry(3)
                .setTo(endpoint)
                .execute()
                .result ?: throw MappingException(MappingException.ERROR_CODE_GETTING_ROVER_STATUS_FAIL, "获取测绘器状态失败")
            //rtk status
            val rtkStatusData: RTKStatus = DeviceDataRepo.instance.rtkStatusData
            val roverLocation = rtkStatusData.getRemoteStationInfo()
            // The raw altitude is divided by 1000, so a raw 12345 becomes 12.345; the base station
            // altitude below is scaled the same way.
            val altitude = deviceStatus.Altitude / 1000.0
            val latitude: Double = deviceStatus.Latitude
            val longtitude: Double = deviceStatus.Longitude
            //check rtk
            MappingUtil.checkRTKStatus(rtkStatusData)
            //check base
            if (isCorsConnected.not()) {
                // The base station is only checked without CORS; with CORS connected, corrections
                // are taken not to depend on the local base.
                MappingUtil.checkBaseStation(rtkStatusData)
            }
            //check no fly area
            MappingUtil.isInNoFlyArea(latitude, longtitude)
            //check repeat point
            val mappingRecord = mappingManager.mappingRecord
            // Repeat-point and altitude-drop checks compare only against the current record's
            // points, not against other segments.
            MappingUtil.checkRepeatPoint(
                LatLng(latitude, longtitude),
                mappingRecord?.points ?: ArrayList()
            )
            //check altitude drop
            MappingUtil.checkAltDrop(mappingRecord?.points, altitude)
            val point = RecordPoint().apply {
                this.altitude = altitude
                this.latitude = latitude
                this.longitude = longtitude
                this.createAt = System.currentTimeMillis()
                this.createBy = AccountManager.getInstance().user.guid
                this.source = LandSourceEnum.RTK.type
                this.alt_type = AltTypeEnum.REALITY.type
                this.alt_offset = SurveyStick.NoneStick.height
                this.alt_valid = true
            }
            // Attaches the base station used for this fix to the point: with CORS the accuracy is
            // set to 2 and base_id to 1, otherwise accuracy comes from the rover's reported type
            // and base_id is 0.
            Base().apply {
                this.accuracy = if (isCorsConnected) 2 else roverLocation.coolectType
                this.altitude = roverLocation.altitude / 1000.0
                this.bs_id = roverLocation.station_id.toLong()
                this.latitude = roverLocation.latitude
                this.longitude = roverLocation.longitude
                this.base_id = if (isCorsConnected) 1L else 0L
            }.also {
                point.base = it
            }
            // Example: with 3 points, position 1 inserts at index 1, while -1 or 3 appends; a null
            // record always takes the append branch.
            if (mappingRecord != null && position in 0 until mappingRecord.points.size) {
                mappingManager.recordPointAt(point, position)
            } else {
                mappingManager.recordPoint(point)
            }
            mappingManager.setLandSource(LandSourceEnum.RTK)
            // Each RTK point is also fed to historyPoint, whose contents drive the
            // altitude-difference announcement in the success callback.
            mappingManager.historyPoint.addPoint(point)
            true
        }.success { success ->
            safeUI {
                if (dialog.isAdded) {
                    dialog.dismiss()
                }
                if (success) {
                    // check altitude different
                    val historyPoints = mappingManager?.historyPoint?.getHistoryPoints()
                        ?: ArrayList()
                    // Only when exactly two history points exist is the altitude difference
                    // spoken, as its absolute value formatted with FloatFormat.f1; the sign only
                    // picks which of the two fixed phrases precedes it, so a difference of exactly
                    // zero takes the else branch.
                    if (historyPoints.size == 2) {
                        val altitudeDifferent =
                            mappingManager?.historyPoint?.getAltitudeDifferent() ?: 0.0
                        if (altitudeDifferent > 0) {
                            getKit().speak(
                                getString(R.string.mapping_survey_record_segment_point_voice1)
                                        + "海拔升高" + Math.abs(altitudeDifferent).let { FloatFormat.f1(it) } + getString(
                                    R.string.mapping_common_meter
                                )
                            )
                        } else {
                            getKit().speak(
                                getString(R.string.mapping_survey_record_segment_point_voice1)
                                        + "海拔降低" + Math.abs(altitudeDifferent)
                                    .let { FloatFormat.f1(it) } + getString(
                                    R.string.mapping_common_meter
                                )
                            )
                        }
                    } else {
                        getKit().speak(getString(R.string.mapping_survey_record_segment_point_voice1))
                    }
                } else {
                    getKit().speak(getString(R.string.mapping_survey_recording_segment_point_fail_voice))
                }
                // The camera is centred on the device status now held in DeviceDataRepo, read
                // again here rather than taken from the recorded point.
                val ds = DeviceDataRepo.instance.rtkStatusData.getDeviceStatus()
                map.getCamera().setCenter(LatLng(ds.latitude, ds.longitude))
            }
        }.error {
            safeUI {
                if (dialog.isAdded) {
                    dialog.dismiss()
                }
                SurveyHelper.onRecordErrorHandler(getKit(), it)
            }
        }.start()
    }

    /**
     * Records the map centre as the point, taking its altitude from the DSM service. Unlike the
     * RTK path, no busy check guards against a second dialog, and the error handler here is inline
     * rather than SurveyHelper's.
     */
    private fun recordSegmentPointByHMapAt(position: Int) {
        val dialog = Dialogs.loading(R.string.mapping_survey_getting_altitude).show(fragmentManager)

        Task.singleTask<Boolean> {
            val mappingManager = mappingManager
                ?: throw MappingException(MappingException.ERROR_CODE_DEFAULT, getString(R.string.mapping_survey_recording_boundary_point_fail_voice))
            //1. check the map style
            val center = map.getCenter()
            val layerIndex = MapManager.getInstance().config.tile
            // The map-centre path is allowed only on an HD tile layer, local or online; any other
            // tile config fails with ERROR_CODE_HDMAP_NEEDED before any other check.
            if (layerIndex != MapConfig.TILE_HD && layerIndex != MapConfig.TILE_HD_LOCAL) {
                throw MappingException(MappingException.ERROR_CODE_HDMAP_NEEDED, getString(R.string.mapping_survey_error_hd_map_needed))
            }

            //2. check no fly area,
            MappingUtil.isInNoFlyArea(center.latitude, center.longitude)

            //3. check distance with exist points,if near, operation refused.
            val mappingRecord = mappingManager.mappingRecord
            MappingUtil.checkRepeatPoint(center, mappingRecord?.points ?: ArrayList())

            //4. request the altitude
            var needRequestLocation = false
            // Stops at the first point in any record with a non-zero altitude; that flag decides
            // whether a failed altitude request is fatal below.
            for (record in mappingManager.records) {
                for (point in record.points) {
                    if (Math.abs(point.altitude) > 0.0) {
                        needRequestLocation = true
                        break
                    }
                }
                if (needRequestLocation) break
            }

            val point = RecordPoint().apply {
                latitude = center.latitude
                longitude = center.longitude
                createBy = AccountManager.getInstance().user.guid
                createAt = System.currentTimeMillis()
                source = LandSourceEnum.HMAP.type
            }

            // Every exception inside this try, including the thrown AppException for a null body,
            // lands in the catch below, which treats them all as a failed altitude request.
            try {
                val addressRequest = MappingUtil.getDsmAreaPoint(arrayListOf(center))
                val guid = AccountManager.getInstance().user.guid
                val call = CloudManager.getXGisApi()!!.getAreaElevation(guid, addressRequest)
                val body: DSMLocationBean? = XARequest(call).execute()
                if (body != null) {
                    // The point takes the response's max value as its altitude.
                    point.altitude = body.max
                    point.alt_type = AltTypeEnum.REALITY.type
                    point.alt_offset = SurveyStick.NoneStick.height
                    point.alt_valid = true
                } else {
                    throw AppException(0, "no dsm data")
                }
            } catch (e: Exception) {
                // Example: if no existing point has a non-zero altitude, a failed request still
                // records the point with altitude 0.0 and alt_valid false; once any point has a
                // real altitude, the same failure aborts the recording.
                if (needRequestLocation) {
                    throw MappingException(MappingException.ERROR_CODE_REQUEST_ALT_FAIL, Res.getString(R.string.mapping_request_altitude_fail))
                } else {
                    point.altitude = 0.0
                    point.alt_type = AltTypeEnum.REALITY.type
                    point.alt_offset = SurveyStick.NoneStick.height
                    point.alt_valid = false
                }
            }

            if (mappingRecord != null && position in 0 until mappingRecord.points.size) {
                mappingManager.recordPointAt(point, position)
            } else {
                mappingManager.recordPoint(point)
            }
            // Unlike the RTK path, this does not add the point to historyPoint, so map-centre
            // points never trigger the altitude-difference prompt.
            mappingManager.setLandSource(LandSourceEnum.HMAP)

            true
        }
            .success { success ->
                safeUI {
                    dialog.dismiss()
                    if (success) {
                        getKit().speak(getString(R.string.mapping_survey_record_segment_point_voice1))
                    } else {
                        getKit().speak(getString(R.string.mapping_survey_recording_segment_point_fail_voice))
                    }
                }
            }.error {
                safeUI {
                    dialog.dismiss()
                    // MappingExceptions are both spoken and shown with their code; any other error
                    // only gets a toast built by ExceptionMessage.
                    if (it is MappingException) {
                        getKit().speak(it.message ?: "")
                        getKit().showToast("" + it.code + " \n" + it.message)
                    } else {
                        getKit().showToast(ExceptionMessage.getMessage(it))
                    }
                }
            }.start()
    }


}
