/*
 * Keeps the app's two session channels to the aircraft: a local one over emulator UDP, USB or
 * WiFi, and a remote one over an IoT link. startLocal picks the transport, builds the matching
 * proxy into localProxy, attaches listeners and starts it. startRemote rebuilds remoteProxy on a
 * worker thread, subscribing to each deployed UAV's fcId, and routes pushed messages into that
 * UAV's data holders. remoteGeneration, guarded by this object's monitor, lets stopRemote cancel a
 * start that is still pending. startSession and stopSession both handle local before remote.
 */
package com.ralranix.agri.operation.base.session

import android.content.Context
import android.net.wifi.WifiManager
import android.util.Log

import com.xa.xdk.common.Res
import com.xa.xdk.emu.core.AppEmulatorManager
import com.ralranix.agri.common.utils.HexString
import com.ralranix.agri.common.utils.NetworkUtil
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.config.AppConfig
import com.ralranix.agri.operation.base.model.uav.UavLinkStatus
import com.ralranix.agri.operation.base.util.MeshManager
import com.ralranix.agri.operation.base.util.kit.KitUtil
import com.ralranix.agri.operation.base.util.sp.SettingHelper
import com.ralranix.agri.operation.base.util.usb.UsbInfo
import com.ralranix.agri.operation.base.util.usb.UsbUtil
import com.ralranix.agri.operation.component.uav.UavManager
import com.ralranix.agri.operation.session.core.ICommand
import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.core.ITracker
import com.ralranix.agri.operation.session.core.OnReceivedIotMessagePushListener
import com.ralranix.agri.operation.session.link.Link
import com.ralranix.agri.operation.session.link.emu.EmuEndPoint
import com.ralranix.agri.operation.session.link.emu.EmuLink
import com.ralranix.agri.operation.session.link.emu.EmuLinkOption
import com.ralranix.agri.operation.session.link.iot.RemoteLink
import com.ralranix.agri.operation.session.link.iot.model.IotMessageResult
import com.ralranix.agri.operation.session.link.usb.MeshId
import com.ralranix.agri.operation.session.link.usb.UsbAccessoryLink
import com.ralranix.agri.operation.session.link.usb.UsbDeviceLink
import com.ralranix.agri.operation.session.link.usb.UsbEndPoint
import com.ralranix.agri.operation.session.link.wifi.WiFiLink
import com.ralranix.agri.operation.session.link.wifi.WiFiLinkOption
import com.ralranix.agri.operation.session.protocol.fc.FCCommand
import com.ralranix.agri.operation.session.protocol.fc.model.BatteryStatus
import com.ralranix.agri.operation.session.protocol.fc.model.FCDataResult
import com.ralranix.agri.operation.session.protocol.fc.model.PowerSystemStatusResult
import com.ralranix.agri.operation.session.protocol.fc.model.RouteDataResult
import com.ralranix.agri.operation.session.protocol.fc.model.spray.v5.SprayStatusResult
import com.ralranix.agri.operation.session.session.EmuSessionProxy
import com.ralranix.agri.operation.session.session.ISessionProxy
import com.ralranix.agri.operation.session.session.IotSessionProxy
import com.ralranix.agri.operation.session.session.RCSession
import com.ralranix.agri.operation.session.session.RCSessionProxy
import com.ralranix.agri.operation.session.session.WiFiSession
import com.ralranix.agri.operation.session.session.WiFiSessionProxy
import com.ralranix.agri.operation.session.util.AppExecutors

import java.net.InetAddress
import java.net.UnknownHostException
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A process-wide singleton: localProxy is a plain field, while every read-and-replace of
 * remoteProxy and remoteGeneration in startRemote and stopRemote happens under this object's
 * monitor.
 */
object SessionManager {

    private val setting by lazy { SettingHelper.getInstance() }

    private var localSession: ISession? = null

    fun setLocalSession(localSession: ISession?) {
        SessionManager.localSession = localSession
    }

