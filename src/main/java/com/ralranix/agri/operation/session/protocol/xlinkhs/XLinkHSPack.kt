package com.ralranix.agri.operation.session.protocol.xlinkhs

import com.ralranix.agri.operation.session.core.IPack
import com.ralranix.agri.operation.session.util.BitConvert
import com.ralranix.agri.operation.session.util.BufferConverter
import com.ralranix.agri.operation.session.util.HexString
import java.io.IOException

/**
 * An XLink-HS frame to or from the XLink radio module itself, laid out as the emulator's link reads
 * it: type, target (0 the local module), size (u16, low byte first), a 4-byte field, then the data.
 * Type 0x80 is a message to a device (XLinkHSMessagePack). 0x81 writes and 0x82 reads the
 * module's configuration: the 4-byte field is the configuration offset (u32, low byte first) and
 * size the byte count; a write carries the bytes and is answered with its 8-byte header, a read
 * carries none and is answered with the bytes. 0x83 reads the configuration of the remote module
 * at the 4-byte mesh address (data: offset, count; answer: offset, count, bytes), 0x84 runs an
 * extended command (data: command id, arguments; answer: command id, status); for these size is
 * the data's length. Answers carry the request's type.
 */
open class XLinkHSPack() : IPack {
    var type: Int = TYPE_READ_CONFIG
    var target: Int = 0
    var size: Int = 0
    var address: ByteArray = ByteArray(4)
    var data: ByteArray = ByteArray(0)

    constructor(type: Int, address: ByteArray, data: ByteArray) : this() {
        this.type = type
        this.address = address
        this.data = data
        this.size = data.size
    }

    /**
     * What tells answers apart: the offset of a configuration read or write, else the first data
     * byte (the offset of a remote read, the id of an extended command).
     */
    val key: Int
        get() = if (type == TYPE_READ_CONFIG || type == TYPE_WRITE_CONFIG) BitConvert.toS32(address, 0)
        else if (data.isNotEmpty()) data[0].toInt() and 0xFF else 0

    override fun getBuffer(): ByteArray {
        val buffer = ByteArray(8 + data.size)
        buffer[0] = type.toByte()
        buffer[1] = target.toByte()
        buffer[2] = size.toByte()
        buffer[3] = (size shr 8).toByte()
        System.arraycopy(address, 0, buffer, 4, minOf(4, address.size))
        System.arraycopy(data, 0, buffer, 8, data.size)
        return buffer
    }

    override fun setBuffer(buffer: ByteArray) {
        if (buffer.size < 8) throw IOException("frame too short: ${buffer.size}")
        val size = BitConvert.toU16(buffer, 2)
        // a write's answer and a read's request are the header alone
        if (buffer.size != 8 && buffer.size < 8 + size) throw IOException("bad size $size of ${buffer.size}")
        type = buffer[0].toInt() and 0xFF
        target = buffer[1].toInt() and 0xFF
        this.size = size
        address = buffer.copyOfRange(4, 8)
        data = if (buffer.size == 8) ByteArray(0) else buffer.copyOfRange(8, 8 + size)
    }

    override fun toString(): String = "XLinkHSPack(type=${HexString.valueOf(type, true)}, size=$size, address=${HexString.valueOf(address)}, data=${HexString.valueOf(data)})"

    companion object {
        const val TYPE_MESSAGE = 0x80
        const val TYPE_WRITE_CONFIG = 0x81
        const val TYPE_READ_CONFIG = 0x82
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
         * The length of a received frame of this type from its size field: the answer to a
         * configuration write is its header alone.
         */
        @JvmStatic
        fun frameLength(type: Int, size: Int): Int = if (type == TYPE_WRITE_CONFIG) 8 else 8 + size

        /**
         * A module frame (not a message) of a known type.
         */
        @JvmStatic
        fun isModuleFrame(buffer: ByteArray?): Boolean =
            buffer != null && buffer.size >= 8 && (buffer[0].toInt() and 0xFF) in TYPE_WRITE_CONFIG..TYPE_EXT_CMD

        /**
         * A configuration read (count bytes at offset) or write (bytes at offset) of the module.
         */
        @JvmStatic
        fun config(type: Int, offset: Int, count: Int, bytes: ByteArray): XLinkHSPack =
            XLinkHSPack(type, BufferConverter(4).putU32(offset).buffer(), bytes).also { it.size = count }

        @JvmStatic
        fun from(buffer: ByteArray): XLinkHSPack = XLinkHSPack().also { it.setBuffer(buffer) }
    }
}
