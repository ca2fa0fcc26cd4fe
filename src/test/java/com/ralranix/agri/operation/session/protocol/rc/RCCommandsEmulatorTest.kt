/*
 * Opens an emulator session before each test, stops it after, and runs RC commands against the
 * emulated remote controller through the session's call builder. One test reads status and the
 * module list. The other writes spray options and reads them back. Every call goes to the same
 * XLink end point, waits up to 1000 ms and retries twice.
 */
package com.ralranix.agri.operation.session.protocol.rc

import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.rc.model.RCSprayOptions
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkEndPoint
import com.xa.xdk.emu.core.EmulatorTestSession
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The emulated ACS2 remote controller answers the app's RC commands (status, module list) as
 * RCDataLooper sends them.
 */
@RunWith(RobolectricTestRunner::class)
class RCCommandsEmulatorTest {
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
    fun remoteControllerAnswersStatusAndModules() {
        val rc = XLinkEndPoint("10.0.0.0")
        // The status must carry an air address of exactly four entries; any other size fails the
        // test.
        val status = session.call(CommandManager.rcCommand.status).setTo(rc).timeout(1000).retry(2).execute().result
        assertTrue(status.air_address.size == 4)
        val modules = session.call(CommandManager.rcCommand.getModuleList(0)).setTo(rc).timeout(1000).retry(2).execute().result
        // The ACS2 reports its main board, XLink radio and key board.
        assertEquals(3, modules.list.size)
        assertTrue(modules.list.all { it.softwareVersion > 0 })
    }

    @Test
    fun sprayOptionsKeepTheDefaultSpreadFanSpeed() {
        val rc = XLinkEndPoint("10.0.0.0")
        // The write of default spray options must be acknowledged with true before the read below,
        // so the read shows what the emulator keeps after that write.
        assertTrue(session.call(CommandManager.rcCommand.setSprayOptions(RCSprayOptions())).setTo(rc).timeout(1000).retry(2).execute().result)
        val options = session.call(CommandManager.rcCommand.sprayOptions).setTo(rc).timeout(1000).retry(2).execute().result
        assertEquals(1000, options.spreadFanSpeed)
    }
}
