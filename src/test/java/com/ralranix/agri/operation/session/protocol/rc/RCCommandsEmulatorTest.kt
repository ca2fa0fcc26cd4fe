package com.ralranix.agri.operation.session.protocol.rc

import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.link.emu.EmuEndPoint
import com.ralranix.agri.operation.session.link.emu.EmuLink
import com.ralranix.agri.operation.session.link.emu.EmuLinkOption
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkEndPoint
import com.ralranix.agri.operation.session.session.EmuSessionProxy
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
import java.net.InetAddress

/**
 * The emulated ACS2 remote controller answers the app's RC commands (status, module list) as
 * RCDataLooper sends them.
 */
@RunWith(RobolectricTestRunner::class)
class RCCommandsEmulatorTest {
    private lateinit var proxy: EmuSessionProxy
    private lateinit var session: ISession

    @Before
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        Res.init(app)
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
    }

    @Test
    fun remoteControllerAnswersStatusAndModules() {
        val rc = XLinkEndPoint("10.0.0.0")
        val status = session.call(CommandManager.rcCommand.status).setTo(rc).timeout(1000).retry(2).execute().result
        assertTrue(status.air_address.size == 4)
        val modules = session.call(CommandManager.rcCommand.getModuleList(0)).setTo(rc).timeout(1000).retry(2).execute().result
        // The ACS2 reports its main board, XLink radio and key board.
        assertEquals(3, modules.list.size)
        assertTrue(modules.list.all { it.softwareVersion > 0 })
    }
}
