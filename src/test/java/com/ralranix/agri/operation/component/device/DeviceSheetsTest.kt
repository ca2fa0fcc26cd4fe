/*
 * Each test opens DeviceActivity, waits with devices() for a device's row and taps it with tap()
 * to get the sheet it opens, then presses the sheet's buttons. Update checks follow the intent the
 * sheet started: offered() builds that upgrade screen from the intent and runs it until its list
 * fills. Beforehand, firmware is posted to the rule's server with publish() and paired devices are
 * stored with pair(). Devices reached over WiFi listen on a local port, and onSession() swaps
 * SessionManager's local proxy for a WiFi session to that port. start signs in and opens the
 * user's PrivateDB; stop resets the RC manager, UavManager, the database and the user.
 */
package com.ralranix.agri.operation.component.device

import android.content.Intent
import android.os.Looper
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.account.User
import com.ralranix.agri.common.device.Version
import com.ralranix.agri.common.provider.device.Device
import com.ralranix.agri.common.utils.HexString
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.db.db.personal.PrivateDB
import com.ralranix.agri.operation.base.db.db.personal.entity.DeviceEntity
import com.ralranix.agri.operation.base.global.OperationGlobal
import com.ralranix.agri.operation.base.global.UserImpl
import com.ralranix.agri.operation.base.session.SessionManager
import com.ralranix.agri.operation.base.util.UIUpdateLooper
import com.ralranix.agri.operation.component.device.info.ACBDeviceSheetDialog
import com.ralranix.agri.operation.component.device.info.CommonDeviceSheetDialog
import com.ralranix.agri.operation.component.device.info.RTKDeviceSheetDialog
import com.ralranix.agri.operation.component.device.info.WG1DeviceInfoFragment
import com.ralranix.agri.operation.component.device.info.WG1DeviceSheetDialog
import com.ralranix.agri.operation.component.device.info.XStationDeviceSheetDialog
import com.ralranix.agri.operation.component.rc.WG1RCSheetDialog
import com.ralranix.agri.operation.component.uav.UavManager
import com.ralranix.agri.operation.component.upgrade.v2.UpgradeListFragment
import com.ralranix.agri.operation.component.upgrade.v2.dt.DTUpgradeActivity
import com.ralranix.agri.operation.component.upgrade.v2.rc.RCUpgradeActivity
import com.ralranix.agri.operation.component.upgrade.v2.wg.WGRCUpgradeActivity
import com.ralranix.agri.operation.component.upgrade.v2.wg.WGUpgradeActivity
import com.ralranix.agri.operation.component.upgrade.v2.xrtk.XRTKUpgradeActivity
import com.ralranix.agri.operation.session.link.wifi.WiFiLink
import com.ralranix.agri.operation.session.link.wifi.WiFiLinkOption
import com.ralranix.agri.operation.session.session.WiFiSession
import com.ralranix.agri.operation.session.session.WiFiSessionProxy
import com.ralranix.cloud.Cloud
import com.ralranix.cloud.CloudServerRule
import com.ralranix.cloud.util.XARequest
import com.xa.kit.util.ModuleVersion
import com.xa.kit.widget.item.TextSaoItem
import com.xa.kit.widget.rc.RCManager
import com.xa.xdk.common.Res
import com.xa.xdk.emu.core.EmulatorTestSession
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import com.ralranix.agri.operation.component.device.DeviceListRows.row
import com.ralranix.agri.operation.component.device.DeviceListRows.waitFor
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.devices.FirmwareDevice
import stubs.devices.XrtkDevice
import java.net.InetAddress
import java.util.Base64

/**
 * The device screen's sheets of the remote controllers (ACS2,
 * WG1 remote), WG1 gateway, XStation, RTK station and unknown devices, each reached by tapping its row, and the upgrade screen
 * each opens, whose list holds what the device reports against the firmware center (the cloud
 * stand-in). The ACS2 controller is the app's emulator; the WG1 gateway and remote, XStation and
 * RTK station are the device stand-ins over the app's WiFi session.
 */
@RunWith(RobolectricTestRunner::class)
class DeviceSheetsTest {
    @get:Rule
    val cloud = CloudServerRule()
    /**
     * Read at construction so that stop can restore the previous user.
     */
    private val before = OperationGlobal.user

