/*
 * Serializes spray waypoints. Param writes a count byte and then each WayPoint's own 16-byte
 * buffer in list order.
 */
package com.ralranix.agri.operation.session.protocol.fc.spread.v1

import com.ralranix.agri.operation.session.protocol.BufferSerializable
import com.ralranix.agri.operation.session.util.BufferConverter

class SpreadWayPoint {
    class Param : BufferSerializable {
        override fun getBuffer(): ByteArray {
            // The size is written with putU8 and also sizes the buffer at 1 + 16 × n, so three
            // waypoints give 49 bytes.
            val size = waypoints.size
            return BufferConverter(1 + 16 * size).run {
                putU8(size)
                waypoints.map {
                    putBytes(it.buffer)
                }
                buffer()
            }
        }

        var waypoints: List<WayPoint> = emptyList()

        class WayPoint : BufferSerializable {
            // Record layout is index, spray, param0, one skipped byte, then latitude before
            // longitude. Both coordinates are scaled by 1E7 and truncated by toLong, so 30.5
            // becomes 305000000.
            override fun getBuffer(): ByteArray = BufferConverter(16).run {
                putU8(index)
                putU8(spray)
                putU8(param0)
                skip(1)
                putU32((latitude * 1E7).toLong())
                putU32((longitude * 1E7).toLong())
                buffer()
            }

            var index: Int = 0
            var spray: Int = 0
            var param0: Int = 0
            var longitude: Double = .0
            var latitude: Double = .0
        }
    }
}
