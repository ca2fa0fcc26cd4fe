/*
 * Listens for USB device and accessory attach and detach broadcasts and forwards each one to a
 * single listener as a UsbInfo. register first calls unregister, so a second registration replaces
 * the first instead of adding to it. That unregister call also clears the listener whenever the
 * receiver was registered. For this reason, setOnUsbActionListener has to be called after
 * register, or the listener is lost. The registered flag is the only guard against unregistering a
 * receiver the system does not know about.
 */
package com.ralranix.agri.operation.base.util.usb

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbAccessory
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Parcelable
import android.util.Log

class UsbActionReceiver : BroadcastReceiver() {

    private var listener: OnUsbActionListener? = null

    /**
     * This flag is set to true only after registerReceiver succeeds and back to false only after
     * unregisterReceiver succeeds.
     */
    private var registered: Boolean = false

    fun register(context: Context) {

        debug("Register USB Action Receiver")
        unregister(context)
        val filter = IntentFilter()
        filter.addAction(UsbManager.ACTION_USB_ACCESSORY_ATTACHED)
        filter.addAction(UsbManager.ACTION_USB_ACCESSORY_DETACHED)
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED)
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED)

        try {
            context.registerReceiver(this, filter)
            registered = true
        } catch (e: Exception) {
            // The flag is still false at this point, so in the usual case this call returns
            // without doing anything.
            unregister(context)
        }

    }

    /**
     * Returns immediately when not registered, and in that case the listener is left in place.
     * Otherwise it clears the listener even if unregisterReceiver throws. Any exception from
     * unregisterReceiver is swallowed, and registered then stays true.
     */
    fun unregister(context: Context) {
        if (!registered) return
        debug("Unregister USB Action Receiver")
        try {
            context.unregisterReceiver(this)
            registered = false
        } catch (e: Exception) {

        } finally {
            listener = null
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent == null) {
            return
        }
        // A broadcast with no action is ignored, as is any action outside the four in the filter.
        val action = intent.action ?: return
        when (action) {
            UsbManager.ACTION_USB_DEVICE_ATTACHED -> {
                // Device broadcasts carry EXTRA_DEVICE, while accessory broadcasts carry
                // EXTRA_ACCESSORY. Each branch wraps the extra with the matching UsbInfo.from
                // overload so the listener can tell the two kinds apart.
                val device = intent.getParcelableExtra<Parcelable>(UsbManager.EXTRA_DEVICE) as UsbDevice
                listener?.onUsbAttached(UsbInfo.from(device))
            }
            UsbManager.ACTION_USB_DEVICE_DETACHED -> {
                val device = intent.getParcelableExtra<Parcelable>(UsbManager.EXTRA_DEVICE) as UsbDevice
                listener?.onUsbDetached(UsbInfo.from(device))
            }
            UsbManager.ACTION_USB_ACCESSORY_ATTACHED -> {
                val device = intent.getParcelableExtra<Parcelable>(UsbManager.EXTRA_ACCESSORY) as UsbAccessory
                listener?.onUsbAttached(UsbInfo.from(device))
            }
            UsbManager.ACTION_USB_ACCESSORY_DETACHED -> {
                val device = intent.getParcelableExtra<Parcelable>(UsbManager.EXTRA_ACCESSORY) as UsbAccessory
                listener?.onUsbDetached(UsbInfo.from(device))
            }
            else -> {

            }
        }
    }

    fun setOnUsbActionListener(listener: OnUsbActionListener?) {
        this.listener = listener
    }

    private fun debug(log: String) {
        Log.d("UsbActionReceiver", log)
    }

    interface OnUsbActionListener {

        fun onUsbAttached(usb: UsbInfo)

        fun onUsbDetached(usb: UsbInfo)
    }
}
