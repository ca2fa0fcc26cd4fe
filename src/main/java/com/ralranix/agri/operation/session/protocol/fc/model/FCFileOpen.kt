package com.ralranix.agri.operation.session.protocol.fc.model

import com.ralranix.agri.operation.session.protocol.BufferSerializable
import com.ralranix.agri.operation.session.util.BufferConverter

/**
 * Opens a file on the flight controller's storage (mode 1 read, 2 write); the answer names the
 * task index of the open file.
 */
class FCFileOpen : FCFile() {
    class Param(var address: Long, var path: ByteArray) : BufferSerializable {
        var mode = 1

        override fun getBuffer(): ByteArray = BufferConverter(8 + path.size + 1)
            .putU8(OP_OPEN).putU8(mode).skip(2).putU32(address).putBytes(path).buffer()
    }

    /**
     * The answer names the task index and the length of the opened file.
     */
    class Result : FCFileOp.Result() {
        var fileLength = 0L

        override fun readMore(c: BufferConverter) {
            if (c.remaining() >= 4) fileLength = c.u32
        }
    }
}
