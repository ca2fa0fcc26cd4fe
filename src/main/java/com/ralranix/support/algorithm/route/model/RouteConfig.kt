package com.ralranix.support.algorithm.route.model

import com.ralranix.agri.operation.session.util.BufferConverter

/**
 * The route_config.bin of a terrain (DSM) route: 16 bytes the app fills for itself (task, land
 * and route id), the index of the first waypoint to fly and the number of waypoints.
 */
class RouteConfig {
    var custom: ByteArray = ByteArray(CUSTOM_SIZE)
    var startPointIndex = 0
    var waypointNumber = 0

    /** custom (16 bytes, padded or cut), then startPointIndex and waypointNumber as U32, little-endian. */
    val data: ByteArray
        get() = BufferConverter(SIZE)
            .putBytes(custom.copyOf(CUSTOM_SIZE))
            .putU32(startPointIndex)
            .putU32(waypointNumber)
            .buffer()

    companion object {
        const val CUSTOM_SIZE = 16
        const val SIZE = CUSTOM_SIZE + 8
    }
}
