/*
 * Packs plane link parameters into a fixed 0x2c-byte buffer for the session protocol: four
 * byte-array addresses and ids, two pairs of 32-bit link keys, a one-byte channel and padding;
 * toString shows the byte fields in hex.
 */
package com.ralranix.agri.mapping.rover.model.rc

import com.ralranix.agri.common.utils.HexString
import com.ralranix.agri.operation.session.protocol.BufferSerializable
import com.ralranix.agri.operation.session.util.BufferConverter

import java.util.Arrays

class PlaneInfo : BufferSerializable {
    var airAddress = ByteArray(4)
    var gndAddress = ByteArray(4)
    var meshId = ByteArray(4)
    var fcId = ByteArray(12)
    var app_linkKey = LongArray(2)
    var rc_linkKey = LongArray(2)
    var channel = 0

    /**
     * The layout assumes each array keeps its default length, because a longer or shorter array
     * shifts every field written after it.
     */
    override fun getBuffer(): ByteArray {
        val converter = com.ralranix.agri.operation.session.util.BufferConverter(0x2c)
        converter.putBytes(airAddress)
        converter.putBytes(gndAddress)
        converter.putBytes(meshId)
        converter.putBytes(fcId)
        converter.putU32(app_linkKey[0])
        converter.putU32(app_linkKey[1])
        converter.putU32(rc_linkKey[0])
        converter.putU32(rc_linkKey[1])
        converter.putU8(channel)
        // Three padding bytes after the channel make 4+4+4+12 + 16 + 1 + 3 = 44 bytes, which
        // equals the 0x2c size given to the converter.
        converter.offset(3)
        return converter.buffer()
    }

    override fun toString(): String {
        return "PlaneInfo(airAddress=${HexString.valueOf(airAddress)}, gndAddress=${HexString.valueOf(gndAddress)}, meshId=${HexString.valueOf(meshId)}, fcId=${HexString.valueOf(fcId)}, app_linkKey=${Arrays.toString(app_linkKey)}, rc_linkKey=${Arrays.toString(rc_linkKey)}, channel=$channel)"
    }


}
