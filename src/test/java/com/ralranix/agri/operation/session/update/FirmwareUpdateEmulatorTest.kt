/*
 * Opens an emulator session before each test and stops it after. Each updater runs against that
 * session and reports to a Recorder, whose statuses and percent the tests check once start has
 * returned. The tests cover full status sequences, a missing source file, an unanswered address,
 * and cancelling from inside a progress callback. FirmwareUpdateDeviceTest also uses Recorder.
 */
package com.ralranix.agri.operation.session.update

import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkEndPoint
import com.ralranix.agri.operation.session.update.fc.FCFirmwareUpdater
import com.ralranix.agri.operation.session.update.fc.FCXLinkFirmwareUpdater
import com.ralranix.agri.operation.session.update.fc.HDLS2Updater
import com.ralranix.agri.operation.session.update.rc.ACS2XRTKFirmwareUpdater
import com.ralranix.agri.operation.session.update.rc.RCFirmwareUpdater
import com.xa.xdk.emu.core.EmulatorTestSession
import com.xa.xdk.emu.core.EmulatorTestSession.Companion.drone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import kotlin.random.Random

/**
 * Firmware upgrades of the drone and the remote controller: a file the test writes
 * goes through the app's emulator session to the emulated devices, whose answers end the update.
 */
@RunWith(RobolectricTestRunner::class)
class FirmwareUpdateEmulatorTest {
    private val emu = EmulatorTestSession()
    private lateinit var session: ISession

    /**
     * Keeps every status the updater tells, and the last percent.
     */
    class Recorder : OnUpdateListener {
        val statuses = ArrayList<Int>()
        /**
         * Keeps the last non-null error; a later status that comes without an error does not clear
         * it.
         */
        var error: Throwable? = null
        var percent = 0

        override fun onUpdateProgress(progress: UpdateProgress) {
            percent = progress.percent
        }

        override fun onUpdateStatusChanged(status: Int, error: Throwable?) {
            statuses += status
            if (error != null) this.error = error
        }
    }

    private fun firmware(size: Int): File = File.createTempFile("firmware", ".bin").apply {
        writeBytes(Random(size).nextBytes(size))
        deleteOnExit()
    }

    @Before
    fun start() {
        session = emu.open()
    }

    @After
    fun stop() {
        emu.stop()
    }

    @Test
    fun droneTakesFlightControllerXLinkAndHdls2Firmware() {
        val fc = Recorder()
        FCFirmwareUpdater(session, drone(2), firmware(1000), "/FW/m1.xfw", fc).start()
        // The status list must be exactly UPDATING, TRANSFER_OK and UPDATE_OK in that order, and
        // progress must end at 100 percent.
        assertEquals(listOf(IUpdater.Status.UPDATING, IUpdater.Status.TRANSFER_OK, IUpdater.Status.UPDATE_OK), fc.statuses)
        assertEquals(100, fc.percent)

        // As UavUpgradeProgressFragment sets up the drone's XLink radio over WiFi.
        val xlink = XLinkEndPoint("10.99.99.2").apply { hwPort = 0x22; fromPort = 2; toPort = 2; packetType = 1 }
        val radio = Recorder()
        FCXLinkFirmwareUpdater(session, xlink, firmware(700), radio).start()
        assertEquals(IUpdater.Status.UPDATE_OK, radio.statuses.last())

        val hdls = Recorder()
        HDLS2Updater(session, XLinkEndPoint("10.99.99.2"), firmware(300), 1, hdls).start()
        assertEquals(IUpdater.Status.UPDATE_OK, hdls.statuses.last())
    }

    @Test
    fun remoteControllerTakesBoardAndRtkFirmware() {
        val main = Recorder()
        RCFirmwareUpdater(BootFirmwareUpdater.TYPE_MAIN, session, firmware(513), main).start()
        // Board firmware of 513 bytes must go through the same three statuses as the flight
        // controller file.
        assertEquals(listOf(IUpdater.Status.UPDATING, IUpdater.Status.TRANSFER_OK, IUpdater.Status.UPDATE_OK), main.statuses)

        val rtk = Recorder()
        val port = XLinkEndPoint.getLocal().apply { hwPort = 0x28; toPort = 8; fromPort = 2 }
        ACS2XRTKFirmwareUpdater(0, session, port, firmware(200), rtk).start()
        assertEquals(IUpdater.Status.UPDATE_OK, rtk.statuses.last())
    }

    @Test
    fun missingFileAndSilentDeviceEndInError() {
        val missing = Recorder()
        RCFirmwareUpdater(1, session, File("/nonexistent/fw.bin"), missing).start()
        // The path does not exist, so the updater reports only ERROR, with no UPDATING before it,
        // and its error is an UpdateException with code ERR_SRC_FILE_NOT_FOUND.
        assertEquals(listOf(IUpdater.Status.ERROR), missing.statuses)
        assertEquals(TransferUpdater.ERR_SRC_FILE_NOT_FOUND, (missing.error as UpdateException).code)

        // No drone answers at 10.99.99.77: the request times out.
        val silent = Recorder()
        FCXLinkFirmwareUpdater(session, XLinkEndPoint("10.99.99.77"), firmware(10), silent).start()
        // Only the last status is checked, because statuses reported before the timeout are not
        // fixed by this test.
        assertEquals(IUpdater.Status.ERROR, silent.statuses.last())
    }

    @Test
    fun stopEndsTheTransferAsCancelled() {
        val cancelled = Recorder()
        // lateinit because the listener below refers to the updater before it is built; the
        // listener only calls it once start reports progress, after the assignment.
        lateinit var updater: BootFirmwareUpdater
        // Passes every callback to the recorder, but a progress report also calls stop, so the
        // transfer ends part way through.
        val listener = object : OnUpdateListener by cancelled {
            override fun onUpdateProgress(progress: UpdateProgress) {
                cancelled.onUpdateProgress(progress)
                updater.stop()
            }
        }
        updater = RCFirmwareUpdater(6, session, firmware(1000), listener)
        updater.start()
        assertEquals(IUpdater.Status.CANCELLED, cancelled.statuses.last())
        // A percent from 1 to 99 shows that progress was reported and the transfer did not finish.
        assertTrue(cancelled.percent in 1..99)
    }
}
