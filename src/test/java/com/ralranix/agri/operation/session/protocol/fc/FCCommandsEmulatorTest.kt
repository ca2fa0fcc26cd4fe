/*
 * Sends flight controller and spray commands through a session opened on EmulatorTestSession and
 * checks the emulator's replies. Each call targets a drone by number and runs execute with a
 * one-second timeout. A call then checks either the boolean result of a set command or a value
 * read back with a get command. A session is opened before each test and the emulator is stopped
 * after it.
 */
package com.ralranix.agri.operation.session.protocol.fc

import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.fc.model.CreateRouteRecord
import com.ralranix.agri.operation.session.protocol.fc.model.FCOutput5Data
import com.ralranix.agri.operation.session.protocol.fc.model.FCRadarSafeHeight
import com.ralranix.agri.operation.session.protocol.fc.model.FCRouteRecordV1
import com.ralranix.agri.operation.session.protocol.fc.model.RouteRecord
import com.ralranix.agri.operation.session.protocol.fc.model.SetGoHomeConfigData
import com.ralranix.agri.operation.session.protocol.fc.spray.v5.model.SprayMode1ControlData
import com.xa.xdk.emu.core.EmulatorTestSession
import com.xa.xdk.emu.core.EmulatorTestSession.Companion.drone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The flight controller commands other screens send (go-home point, route record, radar safe
 * height, obstacle mode, spray control), answered by the app's emulator over loopback.
 */
@RunWith(RobolectricTestRunner::class)
class FCCommandsEmulatorTest {
    private val emu = EmulatorTestSession()
    private lateinit var session: ISession
    /**
     * A single command builder from CommandManager serves both tests; the spray commands come from
     * a separate builder.
     */
    private val fc = CommandManager.fcCommand

    @Before
    fun start() {
        session = emu.open()
    }

    @After
    fun stop() {
        emu.stop()
    }

    @Test
    fun goHomeConfigIsStoredAndReadBack() {
        val drone = drone(4)
        val config = SetGoHomeConfigData().setFlag(2).setTfMode(1).setHeadMode(4)
            .setLatitude(231000000).setLongitude(1131000000).setHeight(300).setTfHeight(300).setSpeed(50)
        // The boolean result acknowledges the set, and the homeInfo read that follows confirms
        // what was kept.
        assertTrue(session.call(fc.setGohomeConfig(config)).setTo(drone).timeout(1000).execute().booleanResult)

        val home = session.call(fc.homeInfo).setTo(drone).timeout(1000).execute().result
        assertEquals(2, home.Flag)
        assertEquals(4, home.HeadMode)
        // Stored in degrees and metres by the drone, so read back within one unit.
        assertEquals(231000000.0, home.Latitude.toDouble(), 1.0)
        assertEquals(1131000000.0, home.Longitude.toDouble(), 1.0)
        assertEquals(300.0, home.Height.toDouble(), 1.0)
    }

    @Test
    fun routeRecordRadarHeightObstacleModeAndSprayAreAnswered() {
        val drone = drone(5)
        val custom = FCRouteRecordV1().apply { setLandId(7); setTaskId(9) }.bytes
        // The custom bytes carry land 7 and task 9 from FCRouteRecordV1.
        assertTrue(session.call(fc.createRouteRecord(CreateRouteRecord(12, custom))).setTo(drone).timeout(1000).execute().booleanResult)
        val record: RouteRecord = session.call(fc.getRouteRecord(RouteRecord())).setTo(drone).timeout(1000).execute().result
        assertEquals(1, record.Version)
        // Version 1 and power-on count 3 come from the emulator's reply, because the test sends
        // neither value.
        assertEquals(3, record.PowerOnCount)

        val radar = session.call(fc.setRadarSafeHeight(FCRadarSafeHeight.Param(250))).setTo(drone).timeout(1000).execute().result
        // This reply is checked through its result field rather than a boolean acknowledgement.
        assertEquals(1, radar.result)

        assertTrue(session.call(fc.setCollisionProtection(2)).setTo(drone).timeout(1000).execute().booleanResult)
        // OaMode reads back the 2 that was passed to setCollisionProtection.
        val output5 = session.call(fc.getFCOutputData5(FCOutput5Data())).setTo(drone).timeout(1000).execute().result
        assertEquals(5, output5.Flag)
        assertEquals(2, output5.OaMode)

        // Only the first pump rate is set, and the other fields keep their defaults.
        val control = SprayMode1ControlData().apply { PumpRate[0] = 600 }
        val spray = CommandManager.sprayV5Command
        assertTrue(session.call(spray.setSprayControlData(1, control)).setTo(drone).timeout(1000).execute().booleanResult)
        val status = session.call(spray.sprayStatus).setTo(drone).timeout(1000).execute().result
        // The spray status is read back after the control call, and its SystemStatus is expected
        // to be 0.
        assertEquals(0, status.SystemStatus)
    }
}
