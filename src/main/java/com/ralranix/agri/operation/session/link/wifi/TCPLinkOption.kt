package com.ralranix.agri.operation.session.link.wifi

/**
 * Where the TCP channel that the XLink network opened to a station is reached. The host is the
 * setting agri.tcp.host (this machine unless set), the port agri.tcp.port.
 */
class TCPLinkOption {
    var host: String = System.getProperty("agri.tcp.host") ?: "127.0.0.1"
    var port: Int = System.getProperty("agri.tcp.port")?.toIntOrNull() ?: DEFAULT_PORT
    var connectTimeout: Int = 5000

    companion object {
        const val DEFAULT_PORT = 1234
    }
}