    /**
     * Reads through the current local proxy, so it returns null until a start method has created
     * one, and also while that proxy has no session yet.
     */
    fun getLocalSession(): ISession? {
        return localProxy?.session
    }

    private var remoteSession: ISession? = null

    fun setRemoteSession(remoteSession: ISession?) {
        SessionManager.remoteSession = remoteSession
    }

    /**
     * Like getLocalSession, this goes through remoteProxy, which startRemote assigns only after
     * its one-second delay.
     */
    fun getRemoteSession(): ISession? {
        return remoteProxy?.session
    }

    fun setSilent(silent: Boolean) {
        this@SessionManager.silent.set(silent)
    }

    /**
     * Atomic so the flag can be set and read from different threads without locking; nothing else
     * in this object reads it.
     */
    private var silent: AtomicBoolean = AtomicBoolean(false)

    fun isSilent(): Boolean {
        return silent.get()
    }

    /**
     * Builds at most one local proxy: the emulator setting wins, then an attached USB accessory or
     * device, and WiFi is the fallback when neither is present.
     */
    @Throws(UnknownHostException::class)
    fun startLocal(context: Context) {
        Log.d("DEBUG", "startLocal()")
        if (AppConfig.isUserEmulatorEnabled()) {
            startEmuSessionV1()
        } else {
            val info = getUsbInfo(context)
            if (info.hasUsb()) {
                startUsbSession(context, info)
            } else {
                startWiFiSession(context)
            }
        }

        // Runs on whatever localProxy now holds, including a proxy kept because its session was
        // already connected, so listeners are set again and start() is called again on it.
        localProxy?.run {
            setSessionCallTracker(object : ITracker {
                override fun <R : Any?> onTracking(
                    iCommand: ICommand<R>,
                    endPoint: IEndPoint?,
                    code: Int
                ) {
                }
            })
            setOnSessionStatusListener(object : ISessionProxy.OnSessionStatusListener {
                // A failed open stops the same proxy; it stays in localProxy, so a later
                // startLocal finds it not connected and replaces it.
                override fun onOpenFault(error: ISessionProxy.SessionError) {
                    Log.d("DEBUG", "session proxy 打开失败, stop")
                    this@run.stop()
                }

                override fun onDisconnect() {
                }

                override fun onOpenSuccess() {
                }

            })
            // start() comes after both listeners are set, so an immediate open failure is already
            // handled by the listener above.
            start()
        }
    }

    /**
     * Replaced by each start*Session call unless the existing proxy reports a connected session;
     * stopLocal stops it but keeps the reference.
     */
    private var localProxy: ISessionProxy? = null

    /**
     * Only written inside synchronized blocks: set to null by stopRemote and to a new
     * IotSessionProxy by the startRemote worker.
     */
    private var remoteProxy: ISessionProxy? = null


    @Throws(UnknownHostException::class)
    private fun startEmuSession() {
        val channelNo = if (SettingHelper.getInstance().getBoolean(
                Res.getString(R.string.key_setting_link_rc_custom_channel_enable),
                false
            )
        ) {
            SettingHelper.getInstance().getInt(Res.getString(R.string.key_setting_link_rc_custom_channel), 1)
        } else {
            MeshManager.getMeshChannel()
        }

        val localIp = NetworkUtil.getWiFiAddress(KitUtil.app)
        val remoteIp = InetAddress.getByName("127.0.0.1")
        val port = "6700"
        val rcAddress = MeshManager.getMeshAddress()
        val mesh_id = MeshManager.getMeshID()


        val sessionOption = RCSession.Option()
        sessionOption.setChannel(channelNo)
        sessionOption.setLocal(UsbEndPoint(rcAddress))
        sessionOption.setMeshId(MeshId.from(mesh_id).data)

        val udpOption = EmuLinkOption()
            .withLocal(EmuEndPoint(localIp, 5354))
            .withRemote(EmuEndPoint(remoteIp, Integer.valueOf(port)))

        val link = EmuLink(udpOption)
        localProxy = RCSessionProxy(link, sessionOption)

        Log.d("DEBUG", "======= Emulator Network Link =======")
        Log.d("DEBUG", "Local IP : ${udpOption.local}: ${udpOption.local?.port}")
        Log.d("DEBUG", "Remote IP: ${udpOption.remote}: ${udpOption.remote?.port}")
        Log.d("DEBUG", "=====================================")
    }


