package com.ralranix.agri.operation.session.protocol.dls.model

import com.ralranix.agri.operation.session.protocol.BufferDeserializable
import com.ralranix.agri.operation.session.util.BufferConverter
import com.ralranix.agri.operation.session.util.HexString

/**
 * Parses the common device header (hardware and firmware versions, then a 12-byte device id). It
 * also reads an extended identity block when the buffer holds it in full (96 bytes or more).
 */
open class Description() : BufferDeserializable {
    open var firmwareVersion: Long = 0
    open var hardwareVersion: Long = 0
    open var deviceId = ByteArray(12)
    open var series = 0
    open var model = 0
    open var region = 0
    open var edition = 0
    open var deviceName: String? = null
    open var deviceSN: String? = null
    val deviceIdString: String
        get() = HexString.valueOf(deviceId, "")

    override fun setBuffer(buffer: ByteArray) {
        val converter = BufferConverter(buffer)
        // The hardware version comes before the firmware version on the wire, the reverse of the
        // field order above.
        hardwareVersion = converter.getU32()
        firmwareVersion = converter.getU32()
        deviceId = converter.getBytes(12)
        // extended fields are present only in longer buffers
        if (buffer.size >= 96) {
            series = converter.getU16()
            model = converter.getU16()
            region = converter.getU16()
            edition = converter.getU16()
            val sn_len = converter.getU8()
            converter.getU8()
            val name_len = converter.getU8()
            converter.skip(1)
            val sn_buf = converter.getBytes(16)
            converter.getBytes(16)
            val name_buf = converter.getBytes(32)
            // Lengths are clamped to the field size, so a length byte over 16 or 32 cannot read
            // past the fixed field.
            deviceSN = String(sn_buf, 0, minOf(sn_len.toInt(), sn_buf.size))
            deviceName = String(name_buf, 0, minOf(name_len.toInt(), name_buf.size))
        }
    }

    override fun toString(): String {
        return "(name=$deviceName, sn=$deviceSN, series=$series, model=$model, region=$region, edition=$edition)"
    }
}
