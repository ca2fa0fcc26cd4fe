/*
 * Records survey marker points for a mapping activity, using either live rover RTK position data
 * or the map's center plus a cloud elevation lookup. The host activity supplies the map, the
 * MappingManager and the record toolbar through two delegate interfaces; onCreate reads them and
 * every later method depends on them. A tap on the record action reads a stored source-type
 * setting and runs one of two recording paths on a background Task. Each path builds a
 * RecordPoint, hands it to the manager and reports success or failure on the UI. The marker count
 * label is refreshed on start and on each land update while the fragment is started.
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
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.core.MapManager
import com.ralranix.agri.map.core.config.MapConfig
import com.ralranix.agri.mapping.R
import com.ralranix.agri.mapping.delegae.IMappingDelegate
import com.ralranix.agri.mapping.delegae.IRecordDelegate
import com.ralranix.agri.mapping.manager.CloudManager
import com.ralranix.agri.mapping.manager.MappingManager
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
import com.ralranix.agri.mapping.ui.dialog.MarkerDetailsDialogFragment
import com.ralranix.agri.mapping.utils.EasyStoreHelper
import com.ralranix.cloud.util.XARequest
import com.dorravia.support.geo.LatLng

class SurveyMarkerFragment : BaseFragment(), MappingManager.OnLandUpdateListener {
    private lateinit var map: IMap
    private lateinit var mappingDelegate: IMappingDelegate
    /**
     * Nullable, unlike the other delegate-derived fields, so each use goes through a null check or
     * a thrown MappingException.
     */
    private var mappingManager: MappingManager? = null
    private lateinit var recordDelegate: IRecordDelegate
    private lateinit var markersBtn: ImageButton
    private lateinit var settingsBtn: ImageButton
    private lateinit var markerNumberTv: TextView
    private lateinit var zoomToCurrentBtn: ImageButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The host activity must implement both IMappingDelegate and IRecordDelegate, or these
        // casts throw ClassCastException when the fragment is created.
        mappingDelegate = activity as IMappingDelegate
        recordDelegate = activity as IRecordDelegate
        mappingManager = mappingDelegate.getMappingManager()
        map = mappingDelegate.getMap()
    }

    override fun getLayoutId(): Int {
        return R.layout.mapping_fragment_mapping_marker
    }

    override fun initView(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        markersBtn = container.findViewById(R.id.mapping_btn_mapping_marker_points)
        settingsBtn = container.findViewById(R.id.mapping_btn_mapping_marker_settings)
        markerNumberTv = container.findViewById(R.id.mapping_tv_mapping_marker_number)
        zoomToCurrentBtn = container.findViewById(R.id.mapping_btn_mapping_marker_zoom_to_current)

        // Marker mode uses only the record action, so undo and new-shape are disabled and hidden
        // on the shared record toolbar.
        recordDelegate.setUndoEnable(false)
        recordDelegate.setNewShapeEnable(false)

        settingsBtn.visibility = View.GONE
        recordDelegate.setNewShapeVisibility(View.INVISIBLE)
        recordDelegate.setUndoVisibility(View.INVISIBLE)
    }

    override fun initListener(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        markersBtn.setOnClickListener { enterMarkerDetails() }
        // Undo and new-shape are given empty actions, so taps on them do nothing while this
        // fragment's actions are set.
        recordDelegate.setUndoAction({})
        recordDelegate.setRecordAction({ recordMarkerPoint() })
        recordDelegate.setNewShapeAction({})
        zoomToCurrentBtn.setOnClickListener {
            zoomToBound()
        }
    }

    /**
     * Fits the camera to the points of the first bound only, with 80dp of padding; an absent
     * manager, no bounds or an empty point list returns without moving the camera.
     */
    private fun zoomToBound() {
        try {
            val manager = mappingManager ?: return
            val bounds = manager.bounds
            if (bounds.isEmpty()) return
            val bound1 = bounds[0]

            val points = bound1.points
            if (points.isEmpty()) return

            val latLngs = arrayListOf<LatLng>()
            points.forEach {
                latLngs.add(LatLng(it.latitude, it.longitude))
            }
            map.camera.zoomToBounds(latLngs, uiHelper.dp2px(80f))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun enterMarkerDetails() {
        // Opens the marker list dialog with an empty tag.
        MarkerDetailsDialogFragment().show(parentFragmentManager, "")
    }

    private fun recordMarkerPoint() {
        onRecordMarkerPoint()
    }

    /**
     * The listener is registered here and removed in onStop, so onUpdate fires only while the
     * fragment is started; updateBoard runs here to catch changes made while it was stopped.
     */
    override fun onStart() {
        super.onStart()
        mappingManager?.addLandUpdateListener(this)
        updateBoard()
    }

    override fun onUpdate(land: SurveyLand) {
        updateBoard()
    }

    private fun updateBoard() {
        val markers = mappingManager?.markers
        markerNumberTv.text = markers?.size.toString()
    }

    override fun onStop() {
        mappingManager?.removeLandUpdateListener(this)
        super.onStop()
    }

    private fun onRecordMarkerPoint() {
        // With no stored value the default is the RTK type, so the RTK path runs; any stored value
        // other than RTK takes the HD map path.
        val sourceType = EasyStoreHelper.easyStore.getInt(
            "mapping_source_type", LandSourceEnum.RTK.type
        )
        if (sourceType == LandSourceEnum.RTK.type) {
            recordMarkerPointByRTK()
        } else {
            recordMarkerByHDMap()
        }
    }

    private fun recordMarkerPointByRTK() {
        // Skips the request if the fragment is detached or a loading dialog with this tag is
        // already showing, which stops a second tap from starting an overlapping rover request.
        if (!isAdded) return
        if (fragmentKit.findFragment("loadingDialogFragment") != null) return
        val loadingDialog = Dialogs.loading(R.string.mapping_survey_getting_rover_info)
        loadingDialog.show(parentFragmentManager, "loadingDialogFragment")
        Task.singleTask {
            val manager = mappingManager
                ?: throw MappingException(
                    MappingException.ERROR_CODE_DEFAULT,
                    Res.getString(R.string.mapping_mapping_point_failure)
                )
            val rtcmManger = RTCMManger.getRTCMManger()
            val connected = rtcmManger.isCorsConnected
            val session = SessionManager.getSession()
                ?: throw MappingException(
                    MappingException.ERROR_CODE_ROVER_NOT_CONNECTED,
                    Res.getString(R.string.mapping_rover_connect_not_connected)
                )
            val targetPoint = RoverDataLooper.api
            val endpoint = RoverDataLooper.endpoint
            // Any exception from the rover status call, which has a timeout of 300 and 3 retries,
            // is replaced by a read-data MappingException, so the error handler sees one uniform
            // code.
            val deviceStatus = try {
                val protocol = targetPoint.deviceStatus
                session.call(protocol).timeout(300).retry(3).setTo(endpoint).execute().notNullResult
            } catch (e: Exception) {
                throw MappingException(
                    MappingException.ERROR_CODE_GETTING_ROVER_STATUS_FAIL,
                    Res.getString(R.string.mapping_mapping_point_failure_read_data)
                )
            }
            val rtkStatusData = DeviceDataRepo.instance.rtkStatusData
            val station = rtkStatusData.remoteStationInfo
            // The raw altitude is divided by 1000.0; for example a reading of 52340 is stored as
            // 52.34.
            val altitude = deviceStatus.Altitude / 1000.0
            val latitude = deviceStatus.Latitude
            val longitude = deviceStatus.Longitude

            // These results are not used, so the checks affect the flow only through what they
            // throw, which ends in the error callback and means no marker is recorded.
            MappingUtil.checkRTKStatus(rtkStatusData)
            // The base-station check runs only when CORS is not connected.
            if (!connected) {
                MappingUtil.checkBaseStation(rtkStatusData)
            }
            MappingUtil.isInNoFlyArea(latitude, longitude)

            val markerPoint = RecordPoint()
            markerPoint.latitude = latitude
            markerPoint.altitude = altitude
            markerPoint.longitude = longitude
            markerPoint.alt_valid = true
            markerPoint.alt_offset = SurveyStick.NoneStick.height
            markerPoint.alt_type = AltTypeEnum.REALITY.type
            markerPoint.createAt = System.currentTimeMillis()
            markerPoint.createBy = AccountManager.getInstance().user.guid
            markerPoint.source = LandSourceEnum.RTK.type

            val bstation = Base()
            // Accuracy is a fixed 2 with CORS connected; otherwise it is taken from the remote
            // station's coolectType.
            bstation.accuracy = (if (connected) {
                2
            } else {
                station.coolectType
            })
            bstation.altitude = station.altitude / 1000
            bstation.bs_id = station.station_id.toLong()
            bstation.longitude = station.longitude
            bstation.latitude = station.latitude
            // base_id is 1 when CORS is connected and 0 otherwise.
            bstation.base_id = (if (connected) 1L else 0L)
            markerPoint.base = bstation

            // The marker is recorded before the land source is set to RTK, and both run only after
            // every check above has passed.
            manager.recordMarker(markerPoint)
            manager.setLandSource(LandSourceEnum.RTK)
        }.success {
            safeUI {
                loadingDialog.dismiss()
                kit.speak(getString(R.string.mapping_survey_record_marker_voice))
                // The camera is centered on the device status held in DeviceDataRepo at this
                // moment, not on the status read inside the task.
                val rtkStatus = DeviceDataRepo.instance.rtkStatusData
                val deviceStatus = rtkStatus.deviceStatus
                map.camera.center = LatLng(deviceStatus.latitude, deviceStatus.longitude)
            }
        }.error {
            safeUI {
                loadingDialog.dismiss()
                // RTK failures go to a shared handler, unlike the HD map path, which formats its
                // own speech and toast.
                SurveyHelper.onRecordErrorHandler(kit, it)
            }
        }.start()
    }

    private fun recordMarkerByHDMap() {
        val loadingDialog =
            Dialogs.loading(R.string.mapping_survey_getting_altitude).show(fragmentManager)
        Task.singleTask {
            val manager =
                mappingManager ?: throw MappingException(
                    MappingException.ERROR_CODE_DEFAULT,
                    Res.getString(R.string.mapping_mapping_point_failure)
                )
            // The marker is placed at the current map center, not at a device position.
            val position = map.center
            val tile = MapManager.getInstance().config.tile
            // Only tile types 2 and 4 are HD map styles
            if (tile != MapConfig.TILE_HD && tile != MapConfig.TILE_HD_LOCAL) {
                throw MappingException(
                    MappingException.ERROR_CODE_HDMAP_NEEDED,
                    getString(R.string.mapping_survey_error_hd_map_needed)
                )
            }
            MappingUtil.isInNoFlyArea(position.latitude, position.longitude)

            val marker = RecordPoint()
            marker.altitude = 0.0
            marker.latitude = position.latitude
            marker.longitude = position.longitude
            marker.createBy = AccountManager.getInstance().user.guid
            marker.createAt = System.currentTimeMillis()
            marker.source = LandSourceEnum.HMAP.type
            // Elevation is looked up from the cloud for the single center point, and the highest
            // value of the response is used as the altitude.
            try {
                val dsmAreaPoint = MappingUtil.getDsmAreaPoint(arrayListOf(position))
                val dsmLocationBody = CloudManager.getXGisApi()!!.getAreaElevation(
                    AccountManager.getInstance().user.guid,
                    dsmAreaPoint
                )
                val body = XARequest(dsmLocationBody).execute()
                // A null response is turned into an exception so it takes the same fallback as a
                // network failure.
                if (body == null) throw AppException(0, "no dsm data")
                marker.altitude = body.max
                marker.alt_type = AltTypeEnum.REALITY.type
                marker.alt_offset = SurveyStick.NoneStick.height
                marker.alt_valid = true
            } catch (e: Exception) {
                // On any lookup failure the marker is still recorded, with altitude 0 and
                // alt_valid false to show that the height is not real.
                marker.altitude = 0.0
                marker.alt_type = AltTypeEnum.REALITY.type
                marker.alt_offset = SurveyStick.NoneStick.height
                marker.alt_valid = false
            }
            manager.recordMarker(marker)
            manager.setLandSource(LandSourceEnum.HMAP)
            // The true result is not read by the success callback.
            return@singleTask true
        }.success {
            safeUI {
                loadingDialog.dismiss()
                kit.speak(getString(R.string.mapping_survey_record_marker_voice))
            }
        }.error {
            safeUI {
                loadingDialog.dismiss()
                // MappingExceptions are spoken and shown as the code and message on two lines;
                // other errors show only a message derived from the exception.
                if (it is MappingException) {
                    val code = it.code
                    val message = it.message
                    kit.speak(message ?: "")
                    kit.showToast("$code \n$message")
                } else {
                    val message = ExceptionMessage.getMessage(it)
                    kit.showToast(message)
                }
            }
        }.start()
    }
}
