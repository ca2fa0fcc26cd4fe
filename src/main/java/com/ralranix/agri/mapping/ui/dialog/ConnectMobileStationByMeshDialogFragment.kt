/*
 * Shows a full-screen dialog that finds mobile RTK base stations over a mesh link, lists them,
 * marks them on a satellite map, and sets the chosen one as the rover's remote station. A
 * pull-to-refresh clears the list and the station overlay. A background thread then reuses an open
 * RC session or opens its own USB-accessory session and broadcasts a find command. Each reply is
 * passed to the main thread, where duplicates are dropped and new stations are added. Tapping a
 * station asks for confirmation, then an AsyncTask sends an RTK config carrying that station id,
 * followed by an apply command. The session this dialog opens itself is closed in onDestroy; a
 * session borrowed from RcSessionProxy is left open.
 */
package com.ralranix.agri.mapping.ui.dialog

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder
import cn.bingoogolapple.refreshlayout.BGARefreshLayout
import com.ralranix.agri.base.adapter.OnItemTouchEventListener
import com.ralranix.agri.base.adapter.RVHolder
import com.ralranix.agri.base.adapter.XAdapter
import com.ralranix.agri.base.adapter.decoration.ItemSpaceDecoration
import com.ralranix.agri.base.fragment.BaseDialogFragment
import com.ralranix.agri.base.widget.dialog.Dialogs
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.core.overlay.IMapOverlay
import com.ralranix.agri.map.osmdroid.OsmMapImpl
import com.ralranix.agri.map.osmdroid.overlay.OsmSimpleMyLocationOverlay
import com.ralranix.agri.map.osmdroid.tilesource.SatelliteTileSource
import com.ralranix.agri.mapping.R
import com.ralranix.agri.mapping.map.osm.overlay.OsmBaseStationOverlay
import com.ralranix.agri.mapping.rover.RcSessionProxy
import com.ralranix.agri.mapping.rover.RoverDataLooper
import com.ralranix.agri.mapping.rover.SessionManager
import com.ralranix.agri.mapping.rover.model.Device
import com.ralranix.agri.mapping.rover.model.DeviceDataRepo
import com.ralranix.agri.mapping.rover.model.DiscoveryDevice
import com.ralranix.agri.mapping.rover.model.IDevice
import com.ralranix.agri.mapping.rover.model.RTKDevice
import com.ralranix.agri.operation.session.core.BroadCallback
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.link.usb.MeshId
import com.ralranix.agri.operation.session.link.usb.UsbAccessoryLink
import com.ralranix.agri.operation.session.link.usb.UsbEndPoint
import com.ralranix.agri.operation.session.protocol.dls.DLSFindCommand
import com.ralranix.agri.operation.session.protocol.dls.DLSMeshEndPoint
import com.ralranix.agri.operation.session.protocol.dls.model.RTKDescription
import com.ralranix.agri.operation.session.protocol.xlinkhs.RawBuffer
import com.ralranix.agri.operation.session.protocol.xrtk.XRTKProtocol
import com.ralranix.agri.operation.session.protocol.xrtk.XRTKProtocolRetrofit
import com.ralranix.agri.operation.session.protocol.xrtk.model.RTKConfig
import com.ralranix.agri.operation.session.session.RCSession
import com.xa.xdk.common.LinkManager
import com.ralranix.agri.operation.session.util.HexString
import com.dorravia.support.design.dialog.ConfirmDialogFragment
import com.dorravia.support.design.dialog.DialogActionCallback
import com.dorravia.support.design.dialog.XDialogFragment
import com.dorravia.support.geo.LatLng

@SuppressLint("SetTextI18n")
class ConnectMobileStationByMeshDialogFragment : BaseDialogFragment() {

    private lateinit var map: IMap
    internal lateinit var refreshVg: BGARefreshLayout

    private lateinit var roverLocationBtn: ImageButton
    private lateinit var backBtn: ImageButton
    private lateinit var devicesAdapter: DeviceAdapter
    private lateinit var stationOverlay: OsmBaseStationOverlay

