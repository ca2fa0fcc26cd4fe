/*
 * Holds one waypoint and converts it to and from a fixed 20-byte record: two unsigned 16-bit
 * fields, three signed 32-bit values, a signed 16-bit speed, an unsigned type byte and a zero pad
 * byte. WPInfo and WPTaskInfo take their record size from a default WP's getBuffer, so this layout
 * sets that size.
 */
package com.ralranix.agri.operation.session.protocol.rover.model

import com.ralranix.agri.operation.session.protocol.BufferDeserializable
import com.ralranix.agri.operation.session.protocol.BufferSerializable
import com.ralranix.agri.operation.session.util.BufferConverter

class WP: BufferDeserializable,BufferSerializable {

    var Index = 0
    var HoldTime = 0
    var Longitude = 0              //经度
    var Latitude = 0               //纬度
    var Height = 0                 //高度
    var Speed = 0                  //速度

    var Type = 0
    override fun setBuffer(buffer: ByteArray) {
        // An empty buffer leaves every field unchanged, and the trailing pad byte is never read.
        if (buffer.isEmpty())return
        val convert = BufferConverter(buffer)
        Index = convert.getU16()
        HoldTime = convert.getU16()
        Longitude = convert.getS32()
        Latitude = convert.getS32()
        Height = convert.getS32()
        Speed = convert.getS16()
        Type = convert.getU8()
    }

    override fun getBuffer(): ByteArray {
        var convert = BufferConverter(20)
        convert.putU16(Index) //2
        convert.putU16(HoldTime) //4
        convert.putS32(Longitude) //8
        convert.putS32(Latitude) //12
        convert.putS32(Height) //16
        convert.putS16(Speed) //18
        convert.putU8(Type)//19
        convert.putU8(0)//20
        return  convert.buffer()
    }

}
