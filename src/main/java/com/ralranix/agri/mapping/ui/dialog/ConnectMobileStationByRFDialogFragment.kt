/*
 * Runs a full-screen dialog that scans the rover's RF ids 0 through 15 for mobile base stations
 * and lets the user pick one or set an NRF channel by hand. Found stations are added both to a
 * list and to a map overlay. Choosing a station or a channel writes station config, then RTK
 * config, then (for a station) apply to the rover over the XRTK session, each in a background
 * AsyncTask. The flags isScanningNrf, isSettingChannel and isSettingRemoteStation, plus the
 * identity held in scanTask, are set on the main thread and polled by the scan loop, which stops
 * before its next id once any of them changes. A scan that completes or is cancelled writes the
 * rover's earlier channel and remote station id back.
 */
package com.ralranix.agri.mapping.ui.dialog

import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ralranix.agri.base.adapter.OnItemTouchEventListener
import com.ralranix.agri.base.adapter.decoration.ItemSpaceDecoration
import com.ralranix.agri.base.fragment.BaseDialogFragment
import com.ralranix.agri.base.widget.dialog.Dialogs
import com.ralranix.agri.base.widget.dialog.LoadingDialog
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.core.overlay.IMapOverlay
import com.ralranix.agri.map.core.tile.IMapTileSource
import com.ralranix.agri.map.osmdroid.OsmMapImpl
import com.ralranix.agri.map.osmdroid.overlay.OsmSimpleMyLocationOverlay
import com.ralranix.agri.map.osmdroid.tilesource.SatelliteTileSource
import com.ralranix.agri.mapping.R
import com.ralranix.agri.mapping.map.osm.overlay.OsmBaseStationOverlay
import com.ralranix.agri.mapping.model.MobileStation
import com.ralranix.agri.mapping.model.SimpleMenuItem
import com.ralranix.agri.mapping.rover.RcSessionProxy
import com.ralranix.agri.mapping.rover.RoverDataLooper
import com.ralranix.agri.mapping.rover.SessionManager
import com.ralranix.agri.mapping.rover.model.DeviceDataRepo
import com.ralranix.agri.mapping.ui.adapter.MobileStationAdapter
import com.ralranix.agri.mapping.ui.widget.LoadingFrameLayout
import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.exception.CommandException
import com.ralranix.agri.operation.session.protocol.xrtk.XRTKProtocol
import com.ralranix.agri.operation.session.protocol.xrtk.model.RTKConfig
import com.ralranix.agri.operation.session.protocol.xrtk.model.RemoteStationV3
import com.ralranix.agri.operation.session.protocol.xrtk.model.StationConfig
import com.ralranix.agri.operation.session.session.XRTKCommand
import com.dorravia.support.design.dialog.ConfirmDialogFragment
import com.dorravia.support.design.dialog.DialogActionCallback
import com.dorravia.support.design.dialog.XDialogFragment
import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.LatLng

import java.util.Locale

import org.osmdroid.util.GeoPoint

/**
 * The map and its two overlays are built in initMapView and released in onDestroy; views found in
 * initView are used without null checks by every later method.
 */
class ConnectMobileStationByRFDialogFragment : BaseDialogFragment() {

    private lateinit var map: IMap
    private lateinit var stationOverlay: OsmBaseStationOverlay
    private lateinit var roverOverlay: IMapOverlay
    private lateinit var scanProgressPb: ProgressBar
    private lateinit var scanProgressMessageTv: TextView
    private lateinit var startDiscoverBtn: Button
    private lateinit var setChannelBtn: Button


    private lateinit var backIv: ImageView
    private lateinit var loadingLayout: LoadingFrameLayout
    private lateinit var mobileStationAdapter: MobileStationAdapter
    private lateinit var roverLocationBtn: ImageButton

