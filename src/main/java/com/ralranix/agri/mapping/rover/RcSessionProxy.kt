/*
 * Binds a chosen device to the session from the routed provider and runs the connect sequence on a
 * SimpleTask. getInstance hands out one shared instance. setDevice stores the device and points
 * RoverDataLooper's endpoint at it, and for RTK devices RTKDataRepo as well. open then checks the
 * device type, opens the session if needed, reads status and configuration through
 * RoverDataLooper's companion helpers while publishing progress 1 to 5, and starts a
 * RoverDataLooper once the device reports online. Errors pass through close and reach the listener
 * as onSessionError, while setLastDevice and getLastDevice store and rebuild one device in the
 * easy store.
 */
package com.ralranix.agri.mapping.rover

import com.alibaba.android.arouter.launcher.ARouter
import com.xa.kit.widget.xrtk.util.RTKDataRepo
import com.ralranix.agri.common.executor.SimpleTask
import com.ralranix.agri.common.executor.SimpleTask.Action
import com.ralranix.agri.mapping.rover.exception.SessionException
import com.ralranix.agri.mapping.rover.model.ACS2Device
import com.ralranix.agri.mapping.rover.model.Device
import com.ralranix.agri.mapping.rover.model.DeviceDataRepo
import com.ralranix.agri.mapping.rover.model.IDevice
import com.ralranix.agri.mapping.rover.model.RTKDevice
import com.ralranix.agri.mapping.utils.EasyStoreHelper
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.exception.CommandTimeoutException
import com.ralranix.agri.operation.session.link.usb.UsbEndPoint
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkEndPoint
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSPack
import com.ralranix.agri.operation.session.session.ISessionProvider
import com.ralranix.agri.operation.session.session.WiFiSession
import com.ralranix.agri.operation.session.session.XLinkProfileUtils

class RcSessionProxy : ISessionProxy {


    companion object {

        private const val DEFAULT_TOKEN = "00000000"

        private val sessionProxy = RcSessionProxy()

        fun getInstance(): ISessionProxy = sessionProxy
    }

    private val sessionProvider: ISessionProvider? = ARouter.getInstance().build("/operation/session").navigation() as? ISessionProvider

    /**
     * Moves from CLOSE to OPENING in open and to OPENED at the end of a successful task, then back
     * to CLOSE in close. open ignores calls while the state is OPENING or OPENED.
     */
    private var state = ISessionProxy.State.CLOSE

    private var roverDataLooper: RoverDataLooper? = null

    private var listener: ISessionProxy.SessionListener? = null

    /**
     * Kept so that close can cancel an open that is still in progress.
     */
    private var openTask: SimpleTask<Int, IDevice>? = null

    override fun open() {
        if (state == ISessionProxy.State.OPENED || state == ISessionProxy.State.OPENING) {
            println("session is opened")
            return
        }

        // Only RTKDevice and ACS2Device pass. The sn values are read and discarded, and any other
        // type, or no device set, ends open without changing state.
        when(val device = this.device?.device) {
            is RTKDevice -> {
                device.sn
            }
            is ACS2Device -> {
                device.sn
            }
            else -> {
                println("unknown device $device")
                return
            }
        }

        // Captured before the task starts, so onSuccess still reports this device even though
        // close clears the field.
        val openDevice = device!!
        println("open: $device")
        state = ISessionProxy.State.OPENING
        // Progress steps 1 to 5 reach the listener through onProgress as onSessionOpening, and any
        // throw inside run ends in onError.
        openTask = object : SimpleTask<Int, IDevice>() {
            override fun run(): IDevice {
                state = ISessionProxy.State.OPENING

                publishProgress(1)

                val session = getSession()

                // A missing session ends the open with code 401 before any command is sent.
                if (session == null) {
                    throw SessionException(401, "sessio not open")
                } else {
                    println("session open ok")
                }

                // Only a WiFiSession is opened here; other session types are used as the provider
                // returns them.
                if (session is WiFiSession) {
                    if (!session.isOpened()) {
                        session.open()
                    }
                }

                XLinkProfileUtils.readConfig(session)

                // The repository is reset before rtkStatusData is taken from it, so the object
                // filled below is the one present after the reset.
                DeviceDataRepo.instance.reset()

                val rtkStatusData = DeviceDataRepo.instance.rtkStatusData

                // Status is requested three times in total: twice with 5 retries and then once
                // with 2. Station config, RTK config and device info follow with 2 retries each.
                RoverDataLooper.updateDeviceStatus(session, rtkStatusData, 5)
                RoverDataLooper.updateDeviceStatus(session, rtkStatusData, 5)

                publishProgress(2)

                RoverDataLooper.updateDeviceStatus(session, rtkStatusData, 2)
                publishProgress(3)
                RoverDataLooper.updateStationConfig(session, rtkStatusData, 2)
                publishProgress(4)
                RoverDataLooper.updateRTKConfig(session, rtkStatusData, 2)
                publishProgress(5)
                RoverDataLooper.updateDeviceInfo(session, rtkStatusData, 2)

                Thread.sleep(300)

                // If the device is not online after all reads, the open fails with 402 and no
                // looper is started.
                if (!rtkStatusData.isOnline()) {
                    throw SessionException(402, "Device is not online")
                }

                // The looper starts only after the online check, and state becomes OPENED before
                // onSuccess runs.
                roverDataLooper = RoverDataLooper(session)
                roverDataLooper?.start()
                state = ISessionProxy.State.OPENED
                return openDevice
            }
        }
            .onProgress(Action { outcome ->
                listener?.onSessionOpening(outcome)

            })
            .onSuccess(Action {
                listener?.onSessionOpened(openDevice)
            })
            .onError(Action { throwable ->
                close()
                throwable.printStackTrace()
                // close has already run, so state is CLOSE and device is null when the listener
                // hears the error. SessionException and CommandTimeoutException pass through as
                // they are, and anything else becomes SessionException 401 with the message
                // unknown.
                when (throwable) {
                    is SessionException -> {
                        listener?.onSessionError(throwable)
                    }
                    is CommandTimeoutException -> {
                        listener?.onSessionError(throwable)
                    }
                    else -> {
                        listener?.onSessionError(SessionException(401, "unknown"))
                    }
                }
            }).apply {
                start()
            }
    }