    @Throws(UnknownHostException::class)
    private fun startEmuSessionV1() {
        // An open emulator session is left alone, so calling startLocal repeatedly does not open a
        // second UDP link.
        if (localProxy?.isSessionConnect() == true) {
            return
        }
        // The emulator's bind-address setting (loopback on a development machine) wins over the
        // WiFi address, so both ends meet.
        val localIp = AppEmulatorManager.bindAddress?.let { InetAddress.getByName(it) }
            ?: NetworkUtil.getWiFiAddress(KitUtil.app)
        val remoteIp = InetAddress.getByName("127.0.0.1")
        val port = "6700"

        // Local port 5354 on the chosen address talks to port 6700 on loopback, where the emulator
        // side is expected to listen.
        val udpOption = EmuLinkOption()
            .withLocal(EmuEndPoint(localIp, 5354))
            .withRemote(EmuEndPoint(remoteIp, Integer.valueOf(port)))

        val link = EmuLink(udpOption)
        localProxy = EmuSessionProxy(link)

        Log.d("DEBUG", "======= Emulator Network Link =======")
        Log.d("DEBUG", "Local IP : ${udpOption.local}: ${udpOption.local?.port}")
        Log.d("DEBUG", "Remote IP: ${udpOption.remote}: ${udpOption.remote?.port}")
        Log.d("DEBUG", "=====================================")
    }

    fun destroy() {

    }

    private fun startUsbSession(context: Context, usbInfo: UsbInfo) {
        Log.d("DEBUG", "local session is open: ${localProxy?.isSessionConnect()}")
        // Same guard as the other transports: a connected session keeps its proxy and the USB link
        // is not rebuilt.
        if (localProxy?.isSessionConnect() == true) {
            return
        }

        // With the custom-channel switch on, the stored channel is used, defaulting to 1 if none
        // is saved; otherwise the channel comes from MeshManager.
        val channelNo = if (SettingHelper.getInstance().getBoolean(
                Res.getString(R.string.key_setting_link_rc_custom_channel_enable),
                false
            )
        ) {
            SettingHelper.getInstance().getInt(Res.getString(R.string.key_setting_link_rc_custom_channel), 1)
        } else {
            MeshManager.getMeshChannel()
        }

        // 1: accessory, 2: device
        val link: Link = when (usbInfo.type) {
            1 -> {
                UsbAccessoryLink(context)
            }
            2 -> {
                UsbDeviceLink(context)
            }
            else -> {
                // Any type other than 1 or 2 also gets an accessory link.
                UsbAccessoryLink(context)
            }
        }

        val rcAddress = MeshManager.getMeshAddress()
        val mesh_id = MeshManager.getMeshID()

        // The RC session is told its channel, its own mesh address as local endpoint, and the mesh
        // id bytes parsed by MeshId.from.
        val sessionOption = RCSession.Option()
        sessionOption.setChannel(channelNo)
        sessionOption.setLocal(UsbEndPoint(rcAddress))
        sessionOption.setMeshId(MeshId.from(mesh_id).data)

        localProxy = RCSessionProxy(link, sessionOption)
        Log.d("DEBUG", "Create localProxy of RCSession")
    }

