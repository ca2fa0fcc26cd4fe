package com.ralranix.agri.operation.component.upgrade.v2.uav

import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.account.User
import com.ralranix.agri.common.device.Version
import com.ralranix.agri.operation.base.db.db.personal.PrivateDB
import com.ralranix.agri.operation.component.uav.UavManager
import com.ralranix.agri.operation.session.util.ProtocolVersion
import com.ralranix.cloud.Cloud
import com.xa.xdk.emu.core.EmulatorTestSession
import com.xa.xdk.emu.core.EmulatorTestSession.Companion.fc
import com.xa.xdk.emu.device.uav.xp.module.SprayModule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.server.CloudServer
import java.util.Base64

/**
 * The check of the drone upgrade screen: the modules the emulated drone lists over the
 * local session are looked up in the firmware center (the cloud stand-in), the flight controller
 * in the FC firmware service; only newer releases are offered, the flight controller's first.
 */
@RunWith(RobolectricTestRunner::class)
class UavUpgradeCheckerTest {
    private val emu = EmulatorTestSession()
    private lateinit var server: CloudServer

    @Before
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        server = CloudServer(0).start()
        System.setProperty("cloud.url", server.url())
        Cloud.init(app)
        AccountManager.getInstance().login(User().apply { guid = "u1"; accessToken = "t1" })
        emu.startLocal()
        PrivateDB.init(app, "upgrade-test", "")
    }

    @After
    fun stop() {
        emu.stop()
        UavManager.clear()
        PrivateDB.closeDatabase()
        server.stop()
        System.clearProperty("cloud.url")
    }

    private fun publishSprayer(version: String) {
        val hardware = Version.toString(fc(6).getModule<SprayModule>(10)!!.modHardwareVersion)
        server.post("admin/firmware", "{\"mtkey\":10,\"hardware\":\"$hardware\",\"versionCode\":\"$version\",\"content\":\"" +
            Base64.getEncoder().encodeToString(ByteArray(64) { it.toByte() }) + "\"}")
    }

    @Test
    fun newerFlightControllerAndSprayerReleasesAreOffered() {
        val uav = UavManager.load().getUavBySn("771400000006")!!
        // The emulated flight controller runs 1.87.265, its sprayer 6.0.0.
        server.post("admin/firmware/fc?aircraft=DORRAVIA%20P-2019-2020",
            "{\"version\":\"1.90.0\",\"firmware\":\"0a0b0c\",\"user_config\":\"\",\"description\":\"new\"}")
        publishSprayer("6.1.0")
        val offered = UavUpgradeChecker(uav).checkUpdate()
        assertEquals(listOf(1, 10), offered.map { it.key })
        assertEquals("m1.xfw", offered[0].downloadSaveFile)
        val sprayer = offered[1]
        assertEquals(server.url() + "files/m10-6.1.0.fw", sprayer.downloadFileUrl)
        assertEquals("m10.fw", sprayer.downloadSaveFile)
        assertEquals(1, sprayer.postAction.type)

        // the same release as the sprayer runs is not offered again
        publishSprayer("6.0.0")
        assertTrue(UavUpgradeChecker(uav).checkUpdate().none { it.key == 10 })
    }

    @Test
    fun theXLinkRadioReleaseIsOfferedAfterTheOtherModules() {
        val uav = UavManager.load().getUavBySn("771400000006")!!
        server.post("admin/firmware/fc?aircraft=DORRAVIA%20P-2019-2020",
            "{\"version\":\"1.90.0\",\"firmware\":\"0a0b0c\",\"user_config\":\"\",\"description\":\"new\"}")
        publishSprayer("6.1.0")
        // The XLink radio of the drone's HDLS module is looked up under key 257 with hardware 1.0.0.
        server.post("admin/firmware", "{\"mtkey\":257,\"hardware\":\"" + Version.toString(ProtocolVersion.toLong("1.0.0")) +
            "\",\"versionCode\":\"4.0.0\",\"content\":\"" + Base64.getEncoder().encodeToString(ByteArray(64)) + "\"}")
        // the radio goes last, after the flight controller and the sprayer
        assertEquals(listOf(1, 10, 257), UavUpgradeChecker(uav).checkUpdate().map { it.key })
    }
}
