/*
 * Shows a full-screen satellite map dialog that lists cloud RTK base stations near the rover's
 * current position and lets the user assign one to the rover. A pull-to-refresh runs the search.
 * The search button and the first data load also start it. The search fetches nearby stations on a
 * network executor, turns them into distance-sorted CloudStation items, and feeds both the list
 * adapter and a map marker overlay. Tapping a listed station asks for confirmation. A background
 * task then sends the RTK config, an optional station config and an apply command to the connected
 * device, in that order. Rover position and connection state are read fresh from the shared
 * DeviceDataRepo singleton each time rather than cached here. initView must run before
 * initListener and initData, because both use the lateinit views and map it sets up.
 */
package com.ralranix.agri.mapping.ui.dialog

import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder
import cn.bingoogolapple.refreshlayout.BGARefreshLayout

import com.ralranix.agri.base.adapter.OnItemTouchEventListener
import com.ralranix.agri.base.adapter.decoration.ItemSpaceDecoration
import com.ralranix.agri.base.fragment.BaseDialogFragment
import com.ralranix.agri.base.widget.dialog.Dialogs
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.core.overlay.IMapOverlay
import com.ralranix.agri.map.osmdroid.OsmMapImpl
import com.ralranix.agri.map.osmdroid.overlay.OsmSimpleMyLocationOverlay
import com.ralranix.agri.map.osmdroid.tilesource.SatelliteTileSource
import com.ralranix.agri.mapping.R
import com.ralranix.agri.mapping.manager.CloudManager
import com.ralranix.agri.mapping.map.osm.overlay.OsmBaseStationOverlay
import com.ralranix.agri.mapping.model.CloudStation
import com.ralranix.agri.mapping.rover.RoverDataLooper
import com.ralranix.agri.mapping.rover.SessionManager
import com.ralranix.agri.mapping.rover.model.DeviceDataRepo
import com.ralranix.agri.mapping.server.ServerRegistry
import com.ralranix.agri.mapping.ui.adapter.CloudStationAdapter
import com.ralranix.agri.mapping.ui.widget.LoadingFrameLayout
import com.ralranix.agri.mapping.utils.EasyStoreHelper
import com.ralranix.agri.operation.session.protocol.xrtk.model.RTKConfig
import com.ralranix.agri.operation.session.protocol.xrtk.model.StationConfig
import com.ralranix.cloud.rtk.model.RTKStation
import com.dorravia.support.design.dialog.ConfirmDialogFragment
import com.dorravia.support.design.dialog.DialogActionCallback
import com.dorravia.support.design.dialog.XDialogFragment
import com.dorravia.support.geo.LatLng

import org.osmdroid.util.GeoPoint

class ConnectCloudStationDialogFragment : BaseDialogFragment() {

    private lateinit var map: IMap
    private lateinit var backBtn: ImageView
    private lateinit var roverLocationIv: ImageView
    private lateinit var loadingLayout: LoadingFrameLayout
    private lateinit var cloudStationSearchBtn: Button
    private lateinit var refreshLayout: BGARefreshLayout

    private lateinit var cloudStationAdapter: CloudStationAdapter

    /**
     * Created as an OsmSimpleMyLocationOverlay in initMapView, but typed as the interface, so
     * setRoverLocation checks the concrete type before moving the marker.
     */
    private lateinit var roverLocationOverlay: IMapOverlay
    /**
     * Created as an OsmBaseStationOverlay in initMapView; updateUI and clearCloudStation add or
     * clear markers only after confirming that type.
     */
    private lateinit var stationOverlay: IMapOverlay

    override fun getLayoutId(): Int {
        return R.layout.mapping_dialog_cloud_station_connect
    }

