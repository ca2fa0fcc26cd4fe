/*
 * Packs and unpacks a one-byte command followed by its payload.
 */
package com.ralranix.agri.operation.session.protocol.wg

import com.ralranix.agri.operation.session.core.IPack
import com.ralranix.agri.operation.session.util.HexString

class WGPayloadPack : IPack {

    var cmd: Int = 0
    var data: ByteArray? = null

    override fun getBuffer(): ByteArray {
        val length = if (data == null) 0 else data!!.size
        val bytes = ByteArray(1 + length)
        // Only the low byte of cmd is kept, e.g. 0x1A3 becomes 0xA3.
        bytes[0] = (0x000000FF and cmd).toByte()
        if (length > 0) {
            System.arraycopy(data!!, 0, bytes, 1, length)
        }
        return bytes
    }

    override fun setBuffer(buffer: ByteArray) {
        if (buffer.isEmpty()) {
            throw RuntimeException("buffer is empty")
        }
        cmd = 0x000000FF and buffer[0].toInt()
        // A one-byte buffer yields empty, non-null data, so a round trip from getBuffer with null
        // data comes back as an empty array rather than null.
        data = ByteArray(buffer.size - 1)
        if (data!!.isNotEmpty()) {
            System.arraycopy(buffer, 1, data, 0, data!!.size)
        }
    }

    override fun toString(): String {
        return "RCPack(cmd=" + cmd + ", data=" + HexString.valueOf(data) + ')'.toString()
    }
}
