package com.ralranix.agri.operation.session.link.wifi

import java.net.InetAddress

/**
 * The gateway (WG1 / XLink) that frames go to over WiFi, and the broadcast address for finds.
 */
class WiFiLinkOption {
    var remoteAddress: InetAddress? = null
    var broadcastAddress: InetAddress? = null
    var remotePort: Int = DEFAULT_REMOTE_PORT
    var localPort: Int = DEFAULT_LOCAL_PORT

    companion object {
        const val DEFAULT_REMOTE_PORT = 6700
        const val DEFAULT_LOCAL_PORT = 5354
    }
}
