/*
 * Builds the outgoing route messages: a route header with raw waypoint bytes, a planned point
 * count, a list of 16-byte waypoints, and a control-point count followed by pages of control
 * points. Each nested class writes a fixed layout through BufferConverter, and PointData and
 * ControlPointData embed the buffers of their inner point classes in list order.
 */
package com.ralranix.agri.operation.session.protocol.fc.spread.v2.model

import com.ralranix.agri.operation.session.protocol.BufferSerializable
import com.ralranix.agri.operation.session.util.BufferConverter

class SpreadRoute {

    class Param : BufferSerializable {
        var wayPointCount: Int = 0 // 轨迹点数
        var wayPoints: ByteArray = ByteArray(0) // 目标轨迹点，每个点占用 16 字节

        override fun getBuffer(): ByteArray {
            // Header of one count byte plus three unset bytes, then wayPoints copied as is;
            // wayPointCount is not derived from the array, so callers must keep the two matching.
            val converter = BufferConverter(1 + 3 + wayPoints.size)
            converter.putU8(wayPointCount)
            converter.skip(3)
            if (wayPoints.isNotEmpty()) {
                converter.putBytes(wayPoints)
            }
            return converter.buffer()
        }
    }

    class PointCount : BufferSerializable {
        var wayPointCount: Int = 0 // 规划轨迹点数
        override fun getBuffer(): ByteArray {
            // Four bytes with the count in the first; the rest are not written.
            val converter = BufferConverter(1 + 3)
            converter.putU8(wayPointCount)
            return converter.buffer()
        }
    }

    class PointData : BufferSerializable {
        var waypoints: List<WayPoint> = emptyList()

        override fun getBuffer(): ByteArray {
            val pointCount = waypoints.size
            // Each WayPoint writes exactly 16 bytes, so 3 points give 1 + 48 = 49 bytes.
            val converter = BufferConverter(1 + pointCount * 16)
            converter.putU8(pointCount)
            waypoints.forEach {
                converter.putBytes(it.buffer)
            }
            return converter.buffer()
        }

        class WayPoint : BufferSerializable {
            var index: Int = 0//	航点索引
            var spray: Int = 0//	施肥量
            var param0: Int = 0//	点间作业参数0
            var latitude: Double = 0.0 // 纬度（浮点数）
            var longitude: Double = 0.0 // 经度（浮点数）

            override fun getBuffer(): ByteArray {
                val len = 8 + 4 + 4
                val converter = BufferConverter(len)
                converter.putU8(index)
                converter.putU8(spray)
                converter.putU8(param0)
                converter.skip(1) // 填充

                // Coordinates are scaled by 1e7 and truncated, e.g. 22.5 becomes 225000000.
                converter.putU32((latitude * 1e7).toLong())
                converter.putU32((longitude * 1e7).toLong())

                return converter.buffer()
            }


        }

    }

    class ControlPointCount : BufferSerializable {
        var pointNumber: Int = 0

        override fun getBuffer(): ByteArray {
            val converter = BufferConverter(4 + 2 + 2)
            // The current time in milliseconds fills the u32 timestamp field, followed by
            // pointNumber as u16.
            converter.putU32(System.currentTimeMillis()) // timestamp
            converter.putU16(pointNumber) // length
            return converter.buffer()
        }
    }

    class ControlPointData : BufferSerializable {

        var offset: Int = 0// 索引 起始位置
        var length: Int = 0// 长度
        var points: List<ControlPoint> = emptyList()

        override fun getBuffer(): ByteArray {
            // Buffer size comes from length, not points.size, so length must equal the number of
            // points; e.g. length 3 gives 4 + 12 = 16 bytes.
            val converter = BufferConverter(2 + 2 + length * 4)
            converter.putU16(offset)
            converter.putU16(length)
            points.forEach {
                converter.putBytes(it.buffer)
            }
            return converter.buffer()
        }

        class ControlPoint : BufferSerializable {
            var wayPointIndex: Int = 0// 航点索引
            var distance: Double = 0.0 // 航点距离

            override fun getBuffer(): ByteArray {
                val converter = BufferConverter(2 + 2)
                converter.putU16(wayPointIndex)
                // Distance is sent in tenths and truncated: 12.34 becomes 123.
                converter.putU16((distance * 10).toInt())
                return converter.buffer()
            }

            override fun toString(): String {
                return "wayPointIndex=$wayPointIndex,distance=$distance"
            }
        }
    }
}
