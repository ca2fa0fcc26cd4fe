/*
 * Encodes and decodes DT message frames. The layout is prefix 0x80, one byte, a 16-bit length, a
 * 4-byte address, the payload, then one checksum byte. The length counts the payload plus the
 * checksum.
 */
package com.ralranix.agri.operation.session.protocol.dt

import com.ralranix.agri.operation.session.util.BitConvert
import com.ralranix.agri.operation.session.util.HexString
import java.io.IOException

class DTMessagePack : DTPack() {

    var address: ByteArray? = null
    var payload: ByteArray? = null
    var option = 0
    var rssi = 0

    override fun getBuffer(): ByteArray {
        val payloadLen = payload?.size ?: 0
        // Total size is the 8 header bytes, the payload and the checksum. For example, a 3-byte
        // payload gives a 12-byte frame with length 4.
        val mCLen = 8 + payloadLen + 1
        val buffer = ByteArray(mCLen)
        //prefix
        buffer[0] = PREFIX_MESSAGE.toByte()
        //option
        buffer[1] = (option and 0xFF).toByte()
        //length
        val length = payloadLen + 1
        // The length is written low byte first, so a length of 0x0104 becomes 04 01.
        buffer[2] = (length and 0xff).toByte()
        buffer[3] = (length shr 8 and 0xff).toByte()
        //data
        address?.let {
            // A non-empty address supplies its first 4 bytes at offset 4. A null or empty address
            // leaves those bytes zero.
            if (it.isNotEmpty()) {
                System.arraycopy(it, 0, buffer, 4, 4)
            }
        }
        payload?.let {
            if (it.isNotEmpty()) {
                System.arraycopy(it, 0, buffer, 8, payloadLen)
            }
        }
        //checksum
        payload?.let {
            // The checksum covers every byte before it. It is written only when payload is
            // non-null, so with no payload the last byte stays 0.
            buffer[mCLen - 1] = (checksum(buffer, 0, mCLen - 1) and 0xFF).toByte()
        }
        return buffer
    }

    override fun setBuffer(buffer: ByteArray) {
        // On decode, byte 1 is stored as rssi rather than option.
        rssi = buffer[1].toInt()
        val count = BitConvert.toU16(buffer, 2)
        // The count must be from 1 to 1015, so the frame fits in 1024 bytes. The payload is
        // count-1 bytes long, and the checksum byte is not checked here.
        if (count < 1 || count + 9 > 1024) {
            throw IOException("Invalid cloumns=$count")
        }
        address = ByteArray(4)
        address?.let {
            it[0] = buffer[4]
            it[1] = buffer[5]
            it[2] = buffer[6]
            it[3] = buffer[7]
        }
        payload = ByteArray(count - 1).also {
            System.arraycopy(buffer, 8, it, 0, it.size)
        }
    }


    override fun toString(): String {
        return "DTMessagePack(address=${HexString.valueOf(address ?: byteArrayOf())}, payload=${
            HexString.valueOf(
                payload ?: byteArrayOf()
            )
        }, option=$option)"
    }

    companion object {

        fun from(buffer: ByteArray): DTMessagePack {
            return DTMessagePack().also {
                it.setBuffer(buffer)
            }
        }
    }

}
