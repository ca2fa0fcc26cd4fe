/*
 * A UDP server link for the emulator. open() binds serverPort and starts a thread that blocks on
 * receive. Each datagram updates the reply target to its sender, and a trimmed copy goes to
 * onLinkListener with Unit as the endpoint. sendTo always writes to the most recent sender,
 * whatever endpoint is passed. close() clears the flag, closes the socket to unblock receive, then
 * interrupts and joins the thread.
 */
package com.xa.xdk.emu.core

import com.ralranix.agri.common.utils.HexString
import com.ralranix.agri.operation.session.core.IEndPoint
import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.SocketException

class EmulatorDebugServer(val option: Option) {
    companion object {
        var DEBUG = false
    }

    class Option() {
        var serverAddress = InetAddress.getByName("127.0.0.1")
        var serverPort = 7700
    }

    var isOpened = false
        private set
    private var udpSocket: DatagramSocket? = null

    private var clientAddress = InetAddress.getByName("127.0.0.1")
    private var clientPort = 7701

    var onLinkListener: OnLinkListener? = null

    private var protocolThread: Thread? = null
    private val protocolRunnable = Runnable {
        debug("start process thread")
        // The 16 KB buffer is reused for every receive. Datagrams longer than 16384 bytes are
        // truncated to the buffer length.
        val buffer = ByteArray(16 * 1024)
        val packet = DatagramPacket(buffer, buffer.size)
        while (isOpened) {
            try {
                if (udpSocket == null) {
                    Thread.sleep(500)
                    debug("socket is null")
                    continue
                }
                udpSocket!!.receive(packet)
                val recv = packet.length
                // Empty datagrams are skipped after a 50 ms pause and do not change the reply
                // target.
                if (recv <= 0) {
                    Thread.sleep(50)
                    debug("recv $recv bytes")
                    continue
                }
                // The last sender wins: with two clients, replies go to whichever one sent most
                // recently.
                clientAddress = packet.address
                clientPort = packet.port
                debug("recv $recv bytes: ${HexString.valueOf(buffer, 0, recv, " ")}")
                // copyOf gives the listener its own array, because the next receive overwrites the
                // shared buffer.
                onLinkListener?.onReceived(buffer.copyOf(recv), Unit)
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        debug("process thread exited")
    }

    @Throws(LinkException::class)
    fun open() {
        val option = this.option
        debug("open()")
        try {
            if (isOpened) {
                throw LinkException("already opened")
            } else {
                udpSocket = try {
                    // The no-address constructor binds the wildcard address, so serverAddress is
                    // used only in the debug output.
                    DatagramSocket(option.serverPort)
                } catch (e: SocketException) {
                    throw LinkException("Open link failed.", e)
                }
                Thread.sleep(50)
                // The flag must be true before the thread starts, or the while loop would exit at
                // once.
                isOpened = true
                protocolThread = Thread(protocolRunnable)
                protocolThread?.start()
                Thread.sleep(100)
                debug("======= Emulator Debug Link =======")
                debug("IP: ${option.serverAddress}")
                debug("PORT: ${option.serverPort}")
            }
        } catch (e: LinkException) {
            throw e
        } catch (e: Exception) {
            throw LinkException(e)
        }
    }

    fun close() {
        debug("close()")
        // The flag is cleared and the socket closed before join, so the thread's blocked receive
        // returns and the loop can end. Without this, join would block.
        isOpened = false
        udpSocket?.let {
            it.close()
            udpSocket = null
        }

        if (protocolThread != null) {
            debug("interrupt process thread")
            protocolThread!!.interrupt()
            try {
                protocolThread!!.join()
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
            protocolThread = null
        }
    }

    @Throws(LinkException::class)
    fun sendTo(buffer: ByteArray, endpoint: Any) {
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
        val buffer = ByteArray(length)
        System.arraycopy(data, offset, buffer, 0, buffer.size)
        val packet = DatagramPacket(buffer, buffer.size)
        packet.setData(buffer, 0, length)
        // Replies go to the last sender, never to the endpoint given to sendTo.
        packet.address = clientAddress
        packet.port = clientPort
        try {
            udpSocket!!.send(packet)
            debug("send $length bytes to ${packet.address}: ${HexString.valueOf(data)}")
        } catch (e: IOException) {
            e.printStackTrace()
            throw e
        }
    }

    private fun onReceived(payload: ByteArray?, endpoint: IEndPoint?) {
        if (payload == null || endpoint == null) return
        onLinkListener?.onReceived(payload, endpoint)
    }
}
