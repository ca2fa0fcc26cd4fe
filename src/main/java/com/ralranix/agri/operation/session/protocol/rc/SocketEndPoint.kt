package com.ralranix.agri.operation.session.protocol.rc

import com.ralranix.agri.operation.session.core.IEndPoint

/**
 * A peer reached over an IP socket, named by its address bytes.
 */
class SocketEndPoint(private val ip: ByteArray) : IEndPoint {
    override fun getAddress(): ByteArray = ip

    override fun equals(other: Any?): Boolean = other is SocketEndPoint && other.ip.contentEquals(ip)

    override fun hashCode(): Int = ip.contentHashCode()

    override fun toString(): String = ip.joinToString(".") { (it.toInt() and 0xFF).toString() }
}
