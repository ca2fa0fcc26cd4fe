package com.ralranix.agri.operation.session.protocol.fc.model

import com.ralranix.agri.operation.session.protocol.BufferDeserializable
import com.ralranix.agri.operation.session.util.BufferConverter

/**
 * The answer layout shared by the file commands.
 */
object FCFileOp {
    /**
     * Every file answer starts with the operation, the result (FCFile.RESULT_*), the file-system
     * result (FCFile.FS_RESULT_*) and the task index.
     */
    open class Result : BufferDeserializable {
        var op = 0
        var result = -1
        var fsResult = 0
        var taskIndex = 0

        override fun setBuffer(buffer: ByteArray) {
            val c = BufferConverter(buffer)
            op = c.u8
            result = c.u8
            fsResult = c.u8
            taskIndex = c.u8
            readMore(c)
        }

        protected open fun readMore(c: BufferConverter) {}

        override fun toString(): String = "Result(op=$op, result=$result, fsResult=$fsResult, taskIndex=$taskIndex)"
    }
}
