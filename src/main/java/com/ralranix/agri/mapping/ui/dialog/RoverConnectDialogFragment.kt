/*
 * Shows a full-screen, non-cancelable dialog that lists rover devices and lets the user connect to
 * one or disconnect from the current one. initData reads paired devices from a routed
 * IDeviceProvider on a network thread and adds rows on the main thread. onResume starts a
 * discovery loop that broadcasts find requests through the current session and keeps a per-serial
 * countdown in `devices`; onPause and onStop end that loop. The adapter reads the countdown to
 * draw each row as online or offline, and marks the row that matches the session proxy's current
 * device. Tapping that device asks to close the session, while tapping any other device hands it
 * to OnConnectRoverListener and closes the dialog.
 */
package com.ralranix.agri.mapping.ui.dialog

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder
import cn.bingoogolapple.refreshlayout.BGARefreshLayout

import com.alibaba.android.arouter.launcher.ARouter
import com.ralranix.agri.base.adapter.OnItemTouchEventListener
import com.ralranix.agri.base.adapter.RVHolder
import com.ralranix.agri.base.adapter.XAdapter
import com.ralranix.agri.base.adapter.decoration.ItemSpaceDecoration
import com.ralranix.agri.base.fragment.BaseDialogFragment
import com.ralranix.agri.common.provider.IDeviceProvider
import com.ralranix.agri.mapping.R
import com.ralranix.agri.mapping.app.AppExecutors
import com.ralranix.agri.mapping.rover.ISessionProxy
import com.ralranix.agri.mapping.rover.SessionManager
import com.ralranix.agri.mapping.rover.model.ACS2Device
import com.ralranix.agri.mapping.rover.model.Device
import com.ralranix.agri.mapping.rover.model.DiscoveryDevice
import com.ralranix.agri.mapping.rover.model.IDevice
import com.ralranix.agri.mapping.rover.model.RTKDevice
import com.ralranix.agri.mapping.server.ServerRegistry
import com.ralranix.agri.operation.session.core.BroadCallback
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.link.usb.UsbEndPoint
import com.ralranix.agri.operation.session.protocol.dls.DLSFindCommand
import com.ralranix.agri.operation.session.protocol.dls.DLSMeshEndPoint
import com.ralranix.agri.operation.session.protocol.dls.model.RTKDescription
import com.ralranix.agri.operation.session.protocol.xlinkhs.RawBuffer
import com.dorravia.support.design.dialog.ConfirmDialogFragment
import com.dorravia.support.design.dialog.DialogActionCallback
import com.dorravia.support.design.dialog.XDialogFragment

import java.util.Collections

import kotlin.text.Charsets

/**
 * Discovery state is shared between the UI thread and background work through three fields:
 * devices, discoveryGeneration and isDiscoverDevice.
 */
class RoverConnectDialogFragment : BaseDialogFragment() {

    /**
     * Set by setOnConnectRTKListener. If it is never set, tapping a device that is not current
     * only dismisses the dialog.
     */
    private var mOnConnectRoverListener: OnConnectRoverListener? = null

    private lateinit var roversVg: BGARefreshLayout
    private lateinit var roversRv: RecyclerView

    /**
     * Created in initView, so initListener and initData must run after initView.
     */
    internal lateinit var devicesAdapter: DeviceAdapter

    /**
     * If this is null, the discovery task returns before broadcasting and no row is marked as
     * current.
     */
    internal var sessionProxy: ISessionProxy? = null
    /**
     * Runs discoverRoverByMeshNet, which passes the loop itself to networkIO(). A loop that is
     * already running is ended through discoveryGeneration and isDiscoverDevice.
     */
    private var discoverThread: Thread? = null
    /**
     * Each stop increments this value, and each loop exits once it differs from the value the loop
     * captured. For example, a loop holding 3 exits when onPause sets the value to 4. The field is
     * volatile so the background loop sees the new value.
     */
    @Volatile
    private var discoveryGeneration = 0
    /**
     * Set to true by every loop when it starts and cleared only in onStop. Clearing it ends all
     * running loops, not just the newest one.
     */
    internal var isDiscoverDevice = false

    /**
     * Maps a serial number to a liveness countdown from 0 to 8. A find reply sets it to 8, each
     * round lowers it by 1, and 0 means offline. The loop, the broadcast callback and the adapter
     * all touch this map.
     */
    internal val devices: MutableMap<String, Int> = Collections.synchronizedMap(mutableMapOf<String, Int>())

    override fun getLayoutId(): Int = R.layout.mapping_dialog_connect_rover

