/*
 * Runs each upgrade progress page inside Host, a minimal BaseUpgradeActivity that hands out a
 * prepared UpgradeContext and records the title of the result page it reaches. runPage shows the
 * page and pumps the main looper until a title appears or 20 s pass. Each test then compares that
 * title with a string resource and compares the bytes the receiving device holds with the firmware
 * file. The receiving device is either EmulatorTestSession (drone, remote controller) or a
 * FirmwareDevice reached through onDevice, which swaps SessionManager's private localProxy for a
 * WiFi session to it and restores the previous proxy afterwards. Firmware contents are random
 * bytes seeded by key, so expected content can be rebuilt.
 */
package com.ralranix.agri.operation.component.upgrade.v2

import android.content.Context
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.session.SessionManager
import com.ralranix.agri.operation.component.upgrade.v2.dt.DTUpgradeContext
import com.ralranix.agri.operation.component.upgrade.v2.dt.DTUpgradeProgressFragment
import com.ralranix.agri.operation.component.upgrade.v2.rc.RCUpgradeActivity
import com.ralranix.agri.operation.component.upgrade.v2.rc.RCUpgradeProgressFragment
import com.ralranix.agri.operation.component.upgrade.v2.uav.UavUpgradeContext
import com.ralranix.agri.operation.component.upgrade.v2.uav.UavUpgradeProgressFragment
import com.ralranix.agri.operation.component.upgrade.v2.wg.WGRCUpgradeProgressFragment
import com.ralranix.agri.operation.component.upgrade.v2.wg.WGUpgradeContext
import com.ralranix.agri.operation.component.upgrade.v2.wg.WGUpgradeProgressFragment
import com.ralranix.agri.operation.component.upgrade.v2.xrtk.XRTKUpgradeContext
import com.ralranix.agri.operation.component.upgrade.v2.xrtk.XRTKUpgradeProgressFragment
import com.ralranix.agri.operation.session.link.usb.UsbEndPoint
import com.ralranix.agri.operation.session.link.wifi.WiFiLink
import com.ralranix.agri.operation.session.link.wifi.WiFiLinkOption
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkEndPoint
import com.ralranix.agri.operation.session.session.WiFiSession
import com.ralranix.agri.operation.session.session.WiFiSessionProxy
import com.ralranix.agri.operation.session.update.BootFirmwareUpdater
import com.ralranix.cloud.Cloud
import com.xa.xdk.common.Res
import com.xa.xdk.emu.core.EmulatorTestSession
import com.xa.xdk.emu.core.EmulatorTestSession.Companion.waitFor
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.devices.FirmwareDevice
import stubs.server.CloudServer
import java.io.File
import java.net.InetAddress
import kotlin.random.Random

/**
 * The progress page of each upgrade screen (drone, remote controller, WG1 gateway, WG1
 * remote, XRTK station, DT) as the program runs them once the list page hands over the chosen
 * firmware: the page picks the updater by the firmware's key, sends the file to the device over
 * the local session and shows the result page from the device's answer. The devices the emulator
 * lacks are the FirmwareDevice stand-in, the local session a WiFi session to it.
 */
@RunWith(RobolectricTestRunner::class)
class UpgradeProgressPagesTest {

    /**
     * An upgrade screen with a prepared context, keeping the title of the result page it shows.
     */
    class Host : BaseUpgradeActivity() {
        /**
         * runPage sets this on the built but not yet created activity, so the page's context is in
         * place before setup runs the lifecycle.
         */
        var context: UpgradeContext = UpgradeContext()
        var result: String? = null

        override fun getUpgradeContext(): UpgradeContext = context

        /**
         * Pages are shown directly, so no checker is provided and any call to this throws.
         */
        override fun getUpgradeChecker(): IUpgradeChecker = throw UnsupportedOperationException()

        /**
         * The title is recorded first, then super still shows the real result page.
         */
        override fun showResultPage(icon: Int, title: String, description: String) {
            result = title
            super.showResultPage(icon, title, description)
        }
    }