    /**
     * Cancels a pending open and stops the looper before clearing state, device and the
     * repository. The provider's session itself is not closed here, so isOpen may still return
     * true afterwards.
     */
    override fun close() {

        println("close()")
        openTask?.run {
            cancel()
        }
        println("cancel open task")
        roverDataLooper?.run {
            stop()
        }

        println("stop looper")

        state = ISessionProxy.State.CLOSE
        device = null
        DeviceDataRepo.instance.reset()
        println("close() completed")
    }

    override fun isOpen(): Boolean {
        return getSession()?.isOpened() ?: false
    }

    override fun isDeviceConnected(): Boolean {
        // Elvis binds tighter than &&, so this reads as (session opened, or false when absent) and
        // state is OPENED. For example, an open session while state is OPENING gives false.
        return getSession()?.isOpened() ?: false && state == ISessionProxy.State.OPENED
    }

    /**
     * Cleared by close; open requires it to hold an RTKDevice or ACS2Device.
     */
    private var device: IDevice? = null

    override fun setDevice(device: IDevice) {
        this.device = device

        // Endpoints are replaced for ACS2 and RTK devices only. Any other type is stored with the
        // endpoints left as they were, and open later rejects it.
        when (val deviceData = device.device) {
            is ACS2Device -> {
                // ACS2 devices use the local XLink endpoint with fixed ports instead of an
                // endpoint built from the device IP.
                RoverDataLooper.endpoint = XLinkEndPoint.getLocal().apply {
                    hwPort = XLinkHSPack.hwPort(2, 8)
                    toPort = 8
                    fromPort = 2
                    localPort = 0
                }
            }
            is RTKDevice -> {
                RoverDataLooper.endpoint = UsbEndPoint(deviceData.ip)
                RTKDataRepo.getInstance().setEndpoint(UsbEndPoint(deviceData.ip))
                RTKDataRepo.getInstance().setOwnSN(deviceData.sn)
            }

        }
    }

    override fun getDevice(): IDevice? {
        return device
    }

    override fun getSession(): ISession? {
        return sessionProvider?.getSession()
    }

    /**
     * Always MESH, whatever device is set.
     */
    override fun getSessionType(): ISessionProxy.SessionType {
        return ISessionProxy.SessionType.MESH
    }

    /**
     * RTK devices are stored as type 1 and ACS2 devices as type 2 under the same keys, so only the
     * latest device is kept. Other types write nothing.
     */
    override fun setLastDevice(device: IDevice) {

        val easyStore = EasyStoreHelper.getEasyStore()

        when(val newDevice = device.device) {
            is RTKDevice -> {
                val endpoint = UsbEndPoint(newDevice.ip)
                val deviceName = newDevice.name
                val sn = newDevice.sn
                // The address is stored in the endpoint's string form, and getLastDevice reads it
                // back by building a UsbEndPoint from it and taking its address.
                val ipAddress = endpoint.toString()


                easyStore.put("last_rtk_device_ip_address", ipAddress)
                easyStore.put("last_rtk_device_name", deviceName)
                easyStore.put("last_rtk_device_sn", sn)
                easyStore.put("last_rtk_device_type", 1)
                easyStore.put("last_rover_type", ISessionProxy.SessionType.MESH.type)
            }
            is ACS2Device -> {
                val endpoint = UsbEndPoint(newDevice.ip)
                val deviceName = newDevice.name
                val sn = newDevice.sn
                val ipAddress = endpoint.toString()


                easyStore.put("last_rtk_device_ip_address", ipAddress)
                easyStore.put("last_rtk_device_name", deviceName)
                easyStore.put("last_rtk_device_sn", sn)
                easyStore.put("last_rtk_device_type", 2)
                easyStore.put("last_rover_type", ISessionProxy.SessionType.MESH.type)
            }
        }

    }

    override fun getLastDevice(): IDevice? {
        val easyStore = EasyStoreHelper.getEasyStore()

        val ipAddress = easyStore.getString("last_rtk_device_ip_address", "")
        val deviceName = easyStore.getString("last_rtk_device_name", "")
        val sn = easyStore.getString("last_rtk_device_sn", "")
        val deviceType = easyStore.getInt("last_rtk_device_type", 0)

        // An empty or missing address means nothing was saved, so null is returned.
        if (ipAddress.isNullOrEmpty()) {
            return null
        } else {
            // Only type 2 restores an ACS2Device. Type 1, the default 0 and any other value all
            // restore an RTK_MESH device.
            if (deviceType == 2) {
                return Device(Device.Type.ACS2.type, ACS2Device().apply {
                    ip = UsbEndPoint(ipAddress).address
                    // Null strings from the store become empty strings.
                    this.sn = sn ?: ""
                    this.name = deviceName ?: ""
                })
            } else {
                return Device(Device.Type.RTK_MESH.type, RTKDevice().apply {
                    ip = UsbEndPoint(ipAddress).address
                    this.sn = sn ?: ""
                    this.name = deviceName ?: ""
                })
            }

        }
    }

    /**
     * Only one listener is held, and a new call replaces the previous one.
     */
    override fun setSessionListener(listener: ISessionProxy.SessionListener) {
        this.listener = listener
    }
}
