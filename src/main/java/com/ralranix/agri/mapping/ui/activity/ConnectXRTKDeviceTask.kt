/*
 * Connects to a picked device on whatever thread runs it: it closes any open session through the
 * activity, builds a rover model device from the picked device's address, name and serial,
 * registers it with SessionManager, and opens a session that reports to the activity's listener.
 * Only types 4102 and 8 are accepted; any other type shows a toast on the main thread and returns
 * before a device is set or a session opened.
 */
package com.ralranix.agri.mapping.ui.activity

import com.ralranix.agri.common.provider.device.Device
import com.ralranix.agri.mapping.R
import com.ralranix.agri.mapping.rover.RcSessionProxy
import com.ralranix.agri.mapping.rover.SessionManager
import com.ralranix.agri.mapping.rover.model.ACS2Device
import com.ralranix.agri.mapping.rover.model.RTKDevice

class ConnectXRTKDeviceTask(private val activity: MappingActivity, private val device: Device) : Runnable {
    override fun run() {
        if (SessionManager.isDeviceConnected()) {
            activity.closeSession()
        }
        // Sleeps 600 ms on every run, even when no session was open, so the calling thread is
        // blocked for that long.
        Thread.sleep(600)
        when (device.type) {
            4102 -> {
                SessionManager.sessionProxy = RcSessionProxy.getInstance()
                val acs2Device = ACS2Device()
                acs2Device.ip = device.address
                acs2Device.name = device.name
                acs2Device.deviceType = 4102
                acs2Device.sn = device.sn
                val mDevice = com.ralranix.agri.mapping.rover.model.Device(com.ralranix.agri.mapping.rover.model.Device.Type.ACS2.type, acs2Device)
                SessionManager.setDevice(mDevice)
            }
            8 -> {
                SessionManager.sessionProxy = RcSessionProxy.getInstance()
                val rtkDevice = RTKDevice()
                rtkDevice.ip = device.address
                rtkDevice.name = device.name
                rtkDevice.deviceType = 8
                rtkDevice.sn = device.sn
                val mDevice = com.ralranix.agri.mapping.rover.model.Device(com.ralranix.agri.mapping.rover.model.Device.Type.RTK_MESH.type, rtkDevice)
                SessionManager.setDevice(mDevice)
            }
            else -> {
                activity.kit.runOnMainThread(Runnable { activity.kit.showToast(activity.getString(R.string.mapping_rover_unknown_device)) })
                return
            }
        }

        // Reached only for types 4102 and 8, after the RcSessionProxy instance and the new device
        // have both been set.
        SessionManager.setSessionListener(activity.sessionListener)
        SessionManager.open()
    }
}