    @Throws(UnknownHostException::class)
    private fun startWiFiSession(context: Context) {
        if (localProxy?.isSessionConnect() == true) {
            return
        }

        val option = WiFiLinkOption()
        // If the service is missing, WiFi is off or DHCP has no address yet, the option is left
        // with its default addresses and the link is built anyway.
        val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
        if (wifiManager != null) {
            if (wifiManager.connectionInfo != null) {
                if (wifiManager.isWifiEnabled) {
                    val dhcpInfo = wifiManager.dhcpInfo
                    if (dhcpInfo != null && dhcpInfo.ipAddress != 0) {
                        val localIp = intToIp(dhcpInfo.ipAddress)
                        val netmask = intToIp(dhcpInfo.netmask)
                        val gateway = intToIp(dhcpInfo.gateway)
                        // Broadcast address: network part of the address with all host bits set
                        val broadcast = intToIp((dhcpInfo.ipAddress and dhcpInfo.netmask) or dhcpInfo.netmask.inv())

                        val targetInetAddress = InetAddress.getByName(localIp)
                        option.remoteAddress = targetInetAddress

                        val broadcastInetAddress = InetAddress.getByName(broadcast)
                        option.broadcastAddress = broadcastInetAddress
                    }

                }
            }
        }

        val link = WiFiLink(option)
        val rcAddress = MeshManager.getMeshAddress()
        val mesh_id = MeshManager.getMeshID()

        // Unlike the RC option, no channel is set here; only the local endpoint and mesh id are
        // passed.
        val sessionOption = WiFiSession.Option()
        sessionOption.setLocal(UsbEndPoint(rcAddress))
        sessionOption.setMeshId(MeshId.from(mesh_id).data)
        localProxy = WiFiSessionProxy(link, sessionOption)
    }

    private fun intToIp(addressInt: Int): String {
        return ((addressInt and 0xFF).toString() +
                "." + (addressInt shr 8 and 0xFF) +
                "." + (addressInt shr 16 and 0xFF) +
                "." + (addressInt shr 24 and 0xFF))
    }

    /**
     * An accessory is preferred; only when none is found does it look for a USB device matching
     * the two given ids, and UsbInfo.none() makes hasUsb false.
     */
    fun getUsbInfo(context: Context): UsbInfo {
        val usbAccessory = UsbUtil.getUsbAccessory(context)
        return if (usbAccessory != null) {
            UsbInfo.from(usbAccessory)
        } else {
            val usbDevice = UsbUtil.getUsbDevice(context, 0x483, 0x5740)
            if (usbDevice != null) {
                UsbInfo.from(usbDevice)
            } else {
                UsbInfo.none()
            }
        }
    }

