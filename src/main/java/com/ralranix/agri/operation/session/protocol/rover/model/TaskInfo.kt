/*
 * Describes a block of rover tasks: a WPTaskHead, an Address, a count and that many 20-byte Task
 * records. setBuffer decodes each record through Task.setBuffer, and getBuffer encodes the Tasks
 * list in order after the header.
 */
package com.ralranix.agri.operation.session.protocol.rover.model

import com.ralranix.agri.operation.session.protocol.BufferDeserializable
import com.ralranix.agri.operation.session.protocol.BufferSerializable
import com.ralranix.agri.operation.session.util.BufferConverter

class TaskInfo : BufferDeserializable, BufferSerializable {
    var head = WPTaskHead()
    var Address = 0
    var Num = 0
    var Tasks = ArrayList<Task>()

    /**
     * This block runs after the properties above are set, which it needs because getBuffer reads
     * Tasks. With Num at 0 and a 4-byte head the buffer is 9 bytes, so Len becomes 2.
     */
    init {
        head.Len = getBuffer().size / 4
    }

    override fun setBuffer(buffer: ByteArray) {
        if (buffer.isEmpty().not()) {
            val converter = BufferConverter(buffer)
            converter.skip(1)
            head.setBuffer(converter.getBytes(java.lang.Integer.SIZE / java.lang.Byte.SIZE))
            Address = converter.getU16()
            Num = converter.getU8()
            converter.skip(1)
            for (i in 1..Num) {
                val task = Task()
                task.setBuffer(converter.getBytes(task.getBuffer().size))
                Tasks.add(task)
            }
        }
    }

    override fun getBuffer(): ByteArray {
        // The size comes from Num but the bytes come from Tasks, so Num must equal Tasks.size. For
        // two tasks and a 4-byte head the size is 4 + 4 + 40 + 1 = 49 bytes.
        val converter =
            BufferConverter(head.getBuffer().size + 4 + Num * Task().getBuffer().size + 1)
        converter.putU8(java.lang.Byte.SIZE * 3 / java.lang.Byte.SIZE)
        converter.putBytes(head.getBuffer())
        converter.putU16(Address)
        converter.putU8(Num)
        converter.putU8(0)
        Tasks.forEach {
            converter.putBytes(it.getBuffer())
        }
        return converter.buffer()
    }

    override fun toString(): String {
        return "TaskInfo(head=$head, Address=$Address, Num=$Num, Tasks=${Tasks.toString()})"
    }
}