    /**
     * The result is null when no result page is shown within 20 s. Each pass idles the main looper
     * and then sleeps 20 ms, giving session threads time to post their answers back.
     */
    private fun runPage(context: UpgradeContext, page: androidx.fragment.app.Fragment): String? {
        val host = Robolectric.buildActivity(Host::class.java).also { it.get().context = context }.setup().get()
        host.showPage(page)
        val end = System.currentTimeMillis() + 20000
        while (host.result == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return host.result
    }

    /**
     * Random(key) makes the content depend only on key and size, so the same key always yields the
     * same bytes. The file is marked as local at downloadSavePath and deleted when the JVM exits.
     */
    private fun firmware(key: Int, size: Int) = FirmwareUpgradeInfo().apply {
        this.key = key
        name = "key $key"
        useLocalFile = true
        downloadSavePath = File.createTempFile("firmware", ".bin").apply { writeBytes(Random(key).nextBytes(size)); deleteOnExit() }.path
    }

    private fun FirmwareUpgradeInfo.bytes() = File(downloadSavePath).readBytes()

    /**
     * Runs [block] with the app's local session a WiFi session to a device stand-in at [address],
     * as SessionManager opens it over WiFi, then closes both.
     */
    private fun onDevice(address: String, block: (FirmwareDevice) -> Unit) {
        // The device is started before the session, and the session is later pointed at its
        // loopback port.
        val device = FirmwareDevice(XLinkEndPoint.parse(address)).start()
        // localProxy is private, so reflection swaps it, and the previous value is kept so the
        // finally block can put it back.
        val field = SessionManager::class.java.getDeclaredField("localProxy").apply { isAccessible = true }
        val before = field.get(SessionManager)
        // localPort 0 lets the system choose a free local port.
        val option = WiFiLinkOption().apply { remoteAddress = InetAddress.getByName("127.0.0.1"); remotePort = device.port(); localPort = 0 }
        field.set(SessionManager, WiFiSessionProxy(WiFiLink(option), WiFiSession.Option()).apply { start() })
        try {
            // The block runs only after the session reports open, within 5 s.
            assertTrue(waitFor(5000) { SessionManager.isLocalSessionOpen() })
            block(device)
        } finally {
            SessionManager.stopLocal()
            field.set(SessionManager, before)
            device.close()
        }
    }

    @Test
    fun remoteControllerBoardAndRtkFirmwareAreTransferred() {
        val emulator = EmulatorTestSession()
        emulator.startLocal()
        try {
            val board = firmware(131, 700)
            val rtk = firmware(140, 300)
            val context = UpgradeContext().apply { selected.add(board); selected.add(rtk) }
            // The remote controller's progress page is compared by its result title, the shared
            // transmission-completed string.
            assertEquals(Res.getString(R.string.operation_firmware_update_transmission_completed), runPage(context, RCUpgradeProgressFragment()))
            // the controller's board (module 1) and its RTK board (module 0) hold the files
            assertArrayEquals(board.bytes(), EmulatorTestSession.rc().firmwareReceiver.firmware[1])
            assertArrayEquals(rtk.bytes(), EmulatorTestSession.rc().firmwareReceiver.firmware[0])
            // the RTK board's ports were set for that transfer only: the controller's own endpoint keeps none
            assertEquals(listOf(0, 0, 0), XLinkEndPoint.local.let { listOf(it.hwPort, it.toPort, it.fromPort) })
        } finally {
            // The emulator is stopped in finally so a failed assertion does not leave it running
            // for later tests.
            emulator.stop()
        }
    }

    @Test
    fun wgGatewayMainAndXLinkFirmwareAreTransferred() = onDevice("10.0.5.1") { device ->
        val main = firmware(0x0F4240, 900)
        val radio = firmware(0x0F4241, 260)
        // As WGUpgradeActivity builds it for a gateway found on the mesh
        val context = WGUpgradeContext().apply { endpoint = UsbEndPoint("10.0.5.1"); selected.add(main); selected.add(radio) }
        assertEquals(Res.getString(R.string.operation_firmware_update_transmission_completed), runPage(context, WGUpgradeProgressFragment()))
        // The main firmware lands in receiver slot 1 and the radio firmware in the TYPE_XLINK
        // slot.
        assertArrayEquals(main.bytes(), device.receiver.firmware[1])
        assertArrayEquals(radio.bytes(), device.receiver.firmware[BootFirmwareUpdater.TYPE_XLINK])
    }

    @Test
    fun wgRemoteMainAndXLinkFirmwareAreTransferred() = onDevice("0.0.0.0") { device ->
        val main = firmware(1000000, 400)
        val radio = firmware(1000001, 200)
        // As WGRCUpgradeActivity builds it: the remote the phone is attached to
        val context = WGUpgradeContext().apply { endpoint = XLinkEndPoint.local; selected.add(main); selected.add(radio) }
        assertEquals(Res.getString(R.string.operation_firmware_update_transmission_completed), runPage(context, WGRCUpgradeProgressFragment()))
        assertArrayEquals(main.bytes(), device.receiver.firmware[1])
        assertArrayEquals(radio.bytes(), device.receiver.firmware[BootFirmwareUpdater.TYPE_XLINK])
    }

    @Test
    fun xrtkStationMainModemAndXLinkFirmwareAreTransferred() = onDevice("10.0.3.5") { device ->
        val main = firmware(113, 640)
        val modem = firmware(114, 129)
        val radio = firmware(116, 128)
        val context = XRTKUpgradeContext().apply { endpoint = UsbEndPoint("10.0.3.5"); selected.addAll(listOf(main, modem, radio)) }
        // The XRTK page ends on a different result title resource than the other pages.
        assertEquals(Res.getString(R.string.operation_0228_228), runPage(context, XRTKUpgradeProgressFragment()))
        assertArrayEquals(main.bytes(), device.receiver.firmware[0])
        // Main, modem and radio firmware land in slots 0, 2 and TYPE_XLINK respectively.
        assertArrayEquals(modem.bytes(), device.receiver.firmware[2])
        assertArrayEquals(radio.bytes(), device.receiver.firmware[BootFirmwareUpdater.TYPE_XLINK])
    }

    @Test
    fun dtModuleAndXLinkFirmwareAreDownloadedAndTransferred() {
        // The DT page always downloads the firmware, here from the cloud stand-in's firmware center.
        val server = CloudServer(0).start()
        // The cloud URL property is set before Cloud.init and is cleared in finally.
        System.setProperty("cloud.url", server.url())
        Cloud.init(RuntimeEnvironment.getApplication())
        // Each release is posted to the server with hardware "H1" and version 1.0.<key>. The info
        // then points at the matching files URL, a local save path, and the device path
        // /FW/m<key>.fw that the assertion reads back.
        fun published(key: Int, size: Int) = FirmwareUpgradeInfo().apply {
            this.key = key
            val content = Random(key).nextBytes(size)
            server.post("admin/firmware", "{\"mtkey\":$key,\"hardware\":\"H1\",\"versionCode\":\"1.0.$key\",\"content\":\"" +
                java.util.Base64.getEncoder().encodeToString(content) + "\"}")
            downloadFileUrl = server.url() + "files/m$key-1.0.$key.fw"
            downloadSavePath = File(FileUtils.getFilePath("m$key.fw")).path
            downloadSaveFile = "/FW/m$key.fw"
        }
        try {
            onDevice("10.0.7.1") { device ->
                val module = published(135, 333)
                val radio = published(136, 300)
                val context = DTUpgradeContext().apply { endpoint = UsbEndPoint("10.0.7.1"); selected.add(module); selected.add(radio) }
                assertEquals(Res.getString(R.string.operation_firmware_update_transmission_completed), runPage(context, DTUpgradeProgressFragment()))
                // The module file is stored on the device under its downloadSaveFile path, while
                // the radio goes to the XLink slot. Expected bytes are rebuilt from the same seed
                // and size.
                assertArrayEquals(Random(135).nextBytes(333), device.files["/FW/m135.fw"])
                assertArrayEquals(Random(136).nextBytes(300), device.receiver.firmware[BootFirmwareUpdater.TYPE_XLINK])
            }
        } finally {
            server.stop()
            System.clearProperty("cloud.url")
        }
    }

    @Test
    fun droneXLinkFirmwareFromALocalFileIsTransferred() {
        // As the app runs with the emulator setting on: the local session goes to the emulator.
        val emulator = EmulatorTestSession()
        emulator.startLocal()
        try {
            // Random(1) gives the 900 bytes a fixed content; this file is not marked for deletion
            // on exit.
            val file = File.createTempFile("firmware", ".bin").apply { writeBytes(Random(1).nextBytes(900)) }
            val info = FirmwareUpgradeInfo().apply {
                key = 257
                name = "XLink"
                useLocalFile = true
                downloadSavePath = file.path
            }
            val context = UavUpgradeContext().apply {
                uav = Uav().apply { sn = "emu-4"; localEndpoint = XLinkEndPoint("10.99.99.4") }
                selected.add(info)
            }
            assertEquals(Res.getString(R.string.operation_firmware_update_transmission_completed), runPage(context, UavUpgradeProgressFragment()))
            // Besides the result title, the info object itself must be marked completed.
            assertTrue(info.completed)
        } finally {
            emulator.stop()
        }
    }

    @Test
    fun theRemoteControllerUpgradeKeepsItsProgressPageWhenTheScreenComesBack() {
        val emulator = EmulatorTestSession()
        emulator.startLocal()
        // Only create() runs here, so the lifecycle callback below is registered before the list
        // fragment attaches and can capture it.
        val screen = Robolectric.buildActivity(RCUpgradeActivity::class.java).create()
        try {
            var list: UpgradeListFragment? = null
            // The false argument limits the callback to this FragmentManager, not child fragment
            // managers.
            screen.get().supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
                override fun onFragmentAttached(fm: FragmentManager, f: Fragment, context: Context) {
                    if (f is UpgradeListFragment) list = f
                }
            }, false)
            screen.start().postCreate(null).resume().visible()
            // The user applies the controller's board firmware; its transfer is followed by a 30 s wait.
            list!!.onApplyListener!!.onApply(listOf(firmware(131, 700).apply { postAction.type = 1; postAction.delayTime = 30000L }))
            shadowOf(Looper.getMainLooper()).idle()
            // The lambda reads the fragment in the content container anew on each call.
            val page = { screen.get().supportFragmentManager.findFragmentById(R.id.vg_upgrade_content) }
            assertTrue(page() is RCUpgradeProgressFragment)
            // the screen turns off and on during the upgrade
            screen.pause().resume()
            shadowOf(Looper.getMainLooper()).idle()
            // After pause and resume the container must still hold the progress page rather than
            // returning to the list.
            assertTrue(page() is RCUpgradeProgressFragment)
        } finally {
            // The screen is torn down before the emulator stops, even when an assertion fails.
            screen.pause().stop().destroy()
            emulator.stop()
        }
    }
}
