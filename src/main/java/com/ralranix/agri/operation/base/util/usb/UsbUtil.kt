/*
 * Looks up USB hardware that is currently attached through the system UsbManager. getUsbDevice
 * walks the device map and returns the first entry whose vendor and product ids both match, in the
 * map's iteration order. getUsbAccessory returns the first listed accessory. Both return null when
 * their list is null, empty or has no match.
 */
package com.ralranix.agri.operation.base.util.usb

import android.content.Context
import android.hardware.usb.UsbAccessory
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager

object UsbUtil {
    fun getUsbDevice(context: Context, venderId:Int, productId:Int): UsbDevice? {
        val usbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager
        val deviceList = usbManager.deviceList
        if (deviceList != null) {
            if (deviceList.isEmpty()) return null
            for (mapEntry in deviceList.entries) {
                val value = mapEntry.value
                if (value != null && value.getVendorId() == venderId && value.getProductId() == productId) {
                    return value
                }
            }
        }
        return null
    }

    fun getUsbAccessory(context: Context):UsbAccessory?{
        val usbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager
        val accessoryList = usbManager.accessoryList
        if (accessoryList != null) {
            if (accessoryList.isEmpty()) return null
            return accessoryList[0]
        }
        return null
    }
}
