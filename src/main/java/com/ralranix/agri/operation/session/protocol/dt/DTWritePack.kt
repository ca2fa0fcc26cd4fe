/*
 * Encodes and decodes the DT write frame at fixed offsets; from fills a new pack through its
 * buffer property.
 */
package com.ralranix.agri.operation.session.protocol.dt

import com.ralranix.agri.operation.session.util.BitConvert
import com.ralranix.agri.operation.session.util.HexString

/**
 * The 8-byte write frame: prefix 0x81, the sender, the length (low byte first) and the address
 * (low byte first).
 */
class DTWritePack : DTPack() {
    var from = 0
    var length = 0
    var address = 0

    override var prefix: Int = PREFIX_WRITE

    override fun getBuffer(): ByteArray {
        val buffer = ByteArray(8)
        buffer[0] = PREFIX_WRITE.toByte()
        buffer[1] = from.toByte()
        buffer[2] = (length and 0xFF).toByte()
        buffer[3] = (length shr 8 and 0xFF).toByte()
        // The address goes out low byte first, so 0x12345678 becomes 78 56 34 12 at offsets 4 to
        // 7; length keeps only 16 bits, so 0x10005 is sent as 5.
        buffer[4] = address.toByte()
        buffer[5] = (address shr 8).toByte()
        buffer[6] = (address shr 16).toByte()
        buffer[7] = (address shr 24).toByte()
        return buffer
    }

    override fun setBuffer(buffer: ByteArray) {
        // Byte 0 is not checked, and prefix keeps PREFIX_WRITE whatever the frame holds.
        from = buffer[1].toInt() and 0xFF
        length = BitConvert.toU16(buffer, 2)
        address = BitConvert.toS32(buffer, 4)
    }

    override fun toString(): String {
        return "{address=" + HexString.valueOf(address) + ", cloumns=" + length + '}'
    }

    companion object {
        fun from(buffer: ByteArray): DTWritePack {
            val pack = DTWritePack()
            pack.buffer = buffer
            return pack
        }
    }
}
