/*
 * Shows the device screen: the linked remote controller plus paired devices from the local
 * database, with each row's online state driven by a background discovery loop. On resume,
 * loadData rebuilds deviceList on a worker task, refreshing the UAV list from the server when it
 * is stale, and passes ResumeSessionStarter to the success action. Once a session is open,
 * onSessionStarted starts the RC data loop and DiscoveryDeviceTask, enables pairing and refreshes
 * device names. DiscoveryDeviceTask scores each device by upper-case hex id, and onUIUpdateEvent
 * reads those scores; it and LoadDevicesTask share one lock over deviceList. Tapping a row opens a
 * sheet chosen by device type, and onPause stops the emulator, loops, loading and session, then
 * unregisters its listeners.
 */
package com.ralranix.agri.operation.component.device

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageButton

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder
import cn.bingoogolapple.refreshlayout.BGARefreshLayout

import com.xa.kit.util.ModuleVersion
import com.xa.kit.widget.rc.RCManager
import com.xa.xdk.common.LinkManager
import com.xa.xdk.common.Res
import com.xa.xdk.common.WiFiMonitor
import com.xa.xdk.emu.core.AppEmulatorManager
import com.ralranix.agri.base.adapter.decoration.MarginItemDecoration
import com.ralranix.agri.base.widget.dialog.Dialogs
import com.ralranix.agri.base.widget.dialog.LoadingDialog
import com.ralranix.agri.common.device.Version
import com.ralranix.agri.common.device.rc.RC
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.common.provider.device.Device
import com.ralranix.agri.common.utils.NetworkUtil
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.base.BaseActivity
import com.ralranix.agri.operation.base.config.AppConfig
import com.ralranix.agri.operation.base.constant.FlightStatus
import com.ralranix.agri.operation.base.constant.TaskStatus
import com.ralranix.agri.operation.base.db.db.personal.PrivateDB
import com.ralranix.agri.operation.base.db.db.personal.entity.DeviceEntity
import com.ralranix.agri.operation.base.event.UIUpdateEvent
import com.ralranix.agri.operation.base.global.OperationGlobal
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.session.SessionManager
import com.ralranix.agri.operation.base.util.Bus
import com.ralranix.agri.operation.base.util.MeshManager
import com.ralranix.agri.operation.base.util.UIUpdateLooper
import com.ralranix.agri.operation.base.util.executor.AbstractTask
import com.ralranix.agri.operation.base.util.executor.SimpleProgressTask
import com.ralranix.agri.operation.base.util.executor.SimpleTask
import com.ralranix.agri.operation.base.util.kit.KitUtil
import com.ralranix.agri.operation.base.util.usb.UsbUtil
import com.ralranix.agri.operation.component.device.info.ACBDeviceSheetDialog
import com.ralranix.agri.operation.component.device.info.CommonDeviceSheetDialog
import com.ralranix.agri.operation.component.device.info.RTKDeviceSheetDialog
import com.ralranix.agri.operation.component.device.info.UavDeviceSheetDialog
import com.ralranix.agri.operation.component.device.info.WG1DeviceSheetDialog
import com.ralranix.agri.operation.component.device.info.XStationDeviceSheetDialog
import com.ralranix.agri.operation.component.device.model.DiscoveryDevice
import com.ralranix.agri.operation.component.rc.WG1RCSheetDialog
import com.ralranix.agri.operation.component.uav.RCDataLooper
import com.ralranix.agri.operation.component.uav.UavManager
import com.ralranix.agri.operation.component.uav.UavRepository
import com.ralranix.agri.operation.component.uav.UavViewModel
import com.ralranix.agri.operation.session.core.BroadCallback
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.core.ISessionCall
import com.ralranix.agri.operation.session.link.usb.MeshId
import com.ralranix.agri.operation.session.link.wifi.WiFiLink
import com.ralranix.agri.operation.session.protocol.dls.DLSFindCommand
import com.ralranix.agri.operation.session.protocol.dls.DLSMeshEndPoint
import com.ralranix.agri.operation.session.protocol.dls.model.Description
import com.ralranix.agri.operation.session.protocol.dls.model.PSeriesDescription
import com.ralranix.agri.operation.session.protocol.dls.model.RTKDescription
import com.ralranix.agri.operation.session.protocol.dls.model.WG1Description
import com.ralranix.agri.operation.session.protocol.dls.model.XStationDescription
import com.ralranix.agri.operation.session.protocol.xlinkhs.MeshAddress
import com.ralranix.agri.operation.session.protocol.xlinkhs.RawBuffer
import com.ralranix.agri.operation.session.session.WiFiSession
import com.ralranix.agri.operation.session.session.XLinkProfileUtils
import com.ralranix.agri.operation.session.util.HexString

import java.net.InetAddress
import java.util.Arrays
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

import kotlin.math.max
import kotlin.math.min

import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

import org.greenrobot.eventbus.Subscribe

/**
 * Device rows come from deviceList. Loading, session opening and discovery run on task objects
 * held in fields, so onPause can stop them.
 */
class DeviceActivity : BaseActivity() {