    /**
     * Set by the search toggle and cleared by the back button or by the task itself; the
     * background loop reads it once per id, so clearing it stops the scan only after the current
     * command returns.
     */
    private var isScanningNrf = false
    /**
     * Identity of the newest scan task; an older task compares itself with this and, once
     * replaced, returns ON_SCAN_CANCEL and leaves the UI alone. Volatile because the background
     * loop reads it.
     */
    @Volatile
    private var scanTask: MobileStationScanTask? = null
    /**
     * True while setNrfChannel's task runs; a running scan sees it and ends with
     * ON_SETTING_CHANNEL, which skips the scan's restore step.
     */
    private var isSettingChannel = false
    /**
     * True from setRemoteStation until its task finishes; a running scan ends with
     * ON_SETTING_REMOTE_STATION and also skips its restore step.
     */
    private var isSettingRemoteStation = false

    override fun getLayoutId(): Int {
        return R.layout.mapping_dialog_mobile_station_connect_by_rf
    }

    override fun initView(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        fullScreen = true
        topBar.visibility = View.GONE

        val mapViewCtn = container.findViewById<FrameLayout>(R.id.mapping_vg_mobile_station_connect_map_container)

        scanProgressPb = container.findViewById(R.id.mapping_pb_mobile_station_connect_scan_progress)
        scanProgressMessageTv = container.findViewById(R.id.mapping_tv_mobile_station_connect_progress_message)
        roverLocationBtn = container.findViewById(R.id.mapping_btn_mobile_station_connect_by_rf_rover_location)


        backIv = container.findViewById(R.id.mapping_iv_mobile_station_connect_back)

        loadingLayout = container.findViewById(R.id.mapping_vg_mobile_station_loading)

        val cloudStationsRv = container.findViewById<RecyclerView>(R.id.mapping_rv_cloud_station_connect_stations)

        startDiscoverBtn = container.findViewById(R.id.mapping_btn_mobile_station_search)
        setChannelBtn = container.findViewById(R.id.mapping_btn_mobile_station_set_channel)


        // The progress bar is driven by the id being scanned, so a max of STATION_ID_MAX makes id
        // 15 show as full.
        scanProgressPb.max = STATION_ID_MAX

        cloudStationsRv.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        cloudStationsRv.addItemDecoration(ItemSpaceDecoration(resources.getDimension(R.dimen.mapping_item_divider_x).toInt()))
        mobileStationAdapter = MobileStationAdapter()
        cloudStationsRv.adapter = mobileStationAdapter

        // The map must exist before initData calls setRoverLocation, which uses map.camera and the
        // rover overlay.
        this.initMapView(mapViewCtn)
    }

