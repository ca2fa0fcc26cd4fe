/*
 * Converts one waypoint between its decoded fields and a 24-byte record. The getter scales the
 * coordinates by 1e7 and height and speed by 10, then writes every field. The setter reads the
 * same order and scales back. The getter merges avoid into the heading-type byte, but the setter
 * puts that whole byte into headType and leaves avoid unchanged.
 */
package com.xa.xdk.emu.device.uav.xp.protocol

import com.ralranix.agri.operation.session.util.BufferConverter

class WayPointProtocol {

    var buffer: ByteArray
        get() {
            val bufferConverter = BufferConverter(24)
            // toInt truncates toward zero, so 116.12345678 becomes 1161234567. A range of ±180
            // degrees times 1e7 still fits in an Int.
            bufferConverter.putS32((longitude * 1e7).toInt())
            bufferConverter.putS32((latitude * 1e7).toInt())
            bufferConverter.putS16((height * 10).toInt())
            // One unsigned byte at this scale covers 0 to 25.5. For example, a speed of 2.5 is
            // written as 25.
            bufferConverter.putU8((speed * 10).toInt())
            bufferConverter.putU8(type)
            // headType and avoid share one byte through a bitwise or, so they can only be told
            // apart if their bits do not overlap.
            bufferConverter.putU8(headType or avoid)
            bufferConverter.putU8(heightType)
            bufferConverter.putS16(heading)
            bufferConverter.putU8(param0)
            bufferConverter.putU8(param1)
            bufferConverter.putU8(param2)
            bufferConverter.putU8(param3)
            bufferConverter.putU16(param4)
            bufferConverter.putU16(param5)
            return bufferConverter.buffer()
        }
        set(buffer) {
            // Reads fields in the same order the getter writes them, so the input must hold at
            // least the 24 bytes.
            val bufferConverter = BufferConverter(buffer)
            longitude = bufferConverter.s32.toDouble() * 1e-7
            latitude = bufferConverter.s32.toDouble() * 1e-7
            // Undoes the ×10 scaling, so a stored 123 reads back as about 12.3.
            height = bufferConverter.s16 * 0.1
            speed = bufferConverter.u8 * 0.1
            type = bufferConverter.u8
            headType = bufferConverter.u8
            heightType = bufferConverter.u8
            heading = bufferConverter.s16
            param0 = bufferConverter.u8
            param1 = bufferConverter.u8
            param2 = bufferConverter.u8
            param3 = bufferConverter.u8
            param4 = bufferConverter.u16
            param5 = bufferConverter.u16
        }

    var longitude: Double = 0.0

    var latitude: Double = 0.0

    var height: Double = 0.0

    var speed: Double = 0.0

    var type: Int = 0

    var headType: Int = 0

    var avoid: Int = 0

    var heightType: Int = 0

    var heading: Int = 0

    var param0: Int = 0

    var param1: Int = 0

    var param2: Int = 0

    var param3: Int = 0

    var param4: Int = 0

    var param5: Int = 0
}
