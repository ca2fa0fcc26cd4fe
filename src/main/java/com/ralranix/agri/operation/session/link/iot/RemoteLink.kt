/*
 * Connects one TCP socket to the relay and starts a daemon thread that reads UTF-8 lines, wrapping
 * each non-blank line as an IotPack. sendTo writes a pack's bytes plus a newline. When the reader
 * ends for any reason, it closes the link if the link still holds that socket.
 */
package com.ralranix.agri.operation.session.link.iot

import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.IPack
import com.ralranix.agri.operation.session.exception.LinkIOException
import com.ralranix.agri.operation.session.link.Link
import com.ralranix.agri.operation.session.protocol.iot.IotPack
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStream
import java.net.InetSocketAddress
import java.net.Socket

/**
 * The TCP link to the cloud IoT relay: every pack is one line of JSON text.
 */
class RemoteLink : Link() {
    companion object {
        /**
         * The relay's address and port, and this app's client id and secret: settings
         * (system properties agri.iot.address, agri.iot.port, agri.iot.clientId, agri.iot.clientSecret).
         */
        @JvmField
        var SERVER_IP: String = System.getProperty("agri.iot.address", "127.0.0.1")

        /**
         * These settings are read once, when the class loads; a port value that is not a decimal
         * integer makes toInt throw there.
         */
        @JvmField
        var SERVER_PORT: Int = System.getProperty("agri.iot.port", "7300").toInt()

        @JvmField
        var mClientId: String = System.getProperty("agri.iot.clientId", "")

        @JvmField
        var mClientSecret: String = System.getProperty("agri.iot.clientSecret", "")

        /**
         * This is in milliseconds, as Socket.connect expects.
         */
        private const val CONNECT_TIMEOUT = 3_000
    }

    @Volatile
    private var socket: Socket? = null
    private var output: OutputStream? = null
    private var thread: Thread? = null

    @Synchronized
    override fun open() {
        if (socket != null) return
        val s = Socket()
        try {
            s.connect(InetSocketAddress(SERVER_IP, SERVER_PORT), CONNECT_TIMEOUT)
        } catch (e: IOException) {
            // The unconnected socket is closed before the wrapped error is thrown, so a failed
            // open leaves no socket behind.
            s.close()
            throw LinkIOException("connect $SERVER_IP:$SERVER_PORT failed", e)
        }
        socket = s
        output = s.getOutputStream()
        thread = Thread({ receiveLoop(s) }, "RemoteLink").apply {
            isDaemon = true
            start()
        }
        debug("open $SERVER_IP:$SERVER_PORT")
    }

    @Synchronized
    override fun close() {
        try {
            socket?.close()
        } catch (e: IOException) {
        }
        socket = null
        output = null
        thread?.interrupt()
        thread = null
    }

    override fun isOpen(): Boolean = socket?.isClosed == false

    override fun sendTo(pack: IPack, endPoint: IEndPoint?) {
        val out = output ?: throw LinkIOException("link is closed")
        try {
            // The lock on the stream keeps two senders from interleaving their bytes within a
            // line; the endpoint is ignored, since every pack goes to the relay.
            synchronized(out) {
                out.write(pack.buffer)
                out.write('\n'.code)
                out.flush()
            }
            // String(pack.buffer) decodes with the platform charset; it only affects the log text.
            debug("send ${String(pack.buffer)}")
        } catch (e: IOException) {
            throw LinkIOException("send failed", e)
        }
    }

    private fun receiveLoop(s: Socket) {
        try {
            val reader = BufferedReader(InputStreamReader(s.getInputStream(), Charsets.UTF_8))
            while (!s.isClosed) {
                // readLine returns null at end of stream, which ends the loop like an IOException
                // does.
                val line = reader.readLine() ?: break
                if (line.isBlank()) continue
                debug("recv $line")
                onReceived(IotPack(line.toByteArray(Charsets.UTF_8)), null)
            }
        } catch (e: IOException) {
            debug("receive ended: ${e.message}")
        } finally {
            synchronized(this) {
                // Guarded by the same monitor as open and close, this closes only if the socket is
                // still s, so a loop ending after a reopen leaves the new socket alone.
                if (socket === s) close()
            }
        }
    }
}
