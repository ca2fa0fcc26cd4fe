package com.ralranix.agri.operation.session.protocol.xlinkhs

/**
 * An IPv4 address from its 4 bytes (most significant first), shown as dotted decimal.
 */
class IpAddress(val data: ByteArray) {
    override fun toString(): String = data.joinToString(".") { (it.toInt() and 0xFF).toString() }
}
