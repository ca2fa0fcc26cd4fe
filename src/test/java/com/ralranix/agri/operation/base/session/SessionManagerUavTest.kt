package com.ralranix.agri.operation.base.session

import android.os.Looper
import com.ralranix.agri.operation.base.config.AppConfig
import com.ralranix.agri.operation.base.db.db.personal.PrivateDB
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.session.task.TakeOffTask
import com.ralranix.agri.operation.component.uav.UavDataLooper
import com.ralranix.agri.operation.component.uav.UavManager
import com.xa.xdk.common.Res
import com.xa.xdk.emu.core.EmulatorTestSession
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * With the emulator setting on, the local session opens to the app's emulator, its drone is one
 * of the Uavs, the data looper fills that Uav's telemetry and a take-off is answered.
 */
@RunWith(RobolectricTestRunner::class)
class SessionManagerUavTest {
    private val emu = EmulatorTestSession()

    @After
    fun stop() {
        UavDataLooper.INSTANCE.stop()
        SessionManager.stopLocal()
        emu.stop()
        AppConfig.USER_EMULATOR = false
        UavManager.clear()
        PrivateDB.closeDatabase()
    }

    private fun waitFor(ms: Long, check: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + ms
        while (!check() && System.currentTimeMillis() < end) Thread.sleep(20)
        return check()
    }

    @Test
    fun emulatorDroneAppearsAsUavWithLiveTelemetryAndTakesOff() {
        val app = RuntimeEnvironment.getApplication()
        Res.init(app)
        PrivateDB.init(app, "U1", "T1")
        emu.startEmulator()
        AppConfig.USER_EMULATOR = true

        SessionManager.startLocal(app)
        assertTrue(waitFor(5000) { SessionManager.isLocalSessionOpen() })

        // The emulator's drones are the Uavs of the list, the sixth one at mesh address 10.99.99.6
        val uav: Uav = UavManager.load().getUavByFcId("000000000000000000000006")!!
        assertTrue(UavManager.deploy(uav.sn))
        UavDataLooper.INSTANCE.start()

        assertTrue(waitFor(8000) { uav.isLocalOnline() && uav.batteryData.updateTime > 0 })
        // The drone stands at its stored position (23.0 N by default) on the ground with a battery
        assertEquals(23.0, uav.fcData.latitude, 1e-6)
        assertEquals(1, uav.fcData.flightStatus)
        assertTrue(uav.isBatteryInstalled())

        var result: Int? = null
        TakeOffTask().setUav(uav).setTakeOffOnly(true).onSuccess { result = it }.start()
        assertTrue(waitFor(5000) { shadowOf(Looper.getMainLooper()).idle(); result != null })
        assertEquals(1, result)
        assertTrue(waitFor(8000) { uav.isOnTheAir() })
    }
}
