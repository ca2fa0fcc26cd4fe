package com.ralranix.agri.operation.session.protocol.rover

import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.link.emu.EmuEndPoint
import com.ralranix.agri.operation.session.link.emu.EmuLink
import com.ralranix.agri.operation.session.link.emu.EmuLinkOption
import com.ralranix.agri.operation.session.protocol.dls.DLSLinkKeyStore
import com.ralranix.agri.operation.session.protocol.dls.DLSMeshEndPoint
import com.ralranix.agri.operation.session.protocol.fc.FCCommand
import com.ralranix.agri.operation.session.protocol.rover.model.SetRoverHomeConfigData
import com.ralranix.agri.operation.session.protocol.rover.model.SetRoverRouteConfigData
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkEndPoint
import com.ralranix.agri.operation.session.rover.ProtocolRetrofit
import com.ralranix.agri.operation.session.session.EmuSessionProxy
import com.ralranix.agri.operation.session.session.EndPointGroup
import com.xa.xdk.common.Res
import com.xa.xdk.emu.core.AppEmulatorManager
import com.xa.xdk.emu.core.EmulatorDevice
import com.xa.xdk.emu.device.rover.EmulatorRover
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.InetAddress

/**
 * Jobs D6 / D43: the emulated ground rover (its motion controller) answers the app's rover
 * commands: telemetry, route announcement, home point and drive actions.
 */
@RunWith(RobolectricTestRunner::class)
class RoverCommandsEmulatorTest {
    private lateinit var proxy: EmuSessionProxy
    private lateinit var session: ISession
    private val rover: IEndPoint = EndPointGroup().apply {
        add("mesh", DLSMeshEndPoint("10.99.98.1", DLSLinkKeyStore()))
        setDefaultByKey("mesh")
    }
    private val api = ProtocolRetrofit.Builder()
        .addCommandFactory(FCCommand::class.java, RoverCommandFactory())
        .build().create(RoverCommands::class.java)

    @Before
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        Res.init(app)
        AppEmulatorManager.bindAddress = "127.0.0.1"
        AppEmulatorManager.startEmulator(app)
        val end = System.currentTimeMillis() + 5000
        while (!AppEmulatorManager.emulator.isRunning() && System.currentTimeMillis() < end) Thread.sleep(10)
        // The test puts a rover among the emulated devices; the app's roster has none.
        EmulatorRover(AppEmulatorManager.emulator, EmulatorDevice.Profile()).apply {
            profile.name = "rover1"
            profile.address = XLinkEndPoint("10.99.98.1")
            profile.model = "rover"
            powerOn()
            AppEmulatorManager.emulator.registerDevice(this)
        }
        val option = EmuLinkOption()
            .setLocal_2(EmuEndPoint("127.0.0.1", AppEmulatorManager.DEFAULT_REMOTE_PORT))
            .setRemote_2(EmuEndPoint(InetAddress.getByName("127.0.0.1"), AppEmulatorManager.DEFAULT_EMULATOR_PORT))
        proxy = EmuSessionProxy(EmuLink(option))
        proxy.start()
        while (!proxy.isSessionConnect() && System.currentTimeMillis() < end) Thread.sleep(10)
        session = proxy.getSession()!!
    }

    @After
    fun stop() {
        proxy.stop()
        AppEmulatorManager.emulator.stop()
    }

    @Test
    fun roverAnswersTelemetryRouteHomeAndDrive() {
        val status = session.call(api.roverStatus).setTo(rover).timeout(1000).retry(2).execute().result
        assertEquals(1, status.FlightStatus)
        assertTrue(status.Latitude != 0)

        val route = SetRoverRouteConfigData().apply { waypointNumber = 3; speed = 10 }
        assertTrue(session.call(api.setRouteConfig(route)).setTo(rover).timeout(1000).execute().booleanResult)
        val home = SetRoverHomeConfigData().apply { flag = 2; latitude = 230000000; longitude = 1130000000 }
        assertTrue(session.call(api.setHomeConfig(home)).setTo(rover).timeout(1000).execute().booleanResult)
        assertTrue(session.call(api.setDrive(6, 0)).setTo(rover).timeout(1000).execute().booleanResult)
    }
}
