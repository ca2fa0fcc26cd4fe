package com.ralranix.agri.operation.base.util.usb

import android.hardware.usb.UsbAccessory
import android.hardware.usb.UsbDevice

/**
 * Holds either a UsbDevice or a UsbAccessory, tagged by type. hasUsb is true only when the tag and
 * the matching field agree and that field is non-null, so none() always reports no USB.
 */
class UsbInfo {

    var type: Int = NONE
    var device: UsbDevice? = null
    var accessory: UsbAccessory? = null

    fun hasUsb(): Boolean {
        return (type == DEVICE && device != null) || (type == ACCESSORY && accessory != null)
    }

    companion object {

        const val NONE = 0

        const val ACCESSORY = 1

        const val DEVICE = 2

        fun none(): UsbInfo {
            return UsbInfo().apply {
                type = NONE
            }
        }

        fun from(device: UsbDevice): UsbInfo {
            return UsbInfo().apply {
                type = DEVICE
                this.device = device
            }
        }

        fun from(accessory: UsbAccessory): UsbInfo {
            return UsbInfo().apply {
                type = ACCESSORY
                this.accessory = accessory
            }
        }

    }
}
