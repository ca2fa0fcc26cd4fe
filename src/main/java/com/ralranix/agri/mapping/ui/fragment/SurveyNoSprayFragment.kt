/*
 * Lets the user survey no-spray zones inside a land being mapped. Boundary points come either from
 * the RTK rover's reported position or from the map centre, with elevation looked up from a DSM
 * service. The hosting activity supplies the map, the MappingManager and the shared record, undo
 * and new-shape controls through two delegate interfaces, and this fragment binds those controls
 * to its own methods. Each recording builds a RecordPoint and hands it to MappingManager. The
 * manager's land-update callback and EventBus UiEvents then refresh the summary board, the overlay
 * selection and the undo button. These refresh sources are registered in onStart and removed in
 * onStop, so refreshes happen only while the fragment is started.
 */
package com.ralranix.agri.mapping.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import com.xa.kit.widget.xrtk.cors.RTCMManger
import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.base.fragment.BaseFragment
import com.ralranix.agri.base.widget.dialog.Dialogs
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
import com.ralranix.agri.mapping.model.Base
import com.ralranix.agri.mapping.model.RecordPoint
import com.ralranix.agri.mapping.model.SurveyLand
import com.ralranix.agri.mapping.rover.RoverDataLooper
import com.ralranix.agri.mapping.rover.SessionManager
import com.ralranix.agri.mapping.rover.model.DeviceDataRepo
import com.ralranix.agri.mapping.rover.model.UiEvent
import com.ralranix.agri.mapping.server.ServerRegistry
import com.ralranix.agri.mapping.ui.dialog.LandStandardSettingDialogFragment
import com.ralranix.agri.mapping.ui.dialog.NoSprayDetailsDialogFragment
import com.ralranix.agri.mapping.utils.EasyStoreHelper
import com.ralranix.agri.operation.session.protocol.xrtk.model.DeviceStatus
import com.ralranix.cloud.gis.model.DSMLocationBean
import com.ralranix.cloud.util.XARequest
import com.dorravia.support.design.dialog.ConfirmDialogFragment
import com.dorravia.support.design.dialog.DialogActionCallback
import com.dorravia.support.design.dialog.XDialogFragment
import com.dorravia.support.geo.LatLng
import com.dorravia.support.unit.AreaUnits
import com.dorravia.support.unit.LengthUnits

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Works on whichever no-spray zone MappingManager reports as current (mappingNoSpray), and
 * receives OnLandUpdateListener callbacks after the manager changes the land.
 */
