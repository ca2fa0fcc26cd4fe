/*
 * Packs a plane's link configuration into a fixed byte record for sending: three 4-byte
 * identifiers, a 12-byte fcId, two pairs of link keys and two single-byte settings, all written by
 * getBuffer in the order they are declared. The class only encodes, since it has no setBuffer, and
 * toString shows the byte arrays as hex.
 */
package com.ralranix.agri.operation.session.protocol.rc.model

import com.ralranix.agri.operation.session.protocol.BufferSerializable
import com.ralranix.agri.operation.session.util.BufferConverter
import com.ralranix.agri.operation.session.util.HexString

class PlaneInfoData : BufferSerializable {
    var airAddress = ByteArray(4)
    var gndAddress = ByteArray(4)
    var meshId = ByteArray(4)
    var fcId = ByteArray(12)
    var app_linkKey = LongArray(2)
    var rc_linkKey = LongArray(2)
    var channel = 0
    var rc_mode = 0
    override fun getBuffer(): ByteArray {
        val converter = BufferConverter(44)
        converter.putBytes(airAddress)
        converter.putBytes(gndAddress)
        converter.putBytes(meshId)
        converter.putBytes(fcId)
        // Each LongArray element goes out as an unsigned 32-bit value, so each key pair takes 8
        // bytes.
        converter.putU32(app_linkKey[0])
        converter.putU32(app_linkKey[1])
        converter.putU32(rc_linkKey[0])
        converter.putU32(rc_linkKey[1])
        converter.putU8(channel)
        converter.putU8(rc_mode)
        converter.offset(3)
        return converter.buffer()
    }

    override fun toString(): String {
        return "PlaneInfoData(airAddress=${HexString.valueOf(
            airAddress
        )}, gndAddress=${HexString.valueOf(
            gndAddress
        )}, meshId=${HexString.valueOf(
            meshId
        )}, fcId=${HexString.valueOf(
            fcId
        )}, app_linkKey=${app_linkKey.contentToString()}, rc_linkKey=${rc_linkKey.contentToString()}, channel=$channel)"
    }

    /**
     * Named values for rc_mode; getBuffer writes rc_mode as one byte without checking it against
     * them.
     */
    companion object {
        const val RC_MODE_P = 0
        const val RC_MODE_R = 2
        const val RC_MODE_M = 3
    }
}
