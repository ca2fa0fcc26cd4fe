/*
 * Builds the write request for one chunk of an open file; the answer carries only the common
 * header.
 */
package com.ralranix.agri.operation.session.protocol.fc.model

import com.ralranix.agri.operation.session.protocol.BufferSerializable
import com.ralranix.agri.operation.session.util.BufferConverter

/**
 * Writes data at address of the open file taskIndex.
 */
class FCFileWrite : FCFile() {
    class Param(var taskIndex: Int, var address: Long, var data: ByteArray) : BufferSerializable {
        /**
         * The length field is taken from data.size, so it always matches the bytes appended after
         * it.
         */
        override fun getBuffer(): ByteArray = BufferConverter(10 + data.size)
            .putU8(OP_WRITE).putU8(taskIndex).skip(2).putU32(address).putU16(data.size).putBytes(data).buffer()
    }

    class Result : FCFileOp.Result()
}
