/*
 * Drives DeviceActivity against the cloud server of CloudServerRule and a PrivateDB keyed by the
 * signed-in account's guid. Each test stores paired devices through the device DAO and opens the
 * screen, either directly or through UserFlow from sign-in and the drawer. It waits with
 * DeviceListRows until the row shows, taps it, and checks the sheet it opens and what that changes
 * in the database or in UavManager. OperationGlobal.user, UavManager and PrivateDB are
 * process-wide, so start sets them and stop restores or clears them.
 */
package com.ralranix.agri.operation.component.device

import android.os.Looper
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.refreshlayout.BGARefreshLayout
import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.account.User
import com.ralranix.agri.app.UserFlow
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.app.home.drawer.record.RecordUploadServiceRule
import com.ralranix.agri.operation.base.db.db.personal.PrivateDB
import com.ralranix.agri.operation.base.db.db.personal.entity.DeviceEntity
import com.ralranix.agri.operation.base.global.OperationGlobal
import com.ralranix.agri.operation.base.global.UserImpl
import com.ralranix.agri.operation.base.session.SessionManager
import com.ralranix.agri.operation.component.device.info.RTKDeviceSheetDialog
import com.ralranix.agri.operation.component.device.info.UavDeviceSheetDialog
import com.ralranix.agri.operation.component.uav.UavManager
import com.ralranix.cloud.Cloud
import com.ralranix.cloud.CloudServerRule
import com.ralranix.cloud.util.XARequest
import com.xa.xdk.common.Res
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
import org.robolectric.annotation.Config
import com.ralranix.agri.operation.component.device.DeviceListRows.row
import com.ralranix.agri.operation.component.device.DeviceListRows.waitFor
import org.robolectric.Shadows.shadowOf

