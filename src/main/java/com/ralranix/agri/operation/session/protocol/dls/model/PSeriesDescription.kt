/*
 * Reads only the common 20-byte header: two 32-bit versions, then a 12-byte device id. It never
 * reads the extended block that the base class parses. Buffers under 20 bytes leave every field
 * untouched.
 */
package com.ralranix.agri.operation.session.protocol.dls.model

import com.ralranix.agri.operation.session.util.BufferConverter

class PSeriesDescription : Description() {
    override fun setBuffer(buffer: ByteArray) {
        if (buffer.isNotEmpty() && buffer.size >= 20) {
            println("description size: ${buffer.size}")
            val converter = BufferConverter(buffer)
            hardwareVersion = converter.getU32()
            firmwareVersion = converter.getU32()
            deviceId = converter.getBytes(12)
        }
    }
}