    /**
     * Assigns roversVg and devicesAdapter, which the later lifecycle hooks depend on.
     */
    override fun initView(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        roversVg = container.findViewById(R.id.mapping_vg_connect_rover_refresh_layout)
        roversRv = container.findViewById(R.id.mapping_rv_rover_connect_rovers)
        // This header is shown while discovery runs; endRefreshing at the end of the loop hides
        // it.
        val moocRefreshViewHolder = BGANormalRefreshViewHolder(context, false)
        moocRefreshViewHolder.setPullDownRefreshText(getString(R.string.mapping_common_pull_down_refresh))
        moocRefreshViewHolder.setRefreshingText(getString(R.string.mapping_common_refreshing))
        moocRefreshViewHolder.setReleaseRefreshText(getString(R.string.mapping_common_release_refresh))
        roversVg.setRefreshViewHolder(moocRefreshViewHolder)
        title = getString(R.string.mapping_dialog_title_rover_connect)

        fullScreen = true
        // Back presses and outside taps do not close the dialog. In this class it closes only
        // after a connect tap.
        setCancelable(false)

        devicesAdapter = DeviceAdapter()
        roversRv.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        roversRv.addItemDecoration(
            ItemSpaceDecoration(
                uiHelper.getDimens(R.dimen.mapping_item_grid_space).toInt()
            )
        )

        roversRv.adapter = devicesAdapter

        // Stores the proxy once, when the view is created. If SessionManager later assigns a
        // different proxy, this field still holds the old one.
        sessionProxy = SessionManager.sessionProxy
    }

    override fun initListener(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        // A pull-down restarts discovery, stopping any earlier loop first. Load-more always
        // returns false.
        roversVg.setDelegate(object: BGARefreshLayout.BGARefreshLayoutDelegate {
            override fun onBGARefreshLayoutBeginRefreshing(refreshLayout: BGARefreshLayout?) {
                startDiscoveryRover()
            }

            override fun onBGARefreshLayoutBeginLoadingMore(refreshLayout: BGARefreshLayout?): Boolean {
                return false
            }
        })

        devicesAdapter.setOnItemTouchEventListener(object : OnItemTouchEventListener {
            override fun onItemClick(view: View, position: Int) {

                // If getItem returns null for the position, the tap does nothing.
                devicesAdapter.getItem(position)?.let {
                    val device = it.device
                    when (device) {
                        is BluetoothDevice,
                        is RTKDevice,
                        is ACS2Device -> {
                            // Only RTK and ACS2 devices are matched, by sn, against the session's
                            // device. For a BluetoothDevice the else branch gives false, so
                            // tapping one always takes the connect path.
                            val isCurrentDevice = when (device) {
                                is RTKDevice -> (sessionProxy?.getDevice()?.device as? RTKDevice)?.sn == device.sn
                                is ACS2Device -> (sessionProxy?.getDevice()?.device as? ACS2Device)?.sn == device.sn
                                else -> false
                            }

                            // A match keeps this dialog open and shows a confirm dialog instead.
                            if (isCurrentDevice) {
                                // 如果是当前连接的设备，断开连接
                                showDisconnectConfirmDialog()
                            } else {
                                // 否则连接设备
                                mOnConnectRoverListener?.onConnectRover(it)
                                // The listener receives the device before the dialog is dismissed.
                                dismiss()
                            }
                        }
                        else -> {
                            // Reached for items whose device is not BluetoothDevice, RTKDevice or
                            // ACS2Device.
                            kit.showToast(getString(R.string.mapping_rover_connect_unknown_device))
                        }
                    }
                }
            }

            override fun onItemChildClick(view: View, position: Int) {

            }

            override fun onItemLongClick(view: View, position: Int): Boolean {
                return false
            }
        })
    }

    /**
     * Yes closes the session and redraws the list, so every row re-checks its deploy marker
     * against getDevice(). No only closes the confirm dialog.
     */
    private fun showDisconnectConfirmDialog() {
        val confirmDialog = ConfirmDialogFragment()
        confirmDialog.setIcon(R.drawable.base_ic_status_warning)
        confirmDialog.setMessage(getString(R.string.mapping_rover_connect_disconnect))
        confirmDialog.setCallback(object : DialogActionCallback {
            override fun onYes(xDialogFragment: XDialogFragment?) {
                sessionProxy?.close()
                devicesAdapter.notifyDataSetChanged()
                xDialogFragment?.dismiss()
            }

            override fun onNo(xDialogFragment: XDialogFragment?) {
                xDialogFragment?.dismiss()
            }
        })
        confirmDialog.show(fragmentManager)
    }

