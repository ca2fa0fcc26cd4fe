/*
 * Shows a full-window dialog that lists cloud RTK base stations sharing one share code, marks them
 * on a satellite map around the UAV, and lets the user push the chosen station to the UAV's flight
 * controller. The lifecycle drives the flow: onViewCreated builds the views, map overlays and
 * listeners, then onStart clears the list and onResume fetches the stations. Fetched stations go
 * both to the RecyclerView adapter and to the station overlay on the map. Applying a station sends
 * an RTK config command over the local session, then calls OnApplyListener and dismisses the
 * dialog on success. A mesh discovery routine can move a matching local base station to the top of
 * the list.
 */
package com.ralranix.agri.operation.component.uav.detail.gnss

import android.app.ProgressDialog
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder
import cn.bingoogolapple.refreshlayout.BGARefreshLayout

import com.chad.library.adapter.base.BaseViewHolder
import com.xa.xdk.common.Res
import com.ralranix.agri.base.widget.dialog.YesNoDialog
import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.agri.common.utils.HexString
import com.ralranix.agri.map.osmdroid.tilesource.SatelliteTileSource
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.map.core.MapFactory
import com.ralranix.agri.operation.base.map.interfaces.ILocationOverlay
import com.ralranix.agri.operation.base.map.interfaces.IRTKStationOverlay
import com.ralranix.agri.operation.base.map.interfaces.IUavOverlay
import com.ralranix.agri.operation.base.map.osmdroid.overlay.RTKStationOverlay
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.session.SessionManager
import com.ralranix.agri.operation.base.util.OperationRes
import com.ralranix.agri.operation.base.util.executor.AbstractTask
import com.ralranix.agri.operation.base.util.executor.SimpleTask
import com.ralranix.agri.operation.base.util.extension.setSelected
import com.ralranix.agri.operation.base.util.helper.LocationService
import com.ralranix.agri.operation.base.util.kit.KitUtil
import com.ralranix.agri.operation.component.device.model.DiscoveryDevice
import com.ralranix.agri.operation.component.device.util.MeshDeviceDiscoveryHelper
import com.ralranix.agri.operation.component.uav.task.GetCloudStationsTask
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.dls.model.RTKDescription
import com.ralranix.agri.operation.session.protocol.fc.model.SetRTKConfigData
import com.ralranix.agri.operation.view.dialog.BaseFullWindowDialogFragment
import com.ralranix.agri.operation.view.dialog.select.AbstractSelectAdapter
import com.ralranix.agri.operation.view.recyclerview.DividerItemDecoration
import com.ralranix.cloud.rtk.model.RTKStation
import com.dorravia.support.geo.LatLng
import com.dorravia.support.geo.util.SphericalUtil
import com.dorravia.support.unit.base.LengthUnits

/**
 * uav and shareCode are lateinit, so both must be assigned before the dialog's view is created,
 * because initMap, onStart and onResume read them without checks.
 */
