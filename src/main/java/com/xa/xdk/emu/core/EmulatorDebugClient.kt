package com.xa.xdk.emu.core

import com.ralranix.agri.common.utils.HexString
import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress

class EmulatorDebugClient(val option: Option) {
    companion object {
        var DEBUG = false
    }

    class Option() {
        var serverAddress = InetAddress.getByName("127.0.0.1")
        var serverPort = 7700
        var clientAddress = InetAddress.getByName("127.0.0.1")
        var clientPort = 7800
    }

    var isOpened = false
        private set
    private var udpSocket: DatagramSocket? = null

    @Throws(LinkException::class)
    fun open() {
        val option = this.option
        debug("open()")
        try {
            // Opening twice without close() throws. Other failures, such as the port already being
            // bound, are wrapped in LinkException.
            if (isOpened) {
                throw LinkException("already opened")
            } else {
                udpSocket = DatagramSocket(option.clientPort)
                isOpened = true
            }
        } catch (e: LinkException) {
            throw e
        } catch (e: Exception) {
            throw LinkException(e)
        }
    }

    fun close() {
        debug("close()")
        // Clearing the flag first makes later sendTo calls return quietly instead of reaching a
        // closed socket.
        isOpened = false
        udpSocket?.let {
            it.close()
            udpSocket = null
        }
    }

    @Throws(LinkException::class)
    fun sendTo(buffer: ByteArray, endpoint: Any) {
        // While closed, a send is dropped without an exception. The endpoint argument is never
        // used.
        if (!isOpened) {
            debug("link is closed")
            return
        }
        try {
            write(buffer)
        } catch (e: Exception) {
            throw LinkException(e)
        }
    }

    protected fun debug(message: String) {
        if (DEBUG) println("EMU-DEBUG: $message")
    }

    private fun write(data: ByteArray, offset: Int = 0, length: Int = data.size) {
        if (udpSocket == null) {
            debug("socket is null")
            return
        }
        // This copies only the slice [offset, offset+length). For example, offset 2 and length 3
        // on a 10-byte array sends bytes 2..4. The defaults send the whole array.
        val buffer = ByteArray(length)
        System.arraycopy(data, offset, buffer, 0, buffer.size)
        val packet = DatagramPacket(buffer, buffer.size)
        packet.setData(buffer, 0, length)
        packet.address = option.serverAddress
        packet.port = option.serverPort
        try {
            udpSocket!!.send(packet)
            debug("send $length bytes to ${packet.address}: ${HexString.valueOf(data)}")
        } catch (e: IOException) {
            e.printStackTrace()
            throw e
        }
    }
}
