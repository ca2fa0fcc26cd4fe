/*
 * Mode 5 payload: a u32 dosage and a u16 fan speed, serialized into 8 bytes and parsed back from
 * at least 8.
 */
package com.ralranix.agri.operation.session.protocol.fc.spread.v2.model

import com.ralranix.agri.operation.session.util.BufferConverter

class SpreadMode5ControlData : SpreadModeControlData() {


    var dosage = 0L // dosage	4	u32	施肥量(g/min/)
    var fanSpeed: Int = 0 // fanSpeed	2	u16	风扇转速(rpm)

    override fun getBuffer(): ByteArray {
        val converter = BufferConverter(4 + 2 + 2)
        // Dosage is a Long so the full unsigned 32-bit range fits, e.g. 4000000000 stays positive.
        converter.putU32(dosage)
        converter.putU16(fanSpeed)
        return converter.buffer()
    }

    override fun setBuffer(buffer: ByteArray) {
        checkBuffer(buffer, 4 + 2 + 2)
        val converter = BufferConverter(buffer)
        dosage = converter.u32
        fanSpeed = converter.u16.toInt()
    }

    override fun toString(): String {
        return "dosage =" + dosage + ",fanSpeed =" + fanSpeed
    }
}
