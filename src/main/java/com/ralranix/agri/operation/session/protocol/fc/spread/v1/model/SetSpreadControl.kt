/*
 * Encodes a spread control mode as a one-byte payload, defaulting to STOP.
 */
package com.ralranix.agri.operation.session.protocol.fc.spread.v1.model

import com.ralranix.agri.operation.session.protocol.BufferSerializable

class SetSpreadControl(val mode: Int = STOP) : BufferSerializable {

    override fun getBuffer(): ByteArray {
        // toByte keeps only the low 8 bits, so a mode of 257 is sent as 1.
        return byteArrayOf(mode.toByte())
    }

    companion object {
        val STOP: Int = 0
        var MANUAL: Int = 1
            private set
        var ROUTE: Int = 3
            private set
        var CALIBRATION = 6
            private set
    }
}
