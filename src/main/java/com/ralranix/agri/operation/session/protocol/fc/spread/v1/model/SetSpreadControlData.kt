/*
 * Builds a payload of one system-mode byte followed by the control data's own serialized bytes.
 */
package com.ralranix.agri.operation.session.protocol.fc.spread.v1.model

import com.ralranix.agri.operation.session.protocol.BufferSerializable
import com.ralranix.agri.operation.session.util.BufferConverter

class SetSpreadControlData<T : SpreadControlData>(val systemMode: Int, val controlData: T) : BufferSerializable {

    override fun getBuffer(): ByteArray {
        // A null buffer from the control data becomes empty, so the payload is then just the mode
        // byte.
        val buffer = controlData.getBuffer() ?: ByteArray(0)
        // The size is the data length plus one for the mode byte, so 4 data bytes give a 5-byte
        // payload.
        return BufferConverter(buffer.size + 1).run {
            putU8(systemMode)
            putBytes(buffer)
            buffer()
        }
    }
}
