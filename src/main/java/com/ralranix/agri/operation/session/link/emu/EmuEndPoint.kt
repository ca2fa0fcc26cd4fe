package com.ralranix.agri.operation.session.link.emu

import com.ralranix.agri.operation.session.core.IEndPoint
import java.net.InetAddress

/**
 * A UDP address and port of the emulator link; a null address means every interface.
 */
class EmuEndPoint(val inetAddress: InetAddress?, val port: Int) : IEndPoint {

    constructor(host: String?, port: Int) : this(host?.let { InetAddress.getByName(it) }, port)

    override fun getAddress(): ByteArray = inetAddress?.address ?: ByteArray(4)

    override fun toString(): String = inetAddress?.hostAddress ?: "*"
}
