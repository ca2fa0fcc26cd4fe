package com.xa.xdk.emu.core

import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.link.emu.EmuEndPoint
import com.ralranix.agri.operation.session.link.emu.EmuLink
import com.ralranix.agri.operation.session.link.emu.EmuLinkOption
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.dls.DLSLinkKeyStore
import com.ralranix.agri.operation.session.protocol.dls.DLSMeshEndPoint
import com.ralranix.agri.operation.session.protocol.fc.model.SetRouteConfigData
import com.ralranix.agri.operation.session.protocol.fc.model.SetWayPointData
import com.ralranix.agri.operation.session.session.EmuSessionProxy
import com.ralranix.agri.operation.session.session.EndPointGroup
import com.xa.xdk.common.Res
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.net.InetAddress
import java.util.concurrent.TimeUnit

/**
 * The app's emulator on loopback, reached through the app's own emulator session (EmuLink to
 * port 6700, EmuSessionProxy, a mesh endpoint of an emulated drone), as SessionManager and
 * UavManager join them.
 */
@RunWith(RobolectricTestRunner::class)
class AppEmulatorManagerTest {
    private lateinit var proxy: EmuSessionProxy
    private lateinit var session: ISession
    /**
     * The endpoint of emulated drone n (1..9), as UavManager registers it; each test flies its own.
     */
    private fun drone(n: Int): IEndPoint = EndPointGroup().apply {
        add("mesh", DLSMeshEndPoint("10.99.99.$n", DLSLinkKeyStore()))
        setDefaultByKey("mesh")
    }

    private fun waitFor(condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS)
            Thread.sleep(10)
        }
        return condition()
    }

    @Before
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        Res.init(app)
        AppEmulatorManager.bindAddress = "127.0.0.1"
        AppEmulatorManager.startEmulator(app)
        assertTrue(waitFor { AppEmulatorManager.emulator.isRunning() })

        val option = EmuLinkOption()
            .setLocal_2(EmuEndPoint("127.0.0.1", AppEmulatorManager.DEFAULT_REMOTE_PORT))
            .setRemote_2(EmuEndPoint(InetAddress.getByName("127.0.0.1"), AppEmulatorManager.DEFAULT_EMULATOR_PORT))
        proxy = EmuSessionProxy(EmuLink(option))
        proxy.start()
        assertTrue(waitFor { proxy.isSessionConnect() })
        session = proxy.getSession()!!
    }

    @After
    fun stop() {
        proxy.stop()
        AppEmulatorManager.emulator.stop()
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
            session.call(fc.fcData).setTo(drone).timeout(500).retry(2).execute().result.FlightStatus == 3
        })

        assertTrue(session.call(fc.setFlight(3, 0)).setTo(drone).timeout(1000).execute().booleanResult)
        assertEquals(4, session.call(fc.fcData).setTo(drone).timeout(500).retry(2).execute().result.FlightMode)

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
        assertEquals(5, session.call(fc.fcData).setTo(drone).timeout(500).retry(2).execute().result.FlightMode)
    }
}
