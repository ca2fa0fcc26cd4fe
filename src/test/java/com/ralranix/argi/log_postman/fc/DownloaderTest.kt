package com.ralranix.argi.log_postman.fc

import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.update.IUpdater
import com.ralranix.agri.operation.session.update.OnUpdateListener
import com.ralranix.agri.operation.session.update.UpdateProgress
import com.ralranix.agri.operation.session.update.fc.FCFileReader
import com.xa.xdk.emu.core.EmulatorTestSession
import com.xa.xdk.emu.core.EmulatorTestSession.Companion.drone
import com.xa.xdk.emu.core.EmulatorTestSession.Companion.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import kotlin.random.Random

/**
 * The FC log download reads /LOG/X.LOG from an emulated drone over the app's emulator
 * session (file command 50: open, read pack after pack, close) into a file on the phone.
 */
@RunWith(RobolectricTestRunner::class)
class DownloaderTest {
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
    fun flightLogIsCopiedFromTheDrone() {
        val drone = drone(4)
        val fc = CommandManager.fcCommand
        // a take-off and a landing: two lines in the FC's flight log
        repeat(2) {
            session.call(fc.setFlight(if (it % 2 == 0) 1 else 2, 0)).setTo(drone).timeout(1000).retry(2).execute()
        }
        // and a log of several KB behind them, longer than one frame can carry
        val log = EmulatorTestSession.fc(4).flightLog
        val random = Random(4)
        repeat(5000) { log.append('a' + random.nextInt(26)) }
        val dir = File(RuntimeEnvironment.getApplication().cacheDir, "LogUtil2")
        var status = -1
        var lastPercent = -1
        var error: Throwable? = null
        Downloader.go(dir.path, "X.LOG", session, drone, object : OnUpdateListener {
            override fun onUpdateProgress(progress: UpdateProgress) {
                lastPercent = progress.percent
            }

            override fun onUpdateStatusChanged(s: Int, e: Throwable?) {
                status = s
            }
        }) { error = it }

        assertEquals(null, error)
        assertEquals(IUpdater.Status.UPDATE_OK, status)
        val copy = File(dir, "X.LOG").readText()
        assertEquals(log.toString(), copy)
        val lines = copy.lines()
        assertTrue(lines[0].contains(",flight,1,"))
        assertTrue(lines[1].contains(",flight,2,"))
        assertEquals(100, lastPercent)
    }

    @Test
    fun cancelledCopyIsNotReportedDone() {
        val drone = drone(4)
        repeat(5000) { EmulatorTestSession.fc(4).flightLog.append('a') }
        var status = -1
        var reader: FCFileReader? = null
        reader = FCFileReader(session, drone, "/LOG/X.LOG", object : OnUpdateListener {
            // the user cancels once the first pack has come
            override fun onUpdateProgress(progress: UpdateProgress) {
                reader!!.stop()
            }

            override fun onUpdateStatusChanged(s: Int, e: Throwable?) {
                status = s
            }
        })
        reader.start()
        assertEquals(IUpdater.Status.FAIL, status)
    }
}