    /**
     * Looks up paired devices off the main thread and posts each row insertion to the main thread,
     * because RecyclerView adapters must be changed there.
     */
    override fun initData(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {

        ServerRegistry.getInstance().appExecutors.networkIO().execute {

            // If the route does not give an IDeviceProvider, the safe cast yields null and no
            // paired rows are added.
            val provider = ARouter.getInstance().build("/operation/device").navigation() as? IDeviceProvider
            // Each row goes in with addFirstItem, so the list order is the reverse of
            // pairedDevice. For example, paired A, B, C are shown as C, B, A.
            provider?.pairedDevice?.forEach {
                // Only type codes 4102, 8 and 65544 produce rows; entries with any other code are
                // skipped.
                when(it.type) {
                    // Type 4102 becomes an ACS2Device and is wrapped as Device.Type.ACS2.
                    4102 -> {
                        ACS2Device().apply {
                            ip = it.address
                            name = it.name
                            deviceType = it.type
                            sn = it.sn
                        }.run {
                            kit.runOnMainThread {
                                devicesAdapter.addFirstItem(Device(Device.Type.ACS2.type, this))
                            }
                        }
                    }

                    // Type 8 becomes an RTKDevice and is wrapped as Device.Type.RTK_MESH.
                    // Discovery replies later update these rows by sn.
                    8 -> {
                        RTKDevice().apply {
                            ip = it.address
                            name = it.name
                            deviceType = it.type
                            sn = it.sn
                        }.run {
                            kit.runOnMainThread {
                                devicesAdapter.addFirstItem(Device(Device.Type.RTK_MESH.type, this))
                            }
                        }
                    }

                    65544 -> {
                        // The paired address bytes hold the Bluetooth MAC address as text
                        val name = String(it.address, Charsets.UTF_8)
                        // A row is added only if a bonded Bluetooth device has exactly this
                        // address. An empty or unmatched address adds nothing.
                        val device = getBluetoothDevice(name)
                        device?.run {
                            kit.runOnMainThread {
                                devicesAdapter.addFirstItem(Device(Device.Type.RTK_BLUETOOTH.type, this))
                            }
                        }
                    }

                    else -> {

                    }
                }
            }
        }
    }

    /**
     * Scans the bonded devices one by one and returns the first whose address string equals the
     * argument exactly. An empty argument returns null before the adapter is touched.
     */
    internal fun getBluetoothDevice(address: String): BluetoothDevice? {
        if(address.isEmpty()) return null
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        val bondedDevices = bluetoothAdapter.bondedDevices
        for (device in bondedDevices) {
            if (device.address == address) {
                return device
            }
        }

        return null
    }

    /**
     * Stopping first increments discoveryGeneration before the new loop captures it. Without that
     * order, the old loop and the new loop would share one generation and both keep running.
     */
    private fun startDiscoveryRover() {

        stopDiscoveryRover()

        // An exception thrown while handing off the loop is printed, not rethrown.
        this.discoverThread = Thread(Runnable {
            try {
                discoverRoverByMeshNet()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }).also {
            it.start()
        }
    }

    /**
     * The increment happens even when no thread is alive, so a loop already running on the
     * executor still sees the change and exits.
     */
    private fun stopDiscoveryRover() {
        discoveryGeneration++
        if (this.discoverThread != null && this.discoverThread!!.isAlive) {
            try {
                discoverThread?.interrupt()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // The reference is cleared only if the thread was still alive.
                this.discoverThread = null
            }
        }
    }

    private fun discoverRoverByMeshNet() {

        // Captured on the calling thread before the task runs, so a stop that happens between
        // submitting and starting still ends this loop after its first round.
        val generation = discoveryGeneration
        AppExecutors().networkIO().execute {
            try {
                isDiscoverDevice = true
                var address = getBroadcastAddress()
                // A missing proxy or session ends the task before any broadcast is sent.
                val proxy: ISessionProxy = this.sessionProxy ?: return@execute
                val session: ISession = proxy.getSession() ?: return@execute

                val start = System.currentTimeMillis();

                // Each round ages all counters, broadcasts one find request, then waits 1.5 s. The
                // loop ends when isDiscoverDevice is cleared (see onStop), when discovery is
                // stopped or started again, or after 180 * 1000 ms = 3 minutes, whichever comes first.
                do {

                    // Age every known device; a device not heard from again drops to 0 (offline)
                    synchronized(devices) {
                        // Iterating a synchronizedMap's entries needs the map's own lock. Holding
                        // it keeps puts from the broadcast callback from changing the map during
                        // the loop.
                        for (e in devices.entries) {
                            // Clamped at 0: a value of 1 becomes 0, and 0 stays 0.
                            e.setValue(Math.max(e.value - 1, 0));
                        }
                    }
                    // asyncCall does not wait for replies, which arrive through onBroading and may
                    // come during the sleep that follows. Each request retries once with a 1000 ms
                    // timeout.
                    session.call(DLSFindCommand(RawBuffer::class.java))
                            .setTo(DLSMeshEndPoint(address))
                            .retry(1).timeout(1000).asyncCall(object : BroadCallback {
                                override fun onBroading(buffer: ByteArray) {
                                    // Every reply buffer is parsed, but only replies carrying an
                                    // RTKDescription change the counters or the list.
                                    val discoveryDevice = DiscoveryDevice.from(buffer)

                                    if (discoveryDevice.description is RTKDescription) {
                                        val description: RTKDescription = discoveryDevice.description as RTKDescription

                                        // A missing serial is stored under the empty key "".
                                        val sn: String = description?.deviceSN ?: ""
                                        val name = description?.deviceName
                                        var num = devices.get(sn) ?: 0;

                                        // Math.min(num + 10, 8) is 8 for any num from 0 to 8. For
                                        // example, 0 gives min(10, 8) = 8 and 5 gives min(15, 8) =
                                        // 8. So every reply resets the counter to 8, and a silent
                                        // device reaches 0 after 8 rounds, roughly 12 s at 1.5 s
                                        // per round.
                                        devices.put(sn, Math.min(num + 10, 8));

                                        val s = "onBroading 搜索到的RTK设备sn: ${sn}"
                                        println(s)
                                        // Runs on the main thread because updateRTKDeviceList
                                        // changes row models and notifies the adapter.
                                        kit.runOnMainThread {
                                            updateRTKDeviceList(discoveryDevice)
                                        }
                                    }
                                }

                                override fun onBroadFinished(bufferList: MutableList<ByteArray>) {

                                }

                                override fun onBroadStarted(success: Boolean) {

                                }

                            })

                    // With a 1.5 s sleep and the 180 s limit, a loop runs at most about 120
                    // rounds.
                    Thread.sleep(1500)
                    kit.log("发现设备");
                } while (isDiscoverDevice && generation == discoveryGeneration && System.currentTimeMillis() - start < 180 * 1000)

                // Runs for every exit from the loop and hides the refresh header.
                kit.runOnMainThread {
                    roversVg.endRefreshing()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The address is a fixed constant; it is not worked out from the current network.
     */
    internal fun getBroadcastAddress(): String = "10.255.255.255"

    /**
     * Runs on the main thread. It only updates an existing row whose model is an RTKDevice with
     * the same sn and whose reply has deviceType 8. A discovered device with no row is not added,
     * and the adapter is notified even when no row matched.
     */
    internal fun updateRTKDeviceList(discoveryDevice: DiscoveryDevice) {

        if (discoveryDevice.description is RTKDescription) {
            val description: RTKDescription = discoveryDevice.description as RTKDescription
            val sn: String = description?.deviceSN ?: ""

            for (item in devicesAdapter.data) {
                when(discoveryDevice.deviceType) {
                    8 -> {
                        val device = item.device
                        if (device is RTKDevice && sn == device.sn) {
                            device.altitude = description.altitude
                            device.latitude = description.latitude
                            device.longitude = description.longitude
                            device.stationId = description.stationId
                            device.workMode = description.workMode
                            device.fixMode = description.fixMode
                            device.collectType = description.collectType
                            device.battery = description.battery
                            // fillData recomputes isOnLine from the countdown at bind time, so
                            // this value lasts only until the row is bound.
                            device.isOnLine = true
                            device.sn = device.sn
                            break
                        }
                    }

                    else -> {

                    }
                }
            }

            devicesAdapter.notifyDataSetChanged()
        }
    }

    override fun onStart() {
        super.onStart()
        // The pull-down gesture is turned off each time the dialog starts, so discovery is driven
        // by onResume and onPause instead.
        roversVg.setPullDownRefreshEnable(false)
    }

    override fun onResume() {
        super.onResume()
        // Paired with onPause: each resume starts a fresh loop under a new generation.
        startDiscoveryRover()
    }

    override fun onPause() {
        super.onPause()
        stopDiscoveryRover()
    }

    override fun onStop() {
        super.onStop()
        // Clears the flag that every loop checks, ending any loop still running, including older
        // ones.
        isDiscoverDevice = false
    }

    /**
     * Replaces any earlier listener. The listener receives ACS2, RTK and Bluetooth taps alike.
     */
    fun setOnConnectRTKListener(listener: OnConnectRoverListener) {
        mOnConnectRoverListener = listener
    }

    interface OnConnectRoverListener {
        fun onConnectRover(device: IDevice)
    }

    /**
     * An inner class, so it can read devices and sessionProxy directly. Each row's icon reflects
     * the countdown, and the deploy marker shows the session's current device.
     */
    inner class DeviceAdapter : XAdapter<IDevice, RVHolder>(R.layout.mapping_item_connect_rover_v2) {
        override fun fillData(rvHolder: RVHolder, position: Int, model: IDevice?) {
            val device = model?.device
            val nameTv = rvHolder.itemView.findViewById<TextView>(R.id.mapping_tv_item_connect_rover_name)
            val snTV = rvHolder.itemView.findViewById<TextView>(R.id.mapping_tv_item_connect_rover_sn)
            val ipTV = rvHolder.itemView.findViewById<TextView>(R.id.mapping_tv_item_connect_rover_ip)
            val iconIv = rvHolder.itemView.findViewById<ImageView>(R.id.mapping_iv_item_connect_rover_icon)
            val deployTv = rvHolder.itemView.findViewById<TextView>(R.id.mapping_tv_item_connect_rover_deploy)
            val typeIv = rvHolder.itemView.findViewById<ImageView>(R.id.mapping_iv_item_connect_rover_sub_icon)
            when(device) {

                is BluetoothDevice -> {
                    nameTv.text = device.name

                    // Bluetooth rows read the countdown using the device name as the key.
                    val num = devices.get(device.name) ?: 0;
                    if(num > 0) {
                        iconIv.setImageResource(R.drawable.xdk_ic_device_xrtk)
                    } else {
                        iconIv.setImageResource(R.drawable.xdk_ic_device_xrtk_disabled)
                    }
                    val deviceBluetooth = sessionProxy?.getDevice()?.device

                    if((deviceBluetooth as? BluetoothDevice)?.address == device.address) {
                        deployTv.visibility = View.VISIBLE
                        // The connected Bluetooth device gets this icon whatever its countdown
                        // value is.
                        iconIv.setImageResource(R.drawable.base_ic_device_rtk)
                    } else {
                        deployTv.visibility = View.INVISIBLE
                    }
                    typeIv.visibility = View.VISIBLE
                }
                is RTKDevice -> {
                    nameTv.text = device.name
                    // The endpoint is built only so its toString can be shown as the IP text.
                    val session = UsbEndPoint(device.ip)

                    snTV.text = device.sn
                    ipTV.text = session.toString()

                    val num = devices.get(device.sn) ?: 0;
                    if (num > 0) {
                        iconIv.setImageResource(R.drawable.xdk_ic_device_xrtk)
                        // Binding writes isOnLine back into the model, so the online state follows
                        // the countdown each time a row is drawn.
                        device.isOnLine = true
                    } else {
                        iconIv.setImageResource(R.drawable.xdk_ic_device_xrtk_disabled)
                        device.isOnLine = false
                    }
                    val deviceMesh = sessionProxy?.getDevice()?.device

                    if((deviceMesh as? RTKDevice)?.sn == device.sn) {
                        deployTv.visibility = View.VISIBLE
                    } else {
                        deployTv.visibility = View.INVISIBLE
                    }
                    typeIv.visibility = View.GONE
                }
                is ACS2Device -> {
                    nameTv.text = device.name
                    device.ip
                    // The serial and IP texts are cleared so a recycled row does not show text
                    // from its previous device.
                    snTV.text = ""
                    ipTV.text = ""

                    val num = devices.get(device.sn) ?: 0;
                    if (num > 0) {
                        iconIv.setImageResource(R.drawable.xdk_ic_device_acs2)
                        device.isOnLine = true
                    } else {
                        iconIv.setImageResource(R.drawable.xdk_ic_device_acs2_disabled)
                        device.isOnLine = false
                    }

                    val deviceMesh = sessionProxy?.getDevice()?.device


                    if((deviceMesh as? ACS2Device)?.sn == device.sn) {
                        deployTv.visibility = View.VISIBLE
                    } else {
                        deployTv.visibility = View.INVISIBLE
                    }
                    typeIv.visibility = View.GONE
                }

                else -> {
                    // For an unknown device the name is cleared and the sub icon is hidden.
                    nameTv.text = ""
                    typeIv.visibility = View.GONE
                }
            }
        }

    }
}
