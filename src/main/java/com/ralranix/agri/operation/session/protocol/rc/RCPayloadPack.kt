/*
 * Frames a remote-controller payload as one command byte followed by the data bytes, and splits
 * received bytes back the same way.
 */
package com.ralranix.agri.operation.session.protocol.rc

import com.ralranix.agri.operation.session.core.IPack
import com.ralranix.agri.operation.session.util.HexString

class RCPayloadPack : IPack {

    var cmd: Int = 0

    var data: ByteArray? = null

    override fun getBuffer(): ByteArray {
        val len = data?.size ?: 0
        val buffer = ByteArray(1 + len)
        // Only the low 8 bits of cmd are kept; null data yields a one-byte buffer.
        buffer[0] = (cmd and 0xFF).toByte()
        if (len > 0) {
            System.arraycopy(data, 0, buffer, 1, len)
        }
        return buffer
    }

    override fun setBuffer(buffer: ByteArray) {
        if (buffer.isNotEmpty()) {
            cmd = buffer[0].toInt() and 0xFF
            // A one-byte input leaves data as an empty array rather than null; e.g. [0x20, 0x01]
            // gives cmd 32 and data [0x01].
            data = ByteArray(buffer.size - 1)
            if (data!!.isNotEmpty()) {
                System.arraycopy(buffer, 1, data!!, 0, data!!.size)
            }
        } else {
            throw RuntimeException("buffer is empty")
        }
    }


    override fun toString(): String {
        return "RCPack(cmd=$cmd, data=${HexString.valueOf(data)})"
    }

}
