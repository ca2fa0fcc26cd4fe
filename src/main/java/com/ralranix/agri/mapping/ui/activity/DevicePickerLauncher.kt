/*
 * Shows a picker dialog over the given device list and passes the chosen device to the supplied
 * action. While the dialog is up, a mesh finder on the RcSessionProxy session marks each device id
 * it finds as positive in a status map. Each update call marks the known ids negative and copies
 * their online flag onto the listed devices. start begins the search, update refreshes the list,
 * and stop cancels the finder.
 */
package com.ralranix.agri.mapping.ui.activity

import android.util.Log
import com.xa.xdk.device.DeviceLinkStatus
import com.xa.xdk.device.DevicePickerDialog
import com.xa.xdk.device.MeshDeviceFinder
import com.ralranix.agri.common.provider.device.Device
import com.ralranix.agri.mapping.rover.RcSessionProxy

/**
 * 设备选择对话框启动器
 */
class DevicePickerLauncher(
        private val activity: MappingActivity,
        private val action: (Device) -> Unit
) : (List<Device>) -> Unit {
    override fun invoke(devices: List<Device>) {
        val dialog = DevicePickerDialog()
        dialog.setData(devices)
        dialog.setListener(object : DevicePickerDialog.OnDeviceSelectedListener {
            override fun onDeviceSelected(device: Device) {
                Log.i("XYQ", device.toString() + " selected")
                action(device)
            }
        })
        dialog.setStatusProvider(object : DevicePickerDialog.StatusProvider {

            // Keyed by device id string. An entry is created the first time its device is found
            // and is never removed, so a device the finder has not yet found keeps its current
            // isOnline value in update.
            private val deviceStatus = mutableMapOf<String, DeviceLinkStatus>()
            private val session = RcSessionProxy.getInstance().getSession()!!
            private val finder = MeshDeviceFinder(session)

            override fun start() {
                finder.setOnDeviceFound { device ->
                    val did = device.description.deviceIdString
                    if (deviceStatus[did] == null) {
                        deviceStatus[did] = DeviceLinkStatus(did)
                    }
                    val status = deviceStatus[did]
                    status?.positive()
                }
                finder.start()
            }

            override fun stop() {
                finder.cancel()
            }

            override fun update(devices: MutableList<Device>) {
                for (device in devices) {
                    val idString = device.idString
                    val status = deviceStatus[idString]
                    if (status != null) {
                        status.negative()
                        device.isOnline = status.isOnLine
                    }
                }
            }

        })
        dialog.show(activity.supportFragmentManager)
    }
}
