/*
 * Holds a payload or reply as raw bytes, passing the array through both ways unparsed.
 */
package com.ralranix.agri.operation.session.protocol.xlinkhs

import com.ralranix.agri.operation.session.protocol.BufferDeserializable
import com.ralranix.agri.operation.session.protocol.BufferSerializable

/**
 * A reply or payload kept as its bytes.
 */
class RawBuffer() : BufferSerializable, BufferDeserializable {
    var data: ByteArray = ByteArray(0)

    constructor(data: ByteArray) : this() {
        this.data = data
    }

    override fun getBuffer(): ByteArray = data

    override fun setBuffer(buffer: ByteArray) {
        // Keeps the caller's array itself, so later changes to it show here.
        data = buffer
    }
}
