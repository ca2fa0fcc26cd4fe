package com.ralranix.agri.operation.session.protocol.rc.model

import com.ralranix.agri.operation.session.protocol.BufferDeserializable
import com.ralranix.agri.operation.session.util.BufferConverter

/**
 * A key event of the remote controller: which key and its state (1 pressed).
 */
class RCKeyStatus : BufferDeserializable {
    var key = 0
    var status = 0

    override fun setBuffer(buffer: ByteArray) {
        val converter = BufferConverter(buffer)
        key = converter.getU8()
        status = converter.getU8()
    }

    override fun toString(): String = "RCKeyStatus(key=$key, status=$status)"
}
