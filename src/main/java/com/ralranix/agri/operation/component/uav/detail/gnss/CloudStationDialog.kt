/*
 * Shows a full-window dialog that lists cloud RTK base stations near a UAV, draws them on a
 * satellite map with the UAV and the phone's location, and lets the user connect the UAV to one of
 * them. The lifecycle drives the flow: onViewCreated builds the list, map overlays and listeners;
 * onStart checks the satellite count and clears the list; onResume requests stations around the
 * UAV's position; onPause cancels that request. Results fill both the RTKStationAdapter and the
 * station map overlay. A row's apply button runs a connect task and reports the outcome by toast
 * and speech. On success it also notifies the OnApplyListener and closes the dialog.
 */
package com.ralranix.agri.operation.component.uav.detail.gnss

import android.app.ProgressDialog
import android.content.res.ColorStateList
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder
import cn.bingoogolapple.refreshlayout.BGARefreshLayout

import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.JsonParseException
import com.xa.xdk.common.Res
import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.osmdroid.tilesource.SatelliteTileSource
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.map.core.MapFactory
import com.ralranix.agri.operation.base.map.interfaces.ILocationOverlay
import com.ralranix.agri.operation.base.map.interfaces.IRTKStationOverlay
import com.ralranix.agri.operation.base.map.interfaces.IUavOverlay
import com.ralranix.agri.operation.base.map.osmdroid.overlay.RTKStationOverlay
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.util.OperationRes
import com.ralranix.agri.operation.base.util.executor.AbstractTask
import com.ralranix.agri.operation.base.util.extension.setSelected
import com.ralranix.agri.operation.base.util.helper.LocationService
import com.ralranix.agri.operation.base.util.kit.KitUtil
import com.ralranix.agri.operation.component.uav.task.ConnectCloudRTKStationTask
import com.ralranix.agri.operation.component.uav.task.GetCloudStationsTask
import com.ralranix.agri.operation.view.dialog.BaseFullWindowDialogFragment
import com.ralranix.agri.operation.view.dialog.select.AbstractSelectAdapter
import com.ralranix.agri.operation.view.recyclerview.DividerItemDecoration
import com.ralranix.cloud.rtk.model.RTKStation
import com.dorravia.support.geo.LatLng
import com.dorravia.support.geo.util.SphericalUtil
import com.dorravia.support.unit.base.LengthUnits

import java.net.UnknownHostException
import java.util.ArrayList

class CloudStationDialog: BaseFullWindowDialogFragment() {

    /**
     * Callback fired once a connect task succeeds, just before this dialog dismisses itself.
     */
    interface OnApplyListener {
        fun onApply()
    }

