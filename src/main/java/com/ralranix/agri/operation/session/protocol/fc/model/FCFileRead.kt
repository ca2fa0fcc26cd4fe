/*
 * Builds a file read request and decodes the returned chunk.
 */
package com.ralranix.agri.operation.session.protocol.fc.model

import com.ralranix.agri.operation.session.protocol.BufferSerializable
import com.ralranix.agri.operation.session.util.BufferConverter

/**
 * Reads length bytes at address of the open file taskIndex.
 */
class FCFileRead : FCFile() {
    class Param(var taskIndex: Int, var address: Long, var length: Int) : BufferSerializable {
        /**
         * Ten bytes: operation, task index, two padding bytes, the 32-bit address and the 16-bit
         * length.
         */
        override fun getBuffer(): ByteArray = BufferConverter(10)
            .putU8(OP_READ).putU8(taskIndex).skip(2).putU32(address).putU16(length).buffer()
    }

    class Result : FCFileOp.Result() {
        var address = 0L
        var length = 0
        var data = ByteArray(0)

        override fun readMore(c: BufferConverter) {
            if (c.remaining() < 6) return
            address = c.u32
            length = c.u16
            // The data is clipped to the bytes actually present, and length is reset to match, so
            // asking for 512 with 300 left gives 300.
            data = c.getBytes(minOf(length, c.remaining()))
            length = data.size
        }
    }
}
