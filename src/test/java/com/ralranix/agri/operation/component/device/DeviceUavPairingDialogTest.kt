/*
 * Drives pairing of an emulated drone under Robolectric in two ways: by showing the pairing dialog
 * directly over an emulator session, and by walking from home through the device screen's search
 * dialog and the drone's sheet. Both tests share a setup that installs a signed-in global user and
 * opens the private database for that user, and a teardown that undoes them. Results are read back
 * from the paired-device rows, the radio profile, the stored link keys and the list rows found by
 * the row helper. Checks poll with time limits because the results arrive after the triggering
 * call returns.
 */
package com.ralranix.agri.operation.component.device

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.refreshlayout.BGARefreshLayout
import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.account.User
import com.ralranix.agri.common.utils.HexString
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.app.home.HomeActivity
import com.ralranix.agri.operation.app.home.drawer.record.RecordUploadServiceRule
import com.ralranix.agri.operation.base.config.AppConfig
import com.ralranix.agri.operation.base.db.ProfileUtil
import com.ralranix.agri.operation.base.db.db.personal.PrivateDB
import com.ralranix.agri.operation.base.global.OperationGlobal
import com.ralranix.agri.operation.base.global.UserImpl
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.session.SessionManager
import com.ralranix.agri.operation.base.util.MeshManager
import com.ralranix.agri.operation.base.util.sp.SPUtils
import com.ralranix.agri.operation.component.device.DeviceListRows.row
import com.ralranix.agri.operation.component.device.info.UavDeviceSheetDialog
import com.ralranix.agri.operation.component.uav.UavDataLooper
import com.ralranix.agri.operation.component.uav.UavManager
import com.ralranix.agri.operation.session.link.usb.MeshId
import com.ralranix.agri.operation.session.link.usb.UsbEndPoint
import com.ralranix.agri.operation.session.protocol.dls.DLSLinkKeyStore
import com.ralranix.agri.operation.session.session.XLinkProfileUtils
import com.xa.xdk.common.Res
import com.xa.xdk.emu.core.AppEmulatorManager
import com.xa.xdk.emu.core.EmulatorTestSession
import com.xa.xdk.emu.core.EmulatorTestSession.Companion.waitFor
import com.yanzhenjie.permission.runtime.Permission
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Pairing an emulated drone over WiFi: the pairing dialog puts the emulator's radio on
 * the pairing mesh, broadcasts the pairing request, and records the drone the drone answered for;
 * from home in practice mode, the device screen's search finds the drone, pairs it, and its sheet
 * deploys it onto home's strip.
 */
@RunWith(RobolectricTestRunner::class)
class DeviceUavPairingDialogTest {
    @get:Rule
    val recordUpload = RecordUploadServiceRule()

    /**
     * One emulator session per test instance; only the first test opens it, but stop() always
     * stops it.
     */
    private val emulator = EmulatorTestSession()
    /**
     * Captured when the test instance is built, before start() replaces the global user, so stop()
     * can put it back.
     */
    private val before = OperationGlobal.user
    /**
     * Controllers a test opened, kept so stop() can tear them down; a test that destroys one
     * itself must also remove it here.
     */
    private val opened = mutableListOf<ActivityController<*>>()

