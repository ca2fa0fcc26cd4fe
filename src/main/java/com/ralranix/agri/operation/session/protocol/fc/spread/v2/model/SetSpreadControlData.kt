/*
 * Builds a spread control command as one system-mode byte followed by the chosen mode payload's
 * own serialized bytes.
 */
package com.ralranix.agri.operation.session.protocol.fc.spread.v2.model

import com.ralranix.agri.operation.session.protocol.BufferSerializable
import com.ralranix.agri.operation.session.util.BufferConverter

class SetSpreadControlData<T : SpreadModeControlData>(val systemMode: Int, val controlData: T) : BufferSerializable {
    override fun getBuffer(): ByteArray {
        // A null payload still yields a valid one-byte message holding only the mode.
        val buffer = controlData.buffer ?: ByteArray(0)
        val converter = BufferConverter(buffer.size + 1)
        converter.putU8(systemMode)
        converter.putBytes(buffer)

        return converter.buffer()
    }
}