/**
 * The device screen with its sheets and the account's drones: paired
 * devices come from the private database, the account's drones from the cloud stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class DeviceActivityTest {
    /**
     * Serves the login and the screen's cloud requests. Its server also takes the account drones
     * posted by the tests.
     */
    @get:Rule
    val cloud = CloudServerRule()

    @get:Rule
    val recordUpload = RecordUploadServiceRule()
    /**
     * Read when the test class is constructed, so stop can put back whatever user was in place
     * before this test.
     */
    private val before = OperationGlobal.user

    @Before
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        Res.init(app)
        // Signs in on the rule's server. The returned guid keys both the posted drone and the
        // private database.
        val login = XARequest(Cloud.AUTH.login("farmer", "secret")).execute()
        OperationGlobal.user = UserImpl(User().apply { guid = login.guid; accessToken = login.access_token })
        // The account's drone, whose flight controller id is the paired device's id
        cloud.server.post("admin/agri/uav?user=" + login.guid,
            "{\"sn\":\"7711000000001\",\"name\":\"P20\",\"fc_id\":\"0A0B0C\",\"lock_at\":0}")
        // The database is opened under the signed-in guid, so devices stored by the tests belong
        // to this account.
        PrivateDB.init(app, login.guid, "team-1")
        // UavManager is process-wide. Clearing it and zeroing uavUpdateTime keeps drones and state
        // from earlier tests out of this one.
        UavManager.clear()
        UavManager.uavUpdateTime = 0
    }

    @After
    fun stop() {
        // Teardown closes the user flow and logs out, stops the local session, then clears
        // UavManager and closes the database. Finally it puts back the user read at construction.
        UserFlow.close()
        AccountManager.getInstance().logout(RuntimeEnvironment.getApplication())
        SessionManager.stopLocal()
        UavManager.clear()
        PrivateDB.closeDatabase()
        OperationGlobal.user = before
    }

    /**
     * Builds the failure message used when a row never appears. It holds the device list, the
     * adapter's row count, the laid-out child count and the list's size, which together tell an
     * empty list from one never laid out.
     */
    private fun state(activity: DeviceActivity): String {
        val list = activity.findViewById<RecyclerView>(R.id.rv_device)!!
        return "list=" + activity.deviceList.map { it.name + "/" + it.type } + " shown=" + list.adapter?.itemCount +
            " children=" + list.childCount + " size=" + list.width + "x" + list.height
    }

    @Test
    fun pairedStationIsListedAndRemovedFromItsSheet() {
        val dao = PrivateDB.getDatabase().deviceDao()
        // A type 8 device with a 12-byte id and serial SN8. The sheet below shows that serial as
        // "SN SN8".
        dao.add(DeviceEntity(byteArrayOf(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12), 8, "Base one", "SN8", byteArrayOf(10, 0, 3, 9), ByteArray(0), "", 1L))
        val controller = Robolectric.buildActivity(DeviceActivity::class.java).setup()
        val activity = controller.get()
        // row() looks the device up by name in deviceList, so it stays null until the background
        // rebuild has added it.
        val shown = waitFor { row(activity, "Base one") != null }
        assertTrue(state(activity), shown)

        row(activity, "Base one")!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = activity.supportFragmentManager.fragments.filterIsInstance<RTKDeviceSheetDialog>().single()
        assertEquals("SN SN8", sheet.requireView().findViewById<TextView>(R.id.tv_sn)!!.text.toString())
        // Removing from the sheet deletes the stored row at once. The screen's list is rebuilt
        // later, hence the wait on deviceList.
        sheet.requireView().findViewById<ImageButton>(R.id.btn_remove)!!.performClick()

        assertTrue(dao.getPairedDevice().isEmpty())
        assertTrue(waitFor { activity.deviceList.none { it.type == 8 } })
        // Pausing and destroying the activity ends its lifecycle before teardown closes the
        // database.
        controller.pause().destroy()
    }

    @Test
    fun accountDroneIsListedAndDeployedFromItsSheet() {
        // The paired id 0A0B0C equals the fc_id of the drone posted in start. That match is why
        // the row shows under the account's name for the drone.
        PrivateDB.getDatabase().deviceDao()
            .add(DeviceEntity(byteArrayOf(0x0A, 0x0B, 0x0C), 1, "paired", "", byteArrayOf(10, 99, 99, 1), ByteArray(0), "", 1L))
        val controller = Robolectric.buildActivity(DeviceActivity::class.java).setup()
        val activity = controller.get()
        // The paired drone is shown under the account's name for it
        val shown = waitFor { row(activity, "P20") != null }
        assertTrue(state(activity), shown)

        // Tapping the row opens the drone's sheet. btn_use then deploys the drone under the
        // account's serial, and the sheet's label turns to the undeploy text.
        row(activity, "P20")!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = activity.supportFragmentManager.fragments.filterIsInstance<UavDeviceSheetDialog>().single()
        sheet.requireView().findViewById<ImageButton>(R.id.btn_use)!!.performClick()
        assertTrue(UavManager.isDeploy("7711000000001"))
        assertEquals(Res.getString(R.string.undeploy), sheet.requireView().findViewById<TextView>(R.id.tv_use)!!.text.toString())
        controller.pause().destroy()
    }

    /**
     * From the login form and home's drawer at a phone's size (1080 x 1920): the device list fills the screen
     * below its bar and shows the paired drone under the account's name; the bar's Available UAVs lists the
     * account's drones.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    fun onAPhoneTheListFromHomeShowsThePairedDroneAndTheBarListsTheAccountsDrones() {
        // The device is stored only after sign-in has reached home, and before the drawer opens
        // the device screen that reads it.
        val home = UserFlow.signInToHome("farmer").get()
        PrivateDB.getDatabase().deviceDao()
            .add(DeviceEntity(byteArrayOf(0x0A, 0x0B, 0x0C), 1, "paired", "", byteArrayOf(10, 99, 99, 1), ByteArray(0), "", 1L))
        val activity = UserFlow.drawer(home, Res.getString(R.string.app_nav_device)).get() as DeviceActivity
        val list = activity.findViewById<RecyclerView>(R.id.rv_device)!!
        // the row as the screen lays it out, with no measuring of the test's own
        val shown = waitFor { list.findViewHolderForAdapterPosition(activity.deviceList.indexOfFirst { it.name == "P20" }) != null }
        // At this 1080 x 1920 configuration, a height above 1500 shows that the list fills most of
        // the screen rather than wrapping its rows.
        assertTrue(state(activity), shown && list.height > 1500)

        UserFlow.tap(activity.window.decorView, Res.getString(R.string.operation_device_btn_uav_available))
        val dialog = activity.supportFragmentManager.fragments.filterIsInstance<UavAvailableDialog>().single()
        val drones = dialog.requireView().findViewById<RecyclerView>(R.id.rv_device)!!
        // The dialog's rows come in asynchronously, so the test waits until exactly the one
        // account drone is listed.
        assertTrue(waitFor { drones.adapter?.itemCount == 1 })
        assertEquals("P20", row(drones, 0)!!.findViewById<TextView>(R.id.tv_name)!!.text.toString())
        // Opening Available UAVs stores the account's drones in the uav table; here that is the
        // single drone, under its serial.
        assertEquals(listOf("7711000000001"), PrivateDB.getDatabase().uavDao().getAll().map { it.sn })
    }

    /** A pull-down refresh of the bar's Available UAVs while the account holds a drone with no serial number keeps the drones stored before. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    fun refreshWithADroneWithoutSerialKeepsTheStoredDrones() {
        val home = UserFlow.signInToHome("farmer").get()
        val activity = UserFlow.drawer(home, Res.getString(R.string.app_nav_device)).get() as DeviceActivity
        UserFlow.tap(activity.window.decorView, Res.getString(R.string.operation_device_btn_uav_available))
        val dialog = activity.supportFragmentManager.fragments.filterIsInstance<UavAvailableDialog>().single()
        val drones = dialog.requireView().findViewById<RecyclerView>(R.id.rv_device)!!
        assertTrue(waitFor { drones.adapter?.itemCount == 1 })

        // This second drone is posted with no sn field at all.
        cloud.server.post("admin/agri/uav?user=" + OperationGlobal.user.guid, "{\"name\":\"P30\",\"fc_id\":\"0D0E0F\",\"lock_at\":0}")
        val refresh = dialog.requireView().findViewById<BGARefreshLayout>(R.id.refresh_layout)!!
        refresh.beginRefreshing()
        // The status leaving REFRESHING marks the end of the refresh, whether it succeeded or not.
        assertTrue(waitFor { refresh.currentRefreshStatus != BGARefreshLayout.RefreshStatus.REFRESHING })
        // The stored drones are unchanged: the earlier drone stays, and the one without a serial
        // is not added.
        assertEquals(listOf("7711000000001"), PrivateDB.getDatabase().uavDao().getAll().map { it.sn })
    }
}
