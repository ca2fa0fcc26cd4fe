/*
 * Holds a waypoint task's status record: the waypoint and task indices with their status bytes,
 * Cmd and CmdStatus, StartIndex, four raw ErrHandling bytes, and the work-area and transfer codes.
 * Unlike TaskControl and TaskInfo it has no leading byte, so the record starts with the 4-byte
 * head and 28 bytes follow it. setBuffer and getBuffer walk the same layout.
 */
package com.ralranix.agri.operation.session.protocol.rover.model

import com.ralranix.agri.operation.session.protocol.BufferDeserializable
import com.ralranix.agri.operation.session.protocol.BufferSerializable
import com.ralranix.agri.operation.session.util.BufferConverter

class TaskStatus : BufferDeserializable, BufferSerializable {
    var head = WPTaskHead()
    var WpIndex = 0
    var TaskIndex = 0
    var WpStatus = 0
    var TaskStatus = 0
    var Cmd = 0
    var CmdStatus = 0
    var StartIndex = 0
    /**
     * getBuffer writes this array as it is, so an array of another length would change the record
     * size from head plus 28.
     */
    var ErrHandling = ByteArray(Integer.SIZE / java.lang.Byte.SIZE)
    var WorkArea = 0
    var TransType = 0
    override fun setBuffer(buffer: ByteArray) {
        if (buffer.isEmpty().not()) {
            val converter = BufferConverter(buffer)
            head.setBuffer(converter.getBytes(java.lang.Integer.SIZE / java.lang.Byte.SIZE))
            WpIndex = converter.getU16()
            TaskIndex = converter.getU16()
            WpStatus = converter.getU8()
            TaskStatus = converter.getU8()
            Cmd = converter.getU8()
            CmdStatus = converter.getU8()
            // Two reserved bytes; getBuffer writes them as zero, so the received value is not
            // kept.
            converter.skip(2)
            StartIndex = converter.getU16()
            ErrHandling = converter.getBytes(java.lang.Integer.SIZE / java.lang.Byte.SIZE)
            WorkArea = converter.getU8()
            TransType = converter.getU8()
            // These 2 and 8 skipped bytes match the 10 zeros that getBuffer writes at the end.
            converter.skip(2)
            converter.skip(8)
        }
    }

    override fun getBuffer(): ByteArray {
        val converter =
            BufferConverter(head.getBuffer().size + 28)
        converter.putBytes(head.getBuffer())
        converter.putU16(WpIndex)
        converter.putU16(TaskIndex)
        converter.putU8(WpStatus)
        converter.putU8(TaskStatus)
        converter.putU8(Cmd)
        converter.putU8(CmdStatus)
        converter.putU16(0)
        converter.putU16(StartIndex)
        converter.putBytes(ErrHandling)
        converter.putU8(WorkArea)
        converter.putU8(TransType)
        converter.putBytes(byteArrayOf(0, 0, 0, 0, 0, 0, 0, 0, 0, 0))
        return converter.buffer()
    }
}
