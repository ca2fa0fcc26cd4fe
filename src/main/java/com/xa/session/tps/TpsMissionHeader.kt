/*
 * Builds the binary mission header: the four-character "ROUT" tag, version and type as 16-bit
 * fields, the 16-byte mission ID, then waypoint count and waypoint CRC as 32-bit fields, all in a
 * buffer sized 256.
 */
package com.xa.session.tps

import com.ralranix.agri.operation.session.util.BufferConverter
import com.ralranix.agri.operation.session.util.HexString

class TpsMissionHeader  {
    var version:Int = 1
    var type:Int = 1 // 任务类型
    var missionId:ByteArray = ByteArray(16) // 任务ID
    var waypointCount:Int = 0
    var waypointCrc:Long = 0

    fun setMissionId( guid: String ) {
        val s = guid.replace("-", "")
        val bs = HexString.hexStringToBytes(s)
        // A GUID that does not decode to exactly 16 bytes leaves the previous mission ID
        // unchanged.
        if (bs.size == 16) {
            missionId = bs
        }
    }

    fun toBytes() : ByteArray {
        val buf = BufferConverter(256)
        buf.putBytes("ROUT".toByteArray())
        buf.putU16(version)
        buf.putU16(type)
        buf.putBytes(missionId)
        buf.putU32(waypointCount)
        buf.putU32(waypointCrc)
        return buf.buffer()
    }
}
