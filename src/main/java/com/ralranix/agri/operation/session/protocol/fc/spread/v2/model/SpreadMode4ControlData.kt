/*
 * Mode 4 payload of dosage, fan speed and span, written into and read from an 8-byte buffer.
 */
package com.ralranix.agri.operation.session.protocol.fc.spread.v2.model

import com.ralranix.agri.operation.session.util.BufferConverter

class SpreadMode4ControlData : SpreadModeControlData() {

    var dosage: Int = 0 // dosage	2	u16	施肥量(g/min/)
    var fanSpeed: Int = 0 // fanSpeed	2	u16	风扇转速(rpm)
    var span: Int = 0   // 幅分	1	u8	0-挡 和 1-挡  0-小幅分 1-大幅分

    override fun getBuffer(): ByteArray {
        // Fields fill the first five bytes (u16, u16, u8); the buffer is sized to 8 to match the
        // length setBuffer requires.
        val converter = BufferConverter(2 + 2 + 1 + 3)
        converter.putU16(dosage)
        converter.putU16(fanSpeed)
        converter.putU8(span)
        return converter.buffer()
    }

    override fun setBuffer(buffer: ByteArray) {
        checkBuffer(buffer, 8)
        val converter = BufferConverter(buffer)
        dosage = converter.u16.toInt()
        fanSpeed = converter.u16.toInt()
        span = converter.u8.toInt()
    }
}
