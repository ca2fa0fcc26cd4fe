/*
 * Builds the request that closes an open file on the flight controller.
 */
package com.ralranix.agri.operation.session.protocol.fc.model

import com.ralranix.agri.operation.session.protocol.BufferSerializable
import com.ralranix.agri.operation.session.util.BufferConverter

/**
 * Closes the open file taskIndex.
 */
class FCFileClose : FCFile() {
    class Param(var taskIndex: Int) : BufferSerializable {
        /**
         * Two bytes: the operation code, then the task index.
         */
        override fun getBuffer(): ByteArray = BufferConverter(2).putU8(OP_CLOSE).putU8(taskIndex).buffer()
    }

    class Result : FCFileOp.Result()
}
