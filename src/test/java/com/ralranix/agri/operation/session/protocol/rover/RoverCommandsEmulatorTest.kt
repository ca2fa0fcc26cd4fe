/*
 * Checks the rover command set against an emulated rover that the test registers itself. The
 * command interface is built by ProtocolRetrofit from RoverCommands, with RoverCommandFactory
 * serving FCCommand types. Each call goes to an end point group whose default member is a DLS mesh
 * end point. Setup order matters: the emulator session opens first, and only then is the rover
 * created, powered on and registered, so it can answer during the test.
 */
package com.ralranix.agri.operation.session.protocol.rover

import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.protocol.dls.DLSLinkKeyStore
import com.ralranix.agri.operation.session.protocol.dls.DLSMeshEndPoint
import com.ralranix.agri.operation.session.protocol.fc.FCCommand
import com.ralranix.agri.operation.session.protocol.rover.model.SetRoverHomeConfigData
import com.ralranix.agri.operation.session.protocol.rover.model.SetRoverRouteConfigData
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkEndPoint
import com.ralranix.agri.operation.session.rover.ProtocolRetrofit
import com.ralranix.agri.operation.session.session.EndPointGroup
import com.xa.xdk.emu.core.AppEmulatorManager
import com.xa.xdk.emu.core.EmulatorDevice
import com.xa.xdk.emu.core.EmulatorTestSession
import com.xa.xdk.emu.device.rover.EmulatorRover
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The emulated ground rover (its motion controller) answers the app's rover commands:
 * telemetry, route announcement, home point and drive actions.
 */
@RunWith(RobolectricTestRunner::class)
class RoverCommandsEmulatorTest {
    private val emu = EmulatorTestSession()
    private lateinit var session: ISession
    /**
     * The mesh address here is the same one given to the emulated rover's profile in setup, so the
     * two must change together for calls to reach that rover.
     */
    private val rover: IEndPoint = EndPointGroup().apply {
        add("mesh", DLSMeshEndPoint("10.99.98.1", DLSLinkKeyStore()))
        setDefaultByKey("mesh")
    }
    private val api = ProtocolRetrofit.Builder()
        .addCommandFactory(FCCommand::class.java, RoverCommandFactory())
        .build().create(RoverCommands::class.java)

    @Before
    fun start() {
        session = emu.open()
        // The test puts a rover among the emulated devices; the app's roster has none.
        EmulatorRover(AppEmulatorManager.emulator, EmulatorDevice.Profile()).apply {
            profile.name = "rover1"
            profile.address = XLinkEndPoint("10.99.98.1")
            profile.model = "rover"
            powerOn()
            // Only after registerDevice does the shared emulator hold this rover among its
            // devices; the profile name, address and model are filled in before that call.
            AppEmulatorManager.emulator.registerDevice(this)
        }
    }

    @After
    fun stop() {
        emu.stop()
    }

    @Test
    fun roverAnswersTelemetryRouteHomeAndDrive() {
        val status = session.call(api.roverStatus).setTo(rover).timeout(1000).retry(2).execute().result
        // Telemetry is the only call here with retries; the status must report FlightStatus 1 and
        // a non-zero Latitude.
        assertEquals(1, status.FlightStatus)
        assertTrue(status.Latitude != 0)

        val route = SetRoverRouteConfigData().apply { waypointNumber = 3; speed = 10 }
        // The route, home and drive writes are sent without retry, and only their boolean
        // acknowledgement is checked; none of the written values is read back.
        assertTrue(session.call(api.setRouteConfig(route)).setTo(rover).timeout(1000).execute().booleanResult)
        val home = SetRoverHomeConfigData().apply { flag = 2; latitude = 230000000; longitude = 1130000000 }
        assertTrue(session.call(api.setHomeConfig(home)).setTo(rover).timeout(1000).execute().booleanResult)
        assertTrue(session.call(api.setDrive(6, 0)).setTo(rover).timeout(1000).execute().booleanResult)
    }
}