    private lateinit var roverOverlay: IMapOverlay
    /**
     * The current discovery worker. A new refresh interrupts it if it is still alive and replaces
     * it.
     */
    private var discoverThread: Thread? = null

    /**
     * The session the find broadcast goes through. It is either the shared RC session or the one
     * held in ownSession, and it is kept between refreshes so an open session can be reused.
     */
    private var session: ISession? = null
    /**
     * Set only when this dialog created the session itself, so onDestroy closes that session and
     * never a shared one.
     */
    private var ownSession: ISession? = null
    /**
     * Built once and used to create the setRTKConfig and apply calls sent to the rover.
     */
    private val xrtkProtocol = XRTKProtocolRetrofit().create(XRTKProtocol::class.java)

    override fun getLayoutId(): Int {
        return R.layout.mapping_dialog_mobile_station_connect_by_mesh
    }

    /**
     * Creates the views, the adapter and, through initMapView, the map and both overlays. These
     * lateinit fields are read later by the listeners, setRoverLocation and the discovery
     * callbacks, so they must exist before any of those run.
     */
    override fun initView(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        fullScreen = true
        topBar.visibility = View.GONE
        val mapViewCtn: FrameLayout = container.findViewById(R.id.mapping_vg_mobile_station_connect_map_container)
        refreshVg = container.findViewById(R.id.mapping_vg_mobile_station_connect_refresh)
        roverLocationBtn = container.findViewById(R.id.mapping_iv_mobile_station_connect_by_mesh_rover_location)
        backBtn = container.findViewById(R.id.mapping_iv_mobile_station_connect_back)
        val devicesView: RecyclerView = container.findViewById(R.id.mapping_rv_cloud_station_connect_stations)

        val refreshViewHolder = BGANormalRefreshViewHolder(context, false).apply {
            setPullDownRefreshText(getString(R.string.mapping_common_pull_down_refresh))
            setRefreshingText(getString(R.string.mapping_common_refreshing))
            setReleaseRefreshText(getString(R.string.mapping_common_release_refresh))
        }
        refreshVg.setRefreshViewHolder(refreshViewHolder)

        devicesAdapter = DeviceAdapter()
        devicesView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // Spacing between list items comes from a dimension resource and is truncated to whole
        // pixels.
        val spaceDecoration = ItemSpaceDecoration(uiHelper.getDimens(R.dimen.mapping_item_divider_x).toInt())
        devicesView.addItemDecoration(spaceDecoration)
        devicesView.adapter = devicesAdapter
        initMapView(mapViewCtn)
    }

    override fun initListener(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        backBtn.setOnClickListener {
            dismiss()
        }
        roverLocationBtn.setOnClickListener {
            setRoverLocation()
        }
        // Each refresh first empties the list and map markers, then starts a new discovery.
        // Returning false from load-more means the list never pages.
        refreshVg.setDelegate(object : BGARefreshLayout.BGARefreshLayoutDelegate {
            override fun onBGARefreshLayoutBeginRefreshing(refreshLayout: BGARefreshLayout) {
                clearMobileStation()
                startDiscoverMobileStation()
            }

            override fun onBGARefreshLayoutBeginLoadingMore(refreshLayout: BGARefreshLayout): Boolean {
                return false
            }
        })
        devicesAdapter.setOnItemTouchEventListener(object : OnItemTouchEventListener {
            override fun onItemClick(view: View, position: Int) {
                // getItem can give null for a stale position; such a click is ignored.
                val device: IDevice? = devicesAdapter.getItem(position)
                device?.let { onOpenSetCloudStationDialog(device) }
            }

            override fun onItemChildClick(view: View, position: Int) {
            }

            override fun onItemLongClick(view: View, position: Int): Boolean {
                return false
            }
        })
    }

