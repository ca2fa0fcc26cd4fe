package com.ralranix.agri.operation.session.protocol.xlinkhs

import com.ralranix.agri.operation.session.core.IPack
import com.ralranix.agri.operation.session.util.HexString
import java.io.IOException

/**
 * An XLink-HS frame to or from the XLink radio module itself: type, retry, length, checksum (low
 * byte of the sum of the data), the 4-byte mesh address of the module (0.0.0.0 the local one),
 * then length bytes of data. Type 0x80 is a message to a device (XLinkHSMessagePack); 0x81 reads
 * and 0x82 writes the module's configuration (data: offset, count[, bytes]), 0x83 reads the
 * configuration of a remote module, 0x84 runs an extended command (data: command id, arguments).
 * Answers carry the request's type.
 */
open class XLinkHSPack() : IPack {
    var type: Int = TYPE_READ_CONFIG
    var retry: Int = 0
    var address: ByteArray = ByteArray(4)
    var data: ByteArray = ByteArray(0)

    constructor(type: Int, address: ByteArray, data: ByteArray) : this() {
        this.type = type
        this.address = address
        this.data = data
    }

    override fun getBuffer(): ByteArray {
        if (data.size > 0xFF) throw IllegalArgumentException("data too long: ${data.size}")
        val buffer = ByteArray(8 + data.size)
        buffer[0] = type.toByte()
        buffer[1] = retry.toByte()
        buffer[2] = data.size.toByte()
        System.arraycopy(address, 0, buffer, 4, minOf(4, address.size))
        System.arraycopy(data, 0, buffer, 8, data.size)
        buffer[3] = XLinkHSMessagePack.checksum(buffer, 8, data.size).toByte()
        return buffer
    }

    override fun setBuffer(buffer: ByteArray) {
        if (buffer.size < 8) throw IOException("frame too short: ${buffer.size}")
        val length = buffer[2].toInt() and 0xFF
        if (buffer.size < 8 + length) throw IOException("bad length $length of ${buffer.size}")
        if (XLinkHSMessagePack.checksum(buffer, 8, length) != buffer[3].toInt() and 0xFF) throw IOException("checksum failure")
        type = buffer[0].toInt() and 0xFF
        retry = buffer[1].toInt() and 0xFF
        address = buffer.copyOfRange(4, 8)
        data = buffer.copyOfRange(8, 8 + length)
    }

    override fun toString(): String = "XLinkHSPack(type=${HexString.valueOf(type, true)}, address=${HexString.valueOf(address)}, data=${HexString.valueOf(data)})"

    companion object {
        const val TYPE_MESSAGE = 0x80
        const val TYPE_READ_CONFIG = 0x81
        const val TYPE_WRITE_CONFIG = 0x82
        const val TYPE_READ_REMOTE_CONFIG = 0x83
        const val TYPE_EXT_CMD = 0x84

        /**
         * The hardware port byte of a message header: the port the frame leaves from in the high
         * nibble, the port it goes to in the low one (hwPort(2, 8): from the radio to the XRTK
         * board of a remote controller).
         */
        @JvmStatic
        fun hwPort(from: Int, to: Int): Int = ((from and 0x0F) shl 4) or (to and 0x0F)

        /**
         * A module frame (not a message) of a known type.
         */
        @JvmStatic
        fun isModuleFrame(buffer: ByteArray?): Boolean =
            buffer != null && buffer.size >= 8 && (buffer[0].toInt() and 0xFF) in TYPE_READ_CONFIG..TYPE_EXT_CMD

        @JvmStatic
        fun from(buffer: ByteArray): XLinkHSPack = XLinkHSPack().also { it.setBuffer(buffer) }
    }
}
