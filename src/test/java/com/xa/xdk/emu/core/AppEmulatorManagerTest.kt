package com.xa.xdk.emu.core

import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.fc.model.SetRouteConfigData
import com.ralranix.agri.operation.session.protocol.fc.model.SetWayPointData
import com.xa.xdk.emu.core.EmulatorTestSession.Companion.drone
import com.xa.xdk.emu.core.EmulatorTestSession.Companion.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The app's emulator on loopback, reached through the app's own emulator session (EmuLink to
 * port 6700, EmuSessionProxy, a mesh endpoint of an emulated drone), as SessionManager and
 * UavManager join them.
 */
@RunWith(RobolectricTestRunner::class)
class AppEmulatorManagerTest {
    private val emu = EmulatorTestSession()
    private lateinit var session: ISession
    @Before
    fun start() {
        session = emu.open()
    }

    @After
    fun stop() {
        emu.stop()
    }

    @Test
    fun droneAnswersTelemetryAndHomeInfo() {
        val drone = drone(1)
        val fc = session.call(CommandManager.fcCommand.fcData).setTo(drone).timeout(1000).retry(2).execute().result
        // The emulated drone stands grounded at its stored or default position (23 N, 113 E).
        assertEquals(230000000, fc.Latitude)
        assertEquals(1130000000, fc.Longitude)
        assertEquals(1, fc.FlightStatus)
        assertEquals(230000000, fc.HomeLatitude)

        val home = session.call(CommandManager.fcCommand.homeInfo).setTo(drone).timeout(1000).retry(2).execute().result
        assertNotNull(home)
    }

    @Test
    fun takeOffGoHomeAndLandAreAnswered() {
        val drone = drone(2)
        val fc = CommandManager.fcCommand
        assertTrue(session.call(fc.setFlight(1, 0)).setTo(drone).timeout(1000).execute().booleanResult)
        assertTrue(waitFor {
            // climbing (3), then hovering (9) once its climb ends
            session.call(fc.fcData).setTo(drone).timeout(500).retry(2).execute().result.FlightStatus in setOf(3, 9)
        })

        assertTrue(session.call(fc.setFlight(3, 0)).setTo(drone).timeout(1000).execute().booleanResult)
        // the drone's go-home runs on its own thread, which sets flight mode 4 as it starts
        assertTrue(waitFor { session.call(fc.fcData).setTo(drone).timeout(500).retry(2).execute().result.FlightMode == 4 })

        assertTrue(session.call(fc.setFlight(2, 0)).setTo(drone).timeout(1000).execute().booleanResult)
    }

    @Test
    fun routeUploadIsStoredAndStarts() {
        val drone = drone(3)
        val fc = CommandManager.fcCommand
        val config = SetRouteConfigData().apply { waypointNumber = 2 }
        assertTrue(session.call(fc.setRouteConfig(config)).setTo(drone).timeout(1000).execute().booleanResult)
        for (i in 0 until 2) {
            val point = SetWayPointData().apply {
                index = i
                latitude = 23.0 + i * 0.0001
                longitude = 113.0
                height = 3.0
                speed = 5.0
            }
            assertTrue(session.call(fc.setWayPoint(point)).setTo(drone).timeout(1000).execute().booleanResult)
        }
        assertEquals(1, session.call(fc.routeData).setTo(drone).timeout(1000).execute().result.status)

        assertTrue(session.call(fc.setFlight(7, 0)).setTo(drone).timeout(1000).execute().booleanResult)
        assertTrue(waitFor { session.call(fc.fcData).setTo(drone).timeout(500).retry(2).execute().result.FlightMode == 5 })
    }
}