    override fun initView(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        // The base dialog's top bar is hidden because this layout supplies its own back button,
        // wired in initListener.
        fullScreen = true
        topBar.visibility = View.GONE
        val mapViewCtn = container.findViewById<FrameLayout>(R.id.mapping_vg_cloud_station_connect_map_container)
        refreshLayout = container.findViewById(R.id.mapping_vg_cloud_station_refresh)
        roverLocationIv = container.findViewById(R.id.mapping_iv_cloud_station_connect_rover_location)
        loadingLayout = container.findViewById(R.id.mapping_vg_cloud_station_connect_loading)
        backBtn = container.findViewById(R.id.mapping_iv_cloud_station_rover_back)
        val recyclerView = container.findViewById<RecyclerView>(R.id.mapping_rv_cloud_station_connect_stations)
        cloudStationSearchBtn = container.findViewById(R.id.mapping_btn_cloud_station_connect_search)
        // The false flag, together with the delegate's load-more callback returning false, leaves
        // this list with pull-down refresh only and no paging.
        val viewHolder = BGANormalRefreshViewHolder(context, false)
        viewHolder.apply {
            setReleaseRefreshText(getString(R.string.mapping_common_release_refresh))
            setPullDownRefreshText(getString(R.string.mapping_common_pull_down_refresh))
            setRefreshingText(getString(R.string.mapping_common_release_refresh))
        }
        refreshLayout.setRefreshViewHolder(viewHolder)
        recyclerView.apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            addItemDecoration(ItemSpaceDecoration(resources.getDimension(R.dimen.mapping_item_divider_x).toInt()))
            cloudStationAdapter = CloudStationAdapter()
            adapter = cloudStationAdapter
        }
        // Runs last so the map and both overlays exist before initListener and initData call
        // setRoverLocation.
        initMapView(mapViewCtn)
    }

    override fun initListener(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        roverLocationIv.setOnClickListener {
            setRoverLocation()
        }
        backBtn.setOnClickListener {
            dismiss()
        }
        cloudStationSearchBtn.setOnClickListener {
            onSearchCloudStation()
        }
        // This callback is the only caller of getNearByStation. The search button and initData
        // both go through beginRefreshing, so every search also shows the refresh header.
        refreshLayout.setDelegate(object : BGARefreshLayout.BGARefreshLayoutDelegate {
            override fun onBGARefreshLayoutBeginRefreshing(refreshLayout: BGARefreshLayout?) {
                getNearByStation()
            }

            override fun onBGARefreshLayoutBeginLoadingMore(refreshLayout: BGARefreshLayout?): Boolean {
                return false
            }
        })

        cloudStationAdapter.setOnItemTouchEventListener(object : OnItemTouchEventListener {
            override fun onItemChildClick(view: View?, position: Int) {

            }

            override fun onItemClick(view: View?, position: Int) {
                // The item is cast to a nullable type, and a null result is ignored, so a tap that
                // yields no station does nothing.
                val item = cloudStationAdapter.getItem(position) as CloudStation?
                item?.let { onOpenSetCloudStationDialog(it) }
            }

            override fun onItemLongClick(view: View?, position: Int): Boolean {
                return false
            }
        })
    }

    /**
     * Builds a yes/no confirmation naming the station_id. Only the yes path calls
     * setRemoteStation, and both paths close the confirmation dialog while leaving this fragment
     * open.
     */
    private fun onOpenSetCloudStationDialog(cloudStation: CloudStation) {
        val confirmDialogFragment = ConfirmDialogFragment()
        confirmDialogFragment.apply {
            setIcon(R.drawable.xdk_ic_warning)
            setMessage(uiHelper.getString(R.string.mapping_connect_station_confirm_to_use_the_station, cloudStation.station_id))
            this.callback = object : DialogActionCallback {
                override fun onYes(xDialogFragment: XDialogFragment?) {
                    setRemoteStation(cloudStation)
                    xDialogFragment?.dismiss()
                }

                override fun onNo(xDialogFragment: XDialogFragment?) {
                    xDialogFragment?.dismiss()
                }
            }
        }.show(fragmentManager)
    }

    private fun onSearchCloudStation() {
        refreshLayout.beginRefreshing()
    }


    /**
     * Centers the camera on the device latitude and longitude held in DeviceDataRepo and moves the
     * rover marker there. It reads the position directly, without checking connection state or
     * whether the coordinates are zero.
     */
    private fun setRoverLocation() {
        val dataRepo = DeviceDataRepo.instance
        val deviceStatus = dataRepo.rtkStatusData.deviceStatus
        map.camera.setCenter(LatLng(deviceStatus.latitude, deviceStatus.longitude))
        val latLng = LatLng(deviceStatus.latitude, deviceStatus.longitude)
        val overlay = roverLocationOverlay
        if (overlay is OsmSimpleMyLocationOverlay) {
            overlay.setPosition(latLng)
        }
    }

    override fun initData(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        // On open, the map is centered on the rover and the first station search starts without
        // user input.
        setRoverLocation()
        refreshLayout.beginRefreshing()
    }

    /**
     * Has three outcomes. A disconnected device gives a toast and a voice tip. A missing position
     * gives a different toast and voice tip. Otherwise an asynchronous query runs. Each outcome
     * ends the refresh animation, the async one only when the response or error arrives back on
     * the main thread.
     */
    private fun getNearByStation() {
        val dataRepo = DeviceDataRepo.instance
        val rtkStatusData = dataRepo.rtkStatusData
        val deviceStatus = rtkStatusData.deviceStatus
        val latitude = deviceStatus.latitude
        val longitude = deviceStatus.longitude
        // A connect status of zero or below counts as not connected; only positive values continue
        // to the position check.
        if (rtkStatusData.deviceConnectStatus <= 0) {
            val tip = getString(R.string.mapping_rover_connect_not_connected)
            kit.showToast(tip)

            val voiceTip = getString(R.string.mapping_rover_connect_not_connected_voice)
            kit.speak(voiceTip)
            refreshLayout.endRefreshing()
            return
        }
        // If either coordinate is exactly 0.0, the position counts as absent. For example,
        // latitude 31.2 with longitude 0.0 takes the else branch and no request is made.
        if (rtkStatusData.deviceStatus.latitude != 0.0 && rtkStatusData.deviceStatus.longitude != 0.0) {
            // Disabled while the request is in flight. Both the success and the failure callbacks
            // enable it again on the main thread.
            cloudStationSearchBtn.isEnabled = false
            val apiService = CloudManager.getRTKApi()
            EasyStoreHelper.easyStore.getBoolean("rtcm_test_service", false)
            // The call object is only built here, on the main thread. It is executed synchronously
            // inside the network executor below, with CLOUD_STATION_RADIUS as the search radius.
            val nearlyStations = apiService.getNearlyStations("YOUR_RTK_APP_KEY", 0, latitude, longitude, CLOUD_STATION_RADIUS, 1)
            loadingLayout.show()
            ServerRegistry.getInstance().appExecutors.networkIO().execute {
                try {
                    // Any exception raised while executing or reading the response, including the
                    // non-null assertion on a missing body, goes to the catch block and is shown
                    // as a toast.
                    val response = nearlyStations.execute()
                    val apiResult = response.body()!!
                    val data = apiResult.data
                    kit.runOnMainThread {
                        // The request can finish after the dialog has been dismissed, so the views
                        // are touched only while the fragment is still added.
                        if (!isAdded) {
                            return@runOnMainThread
                        }
                        cloudStationSearchBtn.isEnabled = true
                        refreshLayout.endRefreshing()
                        loadingLayout.hide()
                        val cloudStations = updateCloudStation(data)
                        updateUI(cloudStations)
                    }
                } catch (e: Exception) {
                    kit.runOnMainThread {
                        if (!isAdded) {
                            return@runOnMainThread
                        }
                        cloudStationSearchBtn.isEnabled = true
                        refreshLayout.endRefreshing()
                        loadingLayout.hide()
                        // An exception without a message shows an empty toast rather than skipping
                        // the toast.
                        kit.showToast(e.message ?: "")
                    }
                }
            }
            return
        } else {
            val tip = getString(R.string.mapping_cloud_station_connect_no_position)
            kit.showToast(tip)
            val voiceTip = getString(R.string.mapping_cloud_station_connect_no_position_voice)
            kit.speak(voiceTip)
            refreshLayout.endRefreshing()
        }
    }

    /**
     * Converts API stations into CloudStation items. One GeoPoint is reused and overwritten for
     * each station. The distance from station to rover comes from osmdroid's distanceToAsDouble
     * only when the device is connected, and is otherwise 0. Inserting at index 0 reverses the API
     * order, and the stable sort then orders items by distance, so ties keep the reversed order.
     * Example: API returns A at 5000, B at 2000 and C at 2000. The inserts build [C, B, A], and
     * the sort keeps C, B, A.
     */
    private fun updateCloudStation(stationBeans: List<RTKStation>): List<CloudStation> {
        val cloudStations = ArrayList<CloudStation>()
        val dataRepo = DeviceDataRepo.instance
        val rtkStatusData = dataRepo.rtkStatusData
        val deviceStatus = rtkStatusData.deviceStatus
        val fromStation = GeoPoint(0.0, 0.0)
        val stationLoc = GeoPoint(deviceStatus.latitude, deviceStatus.longitude)
        for (station in stationBeans) {
            fromStation.latitude = station.lat
            fromStation.longitude = station.lng
            var distance = 0.0
            if (rtkStatusData.deviceConnectStatus > 0) {
                distance = fromStation.distanceToAsDouble(stationLoc)
            }
            val cloudStation = CloudStation()
            with(cloudStation) {
                dev_id = station.dev_id
                alt = station.alt
                lat = station.lat
                lng = station.lng
                this.distance = distance
                fix_mode = station.fix_mod
                name = station.name
                sim_rssi = station.sim_rssi
                station_id = station.station_id
                utc = station.utc
                work_mode = station.work_mode
                // Every station returned by the query is marked online, whatever its other fields
                // say.
                isOnLine = true
            }
            cloudStations.add(0, cloudStation)
        }
        if (cloudStations.size > 1) {
            cloudStations.sortWith(Comparator { o1, o2 ->
                compareValues(o1.distance, o2.distance)
            })
        }
        return cloudStations
    }


    /**
     * Clears the old list and markers first, so an empty or null result leaves both empty and the
     * camera unchanged. Otherwise each station gets a marker, and the camera zooms to fit all
     * station positions with 50dp padding. The rover position is not part of those bounds.
     */
    private fun updateUI(cloudStations: List<CloudStation>?) {
        clearCloudStation()
        if (cloudStations == null || cloudStations.isEmpty()) {
            return
        }
        cloudStationAdapter.setData(cloudStations)
        val list = mutableListOf<LatLng>()
        for (station in cloudStations) {
            val latLng = LatLng(station.lat, station.lng)
            val overlay = stationOverlay
            if (overlay is OsmBaseStationOverlay) {
                overlay.addCloudStation(station)
            }
            list.add(latLng)
        }
        map.camera.zoomToBounds(list, uiHelper.dp2px(50F))
    }

    private fun clearCloudStation() {
        // Returns early when the fragment is detached, because the adapter and overlay belong to a
        // view that may no longer be shown.
        if (!isAdded) return
        cloudStationAdapter.clear()
        val stationOverlay = stationOverlay
        if (stationOverlay is OsmBaseStationOverlay) {
            stationOverlay.clearCloudStation()
        }
    }


    private fun initMapView(mapViewCtn: FrameLayout) {
        // The non-null assertion requires the fragment to be attached, which holds during
        // initView, the only caller.
        map = OsmMapImpl(context!!)
        mapViewCtn.addView(map.view)
        setTiles(map)

        val roverIcon = ContextCompat.getDrawable(mapViewCtn.context, R.drawable.mapping_ic_map_rover)
        roverLocationOverlay = OsmSimpleMyLocationOverlay(map)
        // If the drawable cannot be loaded, the overlay's icon is left unset.
        roverIcon?.let {
            (roverLocationOverlay as OsmSimpleMyLocationOverlay).icon = it
        }
        map.overlayManager.add(roverLocationOverlay)

        stationOverlay = OsmBaseStationOverlay(map)
        map.overlayManager.add(stationOverlay)
    }

    override fun onDestroy() {
        // The map is created in initView and released here, before the base class finishes
        // destruction.
        map.dispose()
        super.onDestroy()
    }

    private fun setTiles(map: IMap) {
        map.tileSource = SatelliteTileSource()
    }

    /**
     * Requires a session proxy and a connected device, and shows a toast if either is missing; a
     * null session returns with no message. The loading dialog is shown before the task starts,
     * and only onPostExecute dismisses it. The RTK config sent to the device copies the repo's
     * current values and changes only remote_station_id.
     */
    private fun setRemoteStation(cloudStation: CloudStation) {
        val dataRepo = DeviceDataRepo.instance
        val rtkStatusData = dataRepo.rtkStatusData
        val connectionProxy = SessionManager.sessionProxy
        if (connectionProxy == null || !SessionManager.isDeviceConnected()) {
            val tip = getString(R.string.mapping_rover_connect_not_connected)
            kit.showToast(tip)
            return
        }
        val commSession = connectionProxy.getSession() ?: return
        val endPoint = RoverDataLooper.endpoint
        val loadingDialog = Dialogs.loading(R.string.mapping_station_setting_setting_remote_station)
        loadingDialog.show(fragmentManager)
        // Result codes: 0 = applied, 1 = rejected by the device, 2 = error while talking to the device
        object : AsyncTask<Void, Int, Int>() {
            override fun onPreExecute() {
                super.onPreExecute()
                // Runs on the main thread before the background work and puts the search button
                // back in its enabled search state.
                cloudStationSearchBtn.setText(R.string.mapping_common_search)
                cloudStationSearchBtn.setBackgroundResource(R.drawable.mapping_selector_button_cancel)
                cloudStationSearchBtn.isEnabled = true
            }

            override fun doInBackground(vararg params: Void?): Int {
                var state = false
                try {
                    val rtkConfig = RTKConfig()
                    rtkConfig.Altitude = rtkStatusData.rtkConfig.altitude
                    rtkConfig.Latitude = rtkStatusData.rtkConfig.latitude
                    rtkConfig.Longitude = rtkStatusData.rtkConfig.longitude
                    rtkConfig.pos_mode = rtkStatusData.rtkConfig.pos_mode
                    rtkConfig.Req_type = rtkStatusData.rtkConfig.req_type
                    rtkConfig.remote_station_id = cloudStation.station_id
                    val deviceApi = RoverDataLooper.api
                    val configRequest = deviceApi.setRTKConfig(rtkConfig)
                    // Sent with the retry count and timeout passed to the session call. A result
                    // that is not a Boolean counts as false.
                    state = commSession.call(configRequest).setTo(endPoint).retry(30).timeout(5000).execute().result as? Boolean
                            ?: false
                    // When this branch runs, its result is combined with the RTK config result,
                    // so both calls must succeed before apply is sent.
                    if (cloudStation.isRnfActive) {
                        val stationConfig = StationConfig()
                        stationConfig.Station_Name = rtkStatusData.stationConfig.station_Name
                        stationConfig.Station_id = rtkStatusData.stationConfig.station_id
                        stationConfig.WorkMode = rtkStatusData.stationConfig.workMode
                        stationConfig.Module_Port = rtkStatusData.stationConfig.module_Port
                        stationConfig.Rtcm_Tx_Port = rtkStatusData.stationConfig.rtcm_Tx_Port
                        stationConfig.Rtcm_Rx_Port = rtkStatusData.stationConfig.rtcm_Rx_Port
                        stationConfig.NRF_Channel = rtkStatusData.stationConfig.nrf_Channel
                        val stationSettingCommand = deviceApi.setStationConfig(stationConfig)
                        // Sent without the retry and timeout settings used for the RTK config
                        // call.
                        state = state and (commSession.call(stationSettingCommand).setTo(endPoint).execute().result
                                ?: false)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    return 2
                }

                try {
                    val applyConfigCommand = RoverDataLooper.api
                    // A false state from the earlier calls skips the apply command entirely, which
                    // leads to result 1.
                    if (state) {
                        state = commSession.call(applyConfigCommand.apply()).setTo(endPoint).execute().result as? Boolean
                                ?: false
                    }
                    return if (state) 0 else 1
                } catch (e: Exception) {
                    e.printStackTrace()
                    return 2
                }
            }

            override fun onPostExecute(result: Int?) {
                // The task can finish after the dialog is closed, so it stops there and leaves the
                // loading dialog untouched.
                if (!isAdded) {
                    return
                }
                if (loadingDialog.isAdded) {
                    loadingDialog.dismiss()
                }
                when {
                    result == 0 -> {
                        // Success closes this whole fragment and appends the station_id to the
                        // success text.
                        dismiss()
                        kit.showToast(getString(R.string.mapping_station_setting_setting_success) + cloudStation.station_id)
                    }
                    result == 1 -> {
                        kit.showToast(getString(R.string.mapping_station_setting_station_setting_fail))
                    }
                    result == 2 -> {
                        // Any exception in either try block ends up here and shows the timeout
                        // message.
                        kit.showToast(getString(R.string.mapping_station_setting_setting_time_out))
                    }
                }
            }
        }.execute()
    }

    companion object {
        /**
         * Passed as the radius argument of the nearby-stations query in getNearByStation.
         */
        private const val CLOUD_STATION_RADIUS = 70000L
    }

}