    /**
     * Holds the current list-load task so stopLoadData can cancel it in onPause. Each loadData
     * call replaces it.
     */
    private var loadDeviceTask: AbstractTask<Unit>? = null

    /**
     * Set by openSession and reopenSession. onSessionStopped cancels whatever task it holds.
     */
    private var openSessionTask: AbstractTask<ISession>? = null

    /**
     * Created lazily through DeviceUiLooperFactory and stopped in onPause.
     */
    internal val uiLooper: UIUpdateLooper by lazy(DeviceUiLooperFactory())

    /**
     * First accessed in initView, where it is bound to rv_device.
     */
    internal val deviceAdapter: DeviceAdapterV2 by lazy {
        DeviceAdapterV2()
    }

    /**
     * Scoped to this activity through ViewModelProviders and used only for the pull-down server
     * refresh.
     */
    private val uavViewModel: UavViewModel by lazy {
        ViewModelProviders.of(this).get(UavViewModel::class.java)
    }

    /**
     * Rebuilt by LoadDevicesTask and read by onUIUpdateEvent, both under lock. The RC entry is
     * always added first, then one entry for each paired database row.
     */
    internal val deviceList = mutableListOf<Device>()

    /**
     * One discovery task for the activity's lifetime. Its start and cancel are called again on
     * each session start and stop.
     */
    private val discoveryTask = DiscoveryDeviceTask()

    /**
     * Started in onSessionStarted and stopped in onSessionStopped.
     */
    private var rcDataLooper = RCDataLooper()

    /**
     * Shared monitor for LoadDevicesTask.run and onUIUpdateEvent, so online flags are never
     * written while the list is being rebuilt.
     */
    private var lock = Any()

    /**
     * Read only when a session starts, to decide whether the pairing button becomes enabled.
     */
    internal var canAddDevice: Boolean = false
    /**
     * Snapshot of the emulator setting taken in onCreate. The emulator starts and stops only when
     * both this snapshot and the current setting are true.
     */
    internal var userEmulator: Boolean = false