    @Before
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        Res.init(app)
        val login = XARequest(Cloud.AUTH.login("farmer", "secret")).execute()
        val user = User().apply { guid = login.guid; accessToken = login.access_token }
        OperationGlobal.user = UserImpl(user)
        // Besides OperationGlobal, AccountManager is logged in with the same user.
        AccountManager.getInstance().login(user)
        PrivateDB.init(app, login.guid, "team-1")
        UavManager.clear()
        UavManager.uavUpdateTime = 0
    }

    @After
    fun stop() {
        SessionManager.stopLocal()
        // The current RC's device type and link status are process-wide. They are reset so that a
        // controller from one test does not show in the next.
        RCManager.getCurrent().deviceType = 0
        RCManager.getCurrent().linkStatus.offline()
        UavManager.clear()
        PrivateDB.closeDatabase()
        OperationGlobal.user = before
    }

    /** The row of [device], laid out so that it can be tapped; none until the list shows it. */
    private fun row(activity: DeviceActivity, device: Device) = row(activity.findViewById(R.id.rv_device)!!, activity.deviceList.indexOf(device))

    /** Opens the device screen and waits for the row of the device of [type], online when [online]. */
    private fun devices(type: Int, online: Boolean): Pair<DeviceActivity, Device> {
        val activity = Robolectric.buildActivity(DeviceActivity::class.java).setup().get()
        // With online false, any device of the type matches. With online true, the lookup waits
        // until the session has marked the device online.
        val found = { activity.deviceList.firstOrNull { it.type == type && (!online || it.online) } }
        // Waits up to 15 seconds, longer than the default, since online rows depend on session
        // traffic.
        val shown = waitFor(15000) { found()?.let { row(activity, it) } != null }
        assertTrue("list=" + activity.deviceList.map { it.name + "/" + it.type + "/" + it.online }, shown)
        return activity to found()!!
    }

    /** Taps the device's row, as the user does, and gives the sheet it opens. */
    private inline fun <reified T> tap(activity: DeviceActivity, device: Device): T {
        // The main looper is idled so the sheet's fragment transaction runs before the lookup.
        // single() fails if there is no such sheet, or more than one.
        row(activity, device)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return activity.supportFragmentManager.fragments.filterIsInstance<T>().single()
    }

    private fun text(sheet: androidx.fragment.app.Fragment, id: Int) = sheet.requireView().findViewById<TextView>(id)!!.text.toString()

    /**
     * Idles after the click so that work posted by the button runs before the test reads on.
     */
    private fun click(sheet: androidx.fragment.app.Fragment, id: Int) {
        sheet.requireView().findViewById<ImageButton>(id)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Posts a firmware entry under a key and hardware version, with the given version code and 32
     * bytes of Base64 content.
     */
    private fun publish(key: Int, hardware: String, version: String) = cloud.server.post("admin/firmware",
        "{\"mtkey\":$key,\"hardware\":\"$hardware\",\"versionCode\":\"$version\",\"content\":\"" + Base64.getEncoder().encodeToString(ByteArray(32)) + "\"}")

    /** The upgrade screen that [activity] started, run until its list holds the firmware it offers. */
    private fun offered(activity: DeviceActivity, screen: Class<out FragmentActivity>): List<Pair<Int, String>> {
        // nextStartedActivity takes the intent the sheet's button started. The upgrade screen is
        // then built from that same intent, so its extras reach it.
        val intent: Intent = shadowOf(activity).nextStartedActivity
        assertEquals(screen.name, intent.component!!.className)
        val upgrade = Robolectric.buildActivity(screen, intent).setup()
        // Read through a lambda because the UpgradeListFragment and its adapter data appear only
        // once the screen has loaded.
        val list = { upgrade.get().supportFragmentManager.fragments.filterIsInstance<UpgradeListFragment>().firstOrNull()?.adapter?.data.orEmpty() }
        waitFor { list().isNotEmpty() }
        // Each entry pairs the firmware key with the local version the screen read from the
        // device. The screen is torn down before returning.
        return list().map { it.key to it.localVersionString }.also { upgrade.pause().stop().destroy() }
    }

    /**
     * Runs [block] with the app's local session a WiFi session to a stand-in listening on [port], and
     * the once-a-second screen update that the home screen runs under the device screen.
     */
    private fun onSession(port: Int, block: () -> Unit) {
        // localProxy is private in SessionManager, so reflection swaps it in. The old value is put
        // back in finally.
        val field = SessionManager::class.java.getDeclaredField("localProxy").apply { isAccessible = true }
        val before = field.get(SessionManager)
        val loopback = InetAddress.getByName("127.0.0.1")
        // Remote and broadcast addresses both point to loopback, so the device on the given port
        // answers. Local port 0 lets the system pick a free one.
        val option = WiFiLinkOption().apply { remoteAddress = loopback; broadcastAddress = loopback; remotePort = port; localPort = 0 }
        field.set(SessionManager, WiFiSessionProxy(WiFiLink(option), WiFiSession.Option()).apply { start() })
        // A one-second UIUpdateLooper refreshes the screen as home would. It is stopped in
        // finally, before the session.
        val home = UIUpdateLooper(1000).apply { start() }
        try {
            // The block runs only once the WiFi session has opened.
            assertTrue(waitFor(5000) { SessionManager.isLocalSessionOpen() })
            block()
        } finally {
            home.stop()
            SessionManager.stopLocal()
            field.set(SessionManager, before)
        }
    }

    private fun pair(id: ByteArray, type: Int, name: String, sn: String, address: ByteArray) =
        PrivateDB.getDatabase().deviceDao().add(DeviceEntity(id, type, name, sn, address, ByteArray(0), "", 1L))

    @Test
    fun acs2ControllerSheetOpensTheControllerUpgrade() {
        val emulator = EmulatorTestSession()
        emulator.startLocal()
        try {
            // The published hardware is main formatted by Version.toString, and that same string
            // is expected back as the first offered entry under key 137.
            val main = ModuleVersion.toLong("3.0.0")
            publish(137, Version.toString(main), "3.0.0.9")
            // Offline is allowed here: the emulator's controller row is matched by type alone.
            val (activity, controller) = devices(4102, online = false)
            val sheet = tap<ACBDeviceSheetDialog>(activity, controller)
            assertEquals(Res.getString(R.string.operation_device_type_acs2), text(sheet, R.id.tv_name))
            click(sheet, R.id.btn_checkupdate)
            // The upgrade screen reads the emulated controller's main board (3.0.0) against the center's 3.0.0.9
            assertEquals(137 to Version.toString(main), offered(activity, RCUpgradeActivity::class.java).first())
        } finally {
            emulator.stop()
        }
    }

    @Test
    fun wgGatewaySheetShowsTheGatewayInfoAndOpensItsUpgrade() {
        // The gateway listens at the address that pair() stores for it below.
        val gateway = FirmwareDevice(byteArrayOf(10, 0, 5, 1)).start()
        gateway.deviceType = 32
        gateway.id = ByteArray(12) { (0x40 + it).toByte() }
        gateway.hardwareVersion = Version.toLong(1, 2, 0, 0)
        gateway.softwareVersion = Version.toLong(1, 0, 0, 7)
        gateway.battery = 76
        gateway.channel = 12
        publish(1000000, "1.2.0.0", "1.0.0.9")
        pair(gateway.id, 32, "Gateway", "WG-1", byteArrayOf(10, 0, 5, 1))
        try {
            onSession(gateway.port()) {
                val (activity, device) = devices(32, online = true)
                val sheet = tap<WG1DeviceSheetDialog>(activity, device)
                assertEquals("SN WG-1", text(sheet, R.id.tv_sn))
                click(sheet, R.id.btn_open)
                val info = { activity.supportFragmentManager.fragments.filterIsInstance<WG1DeviceInfoFragment>().firstOrNull()?.view }
                assertTrue(waitFor { info() != null })
                // The info page shows the battery with a percent sign, the channel as a number,
                // and the main firmware dotted from softwareVersion as 1.0.0.7.
                assertEquals("76%", info()!!.findViewById<TextSaoItem>(R.id.tv_battery)!!.text.toString())
                assertEquals("12", info()!!.findViewById<TextSaoItem>(R.id.tv_xlink_channel)!!.text.toString())
                assertEquals("1.0.0.7", info()!!.findViewById<TextSaoItem>(R.id.tv_fw_main)!!.text.toString())

                // A fresh sheet is opened from the row for the update check.
                click(tap<WG1DeviceSheetDialog>(activity, device), R.id.btn_checkupdate)
                assertEquals(listOf(1000000 to "1.0.0.7"), offered(activity, WGUpgradeActivity::class.java))
            }
        } finally {
            gateway.close()
        }
    }

    @Test
    fun wgRemoteSheetReadsTheRemoteAndOpensItsUpgrade() {
        // The WG1 remote the phone is attached to: the local XLink address
        val remote = FirmwareDevice(byteArrayOf(0, 0, 0, 0)).start()
        // This remote is not stored with pair(); its row of type 4103 appears only once the
        // session reports it online.
        remote.id = ByteArray(12) { (0x20 + it).toByte() }
        remote.hardwareVersion = Version.toLong(1, 1, 0, 0)
        remote.softwareVersion = Version.toLong(1, 0, 0, 3)
        publish(1000000, "1.1.0.0", "1.0.0.9")
        try {
            onSession(remote.port()) {
                val (activity, device) = devices(4103, online = true)
                val sheet = tap<WG1RCSheetDialog>(activity, device)
                assertEquals(Res.getString(R.string.operation_device_type_wg1), text(sheet, R.id.tv_name))
                click(sheet, R.id.btn_open)
                val toast = { (ShadowToast.getLatestToast()?.view as? TextView)?.text?.toString() }
                // Opening the remote shows a toast of "OK: " and the remote's id in hex. It
                // arrives over the session, so the test waits for it.
                assertTrue(waitFor { toast() == "OK: " + HexString.valueOf(remote.id) })

                click(tap<WG1RCSheetDialog>(activity, device), R.id.btn_checkupdate)
                assertEquals(listOf(1000000 to "1.0.0.3"), offered(activity, WGRCUpgradeActivity::class.java))
            }
        } finally {
            remote.close()
        }
    }

    @Test
    fun xStationSheetShowsTheStationAndOpensItsUpgrade() {
        val station = FirmwareDevice(byteArrayOf(10, 0, 7, 1)).start()
        station.deviceType = 16
        station.id = ByteArray(12) { (0x60 + it).toByte() }
        // The version the upgrade reads from the XLink configuration (0x24)
        station.xlinkConfig[0x24] = 5; station.xlinkConfig[0x27] = 1
        // The published hardware string here is three-part, "1.0.0", unlike the four-part ones
        // above.
        publish(0x88, "1.0.0", "1.0.9")
        pair(station.id, 16, "Station", "XS-1", byteArrayOf(10, 0, 7, 1))
        try {
            onSession(station.port()) {
                val (activity, device) = devices(16, online = true)
                val sheet = tap<XStationDeviceSheetDialog>(activity, device)
                assertEquals(Res.getString(R.string.operation_xstation_device), text(sheet, R.id.tv_name))
                assertEquals("SN: XS-1", text(sheet, R.id.tv_sn))
                click(sheet, R.id.btn_checkupdate)
                // The local version 1.0.5 comes from the station's configuration bytes, not from
                // the published 1.0.9.
                assertEquals(listOf(0x88 to "1.0.5"), offered(activity, DTUpgradeActivity::class.java))
            }
        } finally {
            station.close()
        }
    }

    @Test
    fun rtkStationSheetOpensTheStationUpgrade() {
        val station = XrtkDevice(0, byteArrayOf(10, 0, 3, 9)).start()
        // The stand-in's station: hardware 2.0.0, firmware 1.0.80
        publish(112, "2.0.0.0", "1.0.0.90")
        // The stored id is twelve bytes counting up from 0x19, since each byte is 0x10 + index +
        // 9.
        pair(ByteArray(12) { (0x10 + it + 9).toByte() }, 8, "Base one", "SN8", byteArrayOf(10, 0, 3, 9))
        try {
            onSession(station.port()) {
                val (activity, device) = devices(8, online = true)
                click(tap<RTKDeviceSheetDialog>(activity, device), R.id.btn_checkupdate)
                assertEquals(listOf(112 to "1.0.0.80"), offered(activity, XRTKUpgradeActivity::class.java))
            }
        } finally {
            // XrtkDevice is ended with stop(), where the other devices are closed.
            station.stop()
        }
    }

    @Test
    fun unknownDeviceSheetShowsItAndRemovesIt() {
        // A type 64 device with a 3-byte id. Tapping its row opens CommonDeviceSheetDialog.
        pair(byteArrayOf(7, 7, 7), 64, "Tracker", "T-1", byteArrayOf(10, 0, 9, 1))
        val (activity, device) = devices(64, online = false)
        val sheet = tap<CommonDeviceSheetDialog>(activity, device)
        assertEquals("Tracker", text(sheet, R.id.tv_name))
        assertEquals("SN: T-1", text(sheet, R.id.tv_sn))
        click(sheet, R.id.btn_remove)
        // Removal deletes the stored row at once, while the screen's list empties of type 64 only
        // later.
        assertTrue(PrivateDB.getDatabase().deviceDao().getPairedDevice().isEmpty())
        assertTrue(waitFor { activity.deviceList.none { it.type == 64 } })
    }
}