    /**
     * Binds one station row, reading the UAV's current position from the enclosing dialog, so uav
     * must be set before any row is bound.
     */
    inner class RTKStationAdapter : AbstractSelectAdapter<RTKStation>(R.layout.operation_item_gnss_cloud_station) {
        override fun bind(vh: BaseViewHolder, item: RTKStation, isSelected: Boolean) {

            // Unknown or too distant stations are shown in red
            var isDistanceWarning = true
            // A latitude or longitude of exactly 0.0 is treated as an unknown position, so no
            // distance is computed for it.
            val distanceString = if (item.lat == 0.0 || item.lng == 0.0) {
                Res.getString(R.string.gnss_unknown_distance)
            } else {
                val distance = SphericalUtil.computeDistanceBetween(
                    LatLng(uav.fcData.latitude, uav.fcData.longitude), LatLng(item.lat, item.lng))

                // The threshold is strict. At 50000 m the row still shows a distance, and only
                // above it does the row show the "beyond 50" text. For example, 2345 m is over
                // 1000, so 2.345 is passed to f1 with the km symbol, while 800 m and exactly 1000
                // m go to f0 in metres.
                if (distance > 50000) {
                    Res.getString(R.string.operation_0228_283, 50)
                } else {
                    isDistanceWarning = false
                    if (distance > 1000) {
                        FloatFormat.f1(distance/1000.0) + LengthUnits.KM.symbol
                    } else {
                        FloatFormat.f0(distance) + LengthUnits.M.symbol
                    }
                }
            }


            // The tint list and selector drawable respond to the view's state, so the setSelected
            // call below switches how the check mark looks.
            val colorStateList: ColorStateList? = AppCompatResources.getColorStateList(this@CloudStationDialog.context!!,
                com.dorravia.support.design.dialog.R.color.support_dialog_checkbox_color)
            var checkedDrawable = ContextCompat.getDrawable(this@CloudStationDialog.context!!, com.dorravia.support.design.dialog.R.drawable.support_dialog_selector_checkbox)!!
            checkedDrawable = DrawableCompat.wrap(checkedDrawable)
            DrawableCompat.setTintList(checkedDrawable, colorStateList)
            checkedDrawable.setBounds(0, 0, checkedDrawable.minimumWidth, checkedDrawable.minimumHeight)

            vh.setText(R.id.tv_name, item.name)
                .setText(R.id.tv_description, OperationRes.getRTKDeviceWorkModeString(item.work_mode) + "  #${item.station_id}")
                .setText(R.id.tv_distance, Res.getString(R.string.operation_0228_284) + distanceString)
                .setTextColor(R.id.tv_distance, OperationRes.getColor(if (isDistanceWarning) R.color.base_color_red else R.color.operation_color_text_light))
                .setText(R.id.tv_altitude, Res.getString(R.string.operation_0228_285) + FloatFormat.f1(item.alt) + LengthUnits.M.symbol)
                .setText(R.id.tv_rssi, Res.getString(R.string.operation_0228_286) + OperationRes.getRTKStationRSSIString(item.sim_rssi))
                .setImageDrawable(R.id.iv_checked, checkedDrawable)
                .setSelected(R.id.iv_checked, currentStationId>0 && (item.station_id==currentStationId))
                .setGone(R.id.btn_apply, isSelected)
                .addOnClickListener(R.id.btn_apply)

        }
    }

    /**
     * Must be assigned before the view is created, because initMap, onStart, onResume and bind all
     * read it.
     */
    lateinit var uav: Uav
    private var onApplyListener: OnApplyListener? = null

    private lateinit var map_container: FrameLayout
    private lateinit var btn_locate_me: ImageButton
    private lateinit var btn_locate_uav: ImageButton

    /**
     * Created on first use in initMap and released in onDestroy.
     */
    private val map: IMap by lazy {
        MapFactory.getInstance().createMap(context!!)
    }

    private var locationOverlay: ILocationOverlay? = null

    private var stationMapOverlay: IRTKStationOverlay? = null
    private var uavMarker: IUavOverlay? = null

    private val adapter: RTKStationAdapter by lazy {
        RTKStationAdapter()
    }

    private var searching = false
    /**
     * Id of the station the UAV is connected to, read only when rows are bound.
     */
    var currentStationId: Int = 0
    /**
     * Holds the single in-flight station request. It is cancelled before being replaced and again
     * on pause, so two requests never run at once.
     */
    var getCloudStationTask: AbstractTask<List<RTKStation>>? = null