    override fun getLayoutId(): Int = R.layout.operation_activity_device

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set here, before the looper is first started in onSessionStarted.
        rcDataLooper.updateLinkConfig = false
        userEmulator = AppConfig.isUserEmulatorEnabled()
    }

    override fun initView(savedInstanceState: Bundle?) {
        rv_device.layoutManager = LinearLayoutManager(this)
        rv_device.addItemDecoration(MarginItemDecoration(resources.getDimensionPixelSize(R.dimen.operation_dimen_margin)))
        // This is the adapter's first access, so it is created here.
        deviceAdapter.bindToRecyclerView(rv_device)

        // Pull down refresh
        refresh_layout.setRefreshViewHolder(BGANormalRefreshViewHolder(this, false).also {
            it.setPullDownRefreshText(Res.getString(R.string.common_pull_down))
            it.setRefreshingText(Res.getString(R.string.common_pull_down_refreshing))
            it.setReleaseRefreshText(Res.getString(R.string.common_pull_down_ok))
        })
        // Pull-down only refreshes. Load-more returns false, so the layout never enters the
        // loading-more state.
        refresh_layout.setDelegate(object : BGARefreshLayout.BGARefreshLayoutDelegate {
            override fun onBGARefreshLayoutBeginRefreshing(refreshLayout: BGARefreshLayout?) {
                // Fetches UAVs from the server. Its observer ends the refresh animation and
                // reloads the list.
                updateUavFromServer()
            }

            override fun onBGARefreshLayoutBeginLoadingMore(refreshLayout: BGARefreshLayout?): Boolean = false
        })

        // Pairing stays disabled until a session is started
        btn_pairing.isEnabled = false
    }

    override fun initListener() {
        ((findViewById<ImageButton>(R.id.btn_back))).setOnClickListener {
            finish()
        }

        // Behavior depends on adapter.selectMode. In mode 1 a Device row opens a detail sheet; in
        // mode 2 only DeviceEntity rows can be toggled.
        deviceAdapter.setOnItemClickListener { adapter, _, position ->
            val adapter = adapter as DeviceAdapterV2
            val item = adapter.getItem(position)
            if (adapter.selectMode == 1) {
                // Device Click
                if (item is Device) {
                    when (item.type) {
                        // Type 256 is what LoadDevicesTask assigns to paired rows stored with type
                        // 1. The UAV is matched by a non-empty fcId equal to the device id's hex,
                        // with both sides upper-cased. It is stored in tags so showUavSheet can
                        // read it.
                        256 -> {
                            val uav: Uav? =
                                UavManager.getAll().firstOrNull {
                                    !it.fcId.isNullOrEmpty() && (it.fcId?.toUpperCase()
                                        ?: "") == HexString.valueOf(item.id, "").toUpperCase()
                                }

                            // Without a matching UAV the generic sheet opens instead, for example
                            // for a paired row whose UAV is missing from UavManager's list.
                            if (uav != null) {
                                item.tags["uav"] = uav
                                showUavSheet(item)
                            } else {
                                showCommonSheet(item)
                            }
                        }
                        // These are the codes LoadDevicesTask gives the linked RC for deviceType
                        // 1, 20 and 21. Code 4103, from deviceType 30, gets its own sheet below.
                        4100, 4101, 4102 -> {
                            showACBSheet(item)
                        }
                        32 -> {
                            showWGSheet(item)
                        }
                        4103 -> {
                            showWGRCSheet(item)
                        }
                        8, 65544 -> {
                            showRTKSheet(item)
                        }
                        16 -> {
                            showXStationSheet(item)
                        }
                        else -> {
                            showCommonSheet(item)
                        }
                    }
                }
            } else if (adapter.selectMode == 2) {
                // Only database entities are selectable. UAV rows and discovery rows each show
                // their own error toast instead.
                if (item is DeviceEntity) {
                    adapter.toggle(position)
                } else if (item is Uav) {
                    KitUtil.showErrorToast(Res.getString(R.string.operation_0228_97))
                } else if (item is DiscoveryDevice) {
                    KitUtil.showErrorToast(Res.getString(R.string.operation_0228_98))
                }
            }
        }


        btn_pairing.setOnClickListener {
            // Over a Wi-Fi session, pairing goes through the discovery dialog. Otherwise the
            // button only shows a wireless-only error, and only when the module returned by
            // find(2) reports software above 1.0.2004.
            if (isWiFi()) {
                showWiFiPairingDialog()
            } else {
                RCManager.getCurrent().getModules().run {
                    val module = find(2)
                    if (module != null) {
                        // A null module, or one at or below that version, gets no dialog, and the
                        // click does nothing.
                        if (module.softwareVersion > ModuleVersion.toLong("1.0.2004")) {
                            Dialogs.failureOK(Res.getString(R.string.operation_device_pairing_error_wirelessonly)).show(supportFragmentManager)
                        }
                    }
                }
            }
        }

        btn_uav_available.setOnClickListener {
            UavAvailableDialog().show(supportFragmentManager)
        }
    }

    /**
     * The removal listener of this sheet has an empty body, so unlike the other sheets a removal
     * here does not reload the list.
     */
    private fun showWGRCSheet(item: Device) {
        WG1RCSheetDialog().also {
            it.device = item
            it.setOnDeviceRemovedListener(object : AbstractDeviceSheetDialog.OnDeviceRemovedListener {
                override fun onDeviceRemoved() {
                }
            })
            it.show(supportFragmentManager)
        }
    }

    /**
     * Used for unknown types and for 256 rows without a UAV. A removal reloads the list from the
     * database.
     */
    private fun showCommonSheet(item: Device) {
        CommonDeviceSheetDialog().also {
            it.device = item
            it.setOnDeviceRemovedListener(object : AbstractDeviceSheetDialog.OnDeviceRemovedListener {
                override fun onDeviceRemoved() {
                    loadData()
                }
            })
            it.show(supportFragmentManager)
        }
    }

    private fun showWiFiPairingDialog() {
        // Discovery and the RC loop stop before the dialog gets the session; once it is dismissed
        // the list is loaded again (showing a device just paired) and they restart.
        stopSession()
        // With no local session, only a toast is shown; discovery and the RC loop stay stopped
        // until the next session start.
        val session = SessionManager.getLocalSession()
        if (session == null) {
            KitUtil.showErrorToast("No Session")
            return
        }
        AddDeviceDiscoveryDialog().also {
            it.session = session
            it.setOnDialogDismissListener(WiFiPairingDismissListener(this))
            it.show(supportFragmentManager, AddDeviceDiscoveryDialog::class.java.simpleName)
        }
    }

    override fun onResume() {
        super.onResume()
        Bus.register(this)

        // The bus is registered just before, so UIUpdateEvent posts reach onUIUpdateEvent. The
        // callback goes only to DeviceLoadSuccessAction, not to the error action.
        loadData(okCallback = ResumeSessionStarter(this))

        // While the activity is resumed, network changes are copied into LinkManager's
        // description. If the local session uses a WiFiLink, they also go into its option, so
        // later sends follow the new addresses.
        WiFiMonitor.register(this, object : WiFiMonitor.Listener() {
            override fun onWiFiConnected(info: WiFiMonitor.WiFiInfo) {
                KitUtil.showToast(Res.getString(R.string.operation_0228_304) + info.ssid)

                // InetAddress.toString gives "hostname/address", and for a literal IP the hostname
                // part is empty. Removing the slash therefore turns "/a.b.c.d" into "a.b.c.d".
                LinkManager.getInstance().description.ip = InetAddress.getByName(info.gateway).toString().replace("/", "")
                LinkManager.getInstance().description.broadcast =
                    InetAddress.getByName(info.broadcast).toString().replace("/", "")
                SessionManager.getLocalSession()?.let {
                    val link: WiFiLink? = (it.link as? WiFiLink)
                    link?.option?.let { option ->
                        option.remoteAddress = InetAddress.getByName(info.gateway)
                        option.broadcastAddress = InetAddress.getByName(info.broadcast)
                    }
                }
            }

            override fun onWiFiDisconnected() {
                KitUtil.showToast(resources.getString(R.string.operation_wifi_dissconected))
            }

            override fun onWiFiAPEnabled(info: WiFiMonitor.WiFiAPInfo) {
                KitUtil.showToast(Res.getString(R.string.operation_0228_99))
                // In hotspot mode LinkManager gets this fixed string for both ip and broadcast.
                // The session option still takes its addresses from the hotspot info.
                LinkManager.getInstance().description.ip = "192.168.43.255"
                LinkManager.getInstance().description.broadcast = "192.168.43.255"

                SessionManager.getLocalSession()?.let {
                    val link: WiFiLink? = (it.link as? WiFiLink)
                    link?.option?.let { option ->
                        option.remoteAddress = InetAddress.getByName(info.ip)
                        option.broadcastAddress = InetAddress.getByName(info.broadcast)
                    }
                }
            }

            override fun onWiFiAPDisabled() {
                KitUtil.showToast(Res.getString(R.string.operation_0228_303))
            }
        })

        // Both the current setting and the snapshot from onCreate must be true.
        if (AppConfig.isUserEmulatorEnabled() && userEmulator) {
            AppEmulatorManager.startEmulator(this)
        }
    }

    /**
     * Teardown order: emulator, UI looper, list loading, then session loops, and only then the bus
     * and Wi-Fi listeners are removed.
     */
    override fun onPause() {
        super.onPause()
        if (AppConfig.isUserEmulatorEnabled() && userEmulator) {
            AppEmulatorManager.stopEmulator()
        }
        uiLooper.stop()
        stopLoadData()
        stopSession()
        Bus.unregister(this)
        WiFiMonitor.unregister(this)
    }

    /**
     * Called once a session is open. discoveryTask.start clears all scores, so the forced UI
     * update below shows every non-RC row offline until replies arrive. RC rows take RCManager's
     * state. Without a local session, discovery is not started.
     */
    internal fun onSessionStarted() {
        rcDataLooper.start()
        SessionManager.getLocalSession()?.let {
            discoveryTask.start(it)
        }
        btn_pairing.isEnabled = this.canAddDevice
        onUIUpdateEvent(UIUpdateEvent(0))

        // Name refreshes run only when the network is available. Each is a background task that
        // changes the Device in place without notifying the adapter, so new names appear on the
        // next onUIUpdateEvent.
        if (NetworkUtil.isNetworkAvailable(this)) {
            for (device in deviceList) {
                when (val type = device.type) {
                    // Types 8 and 16 take the name of the paired database row whose id bytes equal
                    // the device id. If no row matches, the name is left unchanged.
                    8 -> {
                        Task.singleTask {
                            PrivateDB.getDatabase().deviceDao().getPairedDevice()
                                .firstOrNull { entity -> Arrays.equals(entity.id, device.id) }
                        }.success { entity ->
                            if (entity != null) {
                                device.name = entity.name
                            }
                        }.error {
                        }.start()
                    }

                    16 -> {
                        Task.singleTask {
                            PrivateDB.getDatabase().deviceDao().getPairedDevice()
                                .firstOrNull { entity -> Arrays.equals(entity.id, device.id) }
                        }.success { entity ->
                            if (entity != null) {
                                device.name = entity.name
                            }
                        }.error {
                        }.start()
                    }

                    // UAV rows are matched by sn, then UavManager.load() is read again on a worker
                    // so the tag holds the latest copy of that UAV.
                    256 -> {
                        val uav: Uav? = UavManager.getAll().firstOrNull { item -> item.sn == device.sn }
                        if (uav != null) {
                            Task.singleTask {
                                UavManager.load().getAll().firstOrNull { candidate -> candidate.sn == uav.sn }
                            }.success { latest ->
                                if (latest != null) {
                                    device.tags["uav"] = latest
                                }
                            }.error {
                            }.start()
                        }
                    }

                    // The type captured by when is compared again when the query returns, so a row
                    // whose type changed in the meantime keeps its current name.
                    4100, 4101 -> {
                        Task.singleTask {
                            PrivateDB.getDatabase().deviceDao().getPairedDevice()
                                .firstOrNull { entity -> Arrays.equals(entity.id, device.id) }
                        }.success { entity ->
                            if (entity != null && device.type == type) {
                                device.name = entity.name
                            }
                        }.error {
                        }.start()
                    }
                }
            }
        }
    }

    /**
     * Also cancels the open-session task, so pausing or opening the pairing dialog during session
     * setup stops it. Pairing stays disabled until the next onSessionStarted.
     */
    private fun onSessionStopped() {
        rcDataLooper.stop()
        openSessionTask?.cancel()
        discoveryTask.cancel()
        btn_pairing.isEnabled = false
    }

    /**
     * Returns false when applicationContext is null. Otherwise it returns true if either UsbUtil
     * lookup finds something.
     */
    internal fun isUsbDeviceOK(): Boolean {
        return applicationContext?.run {
            UsbUtil.getUsbAccessory(this) != null || null != UsbUtil.getUsbDevice(this, 1155, 22336)
        } ?: false
    }

    private fun showRTKSheet(item: Device) {
        RTKDeviceSheetDialog().also {
            it.device = item
            it.setOnDeviceRemovedListener(object : AbstractDeviceSheetDialog.OnDeviceRemovedListener {
                override fun onDeviceRemoved() {
                    loadData()
                }
            })
            it.show(supportFragmentManager)
        }
    }

    private fun showWGSheet(item: Device) {
        WG1DeviceSheetDialog().also {
            it.device = item
            it.setOnDeviceRemovedListener(object : AbstractDeviceSheetDialog.OnDeviceRemovedListener {
                override fun onDeviceRemoved() {
                    loadData()
                }
            })
            it.show(supportFragmentManager)
        }
    }

    private fun showACBSheet(item: Device) {
        ACBDeviceSheetDialog().also {
            it.device = item
            it.setOnDeviceRemovedListener(object : AbstractDeviceSheetDialog.OnDeviceRemovedListener {
                override fun onDeviceRemoved() {
                    loadData()
                }
            })
            it.show(supportFragmentManager)
        }
    }

    private fun showXStationSheet(item: Device) {
        XStationDeviceSheetDialog().also {
            it.device = item
            it.setOnDeviceRemovedListener(object : AbstractDeviceSheetDialog.OnDeviceRemovedListener {
                override fun onDeviceRemoved() {
                    loadData()
                }
            })
            it.show(supportFragmentManager)
        }
    }

    /**
     * Reads the UAV that the click handler or LoadDevicesTask put in tags. A UAV with a running
     * task, or with a flight status above STOP, gets a toast naming it and no sheet.
     */
    private fun showUavSheet(item: Device) {
        val uav: Uav? = (item.tags["uav"] as? Uav)
        if (uav == null) {
            KitUtil.showErrorToast("No UAV")
            return
        }

        when {
            uav.taskData.status == TaskStatus.RUNNING -> {
                KitUtil.showErrorToast(uav.name + Res.getString(R.string.operation_0228_101))
            }
            uav.fcData.flightStatus > FlightStatus.STOP -> {
                KitUtil.showErrorToast(uav.name + Res.getString(R.string.operation_0228_102))
            }
            else -> {
                // A deploy change and a removal both reload the list, so the row and its UAV tag
                // show the new state.
                UavDeviceSheetDialog().also {
                    it.device = item
                    it.setOnUavDeployChangeListener(object : UavDeviceSheetDialog.OnUavDeployChangeListener {
                        override fun onChange() {
                            loadData()
                        }
                    })
                    it.setOnDeviceRemovedListener(object : AbstractDeviceSheetDialog.OnDeviceRemovedListener {
                        override fun onDeviceRemoved() {
                            loadData()
                        }
                    })
                    it.show(supportFragmentManager)
                }
            }
        }
    }

    /**
     * Uses the global user's token and guid. The observer is bound to this activity's lifecycle,
     * and each emission ends refreshing and reloads the list.
     */
    internal fun updateUavFromServer() {
        val user = OperationGlobal.user
        uavViewModel.updateUavInfo(
            this,
            user.accessToken,
            user.guid
        ).observe(this, Observer {
            refresh_layout.endRefreshing()
            loadData()
        })
    }

    /**
     * Uses the inline loading view, not the dialog that loadData uses. On success it hides the
     * view and runs callback; on error it also disables pairing and shows a toast.
     */
    internal fun openSession(callback: () -> Unit) {
        showLoading(Res.getString(R.string.operation_device_session_initing))
        openSessionTask = OpenSessionTask().onSuccess(object : AbstractTask.Action<ISession> {
            override fun call(t: ISession?) {
                hideLoading()
                callback.invoke()
            }
        }).onError(object : AbstractTask.Action<Throwable> {
            override fun call(t: Throwable?) {
                hideLoading()
                btn_pairing.isEnabled = false
                KitUtil.showErrorToast(Res.getString(R.string.operation_0228_100))
            }
        }).start()
    }

    /**
     * Same flow as openSession with resume texts. The new task replaces openSessionTask, so a
     * later stop cancels this one.
     */
    internal fun reopenSession(callback: () -> Unit) {
        showLoading(Res.getString(R.string.operation_device_session_resume))
        openSessionTask = OpenSessionTask().onSuccess(object : AbstractTask.Action<ISession> {
            override fun call(t: ISession?) {
                hideLoading()
                callback.invoke()
            }
        }).onError(object : AbstractTask.Action<Throwable> {
            override fun call(t: Throwable?) {
                hideLoading()
                btn_pairing.isEnabled = false
                KitUtil.showErrorToast(Res.getString(R.string.operation_device_session_fail))
            }
        }).start()
    }

    /**
     * Only delegates to onSessionStopped. The session is not closed here; only the RC loop, the
     * open task and discovery stop.
     */
    private fun stopSession() {
        onSessionStopped()
    }

    /**
     * Each call shows a new loading dialog and replaces loadDeviceTask without cancelling the
     * previous task. The dialog and the callback are handed to the success and error actions.
     */
    fun loadData(okCallback: (() -> Unit)? = null) {
        val loadingDialog: LoadingDialog = Dialogs.loading().show(supportFragmentManager)
        loadDeviceTask = LoadDevicesTask()
            .onSuccess(DeviceLoadSuccessAction(this, loadingDialog, okCallback))
            .onError(DeviceLoadErrorAction(this, loadingDialog))
            .start()
    }

    fun stopLoadData() {
        loadDeviceTask?.cancel()
    }

    /**
     * Decided by the class of the local session; returns false when there is none.
     */
    internal fun isWiFi(): Boolean {
        return SessionManager.getLocalSession() is WiFiSession
    }

    fun debug(message: String) {
        Log.d("DEBUG", message)
    }

    /**
     * The inline overlay shown while a session is opened or resumed.
     */
    private fun showLoading(message: String) {
        vg_loading.visibility = View.VISIBLE
        tv_loading_message.text = message
    }

    private fun hideLoading() {
        vg_loading.visibility = View.GONE
    }

    /**
     * Sends a find command on each pass and turns replies into a score for each device id. Scores
     * are written from the reply callback and read by onUIUpdateEvent on another thread, so both
     * maps are concurrent.
     */
    class DiscoveryDeviceTask : SimpleProgressTask<DiscoveryDevice, Unit>() {
        /**
         * The key is the upper-case hex of the device id. The value stays between 0 and 8, and
         * onUIUpdateEvent treats a device as online while its value is above 1.
         */
        val devices: MutableMap<String, Int> = ConcurrentHashMap<String, Int>()
        /**
         * Set true by start before the thread runs and false by cancel. The loop ends after the
         * pass in progress.
         */
        private var discovering = false
        private var call: ISessionCall<*>? = null
        private var session: ISession? = null

        /**
         * Only RTK replies are stored here, and onUIUpdateEvent uses them to copy the device name.
         * start clears devices but not this map.
         */
        var deviceDescriptions: MutableMap<String, Description> = ConcurrentHashMap<String, Description>()

        override fun run() {
            Log.d("DEBUG", "start device discovery...")
            while (discovering) {
                try {
                    val session = this.session
                    // With no session, the pass is skipped and tried again after one second.
                    if (session == null) {
                        Thread.sleep(1000)
                        continue
                    }

                    // Age every known device; a device counts as online while its value stays above 1
                    for (entry in devices.entries) {
                        // Example: a device last seen at 8 ages to 6, 4, 2 and then 0 over four
                        // passes without a reply. It stays online for three passes and goes
                        // offline on the fourth.
                        entry.setValue(max(entry.value - 2, 0))
                        Log.d("DEBUG", "> device Id=" + entry.key + ", value=" + entry.value)
                    }

                    // The call is kept so cancel can stop it. Replies arrive through onBroading
                    // while the loop continues.
                    call = session.call(DLSFindCommand<RawBuffer>(RawBuffer::class.java))
                        .setTo(DLSMeshEndPoint(MeshManager.getBroadcastAddress()))
                        .retry(1).timeout(750)
                    call?.let { call ->
                        call.asyncCall(object : BroadCallback {
                            override fun onBroading(buffer: ByteArray) {
                                val device = DiscoveryDevice.from(buffer)

                                // Used only for the log line. An ip that is null, empty or not 4
                                // bytes long is logged as "unknown".
                                val ip =
                                    if ((device.ip?.isEmpty() ?: true) || device.ip?.size != 4) "unknown" else MeshAddress(
                                        device.ip
                                    ).toString()
                                val deviceId =
                                    if (device.description?.deviceId == null) "unknown" else HexString.valueOf(device.description?.deviceId, "")
                                val firmwareVersion = Version.toString(device.description?.firmwareVersion ?: 0L)
                                val hardwareVersion = Version.toString(device.description?.hardwareVersion ?: 0L)
                                Log.d(
                                    "DEBUG",
                                    "Found Device: IP=$ip, ID=$deviceId, FW=$firmwareVersion, HW=$hardwareVersion, Desc=$device"
                                )

                                // A reply without a description is logged but never scored, so
                                // such a device cannot appear online.
                                if (device.description == null) {
                                    Log.w("DEBUG", "device(ip=${device.ip}, type=${device.deviceType}) has't description")
                                } else {
                                    Log.d("DEBUG", "getDesc")
                                    device.description?.let { description ->
                                        when (description) {
                                            is RTKDescription -> {
                                                // The stored value is never negative, so min(x + 10,
                                                // 8) always gives 8. Any reply resets the score to
                                                // its maximum, and every description branch below
                                                // does the same.
                                                HexString.valueOf(description.deviceId, "")
                                                    .toUpperCase().let { key ->
                                                        devices.put(key, min((devices[key] ?: 0) + 10, 8))
                                                        deviceDescriptions[key] = description
                                                    }
                                            }
                                            is PSeriesDescription -> {
                                                Log.d("DEBUG", "description: $description")
                                                HexString.valueOf(description.deviceId, "")
                                                    .toUpperCase().let { key ->
                                                        devices.put(key, min((devices[key] ?: 0) + 10, 8))
                                                        Log.d("DEBUG", "* device Id=$key, value= ${devices[key]}")
                                                    }
                                            }
                                            is XStationDescription -> {
                                                Log.d("DEBUG", "description: $description")
                                                HexString.valueOf(description.deviceId, "")
                                                    .toUpperCase().let { key ->
                                                        devices.put(key, min((devices[key] ?: 0) + 10, 8))
                                                    }
                                            }
                                            is WG1Description -> {
                                                Log.d("DEBUG", "description: $description")
                                                HexString.valueOf(description.deviceId, "")
                                                    .toUpperCase().let { key ->
                                                        devices.put(key, min((devices[key] ?: 0) + 10, 8))
                                                    }
                                            }
                                            else -> {
                                                Log.d("DEBUG", "description: $description")
                                                HexString.valueOf(description.deviceId, "")
                                                    .toUpperCase().let { key ->
                                                        devices.put(key, min((devices[key] ?: 0) + 10, 8))
                                                    }
                                            }
                                        }
                                    }
                                }
                            }

                            // Start and finish callbacks have empty bodies; scoring happens once
                            // for each reply in onBroading.
                            override fun onBroadStarted(success: Boolean) {
                            }

                            override fun onBroadFinished(results: MutableList<ByteArray>?) {
                            }

                        })
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Each pass waits 500 ms after its work, including any exception, before aging
                // scores again.
                Thread.sleep(500)
            }
            Log.d("DEBUG", "stop device discovery...")

        }

        /**
         * Clears old scores and sets session and discovering before start(), so the new thread
         * sees both on its first pass.
         */
        fun start(session: ISession) {
            devices.clear()
            this.session = session
            discovering = true
            start()
        }

        /**
         * Stops the loop, cancels the find command in flight and drops the session before the base
         * cancel runs.
         */
        override fun cancel() {
            discovering = false
            call?.cancel()
            session = null
            super.cancel()
        }
    }

    /**
     * Also called directly from onSessionStarted. It iterates a copy of deviceList under lock, so
     * a list rebuild cannot interleave with it.
     */
    @Subscribe
    fun onUIUpdateEvent(event: UIUpdateEvent) {
        synchronized(lock) {
            deviceList.toList().forEach { device ->
                var value: Boolean = (discoveryTask.devices[HexString.valueOf(device.id, "").toUpperCase()] ?: 0) > 1
                // The key is built the same way as in DiscoveryDeviceTask, and a missing key
                // counts as 0. For example, a score of 2 marks the row online and 0 marks it
                // offline.
                device.setOnline(value)
                // RTK rows take the discovered device name, using an empty string for null. The
                // write runs on a background task, so it appears on a later update.
                discoveryTask.deviceDescriptions[HexString.valueOf(device.id, "").toUpperCase()]?.let { desc ->
                    when (desc) {
                        is RTKDescription -> {
                            val deviceName = desc.deviceName ?: ""
                            if (device.name != deviceName) {
                                Task.singleTask {
                                    device.name = deviceName
                                }
                                    .success { }
                                    .error { }
                                    .start()
                            }
                        }
                    }
                }
                // RC types ignore discovery and take the RC's own online state, replacing the
                // value set above.
                when (device.type) {
                    4100, 4101, 4102, 4103 -> {
                        device.setOnline(RCManager.getCurrent().isOnline())
                    }
                }
            }
            deviceAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Runs on a worker. Holding lock for the whole rebuild keeps onUIUpdateEvent from seeing a
     * half-built list.
     */
    inner class LoadDevicesTask : SimpleTask<Unit>() {
        override fun run() {
            synchronized(lock) {
                // 3 * 60 * 1000 is 180000 ms. uavUpdateTime is set only after a successful fetch,
                // so a failed fetch is tried again on the next load while the existing local list
                // is used.
                if (UavManager.load().getAll().isEmpty()
                    || System.currentTimeMillis() - UavManager.uavUpdateTime > 3 * 60 * 1000
                ) {
                    // Refresh the UAV list from the server when it is empty or older than three minutes
                    try {
                        UavRepository().updateUserUavList(
                            this@DeviceActivity,
                            OperationGlobal.user.accessToken
                        )
                        UavManager.uavUpdateTime = System.currentTimeMillis()
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
                // Read after the refresh, so the UAV match below sees any newly fetched UAVs.
                val allUav: List<Uav> = UavManager.load().getAll()
                val pairedDeviceEntities =
                    PrivateDB.getDatabase().deviceDao().getPairedDevice()

                // Rows are re-created on each load, so names and tags set on earlier Device
                // objects do not carry over.
                deviceList.clear()

                // Add the locally linked RC
                deviceList.add(Device().also {
                    // The RC's deviceType sets both row type and label: 1, 20, 21 and 30 become
                    // 4100, 4101, 4102 and 4103. Any other value becomes 0 with the unknown label.
                    val rc: RC = RCManager.getCurrent()
                    val rcType =
                        when (rc.deviceType) {
                            1 -> 4100
                            20 -> 4101
                            21 -> 4102
                            30 -> 4103
                            else -> 0
                        }
                    val rcName = when (rc.deviceType) {
                        1 -> Res.getString(R.string.operation_device_type_acb)
                        20 -> Res.getString(R.string.operation_device_type_acs)
                        21 -> Res.getString(R.string.operation_device_type_acs2)
                        30 -> Res.getString(R.string.operation_device_type_wg1)
                        else -> Res.getString(R.string.operation_device_type_unknown)
                    }
                    it.id = ByteArray(12)
                    it.type = rcType
                    it.name = rcName
                    // The address is empty by default; only the 4103 case below replaces it.
                    it.setAddress(ByteArray(0))
                    it.sn = ""
                    it.updateAt = System.currentTimeMillis()
                    if (rcType == 4103) {
                        // No hotspot client IP yet gives 0.0.0.0. InetAddress.getByName throws
                        // for an invalid address, and the whole load ends in the error path.
                        InetAddress.getByName(rc.getXlink().hotspotClientIP.ifEmpty { "0.0.0.0" }).address.run {
                            it.setAddress(this)
                        }
                    }
                })

                // A stored type 1 becomes 256, the code the click handler uses for UAV rows. The
                // original it.type is still checked below to attach the UAV.
                pairedDeviceEntities.forEach {
                    deviceList.add(Device().also { device ->
                        device.id = it.id
                        device.type = it.type
                        if (device.type == 1)
                            device.type = 256

                        device.name = it.name
                        device.setAddress(it.address)
                        device.sn = it.sn
                        device.setUpdateAt(it.updateAt)
                        if (it.type == 1) {
                            // Here fcId is compared as stored against the upper-cased hex id, so
                            // it matches only when held in upper case. A match sets the name (N/A
                            // when null) and sn, and tags the UAV.
                            val uav = allUav.find { candidate ->
                                candidate.fcId.isNullOrEmpty() == false && candidate.fcId == HexString.valueOf(
                                    it.id,
                                    ""
                                ).toUpperCase(Locale.getDefault())
                            }
                            if (uav != null) {
                                uav.name.let {
                                    device.name = it ?: "N/A"
                                }
                                device.sn = uav.sn
                                device.tags["uav"] = uav
                            }
                        }
                    })
                }
            }
        }
    }

    /**
     * Runs on a worker and returns the local session once it is configured. Any exception that
     * escapes goes to the onError action of openSession or reopenSession.
     */
    inner class OpenSessionTask : SimpleTask<ISession>() {
        var running = false

        override fun run(): ISession {
            Log.d("DEBUG", "open session start")
            // Starts the local session only if it is not already open. After the short sleep, a
            // session that is still absent throws and fails the task.
            if (SessionManager.isLocalSessionOpen() == false) {
                SessionManager.startLocal(this@DeviceActivity)
            }

            Thread.sleep(20)
            val session = SessionManager.getLocalSession() ?: throw RuntimeException("session is null")

            // Pinged once before configuration and again afterwards with larger arguments, before
            // the session is returned.
            XLinkProfileUtils.ping(session, 500, 10)

            // Over Wi-Fi, the write is retried every second until it succeeds or the task stops,
            // exiting config mode first when it is enabled. Over other links, writeConfig also
            // passes the mesh channel and is tried once, so a failure ends the task with an error.
            if (isWiFi()) {
                while (isRunning) {
                    try {
                        if (XLinkProfileUtils.isConfigModeEnabled(session)) {
                            XLinkProfileUtils.exitConfigMode(session, 20, false)
                        }
                        XLinkProfileUtils.writeConfigByWiFi(
                            session,
                            MeshAddress(MeshManager.getMeshAddress()).data,
                            MeshId.from(MeshManager.getMeshID()).data
                        )
                        break
                    } catch (e: Exception) {
                        Log.d("DEBUG", "lost network, sleep 1000ms")
                        Thread.sleep(1000)
                    }
                }
            } else {
                XLinkProfileUtils.writeConfig(
                    session,
                    MeshManager.getMeshChannel(),
                    MeshAddress(MeshManager.getMeshAddress()).data,
                    MeshId.from(MeshManager.getMeshID()).data
                )
            }
            XLinkProfileUtils.ping(session, 1000, 20)
            return session
        }

        override fun cancel() {
            running = false
            super.cancel()
        }
    }
}

// The views of operation_activity_device that this file reads by id.
private val DeviceActivity.btn_pairing: Button get() = findViewById(R.id.btn_pairing)
/**
 * Each getter calls findViewById on every access; no view reference is kept.
 */
private val DeviceActivity.btn_uav_available: View get() = findViewById(R.id.btn_uav_available)
private val DeviceActivity.refresh_layout: BGARefreshLayout get() = findViewById(R.id.refresh_layout)
private val DeviceActivity.rv_device: RecyclerView get() = findViewById(R.id.rv_device)
private val DeviceActivity.tv_loading_message: TextView get() = findViewById(R.id.tv_loading_message)
private val DeviceActivity.vg_loading: View get() = findViewById(R.id.vg_loading)
