/*
 * Base for mode payloads that go both to and from bytes, with a shared size check used before
 * parsing.
 */
package com.ralranix.agri.operation.session.protocol.fc.spread.v2.model

import com.ralranix.agri.operation.session.protocol.BufferDeserializable
import com.ralranix.agri.operation.session.protocol.BufferSerializable

abstract class SpreadModeControlData : BufferSerializable, BufferDeserializable {

    companion object {
        @JvmStatic
        protected fun checkBuffer(buffer: ByteArray?, expectSize: Int) {
            requireNotNull(buffer) { "buffer is null" }
            require(buffer.size >= expectSize) { "buffer size is invalid" }
        }
    }
}
