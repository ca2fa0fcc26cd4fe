/*
 * Parses an RTK device record: the common header, a 16-byte serial and its length, work and fix
 * modes, collection type, station id, battery, a position as three floats and a 48-byte name. The
 * layout adds up to exactly 104 bytes (20+16+4+4+12+48). Shorter buffers return at once, and every
 * field keeps its earlier value.
 */
package com.ralranix.agri.operation.session.protocol.dls.model

import com.ralranix.agri.operation.session.util.BufferConverter
import com.ralranix.agri.operation.session.util.HexString
import java.nio.charset.Charset

class RTKDescription : Description() {
    var workMode = 0
    var fixMode = 0
    var collectType = 0
    var stationId = 0
    var battery = 0
    var latitude = 0.0f
    var longitude = 0.0f
    var altitude = 0.0f
    override fun setBuffer(buffer: ByteArray) {
        if (buffer.size < 104) return
        val converter = BufferConverter(buffer)
        hardwareVersion = converter.getU32()
        firmwareVersion = converter.getU32()
        deviceId = converter.getBytes(12)
        val sn_buf = converter.getBytes(16)
        val sn_len = converter.getU8()
        workMode = converter.getU8().toInt()
        fixMode = converter.getU8().toInt()
        collectType = converter.getU8().toInt()
        stationId = converter.getU16()
        battery = converter.getU16()
        latitude = converter.getFloat()
        longitude = converter.getFloat()
        altitude = converter.getFloat()
        val name_buf = converter.getBytes(48)
        if (sn_len > 0) {
            // The serial is stored as hex of its first sn_len bytes, capped at 16, not as text. A
            // zero length leaves deviceSN unchanged.
            deviceSN = HexString.valueOf(sn_buf, 0, minOf(sn_len.toInt(), sn_buf.size), "")
        }
        // The name is cut at the first zero byte, so any padding in the 48-byte block is dropped.
        deviceName = getTrimZeroString(name_buf)
    }

    /**
     * Decodes UTF-8 up to the first zero byte. For example, bytes 41 42 00 43 give "AB". With no
     * zero byte the whole array is decoded.
     */
    fun getTrimZeroString(buffer: ByteArray): String {
        val zeroByteIndex = buffer.indexOf(0)
        return if (zeroByteIndex >= 0 && zeroByteIndex < buffer.size) {
            val charset = Charset.forName("UTF8")
            String(buffer, 0, zeroByteIndex, charset)
        } else {
            val charset = Charset.forName("UTF8")
            String(buffer, charset)
        }
    }

    override fun toString(): String {
        return "RTK" + super.toString() + "(workMode=$workMode, fixMode=$fixMode, collectType=$collectType, stationId=$stationId, battery=$battery, latitude=$latitude, longitude=$longitude, altitude=$altitude)"
    }
}
