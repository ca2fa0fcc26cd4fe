/*
 * One route waypoint decoded by setBuffer, which reads the fields in a fixed order and scales the
 * raw integers into degrees and speed.
 */
package com.xa.xdk.emu.device.rover.model

import com.ralranix.agri.operation.session.util.BufferConverter

class WayPointV2 {
    var Index: Int = 0
    var HoldTime: Int = 0
    var Longitude: Double = 0.0
    var Latitude: Double = 0.0
    var Height: Int = 0
    var Speed: Double = 0.0

    var Type: Int = 0

    fun setBuffer(buffer: ByteArray) {
        // An empty buffer leaves every field unchanged.
        if (buffer.isEmpty()) {
            return
        }

        val converter = BufferConverter(buffer)

        Index = converter.u16
        HoldTime = converter.u16
        // Coordinates arrive as integers scaled by 1e7, so a raw 1234567890 becomes 123.456789.
        Longitude = 1e-07 * converter.s32
        Latitude = 1e-07 * converter.s32
        Height = converter.s32
        // Speed arrives in tenths, so a raw 25 becomes 2.5, and RoverRouteAction passes that value
        // to driveTo.
        Speed = 0.1 * converter.s16
        Type = converter.u8
    }

    override fun toString(): String {
        return "WayPointV2(Index=$Index, HoldTime=$HoldTime, Longitude=$Longitude, Latitude=$Latitude, Height=$Height, Speed=$Speed, Type=$Type)"
    }
}
