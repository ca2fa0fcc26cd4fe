/*
 * Finds the first attached device with the given vendor and product ids, then claims its first
 * interface that has both a bulk IN and a bulk OUT endpoint. Reads and writes are bulk transfers
 * with timeouts, and closeStream releases the interface and closes the connection.
 */
package com.ralranix.agri.operation.session.link.usb

import android.content.Context
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import java.io.IOException

/**
 * The remote controller attached as a USB serial device (CDC, vendor 0x0483, product 0x5740):
 * frames go over the bulk endpoints of its data interface.
 */
class UsbDeviceLink(private val context: Context) : UsbStreamLink() {
    private var connection: UsbDeviceConnection? = null
    private var usbInterface: UsbInterface? = null
    private var inEndpoint: UsbEndpoint? = null
    private var outEndpoint: UsbEndpoint? = null

    override fun openStream(): Boolean {
        val manager = context.getSystemService(Context.USB_SERVICE) as? UsbManager ?: return false
        val device = manager.deviceList?.values?.firstOrNull { it.vendorId == VENDOR_ID && it.productId == PRODUCT_ID }
            ?: return false
        for (i in 0 until device.interfaceCount) {
            val candidate = device.getInterface(i)
            var bulkIn: UsbEndpoint? = null
            var bulkOut: UsbEndpoint? = null
            for (j in 0 until candidate.endpointCount) {
                val ep = candidate.getEndpoint(j)
                if (ep.type != UsbConstants.USB_ENDPOINT_XFER_BULK) continue
                // Any bulk endpoint that is not IN is taken as OUT, and a later endpoint of the
                // same direction replaces an earlier one.
                if (ep.direction == UsbConstants.USB_DIR_IN) bulkIn = ep else bulkOut = ep
            }
            if (bulkIn != null && bulkOut != null) {
                // Null, as when access to the device has not been granted, gives false instead of
                // trying other interfaces.
                val conn = manager.openDevice(device) ?: return false
                // The true flag asks Android to detach any kernel driver holding the interface; if
                // the claim still fails, the connection is closed before returning.
                if (!conn.claimInterface(candidate, true)) {
                    conn.close()
                    return false
                }
                connection = conn
                usbInterface = candidate
                inEndpoint = bulkIn
                outEndpoint = bulkOut
                return true
            }
        }
        return false
    }

    override fun closeStream() {
        connection?.let { conn ->
            usbInterface?.let { conn.releaseInterface(it) }
            conn.close()
        }
        connection = null
        usbInterface = null
    }

    override fun read(buffer: ByteArray): Int {
        val conn = connection ?: return -1
        // The 200 ms timeout returns control often, so the receive loop rechecks opened. A timeout
        // or error (negative) becomes 0, which the loop skips, so -1 is returned only once the
        // connection is gone.
        val n = conn.bulkTransfer(inEndpoint, buffer, buffer.size, 200)
        return if (n < 0) 0 else n
    }

    override fun write(buffer: ByteArray) {
        val conn = connection ?: throw IOException("device closed")
        // A write that does not finish within 1000 ms or that fails is reported as an IOException.
        if (conn.bulkTransfer(outEndpoint, buffer, buffer.size, 1000) < 0) throw IOException("bulk write failed")
    }

    companion object {
        const val VENDOR_ID = 0x483
        const val PRODUCT_ID = 0x5740
    }
}