    override fun initListener(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        backIv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Clearing the flag first lets a running scan end with ON_SCAN_CANCEL, whose
                // onPostExecute still restores the rover's channel even after the dialog is gone.
                isScanningNrf = false
                dismiss()
            }
        })
        roverLocationBtn.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
               setRoverLocation()
            }
        })
        startDiscoverBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startDiscoverMobileStation()
            }
        })
        setChannelBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showNrfChannelSettingDialog()
            }
        })

        mobileStationAdapter.setOnItemTouchEventListener(object : OnItemTouchEventListener {
            override fun onItemClick(view: View, position: Int) {
                // getItem is cast to a nullable MobileStation; a null item is ignored.
                val ms = mobileStationAdapter.getItem(position) as MobileStation?
                ms?.let {
                    this@ConnectMobileStationByRFDialogFragment.onOpenSetCloudStationDialog(it)
                }
            }

            override fun onItemChildClick(view: View, position: Int) {

            }

            override fun onItemLongClick(view: View, position: Int): Boolean {
                return false
            }
        })
    }

    override fun initData(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        // Centres the map on the rover, then starts a scan at once, so a scan begins whenever the
        // dialog opens and the rover is connected.
        setRoverLocation()
        startDiscoverMobileStation()
    }

    override fun onDestroy() {
        // Releases the map before the base class tears the fragment down.
        map.dispose()

        super.onDestroy()
    }

    /**
     * Asks for confirmation before using a station; only Yes calls setRemoteStation, and both
     * buttons close the confirm dialog.
     */
    private fun onOpenSetCloudStationDialog(station: MobileStation) {
        val dialog = ConfirmDialogFragment()
        dialog.setIcon(R.drawable.xdk_ic_warning)
        dialog.setMessage(uiHelper.getString(R.string.mapping_connect_station_confirm_to_use_the_station,
                station.station_id))
        dialog.setCallback(object : DialogActionCallback {

            override fun onYes(dialog: XDialogFragment?) {

                setRemoteStation(station)

                dialog?.dismiss()
            }

            override fun onNo(dialog: XDialogFragment?) {

                dialog?.dismiss()
            }

        })
        dialog.show(fragmentManager)
    }

    /**
     * Acts as a toggle: it starts a scan when none is flagged and stops one otherwise. A negative
     * deviceConnectStatus blocks both, with a toast and spoken message.
     */
    private fun startDiscoverMobileStation() {
        val rtkStatus = DeviceDataRepo.instance.rtkStatusData
        val connectStatus = rtkStatus.deviceConnectStatus
        if (connectStatus < 0) {
            val message = getString(R.string.mapping_rover_connect_not_connected)
            kit.showToast(message)
            val voiceText = getString(R.string.mapping_rover_connect_not_connected_voice)
            kit.speak(voiceText)
            return
        }

        // Stopping only clears the flag and resets the UI; the task notices at its next id and
        // then restores the rover.
        if (isScanningNrf) {
            isScanningNrf = false

            scanProgressMessageTv.setText(R.string.mapping_station_setting_searching_has_stopped)
            startDiscoverBtn.setText(R.string.mapping_common_search)
            startDiscoverBtn.setEnabled(true)

            loadingLayout.hide()
        } else {
            // Starting clears old results from list and map before the new task publishes any.
            loadingLayout.show()
            clearMobileStation()

            startDiscoverBtn.setText(R.string.mapping_mobile_station_connect_stop_scan)
            isScanningNrf = true

            scanProgressPb.setProgress(0)
            scanProgressMessageTv.setText(R.string.mapping_station_setting_searching_station_from_rf)

            // scanTask is assigned before execute so the new task passes its own identity check
            // while any older task fails it. On current Android versions execute() queues tasks on
            // one shared serial executor, so this task waits for any task still running.
            MobileStationScanTask().also { scanTask = it }.execute()
        }
    }


    /**
     * Reads the rover's last known latitude and longitude from DeviceDataRepo, moves the rover
     * marker there and centres the camera on it.
     */
    private fun setRoverLocation() {
        val rtkStatus = DeviceDataRepo.instance.rtkStatusData
        val roverLocation = LatLng(rtkStatus.deviceStatus.latitude,
            rtkStatus.deviceStatus.longitude)
        (this.roverOverlay as? OsmSimpleMyLocationOverlay)?.setPosition(roverLocation)
        this.map.camera.setCenter(LatLng(roverLocation.latitude, roverLocation.longitude) as ILatLng?)

    }

    /**
     * Builds the osmdroid map with satellite tiles inside the given container, then adds the rover
     * overlay and then the station overlay.
     */
    private fun initMapView(mapViewCtn: FrameLayout) {
        val context = mapViewCtn.context
        this.map = (OsmMapImpl(context) as IMap).apply {
            mapViewCtn.addView(view)
            setTiles(this)
        }
        val roverIconDrawable = ContextCompat.getDrawable(mapViewCtn.context, R.drawable.mapping_ic_map_rover)
        this.roverOverlay = (OsmSimpleMyLocationOverlay(this.map) as IMapOverlay).apply {
            // The default icon is kept if the drawable could not be loaded.
            if (roverIconDrawable != null && this is OsmSimpleMyLocationOverlay) {
                this.icon = roverIconDrawable
            }
        }
        this.map.overlayManager.run {
            add(this@ConnectMobileStationByRFDialogFragment.roverOverlay)
        }
        this.stationOverlay = OsmBaseStationOverlay(this.map)
        this.map.overlayManager.run {
            add(this@ConnectMobileStationByRFDialogFragment.stationOverlay)
        }
    }

    private fun setTiles(map: IMap) {
        map.setTileSource(SatelliteTileSource() as IMapTileSource)
    }



    /**
     * Clears the list and the map markers together so they stay in step with
     * updateMobileStationsUI, which adds to both; does nothing once the fragment is detached.
     */
    private fun clearMobileStation() {
        if (!isAdded) {
            return
        }

        mobileStationAdapter.clear()

        stationOverlay.clearMobileStation()
    }

    /**
     * Writes three steps to the rover in order: station config with the chosen station's NRF channel, then
     * RTK config pointing at the chosen station id, then apply. Each step runs only if the one
     * before it returned true.
     */
    private fun setRemoteStation(station: MobileStation) {
        val rtkStatus = DeviceDataRepo.instance.rtkStatusData
        val sessionProxy = SessionManager.sessionProxy
        // A missing session proxy counts as not connected.
        val isRtkConnected = sessionProxy?.isDeviceConnected()?: false
        if (!isRtkConnected) {
            kit.showToast(getString(R.string.mapping_rover_connect_not_connected))
            return
        }

        // The proxy is non-null here because isRtkConnected can only be true when sessionProxy is
        // non-null. A null session returns without a message.
        val rtkSession = sessionProxy!!.getSession()
        if (rtkSession == null) {
            return
        }
        val endPoint = RoverDataLooper.endpoint
        // Set on the main thread before execute so a running scan ends at its next id; with the
        // serial executor this task cannot start until the scan's background work returns.
        this.isSettingRemoteStation = true

        val loadingDialog = Dialogs.loading(R.string.mapping_station_setting_setting_remote_station).show(fragmentManager)
        val task = object : AsyncTask<Void, Int?, Int?>() {

            override fun onPreExecute() {
                super.onPreExecute()

                // Resets the search button because the running scan is about to stop.
                startDiscoverBtn.setText(R.string.mapping_common_search)
                startDiscoverBtn.isEnabled = true
            }

            override fun doInBackground(vararg params: Void?): Int {
                var success: Boolean
                val api = RoverDataLooper.api
                var basicCommand: XRTKCommand<Boolean>
                try {
                    val stationConfig = StationConfig()
                    // All station config fields are copied from the cached rover status so that
                    // only the NRF channel changes.
                    stationConfig.Station_Name = rtkStatus.stationConfig.station_Name
                    stationConfig.Station_id = rtkStatus.stationConfig.station_id
                    stationConfig.WorkMode = rtkStatus.stationConfig.workMode
                    stationConfig.Module_Port = rtkStatus.stationConfig.module_Port
                    stationConfig.Rtcm_Tx_Port = rtkStatus.stationConfig.rtcm_Tx_Port
                    stationConfig.Rtcm_Rx_Port = rtkStatus.stationConfig.rtcm_Rx_Port
                    stationConfig.NRF_Channel = station.nrf_channel
                    basicCommand = api.setStationConfig(stationConfig)
                    // A null command result is treated as failure, which skips the later steps.
                    success = rtkSession.call(basicCommand).setTo(endPoint).execute().result ?: false
                    if (success) {
                        // RTK config is copied in the same way; only remote_station_id changes, to
                        // the chosen station.
                        val rtkConfig = RTKConfig()
                        rtkConfig.Altitude = rtkStatus.rtkConfig.altitude
                        rtkConfig.Latitude = rtkStatus.rtkConfig.latitude
                        rtkConfig.Longitude = rtkStatus.rtkConfig.longitude
                        rtkConfig.pos_mode = rtkStatus.rtkConfig.pos_mode
                        rtkConfig.Req_type = rtkStatus.rtkConfig.req_type
                        rtkConfig.remote_station_id = station.station_id
                        basicCommand = api.setRTKConfig(rtkConfig)
                        success = rtkSession.call(basicCommand).setTo(endPoint).execute().result ?: false
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Any exception in the first two steps returns code 2, which onPostExecute
                    // reports as a timeout.
                    return 2
                }

                try {
                    if (success) {
                        val cmd: XRTKCommand<Boolean> = api.apply()
                        success = rtkSession.call(cmd).setTo(endPoint).execute().result ?: false
                    }

                    // Codes: 0 all three steps succeeded, 1 a step returned false or null, 2 a
                    // step threw.
                    return if (success) 0 else 1

                } catch (e: Exception) {
                    e.printStackTrace()
                    return 2
                }

            }

            override fun onPostExecute(result: Int?) {
                // The flag is cleared before the isAdded check, so a later scan is not blocked
                // after the dialog is gone.
                isSettingRemoteStation = false

                if (!isAdded) {
                    return
                }
                // The loading dialog is dismissed only while this fragment is attached.
                loadingDialog.dismiss()

                // On success the toast shows the chosen station id and the whole dialog closes.
                if (result == 0) {// success

                    this@ConnectMobileStationByRFDialogFragment.kit.showToast(getString(R.string.mapping_station_setting_setting_success) + station.station_id)
                    this@ConnectMobileStationByRFDialogFragment.dismiss()
                } else if (result == 1) {// fail
                    kit.showToast(getString(R.string.mapping_station_setting_station_setting_fail))
                } else if (result == 2) {// request time out
                    kit.showToast(getString(R.string.mapping_station_setting_setting_time_out))
                }
            }
        }

        task.execute()
    }

    /**
     * Turns one scan response into a MobileStation and appends it to the list and the map; a null
     * response is ignored.
     */
    private fun updateMobileStationsUI(stationV3: RemoteStationV3?) {
        if (stationV3 == null) {
            return
        }

        val station = MobileStation()
        station.lat = stationV3.Latitude
        station.lng = stationV3.Longitude
        station.alt = stationV3.Altitude
        station.nrf_channel = stationV3.Nrf_Channel
        station.rnf_rssi = stationV3.Rssi
        station.station_id = stationV3.station_id

        val rtkStatus = DeviceDataRepo.instance.rtkStatusData
        // Distance in metres from osmdroid's GeoPoint.distanceToAsDouble, computed only when
        // deviceConnectStatus is positive; otherwise 0.0.
        station.distance = if (rtkStatus.deviceConnectStatus > 0) {

            val stationLocation = GeoPoint(stationV3.Latitude, stationV3.Longitude)
            val roverLocation = GeoPoint(rtkStatus.deviceStatus.latitude, rtkStatus.deviceStatus.longitude)
            stationLocation.distanceToAsDouble(roverLocation)
        } else {
            0.0
        }

        // Stations are appended in scan order, so the list follows the ids they were found on.
        this.mobileStationAdapter.addLastItem(station)

        this.stationOverlay.addMobileStation(station)

        // The loading layer goes away as soon as the first station has been listed, while the scan
        // keeps running.
        if (mobileStationAdapter.itemCount > 0) {
            loadingLayout.hide()
        }
    }



    /**
     * Writes back the NRF channel and remote station id the scan task captured in its
     * onPreExecute; other config fields come from the repo as it is when the task runs. No UI, and
     * results are only logged.
     */
    private fun restoreRoverBaseStation(restoreChannel: Int, restoreBaseStationId: Int) {

        val task = object : AsyncTask<Void, Void?, Void?>() {

            override fun doInBackground(vararg params: Void?): Void? {
                val rtkStatus = DeviceDataRepo.instance.rtkStatusData

                val api = RoverDataLooper.api
                val endpoint = RoverDataLooper.endpoint
                var success: Boolean
                val sessionProxy = SessionManager.sessionProxy
                // Does nothing if the proxy is missing or reports no device; a null session also
                // ends the task quietly.
                if (sessionProxy != null && sessionProxy.isDeviceConnected()) {
                    val rtkSession = sessionProxy.getSession()?: return null
                    try {
                        var basicCommand: XRTKCommand<Boolean>
                        val stationConfig = StationConfig()
                        stationConfig.Station_Name = rtkStatus.stationConfig.station_Name
                        stationConfig.Station_id = rtkStatus.stationConfig.station_id
                        stationConfig.WorkMode = rtkStatus.stationConfig.workMode
                        stationConfig.Module_Port = rtkStatus.stationConfig.module_Port
                        stationConfig.Rtcm_Tx_Port = rtkStatus.stationConfig.rtcm_Tx_Port
                        stationConfig.Rtcm_Rx_Port = rtkStatus.stationConfig.rtcm_Rx_Port
                        stationConfig.NRF_Channel = restoreChannel
                        basicCommand = api.setStationConfig(stationConfig)
                        success = rtkSession.call(basicCommand).setTo(endpoint).execute().result ?: false
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // A failure in the first step skips the RTK config and apply steps.
                        return null
                    }

                    if (success) {
                        try {
                            val b2: XRTKCommand<Boolean>

                            val rtkConfig = RTKConfig()
                            rtkConfig.Altitude = rtkStatus.rtkConfig.altitude
                            rtkConfig.Latitude = rtkStatus.rtkConfig.latitude
                            rtkConfig.Longitude = rtkStatus.rtkConfig.longitude
                            rtkConfig.pos_mode = rtkStatus.rtkConfig.pos_mode
                            rtkConfig.Req_type = rtkStatus.rtkConfig.req_type
                            rtkConfig.remote_station_id = restoreBaseStationId
                            b2 = api.setRTKConfig(rtkConfig)
                            success = rtkSession.call(b2).setTo(endpoint).execute().result ?: false
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }

                    if (success) {
                        try {
                            val b3: XRTKCommand<Boolean> = api.apply()
                            // The apply result is ignored; this restore reports nothing.
                            rtkSession.call(b3).setTo(endpoint).execute()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }
                }

                return null
            }
        }

        task.execute()
    }

    private fun showNrfChannelSettingDialog() {
        val channels = ArrayList<String>()
        run {
            var i = 0
            while (i <= 15) {
                channels.add(getString(R.string.mapping_common_channel_simple) + i)
                i++
            }
        }

        // Builds 16 menu entries, channels 0 to 15, each titled with the localized channel prefix
        // followed by the number.
        val channelList = ArrayList<SimpleMenuItem>()
        run {
            var i = 0
            while (i <= 15) {
                val title = getString(R.string.mapping_common_channel_simple) + i
                val m = SimpleMenuItem(R.drawable.mapping_ic_blank, title)
                channelList.add(m)
                i++
            }
        }
        val dialog = MenuDialogFragment()
        dialog.addMenuItem(channelList)
        dialog.onMenuItemClickListener = object : MenuDialogFragment.OnMenuItemClickListener {
            override fun onMenuItemClick(menuItem: SimpleMenuItem) {
                try {
                    // The number is recovered by removing the prefix from the title, e.g. prefix +
                    // "7" gives 7; a parse failure is caught and ignored.
                    val channel = menuItem.title.replace(getString(R.string.mapping_common_channel_simple), "").toInt()

                    setNrfChannel(channel)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }
        // Throws if the fragment is no longer attached to a FragmentManager.
        dialog.show(fragmentManager!!, "channel")

    }

    /**
     * Sets the rover's NRF channel and resets its remote station id to 0. It requires a positive
     * deviceConnectStatus and a session from RcSessionProxy; otherwise it only shows and speaks
     * the not-connected message.
     */
    private fun setNrfChannel(channel: Int) {
        val rtkSession = RcSessionProxy.getInstance().getSession()
        val endPoint = RoverDataLooper.endpoint
        val rtkStatus = DeviceDataRepo.instance.rtkStatusData
        if (rtkStatus.deviceConnectStatus > 0 && rtkSession != null) {
            // Set before execute so a running scan ends with ON_SETTING_CHANNEL and skips its
            // restore, which would otherwise write the old channel back.
            this@ConnectMobileStationByRFDialogFragment.isSettingChannel = true
            val task = object : AsyncTask<Void, Void?, Int>() {

                var loadingDialogFragment: LoadingDialog? = null

                override fun onPreExecute() {
                    // The loading dialog is shown only while attached; onPostExecute dismisses it
                    // only if it exists and is added.
                    if (this@ConnectMobileStationByRFDialogFragment.fragmentManager != null) {
                        loadingDialogFragment = Dialogs.loading()
                        loadingDialogFragment!!.show(fragmentManager)
                        loadingDialogFragment!!.setMessage(getString(R.string.mapping_mobile_station_connect_setting_channel))
                        loadingDialogFragment!!.indicatorColor = kit.uiHelper.getColor(R.color.mapping_primary)
                    }
                }

                override fun doInBackground(vararg params: Void?): Int {
                    val api = RoverDataLooper.api
                    var cmd1: XRTKCommand<Boolean>
                    try {

                        var success = false
                        // 设置信道
                        run {
                            val stationConfig = StationConfig()
                            stationConfig.Station_Name = rtkStatus.stationConfig.station_Name
                            stationConfig.Station_id = rtkStatus.stationConfig.station_id
                            stationConfig.WorkMode = rtkStatus.stationConfig.workMode
                            stationConfig.Module_Port = rtkStatus.stationConfig.module_Port
                            stationConfig.Rtcm_Tx_Port = rtkStatus.stationConfig.rtcm_Tx_Port
                            stationConfig.Rtcm_Rx_Port = rtkStatus.stationConfig.rtcm_Rx_Port
                            stationConfig.NRF_Channel = channel

                            cmd1 = api.setStationConfig(stationConfig)
                            // This step waits at most 3000 ms; the RTK config step uses the
                            // session's default timeout.
                            success = rtkSession.call(cmd1).setTo(endPoint).timeout(3000L).execute().result ?: false
                        }

                        // 重置基站ID
                        if (success) {

                            val rtkConfig = RTKConfig()
                            rtkConfig.Altitude = rtkStatus.rtkConfig.altitude
                            rtkConfig.Latitude = rtkStatus.rtkConfig.latitude
                            rtkConfig.Longitude = rtkStatus.rtkConfig.longitude
                            rtkConfig.pos_mode = rtkStatus.rtkConfig.pos_mode
                            rtkConfig.Req_type = rtkStatus.rtkConfig.req_type
                            // After a channel change no remote station is selected; the user picks
                            // one from a new scan.
                            rtkConfig.remote_station_id = 0

                            cmd1 = api.setRTKConfig(rtkConfig)
                            success = rtkSession.call(cmd1).setTo(endPoint).execute().result ?: false
                        }

                        // Codes: 1 both steps succeeded, 2 a step returned false or null, 3 a step
                        // threw, reported as a timeout.
                        return if (success) 1 else 2

                    } catch (e: Exception) {
                        e.printStackTrace()
                        return 3
                    }

                }

                override fun onPostExecute(code: Int?) {
                    if (!isAdded) {
                        return
                    }

                    if (loadingDialogFragment != null && loadingDialogFragment!!.isAdded) {
                        loadingDialogFragment!!.dismiss()
                    }

                    this@ConnectMobileStationByRFDialogFragment.isSettingChannel = false

                    if (code == 1) {
                        // The channel number is appended after the localized text, e.g. channel 5
                        // gives the text followed by "5".
                        val info = String.format(getString(R.string.mapping_rover_setting_channel_success_as) + "%s", channel)
                        kit.showToast(info)
                        kit.speak(info)

                        dismiss()
                    } else if (code == 2) {
                        val messageFail = getString(R.string.mapping_rover_setting_channel_fail)
                        kit.showToast(messageFail)
                        kit.speak(messageFail)
                    } else if (code == 3) {
                        val messageTimeOut = getString(R.string.mapping_rover_setting_channel_time_out)
                        kit.speak(messageTimeOut)
                        kit.showToast(messageTimeOut)
                    }
                }

            }

            task.execute()
        } else {
            val message = getString(R.string.mapping_rover_connect_not_connected)
            kit.showToast(message)
            val voiceText = getString(R.string.mapping_rover_connect_not_connected_voice)
            kit.speak(voiceText)
        }
    }

    /**
     * Sends searchStationByChannel for each id from 0 to STATION_ID_MAX and publishes one
     * ScanResult per id; the returned code tells onPostExecute whether to restore the rover and
     * which message to show.
     */
    private inner class MobileStationScanTask : AsyncTask<Void, ScanResult, Int>() {

        private val ON_ILLEGAL_STATE = 1// 未连接飞行器
        private val ON_SETTING_CHANNEL = 2// 正在设置信道
        private val ON_SCAN_COMPLETE = 3// 完成扫描
        private val ON_SCAN_CANCEL = 4// 手动取消任务
        private val ON_SETTING_REMOTE_STATION = 5// 设置基站

        /**
         * Captured on the main thread in onPreExecute; a null session makes the first iteration
         * return ON_ILLEGAL_STATE.
         */
        private var session: ISession? = null
        private val endpoint: IEndPoint
        private val api: XRTKProtocol
        private var currentChannel: Int = 0
        private var restoreRemoteStationId: Int = 0


        /**
         * Endpoint and API are fixed when the task is constructed, on the main thread.
         */
        init {
            this.endpoint = RoverDataLooper.endpoint
            this.api = RoverDataLooper.api
        }

        /**
         * The channel and remote station id read here are what restoreRoverBaseStation writes back
         * after a completed or cancelled scan.
         */
        override fun onPreExecute() {
            val sessionProxy = SessionManager.sessionProxy
            session = sessionProxy?.getSession()

            val rtkStatus = DeviceDataRepo.instance.rtkStatusData
            currentChannel = rtkStatus.stationConfig.nrf_Channel
            restoreRemoteStationId = rtkStatus.rtkConfig.remote_station_id
        }

        override fun doInBackground(vararg params: Void): Int? {

            // Runs 16 iterations, 0 to 15 inclusive. Before each command the checks run in order:
            // no session, remote station being set, channel being set, scan stopped or superseded.
            for (id in 0..STATION_ID_MAX) {
                if (session == null) {
                    return ON_ILLEGAL_STATE
                }
                if (isSettingRemoteStation) {
                    return ON_SETTING_REMOTE_STATION
                }

                if (isSettingChannel) {
                    return ON_SETTING_CHANNEL
                }

                if (!isScanningNrf || scanTask !== this) {
                    return ON_SCAN_CANCEL
                }

                val scanResult = ScanResult()
                scanResult.id = id
                try {
                    val command = api.searchStationByChannel(id)
                    val result = session?.call(command)?.setTo(endpoint)?.execute()
                    // A missing or null result is thrown and caught right below, so the id is
                    // still published with an unchanged default RemoteStationV3.
                    if (result != null && result.result != null)  {
                        scanResult.mRemoteStation = result.result as RemoteStationV3

                    }else {
                        throw CommandException("no result", command, Error())
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    // Publishing in finally advances the progress bar for every id, found or not.
                    publishProgress(scanResult)
                }
            }
            return ON_SCAN_COMPLETE
        }

        override fun onPostExecute(result: Int?) {

            // Restoring runs before the isAdded check, so it happens even when the dialog was
            // closed or the task was superseded.
            if (result == ON_SCAN_CANCEL || result == ON_SCAN_COMPLETE) {
                restoreRoverBaseStation(this.currentChannel, this.restoreRemoteStationId)
            }

            // A detached fragment or a superseded task leaves the UI untouched.
            if (!isAdded || scanTask !== this) {
                return
            }

            loadingLayout.hide()

            if (result == ON_SCAN_COMPLETE) {
                scanProgressMessageTv.setText(R.string.mapping_station_setting_nearby_rf_station_searching_completed)
            } else {
                scanProgressMessageTv.setText(R.string.mapping_station_setting_searching_has_stopped)
            }

            // Resets the toggle state so the next search button press starts a new scan.
            isScanningNrf = false
            startDiscoverBtn.setText(R.string.mapping_common_search)
            startDiscoverBtn.isEnabled = true
        }

        override fun onProgressUpdate(vararg values: ScanResult) {
            if (!isAdded || scanTask !== this) {
                return
            }

            // Each publishProgress call carries exactly one ScanResult.
            val scanResult = values[0]

            scanProgressPb.progress = scanResult.id
            scanProgressMessageTv.text = String.format(Locale.getDefault(), "%s%d", getString(R.string.mapping_station_setting_rf_station_searching), scanResult.id)

            // Only results with a positive station_id are listed; progress still moves for every
            // id.
            if (scanResult.mRemoteStation.station_id > 0) {
                this@ConnectMobileStationByRFDialogFragment.updateMobileStationsUI(scanResult.mRemoteStation)
            }
        }
    }

    /**
     * Pairs the scanned id with the response for it, or a freshly constructed RemoteStationV3 when
     * none came back.
     */
    private inner class ScanResult {
        var id: Int = 0
        internal var mRemoteStation = RemoteStationV3()
    }

    companion object {

        /**
         * Highest id scanned, inclusive, and the progress bar's max, so a scan covers 16 ids; the
         * channel menu hard-codes the same 0 to 15 range separately.
         */
        private val STATION_ID_MAX = 15
    }




}
