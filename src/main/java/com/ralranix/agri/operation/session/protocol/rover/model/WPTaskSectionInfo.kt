/*
 * Builds and parses an 8-byte section header: a WPTaskHead, a 16-bit Address, a count byte and a
 * zero pad byte.
 */
package com.ralranix.agri.operation.session.protocol.rover.model

import com.ralranix.agri.operation.session.protocol.BufferDeserializable
import com.ralranix.agri.operation.session.protocol.BufferSerializable
import com.ralranix.agri.operation.session.util.BufferConverter

class WPTaskSectionInfo:BufferDeserializable,BufferSerializable {
    var head= WPTaskHead()
    var Address = 0
    var Num = 0


    override fun setBuffer(buffer: ByteArray) {
        if (buffer.isEmpty())return
        // Unlike the other task messages, parsing starts at the head itself, and getBuffer writes
        // no leading tag byte.
        val convert = BufferConverter(buffer)

        val headBuff = convert.getBytes(4)
        head.setBuffer(headBuff)
        Address = convert.getU16()
        Num =convert.getU8()
    }

    override fun getBuffer(): ByteArray {
        val convert = BufferConverter(4+head.getBuffer().size )
        convert.putBytes(head.getBuffer())
        convert.putU16(Address)
        convert.putU8(Num)
        convert.putU8(0)
        return convert.buffer()
    }


}