    @Before
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        Res.init(app)
        // The guid is the same name given to PrivateDB.init below and to the login in the second
        // test, so the database and the account belong to one user.
        OperationGlobal.user = UserImpl(User().apply { id = 14; guid = "pairing-user" })
        PrivateDB.init(app, "pairing-user", "team-1")
    }

    @After
    fun stop() {
        // Newest first, so the device screen goes before the home screen that started it.
        opened.reversed().forEach { it.pause().stop().destroy() }
        // Only a test that opened activities also logged in and turned on practice mode, so only
        // then are the looper, the manager, the practice flag and the account reset.
        if (opened.isNotEmpty()) {
            UavDataLooper.INSTANCE.stop()
            UavManager.clear()
            AppConfig.USER_EMULATOR = false
            AccountManager.getInstance().logout(RuntimeEnvironment.getApplication())
        }
        // The emulator stops before the database closes, and the saved global user is put back
        // last.
        emulator.stop()
        PrivateDB.closeDatabase()
        OperationGlobal.user = before
    }

    @Test
    fun emulatedDroneIsPairedAndSaved() {
        val session = emulator.open()
        val uav = Uav().apply {
            sn = "771400000003"
            name = "emu3"
            // The fcId is emulated flight controller 3's module id in upper case, and
            // localEndpoint is emulated drone 3's endpoint, so the record describes a drone the
            // emulator runs.
            fcId = EmulatorTestSession.fc(3).modId.uppercase()
            localEndpoint = EmulatorTestSession.drone(3)
        }
        val dialog = DeviceUavPairingDialog().also {
            // The fcId hex is turned back into bytes; the same bytes key the paired-row lookup
            // below, and the !! fails the test if toBytes returns null.
            it.deviceId = HexString.toBytes(uav.fcId)!!
            it.deviceType = 256
            it.session = session
            it.uav = uav
        }
        // setup() brings the host activity to resumed, so show() can commit the dialog.
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        dialog.show(activity.supportFragmentManager, "pairing")

        val dao = PrivateDB.getDatabase().deviceDao()
        // Pairing finishes after show() returns, so the paired row for deviceId is polled for up
        // to 20000 ms.
        assertTrue("paired", EmulatorTestSession.waitFor(20000) { dao.getPairedDevice(dialog.deviceId) != null })
        val row = dao.getPairedDevice(dialog.deviceId)!!
        assertEquals(uav.sn, row.sn)
        assertArrayEquals(uav.localEndpoint!!.address, row.address)
        // The radio holds what the pairing wrote: the phone's mesh address and the pairing mesh id.
        val profile = XLinkProfileUtils.readConfig(session)
        // The expected address is rebuilt through UsbEndPoint from MeshManager's current mesh
        // address, so both sides of the comparison are byte arrays.
        assertArrayEquals(UsbEndPoint(MeshManager.getMeshAddress()).address, profile.meshAddress)
        assertArrayEquals(MeshId.from("FFFFFFFF").data, profile.meshId)
        assertEquals(0, profile.channel)
        // The drone's link keys are kept for its sessions.
        val keys = ProfileUtil.getObject("UAV", uav.sn, "LINK_KEY", DLSLinkKeyStore::class.java)!!
        // The !! fails the test if no key store was saved under the drone's serial; the check then
        // requires the store's second appKey entry to differ from 0.
        assertNotEquals(0L, keys.appKey[1])
    }

    /**
     * Runs the tasks queued on the main looper, so work a click posted has taken effect before the
     * next lookup.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun droneFoundByTheDeviceScreensSearchIsPairedAndDeployedOntoHomesStrip() {
        val app = RuntimeEnvironment.getApplication()
        // Practice mode, as the settings screen saves it; the restarted app opens home with no drone deployed
        AccountManager.getInstance().login(User().apply { guid = "pairing-user"; username = "ann"; accessToken = "t" })
        // Written before home is built, so home starts in practice mode.
        SPUtils.getInstance(app).put("USER_EMULATOR", true)
        AppEmulatorManager.bindAddress = "127.0.0.1"
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().also { opened += it }
        // Home starts the emulator itself; the test waits up to 8000 ms until it runs and the
        // local session is open.
        assertTrue("emulator", waitFor(8000) { AppEmulatorManager.emulator.isRunning() && SessionManager.isLocalSessionOpen() })

        // The strip's notice opens the device screen, whose pairing waits for its session
        home.get().findViewById<View>(R.id.btn_device)!!.performClick()
        // Home is paused and stopped as if covered by the new screen; it stays in opened so stop()
        // destroys it.
        home.pause().stop()
        // The device screen is built from the intent home actually started, so it gets whatever
        // extras the button put there.
        val screen = Robolectric.buildActivity(DeviceActivity::class.java, shadowOf(home.get()).nextStartedActivity).setup().also { opened += it }
        val devices = screen.get()
        val pairing = devices.findViewById<Button>(R.id.btn_pairing)!!
        assertTrue("session", waitFor(15000) { pairing.isEnabled })
        // The user allows location and storage when the dialog asks
        shadowOf(app).grantPermissions(*(Permission.Group.LOCATION + Permission.Group.STORAGE))
        pairing.performClick()
        idle()
        // single() fails the test if the click opened no search dialog or more than one.
        val search = devices.supportFragmentManager.fragments.filterIsInstance<AddDeviceDiscoveryDialog>().single()
        val progress = search.requireView().findViewById<TextView>(R.id.tv_progress)!!

        // Pulling the list down searches the pairing mesh: emulated drone 3 is found under its name
        search.requireView().findViewById<BGARefreshLayout>(R.id.refresh_layout)!!.beginRefreshing()
        // Index of the first found entry whose description carries the drone's name, or -1;
        // evaluated anew on each poll because the list grows as answers arrive.
        val found = { search.deviceList.indexOfFirst { it.description?.deviceName == DRONE } }
        // The progress text is the failure message, so a timeout shows how far the search got.
        assertTrue(progress.text.toString(), waitFor(30000) { found() >= 0 })
        // row() returns the item view at that index of the search list; tapping it pairs that
        // drone.
        row(search.requireView().findViewById<RecyclerView>(R.id.rv_device)!!, found())!!.performClick()
        idle()

        // Paired: both dialogs close and the device screen lists the drone; its sheet deploys it
        assertTrue("paired", waitFor(30000) { row(devices, DRONE) != null })
        row(devices, DRONE)!!.performClick()
        idle()
        val sheet = devices.supportFragmentManager.fragments.filterIsInstance<UavDeviceSheetDialog>().single()
        sheet.requireView().findViewById<View>(R.id.btn_use)!!.performClick()
        idle()

        // Back home, the strip shows the drone
        devices.findViewById<View>(R.id.btn_back)!!.performClick()
        // The device screen is destroyed here and dropped from opened, so stop() does not destroy
        // it a second time.
        screen.pause().stop().destroy()
        opened -= screen
        // Home comes back to the front as it would on returning from the device screen; its strip
        // is then polled until it holds exactly one drone.
        home.restart().resume()
        val strip = home.get().findViewById<RecyclerView>(R.id.rv_uav)!!
        assertTrue("strip", waitFor(8000) { strip.adapter?.itemCount == 1 })
        assertEquals(DRONE, row(strip, 0)!!.findViewById<TextView>(R.id.tv_name)!!.text.toString())
    }

    companion object {
        /**
         * Name matched in the search list, the device list and home's strip.
         */
        private const val DRONE = "植保机3"
    }
}
