/*
 * Frames a message as an 8-byte header followed by the payload: prefix, a status byte, payload
 * length, an 8-bit additive checksum of the payload, four address bytes, then the payload.
 * getBuffer writes retry into the status byte, while setBuffer reads that same byte back as rssi.
 * setBuffer rejects a prefix other than 0x80, a buffer shorter than 8 + length, and a checksum
 * mismatch, each with an IOException.
 */
package com.ralranix.agri.operation.session.protocol.emu

import com.ralranix.agri.operation.session.core.IPack
import com.ralranix.agri.operation.session.util.HexString

import java.io.IOException

class EmuPack : IPack {
    var prefix: Int = 0
    var retry: Int = 0
    var length: Int = 0
    var rssi: Int = 0
    var address: ByteArray? = null
    var payload: ByteArray? = null

    override fun getBuffer(): ByteArray {
            // Requires a non-null address and, when payload is set, at least length payload bytes;
            // length is stored in one byte, so only 0..255 survives a round trip.
            val buffer = ByteArray(8 + length)

            buffer[0] = (prefix and 0xFF).toByte()
            buffer[1] = (retry and 0xFF).toByte()
            buffer[2] = (length and 0xFF).toByte()

            // With no payload, the checksum byte and the payload area stay zero.
            if (payload != null) {
                val checksum = checksum(payload!!, 0, length)
                buffer[3] = (checksum and 0xFF).toByte()
            }

            System.arraycopy(address!!, 0, buffer, 4, address!!.size)
            if (payload != null) {
                System.arraycopy(payload!!, 0, buffer, 8, length)
            }

            return buffer
        }
    override fun setBuffer(buffer: ByteArray) {
            this.prefix = buffer[0].toInt() and 0xFF
            if (!isValidPrefix(prefix)) {
                throw IOException("Receive unknown prefix (0x" + Integer.toHexString(prefix) + ")")
            }

            // This is a signed read, so values above 127 come out negative.
            this.rssi = buffer[1].toInt()

            this.length = buffer[2].toInt() and 0xFF
            if (buffer.size < 8 + length) {
                throw IOException("buffer size " + buffer.size + " < " + (8 + length))
            }
            val cs = buffer[3].toInt() and 0xFF

            this.address = ByteArray(4)
            this.address!![0] = buffer[4]
            this.address!![1] = buffer[5]
            this.address!![2] = buffer[6]
            this.address!![3] = buffer[7]

            val data = ByteArray(length)
            this.payload = data

            System.arraycopy(buffer, 8, data, 0, length)

            val checksum = checksum(data, 0, length)
            if (cs != checksum) {
                throw IOException(
                    "checksum failure, expect= 0x" + Integer.toHexString(cs) + ", actual=0x" + Integer.toHexString(
                        checksum
                    )
                )
            }
        }

    override fun toString(): String {
        return "EmuPack(" +
                "prefix=" + prefix +
                ", retry=" + retry +
                ", cloumns=" + length +
                ", rssi=" + rssi +
                ", address=" + HexString.valueOf(address ?: byteArrayOf()) +
                ", payload=" + HexString.valueOf(payload ?: byteArrayOf()) +
                ", PREFIX_MESSAGE=" + PREFIX_MESSAGE +
                ')'
    }

    /**
     * Sums the bytes as unsigned values and keeps the low 8 bits: bytes FF 02 sum to 0x101, giving
     * 0x01, and an empty range gives 0.
     */
    private fun checksum(buffer: ByteArray, offset: Int, length: Int): Int {
        var checkValue = 0

        for (i in offset until offset + length) {
            checkValue += buffer[i].toInt() and 0xFF
        }

        checkValue = checkValue and 0xFF

        return checkValue
    }

    private fun isValidPrefix(value: Int): Boolean {
        return PREFIX_MESSAGE == (value and 0xFF)
    }

    companion object {
        const val PREFIX_MESSAGE = 0x80
    }
}
