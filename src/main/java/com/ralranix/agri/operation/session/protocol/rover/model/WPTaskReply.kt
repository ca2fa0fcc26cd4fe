/*
 * Parses and builds the reply to a waypoint task message: a leading byte, a WPTaskHead, a 16-bit
 * Address and a result byte. Result and sumCMD stay at -1 until a non-empty buffer is parsed.
 */
package com.ralranix.agri.operation.session.protocol.rover.model

import com.ralranix.agri.operation.session.protocol.BufferDeserializable
import com.ralranix.agri.operation.session.protocol.BufferSerializable
import com.ralranix.agri.operation.session.util.BufferConverter

class WPTaskReply:BufferDeserializable,BufferSerializable {


    override fun toString(): String {
        return "WPTaskReply(head=$head, Address=$Address, Result=$Result, sumCMD=$sumCMD)"
    }

    var head= WPTaskHead()
    var Address=0
    var Result=-1
    var sumCMD = -1


    override fun setBuffer(buffer: ByteArray) {
        if (buffer.isEmpty())return
        val convert = BufferConverter(buffer)
        // When parsing, the leading byte is kept in sumCMD, whereas getBuffer always writes 1 in
        // that position.
        sumCMD =convert.getU8()
        val buff = convert.getBytes(4)
        head.setBuffer(buff)
        Address = convert.getU16()
        Result = convert.getU8()
    }


    override fun getBuffer(): ByteArray {
        val convert = BufferConverter(head.getBuffer().size+ 4+ 2)
        convert.putU8(1)
        convert.putBytes(head.getBuffer())
        convert.putU16(Address)
        convert.putU8(Result)
        // Two zero bytes pad the message to 10 bytes.
        convert.putBytes(byteArrayOf(0,0))
        return convert.buffer()
    }



}
