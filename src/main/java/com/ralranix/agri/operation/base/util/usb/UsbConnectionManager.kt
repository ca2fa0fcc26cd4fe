/*
 * Links USB connection state to the local session. At registration, an accessory or the expected
 * device that is already present triggers a vibration and stops any local WiFiSession. From then
 * on, an attach only vibrates. A detach restarts the local session on a new thread, but only if
 * the current session is an RCSession.
 */
package com.ralranix.agri.operation.base.util.usb

import android.content.Context

import com.xa.kit.util.VibrationUtils
import com.ralranix.agri.operation.base.session.SessionManager
import com.ralranix.agri.operation.base.util.kit.KitUtil
import com.ralranix.agri.operation.session.session.RCSession
import com.ralranix.agri.operation.session.session.WiFiSession

object UsbConnectionManager {

    private val receiverManager = UsbActionReceiver()

    fun register(context: Context) {

        val usbAccessory = UsbUtil.getUsbAccessory(context)
        // vendor id and product id of the expected USB device
        val usbDevice = UsbUtil.getUsbDevice(context,
            1155, 22336
        )
        // The accessory is checked first, and the device is considered only when no accessory is
        // present. Both branches act the same way.
        if (usbAccessory != null){
            VibrationUtils.vibrate(context)
            if (SessionManager.getLocalSession() is WiFiSession) {
                SessionManager.stopLocal()
            }
        }else if (usbDevice != null){
            VibrationUtils.vibrate(context)
            if (SessionManager.getLocalSession() is WiFiSession) {
                SessionManager.stopLocal()
            }
        }

        // The receiver is registered before the listener is set, because register clears any
        // listener that was already set.
        receiverManager.register(context)
        receiverManager.setOnUsbActionListener(object : UsbActionReceiver.OnUsbActionListener {
            override fun onUsbAttached(usb: UsbInfo) {
                VibrationUtils.vibrate(KitUtil.app)
            }

            override fun onUsbDetached(usb: UsbInfo) {
                // The stop, 30 ms pause and start sequence runs on a new thread each time, so it
                // does not block the broadcast callback.
                Thread {
                    if (SessionManager.getLocalSession() is RCSession) {
                        SessionManager.stopLocal()
                        Thread.sleep(30)
                        SessionManager.startLocal(KitUtil.app)
                    }
                }.start()
            }
        })
    }

    fun unregister(context: Context) {
        receiverManager.unregister(context)
        // This also clears the listener when the receiver was never registered, because unregister
        // returns early in that case without touching it.
        receiverManager.setOnUsbActionListener(null)
    }
}
