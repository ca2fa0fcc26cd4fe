package com.ralranix.agri.operation.session.link.emu

import com.ralranix.agri.operation.session.link.UdpLink
import java.net.InetAddress

/**
 * The link to the app's own emulator: XLink-HS frames over UDP from option.local to option.remote.
 */
class EmuLink(val option: EmuLinkOption) : UdpLink() {
    override fun localAddress(): InetAddress? = option.local?.inetAddress

    override fun localPort(): Int = option.local?.port ?: 0

    override fun remoteAddress(broadcast: Boolean): InetAddress? = option.remote?.inetAddress

    override fun remotePort(): Int = option.remote?.port ?: 0
}
