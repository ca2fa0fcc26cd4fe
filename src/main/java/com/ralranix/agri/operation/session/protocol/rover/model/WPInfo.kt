/*
 * Builds and parses a waypoint block: a tag byte of 2, a WPTaskHead, a 16-bit Address, a count
 * byte, a pad byte, then Num waypoint records of 20 bytes each. Parsing reads Num first and then
 * that many records.
 */
package com.ralranix.agri.operation.session.protocol.rover.model

import com.ralranix.agri.operation.session.protocol.BufferDeserializable
import com.ralranix.agri.operation.session.protocol.BufferSerializable
import com.ralranix.agri.operation.session.util.BufferConverter

class WPInfo:BufferDeserializable,BufferSerializable {

    var head:WPTaskHead = WPTaskHead()
    var Address = 0
    var Num = 0
    var WPs = ArrayList<WP>()
    init {
        // This runs with Num at zero, so the buffer is 9 bytes and Len becomes 9 / 4 = 2.
        head.Len = (getBuffer().size /4)
    }

    override fun setBuffer(buffer: ByteArray) {
        if (buffer.isEmpty())return
        val convert = BufferConverter(buffer)
        convert.skip(1)
        val headBuff = convert.getBytes(4)
        head.setBuffer(headBuff)
        Address = convert.getU16()
        Num = convert.getU8()
        convert.skip(1)
        // Parsed waypoints are appended to WPs rather than replacing what it already holds.
        for (index in 1..Num){
            val wp =WP()
            val buffer =convert.getBytes(wp.getBuffer().size)
            wp.setBuffer(buffer)
            WPs.add(wp)
        }

    }

    override fun getBuffer(): ByteArray {
        // Capacity is 9 + Num * 20, so Num must equal WPs.size for every record to fit.
        val convert = BufferConverter(4+head.getBuffer().size +Num*WP().getBuffer().size +1)
        convert.putU8(2)
        convert.putBytes(head.getBuffer())
        convert.putU16(Address)
        convert.putU8(Num)
        convert.putU8(0)
        for (item in WPs){
            val buffer = item.getBuffer()
            convert.putBytes(buffer)
        }
        return convert.buffer()
    }


}