    /**
     * The layout is placed into the base dialog's container. Turning off cancelable stops back
     * presses and outside touches from closing the dialog.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)!!

        setContentView(inflater, R.layout.gnss_cloud_connection)

        isCancelable = false

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // initView must run first: initMap adds the map view to map_container, and initListener
        // needs the buttons found there.
        initView(view)
        initMap()
        initListener()
    }

    override fun onStart() {
        super.onStart()

        // Reassigns the UAV to the marker on each start, since uav may have been replaced while
        // the dialog was stopped.
        uavMarker?.uav = uav

        startRemoteSearch()

    }

    override fun onResume() {
        super.onResume()

        // The map is centred on the UAV 500 ms after resume, not at once.
        Handler().postDelayed({
            map.camera.setCenter(LatLng(uav.fcData.latitude, uav.fcData.longitude))
        }, 500L)

        // Runs on every resume, matching the cancel in onPause, so returning to the dialog always
        // fetches a fresh list.
        startGetCloudStations()
    }

    override fun onPause() {
        super.onPause()
        getCloudStationTask?.cancel()
    }

    private fun initView(view: View) {
        map_container = view.findViewById(R.id.map_container)
        btn_locate_me = view.findViewById(R.id.btn_locate_me)
        btn_locate_uav = view.findViewById(R.id.btn_locate_uav)

        // Pull-down refresh runs the same fetch as onResume.
        val refreshViewHolder = BGANormalRefreshViewHolder(view.context, false)
        refreshViewHolder.setPullDownRefreshText(Res.getString(R.string.common_pull_down))
        refreshViewHolder.setRefreshingText(Res.getString(R.string.common_pull_down_refreshing))
        refreshViewHolder.setReleaseRefreshText(Res.getString(R.string.common_pull_down_ok))

        requireView().findViewById<BGARefreshLayout>(R.id.refresh_layout).setRefreshViewHolder(refreshViewHolder)
        requireView().findViewById<BGARefreshLayout>(R.id.refresh_layout).setDelegate(object: BGARefreshLayout.BGARefreshLayoutDelegate {
            override fun onBGARefreshLayoutBeginRefreshing(refreshLayout: BGARefreshLayout) {
                startGetCloudStations()
            }

            // Returning false declines load-more, so the list is only ever replaced as a whole.
            override fun onBGARefreshLayoutBeginLoadingMore(refreshLayout: BGARefreshLayout): Boolean {
                return false
            }

        })

        requireView().findViewById<RecyclerView>(R.id.rv_stations).layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rv_stations).addItemDecoration(DividerItemDecoration(view.context, 1, OperationRes.getColor(R.color.operation_color_divider)))
        // With no item animator, rows rebound after a selection toggle change without animating.
        requireView().findViewById<RecyclerView>(R.id.rv_stations).itemAnimator = null
        requireView().findViewById<RecyclerView>(R.id.rv_stations).adapter = adapter
    }

    private fun initMap() {
        map.camera.zoomTo(15.0)

        // The marker is registered under a key built from the UAV's serial number, which needs uav
        // set by this point.
        uavMarker = MapFactory.getInstance().createOverlay(map, IUavOverlay::class.java)
        uavMarker?.uav = uav
        uavMarker?.let {
            map.overlayManager.add(it, "OVERLAY_UAV_${it.uav.sn}")
        }

        locationOverlay = MapFactory.getInstance().createOverlay(map, ILocationOverlay::class.java)
        locationOverlay?.enableLocation()
        locationOverlay?.let {
            map.overlayManager.add(it, ILocationOverlay::class.java.simpleName)
        }

        stationMapOverlay = MapFactory.getInstance().createOverlay(map, IRTKStationOverlay::class.java)
        stationMapOverlay?.let {
            map.overlayManager.add(it, IRTKStationOverlay::class.java.simpleName)
        }

        map.tileSource = SatelliteTileSource()

        // Inserted at index 0 so the map is drawn behind any other children of the container.
        map_container.addView(map.view, 0)
    }

    private fun initListener() {
        // Tapping a row toggles its selection. The camera moves to the station only when the tap
        // selects it, not when it clears it.
        adapter.setOnItemClickListener { baseQuickAdapter, _, i ->
            val station = (baseQuickAdapter as RTKStationAdapter).getItem(i)
            if (station != null) {
                adapter.toggle(i)

                if (adapter.isSelected(i)) {
                    map.camera.setCenter(LatLng(station.lat, station.lng))
                }
            }
        }
        adapter.setOnItemChildClickListener { baseQuickAdapter, view, i ->
            when (view.id) {
                R.id.btn_apply -> {
                    val station = (baseQuickAdapter as RTKStationAdapter).getItem(i)
                    if (station != null) {
                        applyRemote(station.station_id)
                    }
                }
            }
        }
        btn_locate_me.setOnClickListener {
            LocationService.instance.location!!.run {
                map.camera.setCenter(LatLng(latitude, longitude))
            }
        }
        // Re-binds the UAV to the marker before centring, so the marker shows the latest UAV
        // object.
        btn_locate_uav.setOnClickListener {
            uav.fcData.run {
                uavMarker?.uav = this@CloudStationDialog.uav

                map.camera.setCenter(LatLng(latitude, longitude))
            }
        }
    }

    private fun startSearchWithDialog() {

    }

    /**
     * The refresh indicator is stopped at once, even though the request is still in flight. Any
     * earlier request is cancelled before the new one starts.
     */
    private fun startGetCloudStations() {
        requireView().findViewById<BGARefreshLayout>(R.id.refresh_layout).endRefreshing()
        getCloudStationTask?.cancel()
        getCloudStationTask = GetCloudStationsTask(uav.fcData.latitude, uav.fcData.longitude)
            .onSuccess {
                // Results arriving after the dialog is detached are dropped, as are null results.
                if (!isAdded || it == null) return@onSuccess
                it.forEach { station ->
                    station.name = station.name.trimEnd('\u0000')
                }
                onSearchResponse(it)
            }
            .onError {
                if (!isAdded || it == null) return@onError
                // The text is the failure prefix plus a cause. An UnknownHostException gives the
                // network message, a JsonParseException the parse message, and anything else its
                // own message. A null message leaves only the prefix and comma.
                val s = "${Res.getString(R.string.operation_0228_320)}, " + when (it) {
                    is UnknownHostException -> {
                        Res.getString(R.string.operation_0228_321)
                    }
                    is JsonParseException -> {
                        Res.getString(R.string.operation_0228_322)
                    }
                    else -> {
                        it.message ?: ""
                    }
                }
                KitUtil.showErrorToast(s)

                onSearchFailure(it)
            }
            .start()
    }

