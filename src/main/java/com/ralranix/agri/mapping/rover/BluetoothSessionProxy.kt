/*
 * Manages one Bluetooth connection to a rover and its authorization. setDevice selects the device,
 * and open starts a task that opens a BluetoothSession over a BluetoothLink with the XRTK protocol
 * adapter. The task then exchanges a stored per-rover token, pulls status, station, RTK and device
 * data, and starts a RoverDataLooper. Progress, success and errors are reported to the listener
 * set through setSessionListener. close tears everything down and clears the device, so setDevice
 * must be called again before the next open. The last bonded rover is remembered in the key-value
 * store by address and name.
 */
package com.ralranix.agri.mapping.rover

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context
import com.ralranix.agri.common.executor.SimpleTask
import com.ralranix.agri.common.utils.HexString
import com.ralranix.agri.mapping.rover.exception.SessionAuthorizeFailException
import com.ralranix.agri.mapping.rover.exception.SessionException
import com.ralranix.agri.mapping.rover.model.Device
import com.ralranix.agri.mapping.rover.model.DeviceDataRepo
import com.ralranix.agri.mapping.rover.model.IDevice
import com.ralranix.agri.mapping.rover.model.RTKDevice
import com.ralranix.agri.mapping.utils.EasyStoreHelper
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.exception.CommandTimeoutException
import com.ralranix.agri.operation.session.link.Link
import com.ralranix.agri.operation.session.link.bt.BluetoothLink
import com.ralranix.agri.operation.session.link.usb.UsbEndPoint
import com.ralranix.agri.operation.session.protocol.xrtk.XRTKProtocolAdapter
import com.ralranix.agri.operation.session.session.BluetoothSession

class BluetoothSessionProxy(private val context: Context) : ISessionProxy {

    /**
     * Null until the open task creates it; close sets it back to null.
     */
    private var session: ISession? = null

    private var device: IDevice? = null
    /**
     * Goes from CLOSE to OPENING when open starts, then to OPENED only after the looper runs;
     * close resets it to CLOSE from any state.
     */
    private var state = ISessionProxy.State.CLOSE
    private var roverDataLooper: RoverDataLooper? = null
    private var openTask: SimpleTask<Int, IDevice>? = null
    private var listener: ISessionProxy.SessionListener? = null

    override fun getSession(): ISession? {
        return session
    }

    /**
     * Checks only the session's own flag, so it can be true while authorization is still running;
     * isDeviceConnected also requires OPENED.
     */
    override fun isOpen(): Boolean {
        return session != null && session!!.isOpened
    }

    override fun isDeviceConnected(): Boolean {
        if (session == null) {
            return false
        }
        return if (!session!!.isOpened) {
            false
        } else state == ISessionProxy.State.OPENED
    }

    override fun getDevice(): IDevice? {
        return device
    }

    /**
     * For an RTKDevice, this points RoverDataLooper's shared endpoint at the device's ip; open
     * later sends the token call to that endpoint. Other device kinds leave the endpoint
     * unchanged.
     */
    override fun setDevice(device: IDevice) {
        this.device = device
        val rtkDevice = device.device as? RTKDevice
        if (rtkDevice != null) {
            RoverDataLooper.endpoint = UsbEndPoint(rtkDevice.ip)
        }
    }

    override fun getSessionType(): ISessionProxy.SessionType {
        return ISessionProxy.SessionType.BT
    }

    /**
     * Only a BluetoothDevice is recorded: its address, its name and the BT session type. Any other
     * device is ignored.
     */
    override fun setLastDevice(device: IDevice) {
        val store = EasyStoreHelper.getEasyStore()
        val obj = device.device
        if (obj is BluetoothDevice) {
            val bluetoothDevice = obj as BluetoothDevice?
            val addr = bluetoothDevice!!.address
            val name = bluetoothDevice!!.name
            store.put("last_bluetooth_rover_address", addr)
            store.put("last_bluetooth_rover_name", name)
            store.put(
                "last_rover_type",
                ISessionProxy.SessionType.BT.type
            )
        }
    }

    /**
     * Returns a device only if the stored address matches a device that is currently bonded; with
     * no stored address, it returns null.
     */
    override fun getLastDevice(): IDevice? {
        val store = EasyStoreHelper.getEasyStore()
        var addr = store.getString("last_bluetooth_rover_address", "")
        if (addr == null) {
            addr = ""
        }
        val name = store.getString("last_bluetooth_rover_name", "")
        val bluetoothDevice = getLastBluetoothDevice(addr)
        return if (bluetoothDevice != null) Device(
            Device.Type.RTK_BLUETOOTH.type,
            bluetoothDevice
        ) else null
    }

    private fun getLastBluetoothDevice(addr: String): BluetoothDevice? {
        if (addr.isEmpty()) {
            return null
        }
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        for (bd in bluetoothAdapter.bondedDevices) {
            if (bd.address == addr) {
                return bd
            }
        }
        return null
    }

