/*
 * Builds a route-info payload: one count byte, three skipped bytes, then the caller's waypoint
 * bytes copied unchanged.
 */
package com.ralranix.agri.operation.session.protocol.fc.spread.v1

import com.ralranix.agri.operation.session.protocol.BufferSerializable
import com.ralranix.agri.operation.session.util.BufferConverter

class SpreadRoute {
    class Param : BufferSerializable {
        var wayPointCount: Int = 0
        var wayPoints: ByteArray = byteArrayOf()
        /**
         * The buffer is sized 4 + wayPoints.size, so 8 point bytes give 12 bytes in total.
         * wayPointCount is written as given, without being checked against the array.
         */
        override fun getBuffer(): ByteArray {
            // Count and three skipped bytes come before the points.
            return BufferConverter(4 + wayPoints.size).run {
                putU8(wayPointCount)
                skip(3)
                // An empty array skips putBytes and leaves a 4-byte header-only buffer.
                if (wayPoints.isNotEmpty()) {
                    putBytes(wayPoints)
                }
                buffer()
            }
        }
    }
}