    private fun startRemoteSearch() {

        // With fewer than 6 satellites the search is refused with a toast, and the list keeps its
        // old rows. The fetch in onResume still runs.
        if (uav.fcData.satelliteNumber < 6) {
            KitUtil.showErrorToast(R.string.gnss_cloud_base_search_fail_1)
            return
        }

        searching = true
        // onStart runs before onResume, so the list is cleared before the fetch that refills it.
        adapter.setNewData(null)
    }

    private fun onSearchFailure(t: Throwable) {
        if (!isAdded) return

        searching = false
    }

    /**
     * Fills the list and the map from one result. The try/finally makes sure searching is reset
     * even if building the overlay throws.
     */
    private fun onSearchResponse(result: List<RTKStation>?) {
        if (!isAdded) return

        if (result == null) { return }

        adapter.setNewData(result)
        try {

            val list = ArrayList<RTKStationOverlay.Station>()
            result.forEach {
                list.add(RTKStationOverlay.Station().apply {
                    id = it.station_id
                    name = it.name
                    lat = it.lat
                    lng = it.lng
                    // Each station is drawn with a 50000 m radius, which matches the distance
                    // beyond which bind shows the row in red.
                    radius = 50000.0
                    type = RTKStationOverlay.FIXED
                })
            }
            stationMapOverlay?.setStationList(list)

        } catch (e: Exception) {
            e.printStackTrace()
            KitUtil.showErrorToast(Res.getString(R.string.gnss_cloud_base_search_fail) + ", " + e.message)
        } finally {
            searching = false
        }
    }

    private fun applyRemote(stationId: Int) {
        // An indeterminate progress dialog stays up until the connect task succeeds or fails. Both
        // paths dismiss it.
        val dialog = ProgressDialog(activity).apply {
            setMessage(Res.getString(R.string.gnss_rtk_channel_setting_processing))
            isIndeterminate = true
            show()
        }
        ConnectCloudRTKStationTask(uav, stationId)
            .onSuccess {
                safeUI {
                    Res.getString(R.string.gnss_detail_success).run {
                        KitUtil.showToast(this)
                        KitUtil.speak(this)
                    }
                    dialog.dismiss()
                }
                // The listener is notified before this dialog dismisses itself. A success that
                // comes while the app is in the background, or after the dialog has left its
                // activity, must not throw, so the dismiss allows state loss and needs the dialog
                // added.
                onApplyListener?.onApply()
                safeUI { dismissAllowingStateLoss() }
            }
            .onError {
                // A failure after the dialog is detached is ignored, and no toast or speech is
                // produced.
                if (!isAdded) return@onError
                Res.getString(R.string.gnss_detail_rtk_failure).run {
                    KitUtil.showToast(this)
                    KitUtil.speak(this)
                }
                dialog.dismiss()
            }.start()
    }

    /**
     * Must be set before a station is applied, or a success only closes the dialog with no
     * notification.
     */
    fun setOnApplyListener(onApplyListener: OnApplyListener) {
        this.onApplyListener = onApplyListener
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the map created lazily in initMap.
        map.dispose()
    }
}
