/*
 * Writes and parses the 20-byte DLS header and its payload with BufferConverter. Callers can check
 * raw bytes with isDLS before parsing them with from, or build a frame with prepare, which sets
 * the header first and fills the payload later from an inner pack.
 */
package com.ralranix.agri.operation.session.protocol.dls

import com.ralranix.agri.operation.session.core.IPack
import com.ralranix.agri.operation.session.util.BufferConverter
import com.ralranix.agri.operation.session.util.HexString
import java.io.IOException

/**
 * A DLS frame: prefix 'DL', type, priority, seq, version, control flag, timeout, 2 reserved bytes,
 * the two link-key words (20 bytes in all), then the payload.
 */
class DLSMessagePack : IPack {
    var prefix = PREFIX_MESSAGE
    var type = TYPE_FC
    var priority = PRIORITY_APP
    var seq = 0
    var version = 0
    var isControl = 0
    var timeout = 0
    var linkKey = LongArray(2)
    var payload: ByteArray? = ByteArray(0)

    override fun getBuffer(): ByteArray {
        val data = payload ?: ByteArray(0)
        // The writes below take 2+2+1+1+1+1+2+2+4+4 = 20 bytes, so HEADER_SIZE must change along
        // with them.
        val buffer = BufferConverter(HEADER_SIZE + data.size)
        buffer.putU16(prefix)
        buffer.putU16(type)
        buffer.putU8(priority)
        buffer.putU8(seq)
        buffer.putU8(version)
        buffer.putU8(isControl)
        buffer.putU16(timeout)
        buffer.offset(2)
        buffer.putU32(linkKey[0])
        buffer.putU32(linkKey[1])
        buffer.putBytes(data)
        return buffer.buffer()
    }

    override fun setBuffer(buffer: ByteArray) {
        // A frame shorter than the header throws here, so from fails on it as well.
        if (buffer.size < HEADER_SIZE) throw IOException("DLS frame too short: ${buffer.size}")
        val data = BufferConverter(buffer)
        prefix = data.getU16()
        type = data.getU16()
        priority = data.getU8()
        seq = data.getU8()
        version = data.getU8()
        isControl = data.getU8()
        timeout = data.getU16()
        data.offset(2)
        linkKey[0] = data.getU32()
        linkKey[1] = data.getU32()
        // Everything after the header is payload; a frame of exactly 20 bytes gives an empty one.
        payload = data.getBytes(buffer.size - HEADER_SIZE)
    }

    /**
     * Copies the two key words (the property setter would take the array itself).
     */
    @JvmName("copyLinkKey")
    fun setLinkKey(key: LongArray) {
        // Masking keeps only the low 32 bits, so a key word of -1L becomes 0xFFFFFFFF; key must
        // hold at least two elements.
        linkKey[0] = key[0] and 0xFFFFFFFFL
        linkKey[1] = key[1] and 0xFFFFFFFFL
    }

    /**
     * Sets the header now; the returned function takes the inner pack and gives this frame with
     * that pack's bytes as its payload.
     */
    fun prepare(params: DLSMessagePack.() -> Unit): (() -> IPack) -> IPack {
        params.invoke(this)
        // The inner pack is read only when the returned function runs, and each call replaces the
        // payload of this same instance.
        return {
            payload = it.invoke().buffer
            this@DLSMessagePack
        }
    }

    override fun toString(): String = "DLSMessagePack(type=$type, priority=$priority, seq=$seq, payload=${HexString.valueOf(payload)})"

    companion object {
        const val PREFIX_MESSAGE = 0x444C
        const val PREFIX_FIND = 0x5348
        const val HEADER_SIZE = 20

        const val TYPE_DLS = 1
        const val TYPE_FC = 2
        const val TYPE_NETWORK = 0x10
        const val TYPE_PAIRING = 0x20

        const val PRIORITY_APP = 0x04
        const val PRIORITY_ACB = 0x0B
        const val PRIORITY_ACS = 0x14
        const val PRIORITY_ARC = 0x20

        @JvmStatic
        fun from(buffer: ByteArray): DLSMessagePack = DLSMessagePack().also { it.setBuffer(buffer) }

        /**
         * The first byte must be the prefix's low byte 0x4C and the second its high byte 0x44; the
         * length check matches the one in setBuffer.
         */
        @JvmStatic
        fun isDLS(buffer: ByteArray): Boolean =
            buffer.size >= HEADER_SIZE && (buffer[0].toInt() and 0xFF) == (PREFIX_MESSAGE and 0xFF) && (buffer[1].toInt() and 0xFF) == (PREFIX_MESSAGE shr 8)
    }
}
