/*
 * Holds one mission waypoint and packs it into a fixed 24-byte record of scaled integers.
 */
package com.xa.session.tps

import com.ralranix.agri.operation.session.util.BufferBuilder

class TpsMissionWayPoint {
    companion object {
        const val HEIGHT_SOURCE_RADAR = 1
        const val HEIGHT_SOURCE_RTK = 2
        const val HEIGHT_SOURCE_DSM = 3
    }
    var index:Int = 0 // idx
    var holdTime:Int = 0 // ht
    var longitude:Double = 0.0
    var latitude:Double = 0.0
    var height:Double = 0.0 // m
    var speed:Double = 0.0
    var type:Int = 0
    var hoveringType:Int = 0
    var heightType:Int = 0
    var headType:Int = 0
    var heightSource:Int = 0
    var oaMode:Int = 0

    fun toBytes() :ByteArray { // 24 bytes
        val buf = BufferBuilder()
        buf.putU16(index)
        buf.putU16(holdTime)
        // Degrees are scaled by 10^7 and truncated toward zero, e.g. 116.5 becomes 1165000000;
        // values within ±180 stay inside a signed 32-bit range.
        buf.putS32((longitude*10000000).toInt())
        buf.putS32((latitude*10000000).toInt())
        // Height and speed go out in tenths, so 2.5 becomes 25; anything past one decimal is
        // dropped, and speed must stay within a signed 16-bit range once scaled.
        buf.putS32((height*10).toInt())
        buf.putS16((speed * 10).toInt())
        buf.putU8(type)
        buf.putU8(hoveringType)
        buf.putU8(heightType)
        buf.putU8(headType)
        buf.putU8(heightSource)
        buf.putU8(oaMode)
        return buf.buffer()
    }
}
