/*
 * Builds discovery payloads with BufferConverter from a shared header. It then checks that
 * DescriptionFactory picks the description class by type number and reads each field back.
 */
package com.ralranix.agri.operation.session.protocol.dls.model

import com.ralranix.agri.operation.session.util.BufferConverter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * Discovery payloads are read by device type: a WG1 gateway (32) with the common layout, an
 * XStation (16) with its serial number after the id.
 */
class DescriptionFactoryTest {
    /**
     * The header is a 32-bit value, then the firmware version the WG1 check reads back, then a
     * 12-byte id 1 to 12, which deviceIdString renders as lowercase hex.
     */
    private fun header(): BufferConverter = BufferConverter(100).apply {
        putU32(0x05000000)
        putU32(0x01020003)
        putBytes(ByteArray(12) { (it + 1).toByte() })
    }

    @Test
    fun wg1AndXStationDescriptionsAreParsed() {
        val wg1 = header().apply {
            // The fields after the header come before the serial, and skip(1) and skip(16) leave
            // gaps that the reader has to step over.
            putU16(0x300).putU16(1).putU16(0).putU16(0)
            putU8(4).putU8(0).putU8(3).skip(1)
            putString("SN01", 16).skip(16).putString("WG1", 32)
        }.buffer()
        val d = DescriptionFactory.create(32, wg1)
        assertTrue(d is WG1Description)
        assertEquals(0x01020003L, d.firmwareVersion)
        assertEquals("SN01", d.deviceSN)
        assertEquals("WG1", d.deviceName)
        assertEquals("0102030405060708090a0b0c", d.deviceIdString)

        // The XStation layout puts the 16-byte serial right after the header's id, followed by one
        // byte.
        val xstation = header().apply { putString("XS123", 16).putU8(5) }.buffer()
        val x = DescriptionFactory.create(16, xstation)
        assertTrue(x is XStationDescription)
        assertEquals("XS123", x.deviceSN)
    }
}
