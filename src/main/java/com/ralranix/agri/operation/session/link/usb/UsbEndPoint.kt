package com.ralranix.agri.operation.session.link.usb

import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkEndPoint

/**
 * The mesh address of the remote controller attached over USB (or of this phone on the mesh).
 */
class UsbEndPoint(private val ip: ByteArray) : IEndPoint {
    constructor(ip: String) : this(XLinkEndPoint.parse(ip))

    override fun getAddress(): ByteArray = ip

    override fun equals(other: Any?): Boolean = other is UsbEndPoint && other.ip.contentEquals(ip)

    override fun hashCode(): Int = ip.contentHashCode()

    override fun toString(): String = ip.joinToString(".") { (it.toInt() and 0xFF).toString() }
}
