package com.ralranix.agri.operation.component.device

import android.content.Context
import android.net.DhcpInfo
import android.net.wifi.WifiManager
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.refreshlayout.BGARefreshLayout
import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.app.UserFlow
import com.ralranix.agri.common.device.Version
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.app.home.drawer.record.RecordUploadServiceRule
import com.ralranix.agri.operation.base.db.db.personal.PrivateDB
import com.ralranix.agri.operation.base.global.OperationGlobal
import com.ralranix.agri.operation.base.session.SessionManager
import com.ralranix.agri.operation.base.util.sp.SPUtils
import com.ralranix.agri.operation.component.device.DeviceListRows.row
import com.ralranix.agri.operation.component.device.DeviceListRows.waitFor
import com.ralranix.agri.operation.component.device.info.WG1DeviceSheetDialog
import com.ralranix.agri.operation.component.uav.UavManager
import com.ralranix.agri.operation.component.upgrade.v2.UpgradeListFragment
import com.ralranix.agri.operation.session.link.wifi.WiFiLinkOption
import com.ralranix.cloud.CloudServerRule
import com.xa.xdk.common.Res
import com.yanzhenjie.permission.runtime.Permission
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubs.devices.FirmwareDevice
import stubs.devices.XrtkDevice
import java.util.Base64

/**
 * The device screen, pairing and device upgrades as a new user meets them, with the practice emulator off: the phone's WiFi is on
 * a WG1 remote (the stand-in at port 6700 of the phone's WiFi address, this machine's loopback), and
 * a WG1 gateway, an XStation and an XRTK base station are on the mesh behind it. From the login form
 * and the drawer's Devices, each pull of the pairing search lists the three; a tap pairs one, which
 * the list then shows online; the gateway's sheet offers its published firmware, and Upgrade leaves
 * it in the gateway.
 */
@RunWith(RobolectricTestRunner::class)
class MeshDevicesOverWiFiTest {
    @get:Rule
    val cloud = CloudServerRule()

    @get:Rule
    val recordUpload = RecordUploadServiceRule()
    private val before = OperationGlobal.user

    private val remote = FirmwareDevice(WiFiLinkOption.DEFAULT_REMOTE_PORT, byteArrayOf(0, 0, 0, 0))
    private val gateway = FirmwareDevice(byteArrayOf(10, 0, 5, 1))
    private val station = FirmwareDevice(byteArrayOf(10, 0, 7, 1))
    private val base = XrtkDevice(0, byteArrayOf(10, 0, 3, 9))

    @After
    fun stop() {
        UserFlow.close()
        AccountManager.getInstance().logout(RuntimeEnvironment.getApplication())
        SessionManager.stopLocal()
        UavManager.clear()
        PrivateDB.closeDatabase()
        OperationGlobal.user = before
        listOf(remote, gateway, station).forEach { it.close() }
        base.stop()
    }

    /** The row of the device of [type] once the list shows it online. */
    private fun online(devices: DeviceActivity, type: Int): View {
        val online = { devices.deviceList.indexOfFirst { it.type == type && it.online } }
        assertTrue("list=" + devices.deviceList.map { it.name + "/" + it.type + "/" + it.online },
            waitFor(30000) { row(devices.findViewById(R.id.rv_device)!!, online()) != null })
        return row(devices.findViewById(R.id.rv_device)!!, online())!!
    }

    /** Devices → Pair → pull to search, until the search lists the three; taps the device of [type] and waits until the list shows it online. */
    private fun pair(devices: DeviceActivity, type: Int) {
        val pairing = devices.findViewById<Button>(R.id.btn_pairing)!!
        assertTrue("session", waitFor(20000) { pairing.isEnabled })
        pairing.performClick()
        ShadowLooper.idleMainLooper()
        val search = devices.supportFragmentManager.fragments.filterIsInstance<AddDeviceDiscoveryDialog>().single()
        search.requireView().findViewById<BGARefreshLayout>(R.id.refresh_layout)!!.beginRefreshing()
        val found = { search.deviceList.indexOfFirst { it.deviceType == type } }
        val progress = search.requireView().findViewById<TextView>(R.id.tv_progress)!!
        assertTrue(progress.text.toString(), waitFor(30000) { search.deviceList.map { it.deviceType }.containsAll(listOf(32, 16, 8)) })
        row(search.requireView().findViewById<RecyclerView>(R.id.rv_device)!!, found())!!.performClick()
        ShadowLooper.idleMainLooper()
        online(devices, type)
    }

    @Test
    fun theRemotesSearchFindsTheMeshDevicesWhichArePairedAndTheGatewayUpgraded() {
        val app = RuntimeEnvironment.getApplication()
        SPUtils.getInstance(app).put("USER_EMULATOR", false)
        val wifi = app.getSystemService(Context.WIFI_SERVICE) as WifiManager
        wifi.setWifiEnabled(true)
        shadowOf(wifi).setDhcpInfo(DhcpInfo().apply { ipAddress = 0x0100007F; netmask = -1 })
        gateway.apply {
            deviceType = 32
            id = ByteArray(12) { (0x40 + it).toByte() }
            hardwareVersion = Version.toLong(1, 2, 0, 0)
            softwareVersion = Version.toLong(1, 0, 0, 7)
        }
        station.apply {
            deviceType = 16
            id = ByteArray(12) { (0x60 + it).toByte() }
        }
        remote.mesh(gateway.address, gateway.start().port()).mesh(station.address, station.start().port())
            .mesh(base.meshAddress, base.start().port()).start()
        val firmware = ByteArray(64) { (it * 7).toByte() }
        cloud.server.post("admin/firmware", "{\"mtkey\":1000000,\"hardware\":\"1.2.0.0\",\"versionCode\":\"1.0.0.9\",\"content\":\"" +
            Base64.getEncoder().encodeToString(firmware) + "\"}")

        val home = UserFlow.signInToHome("farmer").get()
        val devices = UserFlow.drawer(home, Res.getString(R.string.app_nav_device)).get() as DeviceActivity
        // The user allows location and storage when the search asks
        shadowOf(app).grantPermissions(*(Permission.Group.LOCATION + Permission.Group.STORAGE))
        listOf(32, 16, 8).forEach { pair(devices, it) }

        // The gateway's sheet: check update, the offered firmware chosen, Upgrade
        online(devices, 32).performClick()
        ShadowLooper.idleMainLooper()
        val sheet = devices.supportFragmentManager.fragments.filterIsInstance<WG1DeviceSheetDialog>().single()
        sheet.requireView().findViewById<View>(R.id.btn_checkupdate)!!.performClick()
        val upgrade = UserFlow.next(devices).get() as FragmentActivity
        val list = { upgrade.supportFragmentManager.fragments.filterIsInstance<UpgradeListFragment>().firstOrNull() }
        assertTrue("offered", waitFor(15000) { list()?.adapter?.data?.isNotEmpty() == true })
        row(list()!!.requireView().findViewById(R.id.recycler_view)!!, 0)!!.performClick()
        list()!!.requireView().findViewById<Button>(R.id.btn_upgrade)!!.performClick()
        assertTrue("upgraded", waitFor(30000) { gateway.receiver.firmware[1]?.contentEquals(firmware) == true })
    }
}
