/*
 * Represents the 4-byte header carried by the waypoint task messages: a 16-bit ID, a length byte
 * and a mode byte, with Mode taking one of the WP_TASK_MODE constants.
 */
package com.ralranix.agri.operation.session.protocol.rover.model

import com.ralranix.agri.operation.session.protocol.BufferDeserializable
import com.ralranix.agri.operation.session.protocol.BufferSerializable
import com.ralranix.agri.operation.session.util.BufferConverter

class WPTaskHead : BufferDeserializable, BufferSerializable {
    companion object {
        const val WP_TASK_MODE_ROUTE = 1
        const val WP_TASK_MODE_TAP_AND_GO = 2
        const val WP_TASK_MODE_AB = 3
        const val WP_TASK_MODE_SAFE = 4
    }
    var ID = 0
    /**
     * The owning messages set Len to their default serialized size divided by four.
     */
    var Len = 0
    var Mode = 0

    override fun setBuffer(buffer: ByteArray) {
        // A buffer shorter than 4 bytes leaves ID, Len and Mode unchanged.
        if (buffer.isEmpty() || buffer.size < 4) {
            return
        }
        val convert = BufferConverter(buffer)
        ID = convert.getU16()
        Len = convert.getU8()
        Mode = convert.getU8()
    }

    override fun getBuffer(): ByteArray {
        val convert = BufferConverter(4)
        convert.putU16(ID)
        convert.putU8(Len.toInt())
        convert.putU8(Mode.toInt())
        return convert.buffer()
    }

    override fun toString(): String {
        return "WPTaskHead(ID=$ID, Len=$Len, Mode=$Mode)"
    }


}