    /**
     * Restarts the remote channel: any running proxy is stopped first, and the new one is built
     * and started asynchronously.
     */
    fun startRemote() {
        // When this flag is set, no remote session is started, and the existing remote proxy is
        // not stopped.
        if (AppConfig.FUNCTION.APP_EMULATOR) {
            return
        }
        // stopRemote bumps the generation inside the same lock, so the captured value identifies
        // this start; any later stopRemote or startRemote makes it stale.
        val generation = synchronized(this@SessionManager) {
            stopRemote()
            remoteGeneration
        }
        AppExecutors.WORK_THREAD.execute {
            // remoteProxy is assigned on the worker thread about one second later, and its session
            // later still on the proxy's own thread, so getRemoteSession may be null here and right
            // after this call returns.
            Thread.sleep(1000)
            val subscribes = mutableListOf<String>().apply {
                for (uav in UavManager.getDeploys()) {
                    uav.fcId?.run {
                        add(this)
                    }
                }
            }
            // An empty list is only logged; the proxy is still created and started with no
            // subscriptions.
            if (subscribes.isEmpty()) {
                Log.e("DEBUG", "iot session not start: subscribe is empty")
            }
            // If stopRemote ran during the sleep, the generation differs and this start is dropped
            // without assigning a proxy.
            synchronized(this@SessionManager) {
                if (generation != remoteGeneration) return@execute
                remoteProxy = IotSessionProxy(subscribes)
            }

            // Given to the proxy before it starts: it hands the listener to each session it makes.
            (remoteProxy as? IotSessionProxy)?.run {
                setOnReceivedIotMessagePushListener(object : OnReceivedIotMessagePushListener {
                    override fun onReceiveIotMessagePush(result: IotMessageResult) {
                        Log.d("DEBUG", "receive iot message push: $result")
                        val body = result.bodyBytes
                        // Bodies shorter than two bytes have no command key and are ignored.
                        if (body.size < 2) {
                            return
                        }
                        // The first two bytes become the key as hex text, so a body starting 0x25
                        // 0x51 yields "2551" and goes to the spray branch.
                        val command_key = HexString.valueOf(body, 0, 2, "")
                        val command_data = FCCommand.from(body).data

                        // The sender's device_id selects the UAV; an unknown sender gives null,
                        // and the safe calls below then skip the update.
                        val uav = UavManager.getUavByFcId(result.from?.device_id)


                        // Each known key fills a fresh result object from the payload and passes
                        // it to the matching data holder; any other key is ignored.
                        when (command_key) {
                            "1419" -> {
                                val backBattery = BatteryStatus()
                                backBattery.setBuffer(command_data)
                                uav?.batteryData?.update(backBattery)
                            }
                            "1509" -> {
                                val backPowerSystemStatus = PowerSystemStatusResult()
                                backPowerSystemStatus.setBuffer(command_data)
                                uav?.powerSystemData?.update(backPowerSystemStatus)
                            }
                            "2551" -> {
                                val status_spray = SprayStatusResult()
                                status_spray.setBuffer(command_data)
                                uav?.sprayData?.update(status_spray)
                            }
                            "0909" -> {
                                val route_data = RouteDataResult()
                                route_data.setBuffer(command_data)
                                uav?.taskData?.update(route_data)
                            }
                            "0409" -> {
                                val fc_data = FCDataResult()
                                fc_data.setBuffer(command_data)
                                uav?.fcData?.update(fc_data)
                            }
                            else -> {

                            }
                        }
                    }
                })
            }
            // Checked again because a stop may have happened while the listener was being
            // attached; a stale start never calls start().
            synchronized(this@SessionManager) {
                if (generation != remoteGeneration) return@execute
                remoteProxy?.start()
            }

            Log.d("DEBUG", "======= Iot Link =======")
            Log.d("DEBUG", "Subscribe     : ${subscribes.toString()}")
            Log.d("DEBUG", "Server IP     : ${RemoteLink.SERVER_IP}")
            Log.d("DEBUG", "SERVER_PORT   : ${RemoteLink.SERVER_PORT}")
            Log.d("DEBUG", "=======================")
        }
    }

    fun stopLocal() {
        Log.d("DEBUG", "stopLocal()")
        Log.d("DEBUG", "stopLocal()::stop()")
        localProxy?.stop()

        // After the local proxy stops, each deployed UAV's linkStatus entry at index 1 is marked
        // offline, whether or not the session was connected.
        for (uav in UavManager.getDeploys()) {
            Log.d("DEBUG", "uav ${uav.name} offline")
            (uav.linkStatus[1] as UavLinkStatus).offline()
        }
    }

    /**
     * Incremented by every stopRemote and read only under the object's monitor; it is how
     * startRemote's worker detects that it has been cancelled.
     */
    private var remoteGeneration = 0

    /**
     * Stopping and clearing in one locked block means a pending startRemote worker sees the new
     * generation and cannot install a proxy afterwards.
     */
    fun stopRemote() {
        synchronized(this@SessionManager) {
            remoteGeneration++
            remoteProxy?.stop()
            remoteProxy = null
        }
    }

    /**
     * startLocal runs first; if it throws UnknownHostException, startRemote is not reached.
     */
    @Throws(UnknownHostException::class)
    fun startSession() {
        Log.d("DEBUG", "startSession()")
        startLocal(KitUtil.app)

        startRemote()
    }

    /**
     * Local is stopped first, which also marks UAVs offline, then the remote proxy is stopped and
     * cleared.
     */
    fun stopSession() {
        Log.d("DEBUG", "stopSession()")

        stopLocal()
        stopRemote()
    }

    /**
     * False when no local proxy has been created yet; otherwise it reports the proxy's own
     * connection state.
     */
    fun isLocalSessionOpen(): Boolean {
        return localProxy?.isSessionConnect() ?: false
    }

    fun isRemoteSessionOpen(): Boolean {
        return remoteProxy?.isSessionConnect() ?: false
    }

}
