package com.ralranix.agri.operation.session.link.wifi

import com.ralranix.agri.operation.session.link.StreamLink
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkEndPoint
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSMessagePack
import java.io.InputStream
import java.io.OutputStream
import java.net.InetSocketAddress
import java.net.Socket

/**
 * XLink-HS frames over a TCP channel (to an XStation); the channel is kept up with heartbeats.
 */
class TCPLink(val option: TCPLinkOption) : StreamLink() {
    private var socket: Socket? = null

    override fun connect(): Pair<InputStream, OutputStream> {
        val s = Socket()
        s.connect(InetSocketAddress(option.host, option.port), option.connectTimeout)
        s.tcpNoDelay = true
        socket = s
        return Pair(s.getInputStream(), s.getOutputStream())
    }

    override fun disconnect() {
        socket?.close()
        socket = null
    }

    /**
     * An empty frame to the local node, which keeps the channel from timing out.
     */
    fun sendHeartbeat() {
        sendTo(XLinkHSMessagePack().also { it.address = XLinkEndPoint.local.address }, XLinkEndPoint.local)
    }
}
