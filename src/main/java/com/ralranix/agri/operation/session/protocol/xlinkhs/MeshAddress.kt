package com.ralranix.agri.operation.session.protocol.xlinkhs

/**
 * A 4-byte mesh address, from its bytes or its text ("10.99.99.1", or hex pairs "0a:63:63:01");
 * shown as dotted decimal.
 */
class MeshAddress(val data: ByteArray) {
    constructor(text: String) : this(XLinkEndPoint.parse(text))

    override fun toString(): String = data.joinToString(".") { (it.toInt() and 0xFF).toString() }

    override fun equals(other: Any?): Boolean = other is MeshAddress && other.data.contentEquals(data)

    override fun hashCode(): Int = data.contentHashCode()
}
