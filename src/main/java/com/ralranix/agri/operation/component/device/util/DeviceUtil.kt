/*
 * Static checks for whether a USB link or the Bluetooth adapter can be used. Each takes a nullable
 * context and returns false or null when it is absent. The Bluetooth helpers also ask the adapter
 * to enable itself when it is off.
 */
package com.ralranix.agri.operation.component.device.util

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context

import com.ralranix.agri.operation.base.util.usb.UsbUtil

class DeviceUtil {
    companion object {

        @SuppressLint("MissingPermission")
        fun isUsbOK(context: Context?): Boolean {
            return context?.let { cxt ->
                if (UsbUtil.getUsbAccessory(cxt) != null) {
                    true
                } else {
                    UsbUtil.getUsbDevice(cxt, 1155, 22336) != null
                }
            } ?: false
        }

        @SuppressLint("MissingPermission")
        fun isBluetoothOK(context: Context?): Boolean {
            context?.let { cxt ->
                val bluetoothAdapter = (cxt.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager)
                    .adapter
                // The adapter is null when the device has no Bluetooth, which gives false.
                return bluetoothAdapter?.let { adapter ->
                    if (adapter.isEnabled) {
                        true
                    } else {
                        // Request enabling, but report not ready yet
                        adapter.enable()
                        false
                    }
                } ?: false
            }
            return false
        }

        @SuppressLint("MissingPermission")
        fun checkAndGetBluetoothAdapter(context: Context?): BluetoothAdapter? {
            context?.let { cxt ->
                val bluetoothAdapter = (cxt.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
                bluetoothAdapter?.let {
                    if (!it.isEnabled) {
                        it.enable()
                    }
                    // The adapter is returned even when it was only just asked to enable, so the
                    // caller may get one that is not yet on.
                    return it
                }
            }
            return null
        }
    }
}
