/*
 * Serializes a list of spreader waypoints into one outgoing byte array. Param writes the waypoint
 * count, then appends each WayPoint's own fixed-size buffer in list order.
 */
package com.ralranix.agri.operation.session.protocol.fc.spread.v2.model

import com.ralranix.agri.operation.session.protocol.BufferSerializable
import com.ralranix.agri.operation.session.util.BufferConverter

class SpreadWayPoint {
    class Param : BufferSerializable {
        var waypoints: List<WayPoint> = listOf()


        override fun getBuffer(): ByteArray {
            val size = waypoints.size
            // Capacity is one count byte plus 16 per waypoint, matching the 16 bytes each WayPoint
            // allocates for its own buffer.
            val converter = BufferConverter(1 + 16 * size)
            converter.putU8(size)
            waypoints.forEach {
                converter.putBytes(it.getBuffer())
            }
            return converter.buffer()
        }

        class WayPoint : BufferSerializable {
            var index: Int = 0
            var spray: Int = 0
            var param0: Int = 0
            var latitude: Double = 0.0
            var longitude: Double = 0.0
            override fun getBuffer(): ByteArray {
                val converter = BufferConverter(16)
                converter.putU8(index)
                converter.putU8(spray)
                converter.putU8(param0)
                converter.skip(1)
                // Degrees are scaled by 1e7 and truncated toward zero, e.g. 30.1234567 becomes
                // 301234567.
                converter.putU32((latitude * 1e7).toLong())
                converter.putU32((longitude * 1e7).toLong())
                return converter.buffer()
            }
        }
    }

}
