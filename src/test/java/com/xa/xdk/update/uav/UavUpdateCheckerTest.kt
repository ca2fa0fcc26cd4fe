/*
 * Runs UavUpdateChecker.check against drone 3 of an EmulatorTestSession, with CloudServerRule
 * serving the cloud. Before each test, Res is initialised, a user is signed in and a session is
 * opened; after each test, the emulator is stopped. The check helper builds a checker on that
 * session and endpoint and keeps only each result's key, in order. The tests post releases to the
 * server and assert which keys come back.
 */
package com.xa.xdk.update.uav

import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.account.User
import com.ralranix.agri.common.device.Version
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.util.ProtocolVersion
import com.ralranix.cloud.CloudServerRule
import com.xa.xdk.common.Res
import com.xa.xdk.emu.core.EmulatorTestSession
import com.xa.xdk.emu.device.uav.xp.module.SprayModule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The drone's update check reads the module list from the emulated drone and asks the
 * FC firmware service (the cloud stand-in) for the flight controller's newest release.
 */
@RunWith(RobolectricTestRunner::class)
class UavUpdateCheckerTest {
    @get:Rule
    val cloud = CloudServerRule()
    private val emu = EmulatorTestSession()
    private lateinit var session: ISession

    @Before
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        Res.init(app)
        AccountManager.getInstance().login(User().apply { guid = "u1"; accessToken = "t1" })
        session = emu.open()
    }

    @After
    fun stop() {
        emu.stop()
    }

    private fun check(): List<Int> = UavUpdateChecker().apply {
        session = this@UavUpdateCheckerTest.session
        endpoint = EmulatorTestSession.drone(3)
    }.check().map { it.key }

    @Test
    fun newerFlightControllerReleaseIsOffered() {
        // The emulated flight controller runs 1.87.265.
        cloud.server.post("admin/firmware/fc?aircraft=DORRAVIA%20P-2019-2020",
            "{\"version\":\"1.90.0\",\"firmware\":\"0a0b0c\",\"user_config\":\"\",\"description\":\"new\"}")
        val keys = check()
        // A release above the running 1.87.265 puts key 1 at the head of the list.
        assertEquals(1, keys.first())

        // Once the server answers with the running version itself, key 1 must not be offered, so
        // an equal version counts as not newer.
        cloud.server.post("admin/firmware/fc?aircraft=DORRAVIA%20P-2019-2020",
            "{\"version\":\"1.87.265\",\"firmware\":\"0a0b0c\",\"user_config\":\"\",\"description\":\"same\"}")
        assertTrue(1 !in check())
    }

    @Test
    fun theXLinkRadioReleaseIsOfferedLast() {
        cloud.server.post("admin/firmware/fc?aircraft=DORRAVIA%20P-2019-2020",
            "{\"version\":\"1.90.0\",\"firmware\":\"0a0b0c\",\"user_config\":\"\",\"description\":\"new\"}")
        // The HDLS module comes before the sprayer in the drone's list; its XLink radio is looked
        // up under key 257 with hardware 1.0.0.
        val sprayer = ModuleInfo().apply { hardwareVersion = EmulatorTestSession.fc(3).getModule<SprayModule>(10)!!.modHardwareVersion }
        cloud.server.post("admin/firmware", "{\"mtkey\":10,\"hardware\":\"${sprayer.getHardwareString()}\",\"versionCode\":\"6.1.0\"}")
        // 1.0.0 goes through ProtocolVersion.toLong and Version.toString to match how the checker
        // formats hardware versions.
        cloud.server.post("admin/firmware", "{\"mtkey\":257,\"hardware\":\"${Version.toString(ProtocolVersion.toLong("1.0.0"))}\",\"versionCode\":\"9.9.9\"}")
        // The exact order is asserted: flight controller, sprayer, then the radio.
        assertEquals(listOf(1, 10, 257), check())
    }
}
