/*
 * Checks that RcDataLooper fills the shared DeviceDataRepo's rc with a status time and three
 * modules once a local emulator session exists. It covers a session that starts before the looper
 * and one that starts after it.
 */
package com.ralranix.agri.mapping.rover

import com.ralranix.agri.common.device.rc.RC
import com.ralranix.agri.mapping.rover.model.DeviceDataRepo
import com.xa.xdk.emu.core.EmulatorTestSession
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * RcDataLooper reads the remote controller's status and module list over the session
 * that `/operation/session` hands it (the app's local session, here to the emulated ACS2 RC).
 */
@RunWith(RobolectricTestRunner::class)
class RcDataLooperTest {
    private val emu = EmulatorTestSession()
    private val looper by lazy { RcDataLooper() }

    @After
    fun stop() {
        looper.stop()
        emu.stop()
    }

    @Test
    fun theRemoteControllersStatusAndModulesAreReadThroughTheAppsSession() {
        emu.startLocal()
        looper.start()
        val rc = DeviceDataRepo.instance.rc
        // Polls for up to 8000 ms. updateAt turns positive only once a status has been read, and
        // all three modules must be in before their types are compared.
        assertTrue(EmulatorTestSession.waitFor(8000) { rc.status.updateAt > 0 && rc.modules.all.size == 3 })
        assertEquals(listOf(1, 2, 6), rc.modules.all.map { it.type })
        assertTrue(rc.isOnline)
    }

    @Test
    fun aRemoteControllerConnectedAfterTheLooperStartedIsReadToo() {
        // A fresh RC is put in the repo before anything starts, so the wait can only pass if the
        // looper keeps polling until the session opened at the next steps appears.
        val rc = RC().also { DeviceDataRepo.instance.rc = it }
        looper.start()
        emu.startLocal()
        assertTrue(EmulatorTestSession.waitFor(8000) { rc.status.updateAt > 0 && rc.modules.all.size == 3 })
    }
}
