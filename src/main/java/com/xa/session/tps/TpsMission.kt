/*
 * Serializes a mission as the header's bytes followed by each waypoint's bytes in list order; with
 * no waypoints, only the header is written.
 */
package com.xa.session.tps

import com.ralranix.agri.operation.session.util.BufferBuilder

/**
 * 任务
 */
class TpsMission {
    val header = TpsMissionHeader()
    val waypoints = mutableListOf<TpsMissionWayPoint>()

    fun toBytes():ByteArray{
        val builder = BufferBuilder()
        builder.putBytes(header.toBytes())
        waypoints.forEach {
            builder.putBytes(it.toBytes())
        }
        return builder.buffer()
    }
}
