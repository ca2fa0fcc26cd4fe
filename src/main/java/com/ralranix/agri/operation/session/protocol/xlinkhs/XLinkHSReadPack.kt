package com.ralranix.agri.operation.session.protocol.xlinkhs

/**
 * The answer to a configuration read: data is offset, count, then the bytes read (payload).
 */
class XLinkHSReadPack : XLinkHSPack() {
    val offset: Int get() = if (data.isNotEmpty()) data[0].toInt() and 0xFF else 0
    val payload: ByteArray get() = if (data.size > 2) data.copyOfRange(2, data.size) else ByteArray(0)

    companion object {
        @JvmStatic
        fun from(buffer: ByteArray): XLinkHSReadPack = XLinkHSReadPack().also { it.setBuffer(buffer) }
    }
}
