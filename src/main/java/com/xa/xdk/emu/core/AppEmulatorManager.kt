/*
 * Holds one emulator with a debug server and a debug client, and registers a fixed set of
 * simulated devices the first time the object is accessed. Each public action runs inside a
 * background Task started at once, so callers return before the work finishes. startEmulator
 * chooses a bind address and restarts the emulator on port 6700. The server passes each received
 * payload, as text, to the emulator's RPC handler. callRPC sends text through the client to the
 * client's configured server address.
 */
package com.xa.xdk.emu.core

import android.content.Context
import android.net.wifi.WifiManager
import com.xa.xdk.emu.device.rc.EmulatorRcACS2
import com.xa.xdk.emu.device.uav.xp.EmulatorUavXP2020
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkEndPoint
import java.net.Inet4Address

object AppEmulatorManager {
    const val DEFAULT_REMOTE_PORT = 5354
    const val DEFAULT_EMULATOR_PORT = 6700

    /**
     * The address the emulator binds to instead of the phone's WiFi address (setting
     * "agri.emulator.address", e.g. 127.0.0.1, where the app's emulator session sends on this
     * machine). Unset, the WiFi address is used.
     */
    @JvmStatic
    var bindAddress: String? = System.getProperty("agri.emulator.address")

    val emulator: Emulator = Emulator()
    val server = EmulatorDebugServer(EmulatorDebugServer.Option())
    val client = EmulatorDebugClient(EmulatorDebugClient.Option())

    /**
     * Kotlin initialises the properties in declaration order, so emulator already exists when this
     * block registers devices into it.
     */
    init {
        registerDevices()
    }

    private fun registerDevices() {
        run {
            val emuDevice = EmulatorRcACS2(emulator, EmulatorDevice.Profile())
            emuDevice.profile.name = "acs2"
            emuDevice.profile.address = XLinkEndPoint("10.0.0.0")
            emuDevice.profile.sn = "175294700069"
            emuDevice.profile.model = "ACS2"
            emuDevice.powerOn()
            emulator.registerDevice(emuDevice)
        }
        for (index in 1..9) {
            val emuDevice = EmulatorUavXP2020(emulator, EmulatorDevice.Profile())
            emuDevice.profile.deviceId = "00000000000000000000000$index"
            emuDevice.profile.name = "emu$index"
            emuDevice.profile.address = XLinkEndPoint("10.99.99.$index")
            emuDevice.profile.sn = "77140000000$index"
            emuDevice.profile.model = "XP2020"
            emuDevice.powerOn()
            emulator.registerDevice(emuDevice)
        }
    }

    fun startEmulator(context: Context) {
        Task.singleTask<Unit> {
            val wifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
            // The local copy lets the null check smart-cast, and a later change to the property
            // cannot affect this start.
            val bindAddress = bindAddress
            if (bindAddress != null) {
                val option = EmulatorLink.Option()
                option.emulatorAddress = Inet4Address.getByName(bindAddress)
                option.emulatorPort = DEFAULT_EMULATOR_PORT
                // Stopping first lets a repeated call rebind to a newly chosen address instead of
                // starting a second time.
                emulator.stop()
                emulator.start(option)
            } else if (wifiManager.isWifiEnabled) {
                val ipAddress = wifiManager.connectionInfo.ipAddress
                // WifiInfo stores the IPv4 address with the first octet in the lowest byte
                val hostAddress = "${ipAddress and 0xFF}.${ipAddress shr 8 and 0xFF}.${ipAddress shr 16 and 0xFF}.${ipAddress shr 24 and 0xFF}"
                val emulatorAddress = Inet4Address.getByName(hostAddress)
                val option = EmulatorLink.Option()
                option.emulatorAddress = emulatorAddress
                option.emulatorPort = DEFAULT_EMULATOR_PORT
                emulator.stop()
                emulator.start(option)
            } else {
                // Throwing inside the task sends the failure to the error handler below, which
                // prints the stack trace.
                throw RuntimeException("no Wifi")
            }
        }.success {
            println("emulator start ok")
        }.error {
            it.printStackTrace()
        }.start()
    }

    fun stopEmulator() {
        Task.singleTask<Unit> {
            emulator.stop()
        }.success {
            println("emulator stop ok")
        }.error {
            it.printStackTrace()
        }.start()
    }

    fun startServer() {
        Task.singleTask<Unit> {
            server.onLinkListener = object : OnLinkListener {
                override fun onError(message: String, e: Exception) {

                }

                // The bytes are decoded with the platform default charset, and the sender's
                // endpoint is ignored.
                override fun onReceived(payload: ByteArray, endpoint: Any) {
                    val packet = String(payload)
                    emulator.onRecvRPC(packet)
                }

                override fun onLog(message: String) {
                }
            }
            server.open()
        }.start()
    }


    fun stopServer() {
        Task.singleTask<Unit> {
            if (server.isOpened) {
                server.close()
            }
        }.start()
    }

    fun connectSever() {
        Task.singleTask<Unit> {
            client.open()
        }.success {
            println("open client")
        }.error {
            it.printStackTrace()
        }.start()
    }

    fun disconnectSever() {
        Task.singleTask<Unit> {
            client.close()
        }.success {
            println("open client")
        }.error {
            it.printStackTrace()
        }.start()
    }

    /**
     * The send runs on a background task, so this method returns before the send completes and
     * always returns null.
     */
    fun callRPC(text: String): String? {
        Task.singleTask<Unit> {
            // If the client is not open, the text is dropped and the success handler still prints.
            if (client.isOpened){
                client.sendTo(text.toByteArray(), client.option.serverAddress)
            }
        }.success {
            println("call")
        }.error {
            it.printStackTrace()
        }.start()

        return null
    }
}
