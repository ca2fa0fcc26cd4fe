/*
 * Opens the first attached accessory through UsbManager and reads and writes its one file
 * descriptor through a pair of file streams. UsbStreamLink frames the bytes.
 */
package com.ralranix.agri.operation.session.link.usb

import android.content.Context
import android.hardware.usb.UsbManager
import android.os.ParcelFileDescriptor
import java.io.FileInputStream
import java.io.FileOutputStream

/**
 * The remote controller attached as a USB accessory (Android Open Accessory).
 */
class UsbAccessoryLink(private val context: Context) : UsbStreamLink() {
    private var descriptor: ParcelFileDescriptor? = null
    private var input: FileInputStream? = null
    private var output: FileOutputStream? = null

    override fun openStream(): Boolean {
        val manager = context.getSystemService(Context.USB_SERVICE) as? UsbManager ?: return false
        val accessory = manager.accessoryList?.firstOrNull() ?: return false
        // When there is no accessory, or openAccessory returns null, the method gives false, and
        // the base class reports that no device is attached.
        val fd = manager.openAccessory(accessory) ?: return false
        descriptor = fd
        input = FileInputStream(fd.fileDescriptor)
        output = FileOutputStream(fd.fileDescriptor)
        return true
    }

    override fun closeStream() {
        try {
            input?.close()
            output?.close()
            descriptor?.close()
        } catch (e: Exception) {
        }
        input = null
        output = null
        descriptor = null
    }

    /**
     * With no input stream this returns -1, which stops the base receive loop.
     */
    override fun read(buffer: ByteArray): Int = input?.read(buffer) ?: -1

    override fun write(buffer: ByteArray) {
        // A null output means the stream was closed, so this throws instead of silently dropping
        // the frame.
        output?.write(buffer) ?: throw java.io.IOException("accessory closed")
    }
}
