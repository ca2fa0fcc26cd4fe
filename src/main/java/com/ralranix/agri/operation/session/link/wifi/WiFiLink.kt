package com.ralranix.agri.operation.session.link.wifi

import com.ralranix.agri.operation.session.link.UdpLink
import java.net.InetAddress

/**
 * XLink-HS frames over UDP to the gateway of the WiFi network; frames to every device go to the
 * broadcast address.
 */
class WiFiLink(val option: WiFiLinkOption) : UdpLink() {
    override fun localAddress(): InetAddress? = null

    override fun localPort(): Int = option.localPort

    override fun remoteAddress(broadcast: Boolean): InetAddress? =
        if (broadcast) option.broadcastAddress ?: option.remoteAddress else option.remoteAddress

    override fun remotePort(): Int = option.remotePort
}