class SurveyNoSprayFragment : BaseFragment(), MappingManager.OnLandUpdateListener {
    internal lateinit var mappingDelegate: IMappingDelegate
    private lateinit var recordDelegate: IRecordDelegate
    internal var mappingManager: MappingManager? = null
    private lateinit var numberVg: ViewGroup
    private lateinit var zoomToCurrentBtn: ImageButton
    private lateinit var noSpraySafeDistanceTv: TextView
    private lateinit var noSprayNumberTv: TextView
    private lateinit var noSprayAreaSizeTv: TextView
    private lateinit var currentNoSprayIdTv: TextView
    private lateinit var currentNoSprayPointsBtn: ImageButton
    private lateinit var currentNoSpraySettingsBtn: ImageButton
    internal lateinit var map: IMap
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both casts need the host activity to implement IMappingDelegate and IRecordDelegate; any
        // other host throws ClassCastException here, before any view exists.
        mappingDelegate = activity as IMappingDelegate
        recordDelegate = activity as IRecordDelegate
        // mappingManager may be null, so every method below either returns early or uses safe
        // calls when it is absent.
        mappingManager = mappingDelegate.getMappingManager()
        map = mappingDelegate.getMap()
    }

    override fun getLayoutId(): Int {
        return R.layout.mapping_fragment_mapping_no_spray
    }

    override fun initView(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        noSpraySafeDistanceTv = container.findViewById(R.id.mapping_tv_mapping_no_spray_safe_distance)
        noSprayNumberTv = container.findViewById(R.id.mapping_tv_mapping_no_spray_number)
        noSprayAreaSizeTv = container.findViewById(R.id.mapping_tv_mapping_no_spray_area_size)
        currentNoSprayIdTv = container.findViewById(R.id.mapping_tv_mapping_current_no_spray_id)
        currentNoSprayPointsBtn = container.findViewById(R.id.mapping_btn_mapping_no_spray_points)
        currentNoSpraySettingsBtn = container.findViewById(R.id.mapping_btn_mapping_no_spray_settings)
        numberVg = container.findViewById(R.id.mapping_vg_mapping_no_spray_number)
        zoomToCurrentBtn = container.findViewById(R.id.mapping_btn_mapping_nospray_zoom_to_current)
        // Undo starts disabled; onStart then calls checkAndSetUndoEnable, which enables it only if
        // the current zone already has points.
        recordDelegate.setUndoEnable(false)
        recordDelegate.setNewShapeEnable(true)
        recordDelegate.setNewShapeVisibility(View.VISIBLE)
        recordDelegate.setUndoVisibility(View.VISIBLE)
    }

    override fun initListener(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        // The record, undo and new-shape controls belong to the activity, so these actions replace
        // any handlers another screen installed on the same controls.
        recordDelegate.setUndoAction { removeLastNoSprayPoint() }
        recordDelegate.setRecordAction { recordNoSprayPoint() }
        recordDelegate.setNewShapeAction{
            createNoSpray()
            // The id is read after createNoSpray, so the spoken text names whatever zone the
            // manager reports as current at that moment.
            val noSprayId = mappingManager?.mappingNoSpray?.id
            kit.speak(getString(R.string.mapping_survey_create_no_spray) + noSprayId)
        }
        currentNoSprayPointsBtn.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(view: View) {
                    enterNoSpraysDetails()
                }
            }
        )
        currentNoSpraySettingsBtn.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(view: View) {
                    // Only the STANDER land type opens a settings dialog; every other land type,
                    // and a null manager, makes the button do nothing.
                    when (mappingManager?.landType) {
                        LandEnum.STANDER -> enterLandStanderSetting()
                        else -> {}
                    }
                }
            }
        )
        zoomToCurrentBtn.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(view: View) {
                    zoomToCurrentNoSpray()
                }
            }
        )
    }

    /**
     * Centres the camera on the minimum bounding circle of the current zone's points without
     * changing the zoom level.
     */
    private fun zoomToCurrentNoSpray() {
        val noSpray = mappingManager?.mappingNoSpray ?: return
        val circle = MapUtils.getMinBoundCircle(noSpray.points)

        // A circle whose latitude or longitude is exactly 0.0 is treated as having no position, so
        // the camera stays where it is.
        if (circle.centerLat != 0.0 && circle.centerLng != 0.0) {
            map.camera.center = LatLng(circle.centerLat, circle.centerLng)
        }
    }

    private fun enterNoSpraysDetails() {
        val fragment = NoSprayDetailsDialogFragment()
        // The dialog can change zones or their points, so all three views are rebuilt when it
        // reports an action.
        fragment.setOnNoSprayAction {
            updateBoard()
            updateMap()
            checkAndSetUndoEnable()
        }
        fragment.show(parentFragmentManager, "")
    }

    private fun enterLandStanderSetting() {
        val fragment = LandStandardSettingDialogFragment()
        fragment.onGenerateRouteListener = object : LandStandardSettingDialogFragment.OnGenerateRouteListener {
            // When needReSplit is true the land is split first and the route is generated
            // afterwards by onSplitAndRouteGenerateLand; otherwise a route is generated directly
            // from the current split.
            override fun onGenerate(needReSplit: Boolean) {
                if (needReSplit) {
                    try {
                        onSplitAndRouteGenerateLand()
                    } catch (e: Exception) {
                        // Only exceptions raised while scheduling the split are caught here;
                        // failures inside the split itself are handled on the worker thread below.
                        e.printStackTrace()
                    }
                } else {
                    mappingDelegate.generateRoute()
                }
            }
        }
        fragment.show(parentFragmentManager, "")
    }

    private fun onSplitAndRouteGenerateLand() {
        val message = getString(R.string.mapping_land_split_splitting_land)
        val dialog = Dialogs.loading(message).show(parentFragmentManager)

        val appExecutors = ServerRegistry.getInstance().appExecutors
        // splitLand runs on the disk IO executor so the loading dialog stays responsive. All
        // dialog and map work is posted back to the main thread.
        appExecutors.diskIO().execute(object : Runnable {
            override fun run() {
                try {
                    mappingDelegate.splitLand()
                    appExecutors.mainThread().execute(object : Runnable {
                        override fun run() {
                            // The fragment may have been stopped while splitting, so the dialog is
                            // dismissed only if it is still attached.
                            if (dialog.isAdded) {
                                dialog.dismiss()
                            }

                            mappingDelegate.getMap().invalidate()
                            // The route is generated only after a successful split and a map
                            // redraw. On failure a toast is shown and no route is generated.
                            mappingDelegate.generateRoute()
                        }
                    })
                } catch (e: Exception) {
                    e.printStackTrace()
                    appExecutors.mainThread().execute(object : Runnable {
                        override fun run() {
                            kit.showToast(getString(R.string.mapping_land_split_fail))
                            if (dialog.isAdded) {
                                dialog.dismiss()
                            }
                        }
                    })
                }
            }
        })
    }

    private fun createNoSpray() {
        mappingManager?.createNoSpray()
    }

    /**
     * Guards run in this order: a current zone must exist, the fragment must be attached, and no
     * confirm dialog may already be showing.
     */
    private fun removeLastNoSprayPoint() {
        if (mappingManager?.mappingNoSpray == null) {
            return
        }
        
        if (!isAdded) {
            return
        }

        // The lookup uses the same tag passed to show below, so repeated taps while the dialog is
        // open do not stack more dialogs.
        if (fragmentKit.findFragment("ConfirmDialogFragment") != null) {
            return
        }
        
        // The manager is captured once so the confirm callback does not read mappingManager again
        // later.
        val manager = mappingManager ?: return
        val dialog = ConfirmDialogFragment()
        dialog.setIcon(R.drawable.xdk_ic_warning)
        dialog.setMessage(getString(R.string.mapping_survey_remove_last_no_spray_point))
        dialog.setCallback(object : DialogActionCallback {
            override fun onYes(fragment: XDialogFragment?) {
                fragment?.dismiss()
                manager.removeLastNoSprayPoint()
                // After removing the point, a non-empty boundCrossPoints list means the remaining
                // boundary crosses itself. The user hears that warning instead of the normal
                // removal prompt.
                if (manager.boundCrossPoints.size > 0) {
                    kit.speak(getString(R.string.mapping_survey_error_boundary_intersection))
                } else {
                    kit.speak(getString(R.string.mapping_survey_remove_no_spray_point_voice))
                }
            }
        })
        dialog.show(parentFragmentManager, "ConfirmDialogFragment")
    }

    private fun recordNoSprayPoint() {
        // -1 is never a valid index, so the positional check in the recorders fails and the point
        // goes through manager.recordNoSprayPoint.
        recordNoSprayPointAt(-1)
    }

    override fun onStart() {
        super.onStart()
        // EventBus rejects a second registration of the same subscriber, so this must stay paired
        // with the unregister in onStop.
        EventBus.getDefault().register(this)
        mappingManager?.addLandUpdateListener(this)
        updateBoard()
        checkAndSetUndoEnable()
        updateMap()
    }

    /**
     * Delivered on the main thread, so the board's TextViews can be written directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUiChange(event: UiEvent) {
        updateBoard()
    }

    /**
     * Runs for every manager-side change, including ones made outside this fragment, and keeps the
     * board, overlay and undo state in step.
     */
    override fun onUpdate(land: SurveyLand) {
        updateBoard()
        updateMap()
        checkAndSetUndoEnable()
    }

    private fun checkAndSetUndoEnable() {
        val manager = mappingManager ?: return
        val points = manager.mappingNoSpray?.points
        // Undo is enabled only when the current zone exists and has at least one point; a null
        // zone or an empty list disables it.
        recordDelegate.setUndoEnable(points != null && !points.isEmpty())
    }

    private fun updateMap() {
        val manager = mappingManager ?: return
        val index = manager.mappingNoSprayIndex
        // The overlay is looked up by its class's simple name. If it is missing or of another
        // type, only the redraw happens.
        val overlay = map.overlayManager.getOverlay(SurveyLandOverlay::class.java.simpleName)
        if (overlay is SurveyLandOverlay) {
            // Tells the overlay which zone to draw as selected, using the manager's index for the
            // current zone.
            overlay.selectNoSprayPosition = index
        }
        map.invalidate()
    }

    private fun updateBoard() {
        val manager = mappingManager ?: return
        // The safe distance is stored in the standard length unit and shown in the user's default
        // unit.
        val safeDistance = manager.surveyLand.extends.noSprayBoundSafeDistance
        val noSprays = manager.noSprays
        val currentNoSpray = manager.mappingNoSpray
        val areaUnit = AreaUnits.getDefault()
        val distance = LengthUnits.getDefault().formatFromStandard(safeDistance)
        noSpraySafeDistanceTv.setText(distance)
        noSprayNumberTv.setText(noSprays.size.toString())
        if (currentNoSpray != null) {
            currentNoSprayIdTv.setText(currentNoSpray.id.toString())
        } else {
            currentNoSprayIdTv.setText("--")
        }
        // The area shown is the sum over all zones, not just the current one.
        var sum = 0.0
        for (noSpray in noSprays) {
            sum += noSpray.extends.areaSize
        }

        // Sums up to 700 are always shown in square metres. Larger sums are converted to the
        // default area unit: for example 650 is formatted by M2, while 1200 goes through the
        // default unit's formatFromStandard.
        val areaSize = if (sum > 700) {
            areaUnit.formatFromStandard(sum)
        } else {
            AreaUnits.M2.format(sum)
        }
        noSprayAreaSizeTv.setText(areaSize)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        mappingManager?.removeLandUpdateListener(this)
        super.onStop()
    }

    private fun recordNoSprayPointAt(position: Int) {
        // The source is read from stored settings on every recording, with RTK as the default. Any
        // other stored value takes the map-centre path.
        val source = EasyStoreHelper.getEasyStore().getInt("mapping_source_type", LandSourceEnum.RTK.getType())
        if (source == LandSourceEnum.RTK.getType()) {
            recordNoSprayPointByRTKAt(position)
        } else {
            recordNoSprayByHMapAt(position)
        }
    }

    private fun recordNoSprayPointByRTKAt(position: Int) {
        if (!isAdded) {
            return
        }

        // A loading dialog under this tag means a recording is already running, so the tap is
        // ignored.
        if (fragmentKit.findFragment("loadingDialogFragment") != null) {
            return
        }

        val dialog = Dialogs.loading(R.string.mapping_survey_getting_rover_info)
        dialog.show(parentFragmentManager, "loadingDialogFragment")

        Task.singleTask {
            val manager = mappingManager ?: throw MappingException(MappingException.ERROR_CODE_DEFAULT, getString(R.string.mapping_survey_recording_no_spray_fail_voice))
            val rtcmManager = RTCMManger.getRTCMManger()
            val connected = rtcmManager.isCorsConnected()
            // A missing session, a failed status call or a null result each throw a
            // MappingException. That routes control to the error handler rather than to success.
            val session = SessionManager.getSession() ?: throw MappingException(MappingException.ERROR_CODE_ROVER_NOT_CONNECTED, getString(R.string.mapping_rover_connect_not_connected))
            val command = RoverDataLooper.api.getDeviceStatus()
            // The status request is sent to the rover endpoint with timeout(300) and retry(3)
            // before its result is read as DeviceStatus.
            val deviceStatus = session.call(command).timeout(300).retry(3).setTo(RoverDataLooper.endpoint).execute().getResult<DeviceStatus>() ?: throw MappingException(MappingException.ERROR_CODE_GETTING_ROVER_STATUS_FAIL, "获取测绘器状态失败")

            val rtkStatusData = DeviceDataRepo.instance.rtkStatusData
            val stationInfo = rtkStatusData.getRemoteStationInfo()
            val detail = deviceStatus
            // The device reports altitude on a scale 1000 times that of the recorded altitude, so
            // it is divided here; the base-station altitude below is scaled the same way.
            val altitude = detail.Altitude / 1000
            val latitude = detail.Latitude
            val longitude = detail.Longitude

            // These checks throw to reject the point: RTK status first, the base station only when
            // CORS is not connected, then the no-fly area, then a repeat of an existing point.
            MappingUtil.checkRTKStatus(rtkStatusData)
            if (!connected) {
                MappingUtil.checkBaseStation(rtkStatusData)
            }
            MappingUtil.isInNoFlyArea(latitude, longitude)

            val noSpray = manager.mappingNoSpray
            // With no current zone, the repeat check runs against an empty list, so it cannot
            // reject the point.
            val points = noSpray?.points ?: ArrayList()
            MappingUtil.checkRepeatPoint(LatLng(latitude, longitude), points)

            val recordPoint = RecordPoint()
            recordPoint.altitude = altitude
            recordPoint.latitude = latitude
            recordPoint.longitude = longitude
            recordPoint.alt_valid = true
            recordPoint.alt_offset = SurveyStick.NoneStick.height
            recordPoint.alt_type = AltTypeEnum.REALITY.type
            recordPoint.createAt = System.currentTimeMillis()
            recordPoint.createBy = AccountManager.getInstance().user.guid
            recordPoint.source = LandSourceEnum.RTK.type

            val base = Base()
            // When CORS is connected, accuracy is fixed at 2 and base_id is 1. Otherwise both come
            // from the remote station info, and base_id is 0.
            base.accuracy = if (connected) 2 else stationInfo.coolectType
            base.altitude = stationInfo.altitude / 1000
            base.bs_id = stationInfo.station_id.toLong()
            base.setLatitude(stationInfo.latitude)
            base.setLongitude(stationInfo.longitude)
            base.base_id = if (connected) 1L else 0L

            recordPoint.base = base

            // A valid index inserts through recordNoSprayPointAt. For example, with 3 points,
            // position 1 uses recordNoSprayPointAt, while position 3 or -1 uses
            // recordNoSprayPoint.
            if (noSpray != null && position >= 0 && position < noSpray.points.size) {
                manager.recordNoSprayPointAt(recordPoint, position)
            } else {
                manager.recordNoSprayPoint(recordPoint)
            }

            // The land source is set only after the point is stored, so a rejected point leaves
            // the source unchanged.
            manager.setLandSource(LandSourceEnum.RTK)
            true
        }.success { success ->
            safeUI {
                dialog.dismiss()
                if (success) {
                    // A non-empty crossing list after recording means the new point makes the zone
                    // boundary intersect itself, so that warning is spoken instead of the success
                    // prompt.
                    val crossPoints = mappingManager?.boundCrossPoints ?: ArrayList()
                    if (crossPoints.size > 0) {
                        kit.speak(getString(R.string.mapping_survey_error_boundary_intersection))
                    } else {
                        kit.speak(getString(R.string.mapping_survey_record_no_spray_point_voice))
                    }
                } else {
                    kit.speak(getString(R.string.mapping_survey_recording_no_spray_fail_voice))
                }
                // Move the map to the rover's current position
                val roverStatus = DeviceDataRepo.instance.rtkStatusData.deviceStatus
                // Reads the rover position from the shared repository rather than from the status
                // fetched above.
                map.camera.center = LatLng(roverStatus.latitude, roverStatus.longitude)
            }
        }.error { ex ->
            safeUI {
                dialog.dismiss()
                // Validation failures and the MappingExceptions thrown above all end here, after
                // the loading dialog is closed.
                SurveyHelper.onRecordErrorHandler(kit, ex)
            }
        }.start()
    }

    private fun recordNoSprayByHMapAt(position: Int) {
        // The same loading-then-task pattern as the RTK path, but this path has no
        // duplicate-dialog guard.
        val dialog = Dialogs.loading(R.string.mapping_survey_getting_altitude).show(fragmentManager)
        Task.singleTask {
            val manager = mappingManager ?: throw MappingException(MappingException.ERROR_CODE_DEFAULT, getString(R.string.mapping_survey_recording_no_spray_fail_voice))
            // The point is taken from the map centre, so the user must pan the crosshair to the
            // spot before recording.
            val center = map.center
            val mapStyle = MapManager.getInstance().config.tile
            // Recording from the map centre requires an HD map tile source
            if (mapStyle != MapConfig.TILE_HD && mapStyle != MapConfig.TILE_HD_LOCAL) {
                throw MappingException(MappingException.ERROR_CODE_HDMAP_NEEDED, getString(R.string.mapping_survey_error_hd_map_needed))
            }
            // Checks run in this order: no-fly area, then a repeat of an existing point. Either
            // can throw and abort the recording.
            MappingUtil.isInNoFlyArea(center.latitude, center.longitude)
            val noSpray = manager.mappingNoSpray
            val points = noSpray?.points ?: ArrayList()
            MappingUtil.checkRepeatPoint(center, points)

            val recordPoint = RecordPoint()
            recordPoint.setAltitude(0.0)
            recordPoint.setLatitude(center.latitude)
            recordPoint.setLongitude(center.longitude)
            recordPoint.createBy = AccountManager.getInstance().user.guid
            recordPoint.createAt = System.currentTimeMillis()
            recordPoint.source = LandSourceEnum.HMAP.type

            try {
                // The DSM lookup sends a one-point area and uses the returned max as the altitude,
                // marked valid.
                val request = CloudManager.getXGisApi()!!
                    .getAreaElevation(
                        AccountManager.getInstance().user.guid,
                        MappingUtil.getDsmAreaPoint(
                            arrayListOf(
                                center
                            )
                        )
                    )
                val bean = XARequest<DSMLocationBean>(request).execute()
                if (bean != null) {
                    recordPoint.altitude = bean.max
                    recordPoint.alt_type = AltTypeEnum.REALITY.type
                    recordPoint.alt_offset = SurveyStick.NoneStick.height
                    recordPoint.alt_valid = true
                } else {
                    // A null response is turned into an exception, so it shares the fallback below
                    // with network and parsing failures.
                    throw AppException(0, "no dsm data")
                }
            } catch (exc: Exception) {
                // An elevation failure does not cancel the recording: the point is still stored
                // with altitude 0.0 and alt_valid false.
                recordPoint.altitude = 0.0
                recordPoint.alt_type = AltTypeEnum.REALITY.type
                recordPoint.alt_offset = SurveyStick.NoneStick.height
                recordPoint.alt_valid = false
            }

            // Uses the same index rule as the RTK path: only an index inside the current point
            // list inserts; anything else goes to recordNoSprayPoint.
            if (noSpray != null && position >= 0 && position < noSpray.points.size) {
                manager.recordNoSprayPointAt(recordPoint, position)
            } else {
                manager.recordNoSprayPoint(recordPoint)
            }
            manager.setLandSource(LandSourceEnum.HMAP)
            true
        }.success { success ->
            safeUI {
                // Unlike the RTK path, both callbacks check isAdded before dismissing, since the
                // dialog may already be gone.
                if (dialog.isAdded) {
                    dialog.dismiss()
                }

                if (success == true) {
                    val crossPoints = mappingManager?.boundCrossPoints ?: ArrayList()
                    if (crossPoints.size > 0) {
                        kit.speak(getString(R.string.mapping_survey_error_boundary_intersection))
                    } else {
                        kit.speak(getString(R.string.mapping_survey_record_no_spray_point_voice))
                    }
                } else {
                    // 采集失败
                    kit.speak(getString(R.string.mapping_survey_recording_no_spray_fail_voice))
                }
            }
        }.error { ex ->
            safeUI {
                if (dialog.isAdded) {
                    dialog.dismiss()
                }

                // Exceptions from the checks above produce a toast from their own message,
                // followed by the generic spoken failure prompt.
                val message = ExceptionMessage.getMessage(ex)
                kit.showToast(message)
                kit.speak(getString(R.string.mapping_survey_recording_no_spray_fail_voice))
            }
        }.start()
    }
}
