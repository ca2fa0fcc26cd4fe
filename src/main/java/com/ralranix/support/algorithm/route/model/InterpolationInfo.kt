package com.ralranix.support.algorithm.route.model

import com.ralranix.agri.operation.session.util.BufferConverter

/**
 * The header of the H.GO terrain file: where the map table (waypoint -> interpolation point) and
 * the data table (interpolated terrain heights) start, the file size, and the geometry the
 * heights refer to. data is the header's bytes (HEADER_SIZE, little-endian).
 */
class InterpolationInfo {
    var version = 1
    var waypointNumber = 0
    var startPointIndex = 0
    var pointNumber = 0
    /** Origin (north-west corner of the DSM map) in degrees x 1e7. */
    var latE7 = 0
    var lngE7 = 0
    /** The altitude the heights of the data table are counted from, metres. */
    var refAltitude = 0.0
    var resolution = 0.0
    /** Distance between two interpolation points on a segment, metres. */
    var step = 0.0
    var mapTableAddr = 0L
    var dataTableAddr = 0
    var fileSize = 0
    var custom: ByteArray = ByteArray(RouteConfig.CUSTOM_SIZE)

    val data: ByteArray
        get() = BufferConverter(HEADER_SIZE)
            .putBytes(MAGIC.toByteArray())
            .putU16(version)
            .putU16(waypointNumber)
            .putU16(startPointIndex)
            .putU16(0)
            .putU32(pointNumber)
            .putS32(latE7)
            .putS32(lngE7)
            .putS32(Math.round(refAltitude * 100).toInt())
            .putU32(Math.round(resolution * 1000).toInt())
            .putU32(Math.round(step * 1000).toInt())
            .putU32(mapTableAddr)
            .putU32(dataTableAddr)
            .putU32(fileSize)
            .putBytes(custom.copyOf(RouteConfig.CUSTOM_SIZE))
            .buffer()

    companion object {
        const val MAGIC = "HGO1"
        /** 4 + 4 x U16 + 9 x U32 + 16 = 64 bytes, the file's 0x40-byte header. */
        const val HEADER_SIZE = 64
    }
}
