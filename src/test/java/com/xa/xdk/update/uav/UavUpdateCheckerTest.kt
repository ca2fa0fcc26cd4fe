package com.xa.xdk.update.uav

import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.account.User
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.link.emu.EmuEndPoint
import com.ralranix.agri.operation.session.link.emu.EmuLink
import com.ralranix.agri.operation.session.link.emu.EmuLinkOption
import com.ralranix.agri.operation.session.protocol.dls.DLSLinkKeyStore
import com.ralranix.agri.operation.session.protocol.dls.DLSMeshEndPoint
import com.ralranix.agri.operation.session.session.EmuSessionProxy
import com.ralranix.agri.operation.session.session.EndPointGroup
import com.ralranix.cloud.Cloud
import com.xa.xdk.common.Res
import com.xa.xdk.emu.core.AppEmulatorManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.server.CloudServer
import java.net.InetAddress

/**
 * A.md 34: the drone's update check reads the module list from the emulated drone and asks the
 * FC firmware service (the cloud stand-in) for the flight controller's newest release.
 */
@RunWith(RobolectricTestRunner::class)
class UavUpdateCheckerTest {
    private lateinit var server: CloudServer
    private lateinit var proxy: EmuSessionProxy
    private lateinit var session: ISession

    @Before
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        Res.init(app)
        server = CloudServer(0).start()
        System.setProperty("cloud.url", server.url())
        Cloud.init(app)
        AccountManager.getInstance().login(User().apply { guid = "u1"; accessToken = "t1" })
        AppEmulatorManager.bindAddress = "127.0.0.1"
        AppEmulatorManager.startEmulator(app)
        val end = System.currentTimeMillis() + 5000
        while (!AppEmulatorManager.emulator.isRunning() && System.currentTimeMillis() < end) Thread.sleep(10)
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
        server.stop()
        System.clearProperty("cloud.url")
    }

    private fun check(): List<Int> = UavUpdateChecker().apply {
        session = this@UavUpdateCheckerTest.session
        endpoint = EndPointGroup().apply {
            add("mesh", DLSMeshEndPoint("10.99.99.3", DLSLinkKeyStore()))
            setDefaultByKey("mesh")
        }
    }.check().map { it.key }

    @Test
    fun newerFlightControllerReleaseIsOffered() {
        // The emulated flight controller runs 1.87.265.
        server.post("admin/firmware/fc?aircraft=DORRAVIA%20P-2019-2020",
            "{\"version\":\"1.90.0\",\"firmware\":\"0a0b0c\",\"user_config\":\"\",\"description\":\"new\"}")
        val keys = check()
        assertEquals(1, keys.first())

        server.post("admin/firmware/fc?aircraft=DORRAVIA%20P-2019-2020",
            "{\"version\":\"1.87.265\",\"firmware\":\"0a0b0c\",\"user_config\":\"\",\"description\":\"same\"}")
        assertTrue(1 !in check())
    }
}
