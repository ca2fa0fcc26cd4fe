/*
 * Opens an RFCOMM socket to one paired device and hands its two streams to StreamLink, which reads
 * and writes them.
 */
package com.ralranix.agri.operation.session.link.bt

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import android.content.Context
import com.ralranix.agri.operation.session.link.StreamLink
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.UUID

/**
 * A Bluetooth serial (RFCOMM, SPP) connection to a device such as a Bluetooth XRTK rover.
 */
class BluetoothLink(private val context: Context, private val device: BluetoothDevice) : StreamLink() {
    private var socket: BluetoothSocket? = null

    @SuppressLint("MissingPermission")
    override fun connect(): Pair<InputStream, OutputStream> {
        // SPP_UUID names the service record that the socket looks up on the device.
        val s = device.createRfcommSocketToServiceRecord(SPP_UUID)
        try {
            s.connect()
        } catch (e: Exception) {
            // The failed socket is closed quietly so that the connect error, not a close error,
            // reaches the caller.
            try {
                s.close()
            } catch (ignored: IOException) {
            }
            throw e
        }
        // This is kept only so that disconnect can close it.
        socket = s
        return Pair(s.inputStream, s.outputStream)
    }

    override fun disconnect() {
        socket?.close()
        socket = null
    }

    companion object {
        val SPP_UUID: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
    }
}
