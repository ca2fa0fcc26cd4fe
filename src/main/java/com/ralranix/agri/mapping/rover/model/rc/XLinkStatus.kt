/*
 * Reads link status and signal strength from a buffer's first two bytes as unsigned values.
 */
package com.ralranix.agri.mapping.rover.model.rc

import com.ralranix.agri.operation.session.protocol.BufferDeserializable

class XLinkStatus : BufferDeserializable {

    var status = 0
    var rssi = 0

    override fun setBuffer(buffer: ByteArray) {
        // Shorter buffers keep the previous values.
        if (buffer.size < 2) {
            return
        }

        status = 0xff and buffer[0].toInt()
        rssi = 0xff and buffer[1].toInt()
    }
}
