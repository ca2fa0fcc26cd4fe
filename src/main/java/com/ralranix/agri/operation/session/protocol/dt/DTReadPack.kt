/*
 * Builds and parses a read request whose 8-byte header holds prefix 130, a zero byte, a 16-bit
 * little-endian length and a 32-bit little-endian address. A parsed buffer may carry length
 * payload bytes after that header. create fills address and length for sending, and from parses
 * received bytes by assigning buffer, which runs setBuffer.
 */
package com.ralranix.agri.operation.session.protocol.dt

import com.ralranix.agri.operation.session.util.BitConvert
import com.ralranix.agri.operation.session.util.HexString
import java.io.IOException

class DTReadPack : DTPack() {
    private var address = 0
    private var length = 0
    var from = 0
    private val mAddress = ByteArray(4)

    var payload: ByteArray = byteArrayOf()

    override var prefix: Int = 130

    /**
     * Writes only the header and never the payload; for example, length 0x0123 and address 0x10
     * give 82 00 23 01 10 00 00 00.
     */
    override fun getBuffer(): ByteArray {
            val buffer = ByteArray(8)
            buffer[0] = 130.toByte()
            buffer[1] = 0.toByte()
            buffer[2] = (this.length and 0xFF).toByte()
            buffer[3] = (this.length shr 8 and 0xFF).toByte()
            mAddress[0] = address.toByte()
            mAddress[1] = (address shr 8).toByte()
            mAddress[2] = (address shr 16).toByte()
            mAddress[3] = (address shr 24).toByte()
            System.arraycopy(mAddress, 0, buffer, 4, 4)
            return buffer
        }
    override fun setBuffer(buffer: ByteArray) {
            // The sender byte is read signed, so values from 0x80 up become negative.
            this.from = buffer[1].toInt()
            this.length = BitConvert.toU16(buffer, 2)
            if (buffer.size < 8 + length) {
                throw IOException("buffer size " + buffer.size + " < " + (8 + length))
            }
            this.address = BitConvert.toS32(buffer, 4)
            // With length 0 the payload keeps its previous value, which is empty on a fresh pack.
            if (length > 0) {
                this.payload = ByteArray(length)
                System.arraycopy(buffer, 8, payload, 0, length)
            }
        }

    override fun toString(): String {
        return "{" +
                "address=" + HexString.valueOf(address) +
                ", cloumns=" + length +
                ", payload=" + HexString.valueOf(payload) +
                '}'
    }

    companion object {
        fun create(address: Int, length: Int): DTReadPack {
            val pack = DTReadPack()
            pack.address = address
            pack.length = length
            return pack
        }

        fun from(buffer: ByteArray): DTReadPack {
            val pack = DTReadPack()
            pack.buffer = buffer
            return pack
        }
    }
}
