package com.ralranix.agri.operation.session.protocol.fc.model.hdls

import com.ralranix.agri.operation.session.protocol.BufferDeserializable
import com.ralranix.agri.operation.session.util.BufferConverter

/**
 * Sub-command 3 of the HDLS2 navigation module (command 79): the radars' distances, after a
 * five-byte header (sub-command, radar count); each radar is its CAN id, status, distance count,
 * a pad byte and the distances (u16, cm).
 */
class HDLS2RadarStatus : BufferDeserializable {
    var subCmd: Int = 0
    var radars: MutableList<Radar> = mutableListOf()

    class Radar {
        var canId: Int = 0
        var status: Int = 0
        var distances: IntArray = IntArray(0)
    }

    override fun setBuffer(buffer: ByteArray) {
        val converter = BufferConverter(buffer)
        subCmd = converter.getU8()
        val count = converter.getU8()
        converter.skip(3)
        radars = mutableListOf()
        for (i in 0 until count) {
            val radar = Radar()
            radar.canId = converter.getU8()
            radar.status = converter.getU8()
            val n = converter.getU8()
            converter.skip(1)
            radar.distances = IntArray(n) { converter.getU16() }
            radars.add(radar)
        }
    }
}
