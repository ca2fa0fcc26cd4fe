/*
 * Holds spray settings and moves them to and from a byte record. The record always starts with
 * dosage, span and atomizerSpeedLevel and may carry four spread fields after them. getBuffer
 * always writes all seven fields, while setBuffer reads the spread fields only when the buffer is
 * long enough.
 */
package com.ralranix.agri.operation.session.protocol.rc.model

import com.ralranix.agri.operation.session.protocol.BufferDeserializable
import com.ralranix.agri.operation.session.protocol.BufferSerializable
import com.ralranix.agri.operation.session.util.BufferConverter

class RCSprayOptions : BufferSerializable, BufferDeserializable {
    var dosage = 0L
    var span = 0
    var atomizerSpeedLevel = 0
    /**
     * These defaults stay in place after a short setBuffer input, because the spread fields are
     * overwritten only when spread data is present.
     */
    var spreadFanSpeed = 1000
    var spreadSpan = 50
    var spreadDosage = 0
    var spreadDosagePercent = 50
    override fun getBuffer(): ByteArray {
        // 13 bytes: dosage U32 (4) + three U8 (3) + three U16 (6). setBuffer uses this same length to
        // decide whether the spread fields are present.
        val converter = BufferConverter(13)
        converter.putU32(dosage)
        converter.putU8(span)
        converter.putU8(atomizerSpeedLevel)
        converter.putU16(spreadFanSpeed)
        converter.putU8(spreadSpan)
        converter.putU16(spreadDosage)
        converter.putU16(spreadDosagePercent)
        return converter.buffer()
    }

    override fun setBuffer(buffer: ByteArray) {
        val converter = BufferConverter(buffer)
        dosage = converter.getU32()
        span = converter.getU8()
        atomizerSpeedLevel = converter.getU8()
        // A 6-byte buffer stops after atomizerSpeedLevel, so spreadFanSpeed, spreadSpan,
        // spreadDosage and spreadDosagePercent keep their prior values, which on a new object are
        // 1000, 50, 0 and 50.
        if (buffer.size >= 13) {
            spreadFanSpeed = converter.getU16()
            spreadSpan = converter.getU8()
            spreadDosage = converter.getU16()
            spreadDosagePercent = converter.getU16()
        }
    }

    override fun toString(): String {
        return "(dosage=$dosage, span=$span, atomizerSpeedLevel=$atomizerSpeedLevel, spreadFanSpeed=$spreadFanSpeed, spreadSpan=$spreadSpan, spreadDosage=$spreadDosage, spreadDosagePercent=$spreadDosagePercent)"
    }
}