    /**
     * The message shows the station id when the item wraps an RTKDevice and 0 otherwise.
     * Confirming acts only for an RTKDevice and passes its stationId to setRemoteStation.
     */
    private fun onOpenSetCloudStationDialog(iDevice: IDevice) {
        val dialog = ConfirmDialogFragment().apply {
            setIcon(R.drawable.xdk_ic_warning)
            val device = iDevice.device
            val rtkDevice = device as? RTKDevice
            val id = rtkDevice?.stationId ?: 0
            setMessage(this@ConnectMobileStationByMeshDialogFragment.uiHelper.getString(R.string.mapping_connect_station_confirm_to_use_the_station, id))
            setCallback(object : DialogActionCallback {
                override fun onYes(xDialogFragment: XDialogFragment?) {
                    (iDevice.device as? RTKDevice)?.let {
                        setRemoteStation(it.stationId)
                        xDialogFragment?.dismiss()
                    }
                }

                override fun onNo(xDialogFragment: XDialogFragment?) {
                    xDialogFragment?.dismiss()
                }
            })
        }
        dialog.show(parentFragmentManager)
    }

    /**
     * Precondition: the rover must be connected through SessionManager's proxy, otherwise a toast
     * is shown and nothing is sent. If the proxy has no session, it returns silently before any
     * loading dialog appears.
     */
    private fun setRemoteStation(stationId: Int) {
        val deviceDataRepo = DeviceDataRepo.instance
        val rtkStatusData = deviceDataRepo.rtkStatusData
        val sessionProxy = SessionManager.sessionProxy
        if (sessionProxy == null || !sessionProxy.isDeviceConnected()) {
            getKit().showToast(getString(R.string.mapping_rover_connect_not_connected))
            return
        }
        val rtkSession = sessionProxy.getSession() ?: return
        val endPoint = RoverDataLooper.endpoint
        // The loading dialog stays up for the whole background exchange and is dismissed in
        // onPostExecute.
        val loadingDialog = Dialogs.loading(R.string.mapping_station_setting_setting_remote_station)
        loadingDialog.show(parentFragmentManager)
        @SuppressLint("StaticFieldLeak")
        val task = object : AsyncTask<Void, Int, Int>() {
            //0成功，1失败，2超时
            override fun doInBackground(vararg params: Void?): Int? {
                var ret: Boolean?
                try {
                    // The config copies the altitude, latitude, longitude, position mode and
                    // request type last reported in DeviceDataRepo and changes only
                    // remote_station_id. This way the rover's other RTK settings are sent back
                    // unchanged.
                    val rtkConfig = RTKConfig()
                    rtkConfig.Altitude = rtkStatusData.rtkConfig.altitude
                    rtkConfig.Latitude = rtkStatusData.rtkConfig.latitude
                    rtkConfig.Longitude = rtkStatusData.rtkConfig.longitude
                    rtkConfig.pos_mode = rtkStatusData.rtkConfig.pos_mode
                    rtkConfig.Req_type = rtkStatusData.rtkConfig.req_type
                    rtkConfig.remote_station_id = stationId
                    // Sent to RoverDataLooper's endpoint with retry(30) and timeout(5000). A null
                    // result is treated as false.
                    ret = rtkSession.call(xrtkProtocol.setRTKConfig(rtkConfig))
                        .setTo(endPoint)
                        .retry(30)
                        .timeout(5000)
                        .execute()
                        .result
                    if (ret == null) {
                        ret = false
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    return 2
                }
                val result: Int
                result = try {
                    // Apply is sent only when the config call returned true, and it has no retry
                    // or timeout of its own. Example: config true and apply null gives false, so
                    // the result is 1. Config false skips apply and also gives 1.
                    if (ret!!) {
                        ret = rtkSession.call(xrtkProtocol.apply())
                            .setTo(endPoint)
                            .execute()
                            .result
                        if (ret == null) {
                            ret = false
                        }
                    }
                    if (ret!!) 0 else 1
                } catch (e: Exception) {
                    e.printStackTrace()
                    2
                }
                return result
            }

            override fun onPostExecute(result: Int?) {
                // When the fragment is no longer attached, all UI work is skipped.
                if (!isAdded) {
                    return
                }
                loadingDialog.dismiss()
                if (result == 0) {
                    // On success the whole station dialog closes, and the toast appends the chosen
                    // station id to the success text.
                    dismiss()
                    getKit().showToast(getString(R.string.mapping_station_setting_setting_success) + stationId)
                } else if (result == 1) {
                    getKit().showToast(getString(R.string.mapping_station_setting_station_setting_fail))
                } else if (result == 2) {
                    getKit().showToast(getString(R.string.mapping_station_setting_setting_time_out))
                }
            }
        }
        task.execute()
    }

    /**
     * Runs discovery off the main thread. At most one worker thread is tracked; an older live
     * worker is interrupted before the new one starts.
     */
    private fun startDiscoverMobileStation() {

        if (discoverThread != null && discoverThread!!.isAlive) {
            try {
                discoverThread?.interrupt()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                discoverThread = null
            }
        }

        discoverThread = Thread {
            try {
                // Session choice, in order: the shared RC session from RcSessionProxy if it is
                // open; else the session kept from an earlier refresh if it is still open; only
                // then a new one.
                val rcSession = RcSessionProxy.getInstance().getSession()
                if (rcSession != null && rcSession.isOpened) {
                    session = rcSession
                } else if (session == null || !session!!.isOpened) {
                    // The mesh channel, local address and mesh id for a new session all come from
                    // LinkManager's current link description.
                    val linkDescription = LinkManager.getInstance().description
                    val channel = linkDescription.meshChannel
                    val address = linkDescription.meshAddress
                    val meshId = linkDescription.meshId
                    val link = UsbAccessoryLink(requireContext())
                    val sessionOption = RCSession.Option()
                    sessionOption.setChannel(channel)
                    sessionOption.setMeshId(MeshId.from(meshId).data)
                    sessionOption.setLocal(UsbEndPoint(address))
                    session = RCSession(link, sessionOption)
                    // Remembering the created session here is what lets onDestroy close it.
                    ownSession = session
                    session?.open()
                    session?.initConfig()
                    // Gives the newly opened and configured session 200 ms before the find
                    // broadcast is sent on it.
                    Thread.sleep(200)
                }
                // The find command goes to the mesh broadcast address with retry(20) and
                // timeout(1000). Replies arrive asynchronously through the BroadCallback below. A
                // null session leaves call null, so nothing is sent.
                val call = session?.call(DLSFindCommand(RawBuffer::class.java))
                    ?.setTo(DLSMeshEndPoint(getBroadcastAddress()))
                    ?.retry(20)
                    ?.timeout(1000)
                if (call != null) {
                    call.asyncCall(object : BroadCallback {
                        override fun onBroadStarted(success: Boolean) {
                        }

                        override fun onBroading(buffer: ByteArray) {
                            // Each reply buffer is parsed on its own. Replies without a
                            // description are only logged. Those with one are passed to the main
                            // thread, and only device type 8 reaches updateRTKDeviceList.
                            val found = DiscoveryDevice.from(buffer)
                            val description = found.description
                            if (description != null) {
                                // The hex device id, with spaces removed, is used only in log
                                // output.
                                val deviceId = HexString.valueOf(description.deviceId).replace(" ", "")
                                println("onBroading 搜索到的RTK设备ID: $deviceId")
                                getKit().runOnMainThread(Runnable {
                                    if (found.deviceType == 8) {
                                        println("添加RTK设备ID: $deviceId")
                                        updateRTKDeviceList(found)
                                    }
                                })
                            } else {
                                println("device(ip=${found.ip}, type=${found.deviceType}) has't description")
                            }
                        }

                        // The end of the broadcast stops the refresh spinner, whether or not any
                        // station replied.
                        override fun onBroadFinished(bufferList: List<ByteArray>) {
                            getKit().runOnMainThread(Runnable {
                                refreshVg.endRefreshing()
                            })
                        }
                    })
                }
            } catch (e: Exception) {
                e.printStackTrace()
                getKit().runOnMainThread(Runnable {
                    if (isAdded) {
                        refreshVg.endRefreshing()
                    }
                })
            }
        }
        discoverThread?.start()
    }

    /**
     * A fixed broadcast address for the DLS mesh endpoint used by discovery.
     */
    private fun getBroadcastAddress(): String {
        return "10.255.255.255"
    }

    /**
     * Must run on the main thread because it changes the adapter and the overlay. Duplicates are
     * detected by serial number, and a missing serial counts as "". A station is added only when
     * its stationId is above 0 and its serial differs from the RTK device the RC session proxy is
     * connected to; if the proxy has no RTK device, that serial is "". Example: the list holds
     * serial A and the proxy holds C. A reply with A is ignored, and a reply with B and station 3
     * is added at the top of the list and to the map.
     */
    fun updateRTKDeviceList(discoveryDevice: DiscoveryDevice) {
        val desc: RTKDescription = discoveryDevice.description as? RTKDescription ?: return
        val deviceSN = desc.deviceSN ?: ""
        val deviceName: String = desc.deviceName ?: ""
        val devicesList: List<IDevice> = devicesAdapter.data
        var hasRTK = false
        for (oldDevice in devicesList) {
            // Only type-8 discoveries are compared against existing items. For any other type
            // hasRTK stays false.
            if (discoveryDevice.deviceType == 8) {
                val rtkDevice = oldDevice.device as? RTKDevice
                if (rtkDevice != null && deviceSN == rtkDevice.sn) {
                    hasRTK = true
                    break
                }
            }
        }
        val sessionProxy = RcSessionProxy.getInstance()
        if (!hasRTK && desc.stationId > 0) {
            val newRtkDevice = RTKDevice()
            newRtkDevice.ip = discoveryDevice.ip
            newRtkDevice.name = deviceName
            newRtkDevice.deviceType = discoveryDevice.deviceType
            newRtkDevice.workMode = desc.workMode
            newRtkDevice.stationId = desc.stationId
            newRtkDevice.longitude = desc.longitude
            newRtkDevice.latitude = desc.latitude
            newRtkDevice.fixMode = desc.fixMode
            newRtkDevice.collectType = desc.collectType
            newRtkDevice.battery = desc.battery
            newRtkDevice.altitude = desc.altitude
            newRtkDevice.sn = deviceSN
            // Stations found by this broadcast are always marked online, so the list shows the
            // full-signal icon for them.
            newRtkDevice.isOnLine = true
            //跳过本机已连接的基站
            val sn = (sessionProxy.getDevice()?.device as? RTKDevice)?.sn ?: ""
            val isConnected = sn == newRtkDevice.sn
            if (!isConnected) {
                kit.log("添加移动基站:$newRtkDevice")
                devicesAdapter.addFirstItem(Device(Device.Type.RTK_MESH.type, newRtkDevice))
                stationOverlay.addRTKDevice(newRtkDevice)
            }
        }
    }

    /**
     * Reads the rover's latest latitude and longitude from DeviceDataRepo, moves the rover marker
     * there and centres the camera on it. The marker moves only when the overlay is an
     * OsmSimpleMyLocationOverlay.
     */
    private fun setRoverLocation() {
        val deviceDataRepo = DeviceDataRepo.instance
        val devicePos = deviceDataRepo.rtkStatusData.deviceStatus
        val lng = LatLng(devicePos.latitude, devicePos.longitude)
        (roverOverlay as? OsmSimpleMyLocationOverlay)?.setPosition(lng)
        map.camera.setCenter(LatLng(lng.latitude, lng.longitude))
    }

    /**
     * beginRefreshing fires the refresh delegate, so opening the dialog clears the list and starts
     * the first discovery automatically.
     */
    override fun initData(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        setRoverLocation()
        refreshVg.beginRefreshing()
    }

    /**
     * Builds an osmdroid map inside the container with satellite tiles. It then adds the rover
     * overlay, with the rover icon when the drawable resolves, followed by the station overlay
     * that discovery fills.
     */
    private fun initMapView(mapViewCtn: FrameLayout) {
        map = OsmMapImpl(mapViewCtn.context)
        mapViewCtn.addView(this.map.view)
        setTiles(map)
        val dotDrawable = ContextCompat.getDrawable(mapViewCtn.context, R.drawable.mapping_ic_map_rover)
        roverOverlay = OsmSimpleMyLocationOverlay(map)
        dotDrawable?.let { roverOverlay.let { (it as? OsmSimpleMyLocationOverlay)?.icon = dotDrawable } }
        map.overlayManager.add(roverOverlay)
        stationOverlay = OsmBaseStationOverlay(map)
        map.overlayManager.add(stationOverlay)
    }


    /**
     * Redraws the map 200 ms after the dialog starts.
     */
    override fun onStart() {
        super.onStart()
        kit.runDelay({
            map.invalidate()
        }, 200)
    }

    /**
     * Disposes the map and closes only a session this dialog opened. A borrowed RC session stays
     * open for its owner.
     */
    override fun onDestroy() {
        map.dispose()
        ownSession?.close()
        ownSession = null
        super.onDestroy()
    }

    private fun setTiles(mapView: IMap) {
        mapView.setTileSource(SatelliteTileSource())
    }

    /**
     * Does nothing once the fragment is detached. Otherwise it empties both the list and the
     * station markers, so a refresh starts from nothing.
     */
    private fun clearMobileStation() {
        if (!isAdded) return
        devicesAdapter.clear()
        stationOverlay.clearRTKDevices()
    }

    /**
     * Binds each list row from the wrapped device object, not from the IDevice itself.
     */
    class DeviceAdapter : XAdapter<IDevice, RVHolder>(R.layout.mapping_item_connect_rover) {
        override fun fillData(rvHolder: RVHolder, position: Int, model: IDevice?) {
            val device = model?.device
            // All five row views must be found; otherwise the row is left unbound.
            rvHolder.getView<TextView>(R.id.tv_item_rover_connect_name)?.let { nameTv ->
               rvHolder.getView<TextView>(R.id.tv_item_rover_connect_sn)?.let { snTv ->
                   rvHolder.getView<TextView>(R.id.tv_item_rover_connect_ip)?.let { ipTv ->
                       rvHolder.getView<ImageView>(R.id.mapping_iv_item_rover_online)?.let { signalIv ->
                           rvHolder.getView<TextView>(R.id.tv_item_rover_connect_sn_tag)?.let { snTag ->
                               when (device) {
                                   is BluetoothDevice -> {
                                       // A Bluetooth device shows only its name. The serial, its
                                       // label and the signal icon are hidden.
                                       nameTv.text = device.name
                                       snTv.visibility = View.GONE
                                       signalIv.visibility = View.GONE
                                       snTag.visibility = View.GONE
                                   }
                                   is RTKDevice -> {
                                       // An RTK station shows its name, serial and the IP
                                       // formatted through UsbEndPoint. Its signal icon is full
                                       // when isOnLine is set and empty otherwise.
                                       snTv.visibility = View.VISIBLE
                                       signalIv.visibility = View.VISIBLE
                                       snTag.visibility = View.VISIBLE
                                       nameTv.text = device.name
                                       val ip = device.ip
                                       val radio = UsbEndPoint(ip)
                                       snTv.text = device.sn
                                       ipTv.setText(radio.toString())
                                       if (device.isOnLine) {
                                           signalIv.setImageResource(R.drawable.mapping_ic_signal_4)
                                       } else {
                                           signalIv.setImageResource(R.drawable.mapping_ic_signal_0)
                                       }
                                   }
                                   else -> {
                                       // Any other device type gets a blank name with the serial,
                                       // its label and the signal icon hidden.
                                       snTv.visibility = View.GONE
                                       signalIv.visibility = View.GONE
                                       snTag.visibility = View.GONE
                                       nameTv.text = ""
                                   }
                               }
                           }
                       }
                   }
               }
            }
        }
    }

}
