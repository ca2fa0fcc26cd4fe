package com.ralranix.agri.operation.session.protocol.emu.model

import com.ralranix.agri.operation.session.util.BufferBuilder

/**
 * The data of the emulator's set-position command: what is moved (1 the drone, 2 its RTK base
 * station), then latitude and longitude in degrees and altitude in metres (doubles).
 */
class EmulatorPositionParams(val type: Int, val latitude: Double, val longitude: Double, val altitude: Double) {
    fun getData(): ByteArray = BufferBuilder()
        .putU8(type).putU8(0).putU16(0)
        .putDouble(latitude).putDouble(longitude).putDouble(altitude)
        .buffer()
}
