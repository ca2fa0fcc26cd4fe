/*
 * Parses the common 20-byte header and then, if it is present, a 16-byte serial followed by its
 * length byte.
 */
package com.ralranix.agri.operation.session.protocol.dls.model

import com.ralranix.agri.operation.session.util.BufferConverter

class XStationDescription : Description() {
    override fun setBuffer(buffer: ByteArray) {
        if (buffer.size < 20) return
        val converter = BufferConverter(buffer)
        hardwareVersion = converter.getU32()
        firmwareVersion = converter.getU32()
        deviceId = converter.getBytes(12)
        // Byte 36 holds the serial length, so 37 bytes are needed. Shorter buffers keep only the
        // header, and deviceSN keeps its earlier value.
        if (buffer.size < 37) return
        val sn_buf = converter.getBytes(16)
        val sn_len = converter.getU8()
        if (sn_len > 0) {
            deviceSN = String(sn_buf, 0, minOf(sn_len.toInt(), sn_buf.size))
        }
    }

    override fun toString(): String {
        return "XStation" + super.toString()
    }
}