    /**
     * Returns without doing anything if a session is already opening or open, or if no
     * BluetoothDevice has been set. Otherwise the state becomes OPENING before the task starts, so
     * a repeated call is ignored.
     */
    override fun open() {
        if (state == ISessionProxy.State.OPENED || state == ISessionProxy.State.OPENING) {
            println("session is opened")
            return
        }
        // Copied into locals so that the task and the success callback keep using this device even
        // after close clears the field.
        val device = this.device
        val bluetoothDevice = device?.device as? BluetoothDevice

        if (device == null || bluetoothDevice == null) {
            println("session device is null")
            return
        }
        println("open: $device")
        state = ISessionProxy.State.OPENING
        openTask = object : SimpleTask<Int, IDevice>() {
            @Throws(Exception::class)
            override fun run(): IDevice {
                //open session
                val link: Link = BluetoothLink(context, bluetoothDevice)
                link.dataPackAdapter = XRTKProtocolAdapter()
                session = BluetoothSession(link)
                session?.open()
                state = ISessionProxy.State.OPENING
                publishProgress(1)
                // If close has already cleared the session, this throws a SessionException with
                // code 401, which reaches onError.
                val s = getSession() ?: throw SessionException(401, "sessio not open")
                println("session open ok")
                //authorize session
                DeviceDataRepo.instance.reset()
                val status = DeviceDataRepo.instance.rtkStatusData
                RoverDataLooper.updateDeviceStatus(s, status, 0)
                RoverDataLooper.updateDeviceStatus(s, status, 0)
                val roverName = bluetoothDevice.name
                val store = EasyStoreHelper.getEasyStore()
                // Tokens are stored under the rover's Bluetooth name.
                val token = store.getString(roverName, "")
                // Sends DEFAULT_TOKEN when no token is stored or the rover name is empty, and
                // sends the stored token otherwise. The hex token is converted to bytes, the call
                // goes to RoverDataLooper.endpoint, and it is retried 3 times with a timeout of
                // 1000. A null result fails authorization.
                val tokenIRespResult = s.call(
                    RoverDataLooper.api.getToken(
                        HexString.toBytes(
                            if (token == null || token.isEmpty() || roverName.isEmpty()
                            ) DEFAULT_TOKEN else token, ""
                        )
                    )
                ).setTo(RoverDataLooper.endpoint).retry(3).timeout(1000).execute()
                    .result
                    ?: throw SessionAuthorizeFailException(401, "session authorize fail")
                println("tokenIRespResult=$tokenIRespResult")
                val newToken = tokenIRespResult.token
                // Any result below 1, such as 0, is treated as rejected.
                if (tokenIRespResult.result < 1) {
                    throw SessionAuthorizeFailException(401, "session authorize fail")
                }
                // Saves the token returned by the rover so that the next open sends it, unless it
                // equals DEFAULT_TOKEN.
                if (newToken != DEFAULT_TOKEN) {
                    store.put(roverName, newToken)
                }
                //authorize ok
                publishProgress(2)
                RoverDataLooper.updateDeviceStatus(s, status, 2)
                publishProgress(3)
                RoverDataLooper.updateStationConfig(s, status, 2)
                publishProgress(4)
                RoverDataLooper.updateRTKConfig(s, status, 2)
                publishProgress(5)
                RoverDataLooper.updateDeviceInfo(s, status, 2)
                Thread.sleep(1000)
                roverDataLooper = RoverDataLooper(s)
                roverDataLooper?.start()
                // OPENED is set only after the looper has started, so isDeviceConnected becomes
                // true only at this point.
                state = ISessionProxy.State.OPENED
                return device
            }
        }.onProgress(object : SimpleTask.Action<Int> {
            // Progress is dropped when no listener is set.
            override fun call(integer: Int?) {
                if (listener != null) {
                    listener!!.onSessionOpening(integer!!)
                }
            }
        }).onSuccess(object : SimpleTask.Action<IDevice> {
            override fun call(result: IDevice?) {
                // Passes the locally captured device rather than the task result.
                if (listener != null) listener!!.onSessionOpened(device)
            }
        })
            .onError(object : SimpleTask.Action<Throwable> {
                override fun call(t: Throwable?) {
                    // close runs first, so the proxy is back in CLOSE before the listener hears of
                    // the error. SessionException and CommandTimeoutException are forwarded as
                    // they are; any other throwable is replaced with SessionException(401,
                    // "unknown").
                    close()
                    t!!.printStackTrace()
                    when (t) {
                        is SessionException -> {
                            if (listener != null) {
                                listener!!.onSessionError(t)
                            }
                        }
                        is CommandTimeoutException -> {
                            if (listener != null) {
                                listener!!.onSessionError(t)
                            }
                        }
                        else -> {
                            if (listener != null) {
                                listener!!.onSessionError(
                                    SessionException(
                                        401,
                                        "unknown"
                                    )
                                )
                            }
                        }
                    }
                }
            })
        openTask!!.start()
    }

    /**
     * Cancels the open task and stops the looper before clearing the state, device and session,
     * then resets the device repository.
     */
    override fun close() {
        println("close()")
        if (openTask != null) {
            openTask!!.cancel()
        }
        println("cancel open task")
        if (roverDataLooper != null) {
            roverDataLooper!!.stop()
        }
        println("stop looper")
        state = ISessionProxy.State.CLOSE
        device = null
        session?.close()
        session = null
        DeviceDataRepo.instance.reset()
        println("close() completed")
    }

    override fun setSessionListener(listener: ISessionProxy.SessionListener) {
        this.listener = listener
    }

    companion object {
        /**
         * Used as a fallback when no token is stored, and never saved to the store.
         */
        private const val DEFAULT_TOKEN = "00000000"
        private var sessionProxy: BluetoothSessionProxy? = null
        /**
         * Double-checked creation of the single proxy. It keeps the context from the first call,
         * and contexts passed in later calls are ignored.
         */
        fun getInstance(context: Context): ISessionProxy {
            if (sessionProxy == null) {
                synchronized(this) {
                    if (sessionProxy == null) {
                        sessionProxy = BluetoothSessionProxy(context)
                    }
                }
            }
            return sessionProxy!!
        }
    }
}
