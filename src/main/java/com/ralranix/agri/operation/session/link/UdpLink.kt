/*
 * Binds one UDP socket on open and starts a daemon thread that receives datagrams until that
 * socket closes. Each datagram is sorted by its first byte into a message pack, a module frame or
 * a raw pack and handed to onReceived. Subclasses supply the local bind address and port and the
 * remote target. open and close share the object's lock, while sendTo and isOpen read the volatile
 * socket without it.
 */
package com.ralranix.agri.operation.session.link

import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.IPack
import com.ralranix.agri.operation.session.core.RawBufferPack
import com.ralranix.agri.operation.session.exception.LinkIOException
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkEndPoint
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSMessagePack
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSPack
import com.ralranix.agri.operation.session.util.HexString
import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.SocketException

/**
 * XLink-HS over UDP: every datagram is one frame. Message frames (prefix 0x80) are handed on as
 * XLinkHSMessagePack from their sender's address, module frames (0x81-0x84) as XLinkHSPack; other
 * frames as raw bytes.
 */
abstract class UdpLink : Link() {
    /**
     * Volatile because sendTo and isOpen read it from other threads without taking the lock.
     */
    @Volatile
    private var socket: DatagramSocket? = null
    private var thread: Thread? = null

    /**
     * The address and port this side binds to; a null address binds every interface.
     */
    protected abstract fun localAddress(): InetAddress?

    protected abstract fun localPort(): Int

    /**
     * Where a frame goes: the gateway, or the broadcast address for frames to everyone.
     */
    protected abstract fun remoteAddress(broadcast: Boolean): InetAddress?

    protected abstract fun remotePort(): Int

    @Synchronized
    override fun open() {
        if (socket != null) return
        val s = try {
            // Created unbound so that address reuse and broadcast are set before bind, which
            // address reuse needs to take effect.
            DatagramSocket(null).apply {
                try {
                    reuseAddress = true
                    broadcast = true
                    bind(InetSocketAddress(localAddress(), localPort()))
                } catch (e: Exception) {
                    // Closing keeps a half-set-up socket from staying open; the error is rethrown
                    // and wrapped below only if it is a SocketException.
                    close()
                    throw e
                }
            }
        } catch (e: SocketException) {
            throw LinkIOException("bind ${localAddress()}:${localPort()} failed", e)
        }
        socket = s
        // The thread is given s rather than the field, so it keeps reading the socket it was
        // started for after close clears the field.
        thread = Thread({ receiveLoop(s) }, javaClass.simpleName).apply {
            isDaemon = true
            start()
        }
        debug("open ${localAddress()}:${localPort()} -> ${remoteAddress(false)}:${remotePort()}")
    }

    @Synchronized
    override fun close() {
        // Closing the socket makes the blocked receive in receiveLoop throw, which ends the loop.
        socket?.close()
        socket = null
        thread?.interrupt()
        thread = null
    }

    override fun isOpen(): Boolean = socket?.isClosed == false

    override fun sendTo(pack: IPack, endPoint: IEndPoint?) {
        val s = socket ?: throw LinkIOException("link is closed")
        val buffer = pack.buffer
        val broadcast = endPoint?.address?.let { it.size == 4 && (it[3].toInt() and 0xFF) == 0xFF } ?: false
        val address = remoteAddress(broadcast) ?: throw LinkIOException("no remote address")
        try {
            s.send(DatagramPacket(buffer, buffer.size, address, remotePort()))
            debug("send ${buffer.size} bytes to $address: ${HexString.valueOf(buffer)}")
        } catch (e: IOException) {
            throw LinkIOException("send failed", e)
        }
    }

    private fun receiveLoop(s: DatagramSocket) {
        val buf = ByteArray(16 * 1024)
        while (!s.isClosed) {
            // A fresh packet each turn resets its length to the full 16 KiB buffer, because
            // receive shrinks it to the last datagram's size.
            val packet = DatagramPacket(buf, buf.size)
            try {
                s.receive(packet)
            } catch (e: IOException) {
                break
            }
            // The copy keeps the pack that is handed on from changing when the next datagram
            // overwrites buf.
            val data = buf.copyOf(packet.length)
            if (data.isEmpty()) continue
            debug("recv ${data.size} bytes: ${HexString.valueOf(data)}")
            if ((data[0].toInt() and 0xFF) == XLinkHSMessagePack.PREFIX) {
                val message = try {
                    XLinkHSMessagePack.from(data)
                } catch (e: IOException) {
                    debug("drop frame: ${e.message}")
                    continue
                }
                onReceived(message, message.toEndPoint())
            } else if (XLinkHSPack.isModuleFrame(data)) {
                val frame = try {
                    XLinkHSPack.from(data)
                } catch (e: IOException) {
                    debug("drop frame: ${e.message}")
                    continue
                }
                onReceived(frame, XLinkEndPoint(frame.address))
            } else {
                onReceived(RawBufferPack(data), null)
            }
        }
    }
}
