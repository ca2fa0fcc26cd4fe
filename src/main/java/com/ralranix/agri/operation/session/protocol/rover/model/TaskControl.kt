/*
 * Carries a command for the waypoint task, placed after a WPTaskHead. getBuffer writes a leading
 * byte, the head, Cmd, TransMode, StartIndex and four zero bytes. setBuffer skips that leading
 * byte, reads the head as four bytes and then reads the same fields.
 */
package com.ralranix.agri.operation.session.protocol.rover.model

import com.ralranix.agri.operation.session.protocol.BufferDeserializable
import com.ralranix.agri.operation.session.protocol.BufferSerializable
import com.ralranix.agri.operation.session.util.BufferConverter

class TaskControl : BufferDeserializable, BufferSerializable {
    var head = WPTaskHead()
    var Cmd = 0
    var TransMode = 0
    var StartIndex = 0
    override fun setBuffer(buffer: ByteArray) {
        if (buffer.isEmpty().not()) {
            val converter = BufferConverter(buffer)
            converter.skip(1)
            val headBuffer = converter.getBytes(java.lang.Integer.SIZE / java.lang.Byte.SIZE)
            head.setBuffer(headBuffer)
            Cmd = converter.getU8()
            TransMode = converter.getU8()
            StartIndex = converter.getU16()
        }
    }

    override fun getBuffer(): ByteArray {
        val converter =
            BufferConverter(head.getBuffer().size + 8 + 1)
        // The value 8 matches the bytes written after the head: Cmd 1, TransMode 1, StartIndex 2
        // and 4 reserved. With a 4-byte head the record is 13 bytes.
        converter.putU8(8)
        converter.putBytes(head.getBuffer())
        converter.putU8(Cmd)
        converter.putU8(TransMode)
        converter.putU16(StartIndex)
        converter.putBytes(ByteArray(java.lang.Integer.SIZE / java.lang.Byte.SIZE))
        return converter.buffer()
    }
}