class PortalRTKStationDialog :
        BaseFullWindowDialogFragment() {

    lateinit var uav: Uav
    lateinit var shareCode: String
    /**
     * A value of 0 or below means no station is current, and then bind never checks any row's
     * checkbox.
     */
    var currentStationId: Int = 0
    var getCloudStationTask: AbstractTask<List<RTKStation>>? = null

    private lateinit var map_container: FrameLayout


    private lateinit var btn_locate_me: ImageButton
    private lateinit var btn_locate_uav: ImageButton

    private var searching = false

    /**
     * The map is built on first access using context!!, so it may only be touched while the
     * fragment is attached; initMap from onViewCreated is the first use.
     */
    private val map by lazy { MapFactory.getInstance().createMap(context!!) }
    private var uavMarker: IUavOverlay? = null
    private var stationMapOverlay: IRTKStationOverlay? = null
    private var locationOverlay: ILocationOverlay? = null

    internal val adapter by lazy { RTKStationAdapter() }

    private var onApplyListener: OnApplyListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The base class supplies the root view; setContentView then fills it with the
        // station-list layout, and isCancelable = false stops back presses and outside touches
        // from closing the dialog.
        val v = super.onCreateView(inflater, container, savedInstanceState)!!
        setContentView(inflater, R.layout.gnss_cloud_connection)
        isCancelable = false
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
        initMap()
        initListener()
    }

    /**
     * onStart runs before onResume, so the list is emptied here and then refilled by the fetch
     * that onResume starts.
     */
    override fun onStart() {
        super.onStart()
        uavMarker?.uav = uav
        startRemoteSearch()
    }

    override fun onResume() {
        super.onResume()
        // Centering is posted with a 500 ms delay on a Handler bound to the main looper, so it
        // runs after this callback returns, using the UAV position at that moment.
        Handler().postDelayed({
            map.camera.setCenter(LatLng(uav.fcData.latitude, uav.fcData.longitude))
        }, 500)
        startGetCloudStations(shareCode)
    }

    /**
     * Pausing stops local discovery and cancels the cloud request, and onResume starts a new one,
     * so each return to the foreground fetches again.
     */
    override fun onPause() {
        super.onPause()
        stopSearchLocalXRTK()
        getCloudStationTask?.cancel()
    }

    private fun initView(view: View) {
        map_container = view.findViewById(R.id.map_container)
        btn_locate_me = view.findViewById(R.id.btn_locate_me)
        btn_locate_uav = view.findViewById(R.id.btn_locate_uav)

        // The refresh header is built with loading-more disabled, and the delegate refuses
        // load-more by returning false, so pull-down refresh is the only gesture that triggers a
        // fetch.
        val refreshViewHolder = BGANormalRefreshViewHolder(view.context, false)
        refreshViewHolder.setPullDownRefreshText(Res.getString(R.string.common_pull_down))
        refreshViewHolder.setRefreshingText(Res.getString(R.string.common_pull_down_refreshing))
        refreshViewHolder.setReleaseRefreshText(Res.getString(R.string.common_pull_down_ok))
        requireView().findViewById<BGARefreshLayout>(R.id.refresh_layout).setRefreshViewHolder(refreshViewHolder)

        requireView().findViewById<BGARefreshLayout>(R.id.refresh_layout).setDelegate(object : BGARefreshLayout.BGARefreshLayoutDelegate {
            override fun onBGARefreshLayoutBeginLoadingMore(refreshLayout: BGARefreshLayout?): Boolean {
                return false
            }

            override fun onBGARefreshLayoutBeginRefreshing(refreshLayout: BGARefreshLayout?) {
                startGetCloudStations(shareCode)
            }
        })

        requireView().findViewById<RecyclerView>(R.id.rv_stations).layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rv_stations).addItemDecoration(DividerItemDecoration(view.context, 1, ResourcesCompat.getColor(resources, R.color.operation_color_divider, null)))
        // Item animations are turned off, so the list updates in place without animating rows when
        // selection or data changes.
        requireView().findViewById<RecyclerView>(R.id.rv_stations).itemAnimator = null
        requireView().findViewById<RecyclerView>(R.id.rv_stations).adapter = adapter
    }

    private fun initMap() {
        // Three overlays are added under fixed keys: the UAV marker keyed by serial number, the
        // phone location, and the station overlay that onSearchResponse fills.
        this.map.camera.zoomTo(15.0)

        uavMarker = MapFactory.getInstance().createOverlay(map, IUavOverlay::class.java)
        uavMarker?.uav = uav
        uavMarker?.let {
            this.map.overlayManager.add(it, "OVERLAY_UAV_${it.uav.sn}")
        }

        locationOverlay = MapFactory.getInstance().createOverlay(map, ILocationOverlay::class.java)
        locationOverlay?.enableLocation()
        locationOverlay?.let {
            this.map.overlayManager.add(it, ILocationOverlay::class.java.simpleName)
        }

        stationMapOverlay = MapFactory.getInstance().createOverlay(map, IRTKStationOverlay::class.java)
        stationMapOverlay?.let {
            this.map.overlayManager.add(it, IRTKStationOverlay::class.java.simpleName)
        }

        this.map.setTileSource(SatelliteTileSource())

        // The map view goes in at index 0, so it sits beneath the other children of map_container,
        // such as the locate buttons.
        map_container.addView(map.view, 0)
    }

    private fun initListener() {
        // A click toggles the row's selection and recenters the map only when the row becomes
        // selected; deselecting leaves the camera where it is.
        adapter.setOnItemClickListener { adapter, view, position ->
            adapter as RTKStationAdapter
            adapter.getItem(position)?.apply {
                adapter.toggle(position)
                if (adapter.isSelected(position)) {
                    map.camera.setCenter(LatLng(lat, lng))
                }
            }

        }

        // Only taps on btn_apply are handled; it is registered through addOnClickListener in bind.
        adapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.btn_apply -> {
                    this.apply((adapter as RTKStationAdapter).getItem(position))
                }
            }
        }

        // Does nothing when LocationService has no fix yet, because location is then null.
        btn_locate_me.setOnClickListener {
            LocationService.instance.location?.apply {
                map.camera.setCenter(LatLng(latitude, longitude))
            }
        }

        // Assigns uav to the marker again before centering, so the marker is bound to the current
        // Uav object.
        btn_locate_uav.setOnClickListener {
            uav.fcData.apply {
                val latLng = LatLng(latitude, longitude)
                uavMarker?.uav = uav
                map.camera.setCenter(latLng)
            }
        }
    }

    private fun startGetCloudStations(shareCode: String) {

        // The pull-down spinner is stopped at once, so it never waits for the network result;
        // errors are reported by toast.
        requireView().findViewById<BGARefreshLayout>(R.id.refresh_layout).endRefreshing()

        // Cancelling first lets a refresh replace any request that is still running, and the new
        // request uses the UAV's current coordinates.
        getCloudStationTask?.cancel()

        val uavFCData = uav.fcData
        val lng = uavFCData.longitude
        val lat = uavFCData.latitude

        getCloudStationTask = GetCloudStationsTask(lat, lng, 2)
                .onSuccess { stationList ->
                    if (!this.isAdded) {
                        return@onSuccess
                    }
                    if (stationList == null) {
                        return@onSuccess
                    }

                    val filterList = ArrayList<RTKStation>()
                    stationList.forEach { item ->
                        if (item.sharecode != null && item.sharecode == shareCode) {
                            item.name = item.name.trimEnd('\u0000')
                            filterList.add(item)
                        }
                    }
                    onSearchResponse(filterList)
                }
                .onError {
                    // A null throwable is ignored silently; a real error shows a toast and resets
                    // the searching flag through onSearchFailure.
                    if (!this.isAdded) {
                        return@onError
                    }
                    it ?: return@onError
                    KitUtil.showErrorToast(Res.getString(R.string.operation_0228_287))

                    onSearchFailure(it)
                }
                .start()
    }

    private fun startRemoteSearch() {
        // With 5 or fewer satellites the search is refused and the current list is left as it is;
        // with 6 or more, searching is set and the list is emptied until results arrive.
        if (uav.fcData.satelliteNumber < 6) {
            KitUtil.showErrorToast(R.string.gnss_cloud_base_search_fail_1)
            return
        }

        searching = true
        adapter.setNewData(null)
    }

    private fun onSearchFailure(t: Throwable) {
        if (!this.isAdded) {
            return
        }

        searching = false
    }

    /**
     * The adapter gets the list before the overlay is built, so rows still appear if building the
     * overlay throws. The finally block clears searching on both paths.
     */
    private fun onSearchResponse(result: MutableList<RTKStation>?) {
        if (!this.isAdded) {
            return
        }

        result ?: return
        adapter.setNewData(result)

        try {
            // Each cloud station becomes a FIXED overlay station with the same id, name and
            // position, so the map and the list show the same set.
            stationMapOverlay?.setStationList(result.map {
                RTKStationOverlay.Station().apply {
                    this.id = it.station_id
                    this.name = it.name
                    this.lat = it.lat
                    this.lng = it.lng
                    this.radius = 50 * 1000.0 // 默认是50公里
                    this.type = RTKStationOverlay.FIXED
                }
            })
        } catch (t: Exception) {
            t.printStackTrace()
            KitUtil.showErrorToast(Res.getString(R.string.gnss_cloud_base_search_fail) + ", " + t.message)
        } finally {
            searching = false
        }
    }

    /**
     * Stations flagged as local devices are applied at once; cloud stations first need
     * confirmation in a YesNoDialog that shows the station name and id.
     */
    private fun apply(station: RTKStation?) {
        station ?: return

        if (station.isLocalDevice) {
            applyInternal(station.station_id)
        } else {
            YesNoDialog()
                    .setTitle(Res.getString(R.string.gnss_detail_btn_search_net))
                    .setIcon(R.drawable.base_ic_status_warning_large)
                    .setMessage(Res.getString(R.string.operation_0228_288, station.name, station.station_id))
                    .setOnYesClick {
                        applyInternal(station.station_id)
                    }
                    .show(fragmentManager)
        }
    }

    /**
     * The progress dialog is shown on the calling thread before the task starts, and every success
     * and error path dismisses it.
     */
    private fun applyInternal(stationId: Int) {
        val progressDialog = ProgressDialog(activity).apply {
            setMessage(Res.getString(R.string.gnss_rtk_channel_setting_processing))
            isIndeterminate = true
            show()
        }
        object : SimpleTask<Boolean>() {
            override fun run(): Boolean {
                // With no local session the task returns false, so the failure toast is shown
                // instead of an error callback; a null command result also counts as false.
                val session = SessionManager.getLocalSession() ?: return false
                val endpoint = uav.localEndpoint
                // Sends a SOURCE_PORTAL config with all flags to the UAV's local endpoint, using a
                // timeout of 500 and up to 5 retries before the result is read.
                return session.call(
                        CommandManager.getGpsCommand()
                                .setRTKConfig(SetRTKConfigData(
                                        SetRTKConfigData.FLAGS_ALL,
                                        SetRTKConfigData.SOURCE_PORTAL,
                                        stationId))
                )
                        .setTo(endpoint)
                        .timeout(500)
                        .retry(5)
                        .execute()
                        .result ?: false
            }
        }.onSuccess { success ->
            if (success != true) {
                safeUI {
                    val message = Res.getString(R.string.gnss_detail_rtk_failure)
                    KitUtil.showToast(message)
                    KitUtil.speak(message)
                }
                progressDialog.dismiss()
                return@onSuccess
            }
            safeUI {
                val message = Res.getString(R.string.gnss_detail_success)
                KitUtil.showToast(message)
                KitUtil.speak(message)
            }
            progressDialog.dismiss()
            // The listener is called before dismiss, so it always runs, even though the dialog
            // closes right after.
            onApplyListener?.onApply()
            dismiss()
        }.onError {
            // The progress dialog is dismissed before the isAdded check, so it closes even when
            // the fragment is already detached; only the toast and speech are skipped.
            progressDialog.dismiss()
            if (!isAdded) {
                return@onError
            }
            val message = Res.getString(R.string.gnss_detail_rtk_failure)
            KitUtil.showToast(message)
            KitUtil.speak(message)
        }.start()
    }

    fun setOnApplyListener(onApplyListener: OnApplyListener) {
        this.onApplyListener = onApplyListener
    }

    /**
     * The adapter is an inner class so that bind can read the UAV position and currentStationId
     * from the dialog.
     */
    inner class RTKStationAdapter : AbstractSelectAdapter<RTKStation>(R.layout.operation_item_gnss_rover_station) {
        override fun bind(vh: BaseViewHolder, item: RTKStation, isSelected: Boolean) {
            var last: Boolean = false
            val dis: String
            // A latitude or longitude of exactly 0.0 counts as an unknown position and the row's
            // distance is colored red. Otherwise the distance is measured from the UAV: 60000 m
            // gives the over-50 text in red, 1500 m gives "1.5" plus the km symbol, and 800 m
            // gives "800" plus the m symbol. A distance of exactly 1000 m stays in meters.
            if (item.lat == 0.0 || item.lng == 0.0) {
                dis = Res.getString(R.string.gnss_unknown_distance)
                last = true
            } else {
                val distance = SphericalUtil.computeDistanceBetween(LatLng(uav.fcData.latitude, uav.fcData.longitude),
                        LatLng(item.lat, item.lng))
                if (distance > 50 * 1000) {
                    last = true
                    dis = Res.getString(R.string.operation_0228_283, 50)
                } else {
                    if (distance > 1000) {
                        dis = "${FloatFormat.f1(distance / 1000)}${LengthUnits.getKM().symbol}"
                    } else {
                        dis = "${FloatFormat.f0(distance)}${LengthUnits.getM().symbol}"
                    }
                }
            }

            // A new tinted checkbox drawable is built on each bind, and its bounds are set to its
            // minimum size so it has a size when drawn.
            val colorStateList = AppCompatResources.getColorStateList(context!!,
                    com.dorravia.support.design.dialog.R.color.support_dialog_checkbox_color)
            val drawable = ContextCompat.getDrawable(context!!,
                    com.dorravia.support.design.dialog.R.drawable.support_dialog_selector_checkbox)
            var wrappedDrawable = DrawableCompat.wrap(drawable!!)
            DrawableCompat.setTintList(wrappedDrawable, colorStateList)
            wrappedDrawable.setBounds(0, 0,
                    wrappedDrawable.minimumWidth, wrappedDrawable.minimumHeight);

            vh.setText(R.id.tv_name, item.name)
                    .setText(R.id.tv_description, "${OperationRes.getRTKDeviceWorkModeString(item.work_mode)}  #${item.station_id}")
                    .setText(R.id.tv_distance, "${Res.getString(R.string.operation_0228_284)}${dis}")
                    .setTextColor(R.id.tv_distance, OperationRes.getColor(if (last) R.color.base_color_red else R.color.operation_color_text_light))
                    .setText(R.id.tv_altitude, "${Res.getString(R.string.operation_0228_285)}${FloatFormat.f1(item.alt)}${LengthUnits.getM().symbol}")
                    .setText(R.id.tv_rssi, "${Res.getString(R.string.operation_0228_286)}${OperationRes.getRTKStationRSSIString(item.sim_rssi)}")
                    .setImageDrawable(R.id.iv_checked, wrappedDrawable)
                    .setSelected(R.id.iv_checked, currentStationId > 0 && item.station_id == currentStationId)
                    .setGone(R.id.btn_apply, isSelected)
                    .setGone(R.id.tv_local, item.isLocalDevice)
                    .addOnClickListener(R.id.btn_apply)
        }
    }

    /**
     * Called only after the UAV accepts the RTK config, just before the dialog dismisses itself.
     */
    interface OnApplyListener {
        fun onApply()
    }


    override fun onDestroy() {
        super.onDestroy()
        // Disposes the map created by the lazy delegate.
        map.dispose()
    }

    //=============search local xrtk===============
    internal var discoveryHelper: MeshDeviceDiscoveryHelper? = null
    private fun stopSearchLocalXRTK() {
        discoveryHelper?.stopDiscovery()
    }

    /**
     * Returns without starting when the fragment has no context. Any earlier discovery is stopped
     * before a new helper is made. The local found flag, captured by the callbacks, makes the stop
     * callback show a "not found" toast only when no matching base was seen.
     */
    private fun startSearchLocalXRTK() {
        val context = context ?: return

        var found = false

        discoveryHelper?.stopDiscovery()
        discoveryHelper = MeshDeviceDiscoveryHelper(context, SessionManager.getLocalSession(), object : MeshDeviceDiscoveryHelper.Callback {
            override fun onMeshDeviceDiscoveryStopped() {
                safeUI {
                    if (!found) {
                        KitUtil.showToast(R.string.operation_uav_detail_gnss_rtkbase_local_nofound)
                    }
                }
            }

            override fun onMeshDeviceDiscoveryError(e: Throwable) {
            }

            override fun onMeshDeviceDiscoveryStatus(status: Int, message: String) {
            }

            override fun onMeshDeviceDiscoveryStarted() {
            }

            override fun onMeshDeviceFound(deviceInfo: DiscoveryDevice) {
                val deviceType = deviceInfo.deviceType
                // 8: RTK base station
                if (deviceType == 8) {
                    val description = deviceInfo.description
                    Log.d("DEBUG", "found device: $deviceInfo")

                    if (description is RTKDescription) {
                        // 4: XRTK fix mode
                        if (description.fixMode == 4) {
                            discoveryHelper?.stopDiscovery()
                            found = true
                            safeUI {
                                val dataArr = adapter.data
                                // Matches a listed station whose dev_id equals the hex form of the
                                // device id, ignoring case; a match is flagged local and moved to
                                // row 0.
                                val station = (dataArr.firstOrNull { it.dev_id.equals(HexString.valueOf(description.deviceId, ""), true) })
                                if (station != null) {
                                    station.isLocalDevice = true
                                    dataArr.remove(station)
                                    dataArr.add(0, station)
                                    adapter.notifyDataSetChanged()
                                } else {
                                    // With no match, a station is built from the broadcast
                                    // description and inserted at row 0 as a local device, so it
                                    // can be applied without the confirmation prompt.
                                    adapter.data.add(0, RTKStation().apply {
                                        this.station_id = description.stationId
                                        this.name = description.deviceName ?: ""
                                        this.dev_id = HexString.valueOf(description.deviceId, "")
                                        this.lat = description.latitude.toDouble()
                                        this.lng = description.longitude.toDouble()
                                        this.alt = description.altitude.toDouble()
                                        this.fix_mod = description.fixMode
                                        this.sim_rssi = 24
                                        this.isLocalDevice = true
                                    })
                                    adapter.notifyDataSetChanged()
                                }
                            }
                        }
                    }
                }
            }
        })
        discoveryHelper?.usePairingProfile = false
        // Discovery runs for 5 * 60 * 1000 = 300000 unless it is stopped first by a matching
        // device or by onPause.
        discoveryHelper?.discoveryTime = 5 * 60 * 1000
        discoveryHelper?.startDiscovery()
    }

    private fun startSearchWithDialog() {

    }
}
