/*
 * Builds a flight controller frame with GetFCData.Out, parses it with FCDataResult and checks what
 * FCData.update makes of it. A second test feeds a BatteryStatus to Battery. Both run on the plain
 * JVM without Robolectric.
 */
package com.ralranix.agri.operation.base.model.uav

import com.ralranix.agri.operation.session.protocol.fc.model.BatteryStatus
import com.ralranix.agri.operation.session.protocol.fc.model.FCDataResult
import com.xa.xdk.emu.device.uav.xp.protocol.GetFCData
import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * The telemetry frame the emulator's flight controller sends, decoded by the session model and
 * scaled into the Uav's FCData; a null frame changes nothing.
 */
class FCDataTest {
    @Test
    fun emulatorFrameIsScaledAndTheStationIdSplit() {
        val frame = GetFCData.Out().apply {
            latitude = 231234567; longitude = 1131234567; height = 1234; heading = 1805
            groundSpeed = 350; stationId = 0x8012; satelliteNumber = 21; satelliteAccuracy = 7
            flightStatus = 2; absoluteHeight = 4321; sonarEnabled = 1
        }.getBuffer()
        val data = FCData()
        data.update(FCDataResult().apply { setBuffer(frame) })

        // The asserts show the scaling. Coordinates are divided by 10^7 (231234567 gives
        // 23.1234567). Height, absolute height and ground speed are divided by 100 (1234 gives
        // 12.34, 4321 gives 43.21, 350 gives 3.5). Heading is divided by 10 (1805 gives 180.5).
        assertEquals(23.1234567, data.latitude, 1e-9)
        assertEquals(113.1234567, data.longitude, 1e-9)
        assertEquals(12.34, data.height, 1e-9)
        assertEquals(180.5, data.heading, 1e-9)
        assertEquals(3.5, data.groundSpeed, 1e-9)
        assertEquals(43.21, data.absoluteHeight, 1e-9)
        // Bit 15 of the station id is the source, the low 15 bits the station
        assertEquals(18, data.rtkStationId)
        assertEquals(1, data.rtkSourceType)
        assertEquals(21, data.satelliteNumber)
        assertEquals(7.0, data.satelliteAccuracy, 0.0)
        assertEquals(2, data.flightStatus)
        assertEquals(true, data.sonarUsed)

        val stamp = data.updateTime
        // A null frame leaves updateTime and the decoded values as they were.
        data.update(null as FCDataResult?)
        assertEquals(stamp, data.updateTime)
        assertEquals(23.1234567, data.latitude, 1e-9)
    }

    @Test
    fun batteryTakesTheLongRemainTimeAndScalesVoltage() {
        val battery = Battery()
        battery.update(BatteryStatus().apply { voltage = 523; remainTime = 65535; version = 0xC13 })
        // Voltage is divided by 10 (523 gives 52.3). remainTime 65535 stays 65535 and does not
        // turn into a negative short. Version 0xC13 gives 12 cells (0xC) and spec 1.
        assertEquals(52.3, battery.voltage, 1e-9)
        assertEquals(65535L, battery.remainTime)
        assertEquals(0xC, battery.cellCount)
        assertEquals(1, battery.cellSpec)
    }
}
