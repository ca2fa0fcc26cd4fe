package com.ralranix.agri.operation.session.protocol.xlinkhs

/**
 * The answer to a configuration read: a local read (0x82) carries the bytes read as its data, a
 * remote read (0x83) offset, count, then the bytes read (payload).
 */
class XLinkHSReadPack : XLinkHSPack() {
    val offset: Int get() = key
    val payload: ByteArray
        get() = if (type == TYPE_READ_CONFIG) data else if (data.size > 2) data.copyOfRange(2, data.size) else ByteArray(0)

    companion object {
        @JvmStatic
        fun from(buffer: ByteArray): XLinkHSReadPack = XLinkHSReadPack().also { it.setBuffer(buffer) }
    }
}
