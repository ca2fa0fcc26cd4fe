/*
 * Exercises the drone's sheet on the device screen under Robolectric, against the cloud server
 * rule and the private database. start() logs in to that server, registers one drone with serial
 * SN and flight controller 0A0B0C under the account, and opens the database and settings for the
 * logged-in guid. Each test then seeds a paired device row and opens DeviceActivity through
 * deviceScreen(); tests that need a live drone first start the emulator's local session, so
 * emulated drone 3 shows online. stop() destroys the opened screens newest first, clears any
 * deploy a test left, and puts back the global user.
 */
package com.ralranix.agri.operation.component.device

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.ralranix.agri.account.User
import com.ralranix.agri.base.widget.dialog.YesNoDialog
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.db.db.personal.PrivateDB
import com.ralranix.agri.operation.base.db.db.personal.entity.DeviceEntity
import com.ralranix.agri.operation.base.global.OperationGlobal
import com.ralranix.agri.operation.base.global.UserImpl
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.session.SessionManager
import com.ralranix.agri.operation.base.util.OperationRes
import com.ralranix.agri.operation.base.util.sp.SettingHelper
import com.ralranix.agri.operation.component.device.info.UavDeviceSheetDialog
import com.ralranix.agri.operation.component.uav.UavManager
import com.ralranix.agri.operation.component.uav.uavmanager.EditTextDialogFragment
import com.ralranix.agri.operation.component.upgrade.v2.UpgradeListFragment
import com.ralranix.agri.operation.component.upgrade.v2.uav.UavUpgradeActivity
import com.ralranix.cloud.Cloud
import com.ralranix.cloud.CloudServerRule
import com.ralranix.cloud.util.XARequest
import com.xa.xdk.common.Res
import com.xa.xdk.emu.core.EmulatorTestSession
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import org.robolectric.android.controller.ActivityController

/**
 * The drone's sheet on the device screen and the upgrade list it opens: the
 * account's drone is renamed, undeployed and removed (cloud stand-in, private database); an
 * emulated drone found on the emulator's mesh is inspected and offered its firmware.
 */
@RunWith(RobolectricTestRunner::class)
class UavDeviceSheetTest {
    @get:Rule
    val cloud = CloudServerRule()
    /**
     * Read when the test instance is built, before start() replaces the global user, so stop() can
     * restore it.
     */
    private val before = OperationGlobal.user
    private val emu = EmulatorTestSession()
    /**
     * Controllers a test opened, torn down by stop().
     */
    private val opened = mutableListOf<ActivityController<*>>()
    /**
     * Access token from start()'s login, reused by the rename test to read the account back from
     * the cloud.
     */
    private lateinit var token: String

    @Before
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        Res.init(app)
        // A real login request to the server rule; its guid keys the drone registration, the
        // database and the settings below.
        val login = XARequest(Cloud.AUTH.login("farmer", "secret")).execute()
        token = login.access_token
        OperationGlobal.user = UserImpl(User().apply { guid = login.guid; accessToken = login.access_token })
        // fc_id 0A0B0C is the same three bytes the account tests store as the paired device id,
        // and the screen then lists that row under this drone's name P20.
        cloud.server.post("admin/agri/uav?user=" + login.guid,
            "{\"sn\":\"$SN\",\"name\":\"P20\",\"fc_id\":\"0A0B0C\",\"lock_at\":0}")
        PrivateDB.init(app, login.guid, "team-1")
        SettingHelper.init(app, login.guid)
        // The manager and its update time are reset, so nothing left by an earlier test in the
        // same process carries over.
        UavManager.clear()
        UavManager.uavUpdateTime = 0
    }

    @After
    fun stop() {
        // Newest first, so an upgrade screen goes before the device screen that started it.
        opened.reversed().forEach { it.pause().destroy() }
        // A deploy a test left behind is undone and saved, so the saved deploy list does not carry
        // it into the next test.
        if (UavManager.isDeploy(SN)) { UavManager.undeploy(SN); UavManager.saveDeploys() }
        emu.stop()
        SessionManager.stopLocal()
        UavManager.clear()
        PrivateDB.closeDatabase()
        OperationGlobal.user = before
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The device screen with the paired drone of flight controller [id], showing it as [name]. */
    private fun deviceScreen(id: ByteArray, name: String): DeviceActivity {
        // One paired device row keyed by id is added before the screen is built, so the screen's
        // first load already finds it.
        PrivateDB.getDatabase().deviceDao().add(DeviceEntity(id, 1, "paired", "", byteArrayOf(10, 99, 99, 1), ByteArray(0), "", 1L))
        val controller = Robolectric.buildActivity(DeviceActivity::class.java).setup().also { opened += it }
        // waitFor without a limit uses the helper's default; the row appears once the screen shows
        // the paired device under name.
        assertTrue(waitFor { row(controller.get(), name) != null })
        return controller.get()
    }

    /** Taps the drone's row and gives back the sheet it opens. */
    private fun sheet(activity: DeviceActivity, name: String): UavDeviceSheetDialog {
        row(activity, name)!!.performClick()
        idle()
        // single() fails the test if the tap opened no sheet or more than one.
        return activity.supportFragmentManager.fragments.filterIsInstance<UavDeviceSheetDialog>().single()
    }

    /**
     * Lets a test tap a sheet button and run the work it posted in one call.
     */
    private fun UavDeviceSheetDialog.tap(id: Int) {
        requireView().findViewById<View>(id)!!.performClick()
        idle()
    }

    @Test
    fun renamedDroneKeepsItsNewNameInTheCloudAndTheList() {
        val activity = deviceScreen(byteArrayOf(0x0A, 0x0B, 0x0C), "P20")
        sheet(activity, "P20").tap(R.id.btn_modify)
        val editor = activity.supportFragmentManager.fragments.filterIsInstance<EditTextDialogFragment>().single()
        val field = editor.requireView().findViewById<EditText>(R.id.et_text)!!
        // The editor opens filled with the current name.
        assertEquals("P20", field.text.toString())
        // An empty name is refused with the real message on the field, and the dialog stays open
        field.setText("")
        editor.requireView().findViewById<View>(R.id.btn_ok)!!.performClick()
        assertEquals("Enter a name", field.error?.toString())
        // The refused name leaves the editor open, so the same field takes the next entry.
        assertTrue(editor.isAdded)
        field.setText("Field 7")
        editor.requireView().findViewById<View>(R.id.btn_ok)!!.performClick()

        // The list shows the new name only after the rename has gone through, so this wait comes
        // before the cloud and database checks.
        assertTrue(waitFor { row(activity, "Field 7") != null })
        // The cloud's account detail must hold exactly one drone, now named Field 7.
        assertEquals(listOf("Field 7"), XARequest(Cloud.AGRI.getAccountDetail(token)).execute().uavs!!.map { it.name })
        // The private database's drone table must also hold exactly one row, with the new name.
        assertEquals("Field 7", PrivateDB.getDatabase().uavDao().getAll().single().name)
    }

    @Test
    fun deployedDroneIsUndeployedFromItsSheet() {
        val activity = deviceScreen(byteArrayOf(0x0A, 0x0B, 0x0C), "P20")
        // Deployed and saved first so the sheet opens in its deployed state; assertTrue fails the
        // test if deploy returns false.
        assertTrue(UavManager.deploy(SN)); UavManager.saveDeploys()
        val sheet = sheet(activity, "P20")
        // A deployed drone's sheet offers undeploy; after the tap the same label offers deploy.
        assertEquals(Res.getString(R.string.undeploy), sheet.requireView().findViewById<TextView>(R.id.tv_use)!!.text.toString())
        sheet.tap(R.id.btn_use)
        assertEquals(Res.getString(R.string.deploy), sheet.requireView().findViewById<TextView>(R.id.tv_use)!!.text.toString())
        // The change is kept: the saved deploy list no longer holds the drone
        assertFalse(UavManager.load().isDeploy(SN))
    }

    @Test
    fun deployedDroneIsRemovedAfterItsUndeployIsConfirmed() {
        val activity = deviceScreen(byteArrayOf(0x0A, 0x0B, 0x0C), "P20")
        assertTrue(UavManager.deploy(SN)); UavManager.saveDeploys()
        sheet(activity, "P20").tap(R.id.btn_remove)
        // Nothing is removed until the warning is answered
        assertEquals(1, PrivateDB.getDatabase().deviceDao().getPairedDevice().size)
        // Answering yes on the warning starts the removal.
        activity.supportFragmentManager.fragments.filterIsInstance<YesNoDialog>().single()
            .requireView().findViewById<View>(R.id.btn_yes)!!.performClick()
        idle()

        // After yes, the drone is no longer deployed, no paired row is left, and the list has no
        // entry of type 256.
        assertFalse(UavManager.isDeploy(SN))
        assertTrue(PrivateDB.getDatabase().deviceDao().getPairedDevice().isEmpty())
        assertTrue(waitFor { activity.deviceList.none { it.type == 256 } })
    }

    /** The device screen over the emulator's mesh, once emulated drone 3 is found there. */
    private fun emulatedDrone(): DeviceActivity {
        // The local session over the emulator's mesh is opened before the screen is built.
        emu.startLocal()
        // A twelve-byte id with 3 in its last byte is seeded as the paired device, and the screen
        // lists it under DRONE.
        val activity = deviceScreen(ByteArray(12).also { it[11] = 3 }, DRONE)
        // Polled up to 15000 ms, because the row only turns online once the drone answers on the
        // mesh.
        assertTrue("drone found on the mesh", waitFor(15000) { activity.deviceList.firstOrNull { it.name == DRONE }?.isOnline == true })
        return activity
    }

    @Test
    fun renameThatTheCloudRefusesKeepsTheDronesName() {
        // The account does not hold the emulated drone, so the cloud refuses its rename (status 2001)
        val activity = emulatedDrone()
        val sheet = sheet(activity, DRONE)
        sheet.tap(R.id.btn_modify)
        val editor = activity.supportFragmentManager.fragments.filterIsInstance<EditTextDialogFragment>().single()
        editor.requireView().findViewById<EditText>(R.id.et_text)!!.setText("Field 7")
        editor.requireView().findViewById<View>(R.id.btn_ok)!!.performClick()

        // The refusal shows only as a toast, so the test waits until the latest toast's text is
        // the rename failure string.
        assertTrue(waitFor { (ShadowToast.getLatestToast()?.view as TextView?)?.text?.toString() == Res.getString(R.string.main_uav_rename_failure) })
        // The Uav held in the sheet device's tags keeps its old name.
        assertEquals(DRONE, (sheet.device.tags["uav"] as Uav).name)
    }

    @Test
    fun upgradeOpensTheListOfTheDronesOfferedReleases() {
        // The emulated flight controller runs 1.87.265
        cloud.server.post("admin/firmware/fc?aircraft=DORRAVIA%20P-2019-2020",
            "{\"version\":\"1.90.0\",\"firmware\":\"0a0b0c\",\"user_config\":\"\",\"description\":\"new\"}")
        val activity = emulatedDrone()
        sheet(activity, DRONE).tap(R.id.btn_checkupdate)
        // The check-update tap starts an activity rather than a dialog, so its intent is taken and
        // checked to name UavUpgradeActivity.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(UavUpgradeActivity::class.java.name, intent.component!!.className)

        // Built from that intent so the upgrade screen receives the drone's extras, and tracked
        // for teardown.
        val upgrade = Robolectric.buildActivity(UavUpgradeActivity::class.java, intent).setup().also { opened += it }.get()
        val list = upgrade.supportFragmentManager.fragments.filterIsInstance<UpgradeListFragment>().single()
        // The offered releases arrive later, so the list is polled for up to 15000 ms.
        assertTrue(waitFor(15000) { list.adapter.data.isNotEmpty() })
        val shown = row(list.requireView().findViewById(R.id.recycler_view)!!, 0)!!
        // The first row is named for mtKey 1, through OperationRes's name lookup.
        assertEquals(OperationRes.getMtKeyName(1), shown.findViewById<TextView>(R.id.tv_name)!!.text.toString())
        val offered = shown.findViewById<TextView>(R.id.tv_version_new)!!.text.toString()
        // The new-version text must begin with the newest-version label, a space and 1.90.0, the
        // version posted to the server above.
        assertTrue(offered, offered.startsWith(Res.getString(R.string.operation_newest_ver) + " 1.90.0"))
    }

    @Test
    fun inspectorShowsTheDronesRadioAnswer() {
        val activity = emulatedDrone()
        sheet(activity, DRONE).tap(R.id.btn_inspector)
        val inspector = activity.supportFragmentManager.fragments.filterIsInstance<NetworkInspectorDialog>().single()
        val text = { id: Int -> inspector.requireView().findViewById<TextView>(id)!!.text.toString() }
        // The drone's XLink radio answers its remote configuration read with its version
        assertTrue(text(R.id.tv_remote_xlink_version), waitFor(15000) { text(R.id.tv_remote_xlink_version) == "3.0.2055" })
        assertEquals("正常", text(R.id.tv_device_xlink))
        // The device and remote status fields fill in later, so they are polled for the same text
        // as the device's XLink status.
        assertTrue(waitFor { text(R.id.tv_device) == "正常" && text(R.id.tv_rc) == "正常" })
    }

    companion object {
        /**
         * Serial registered to the account in start(); also used to deploy, undeploy and check the
         * saved deploy list.
         */
        private const val SN = "7711000000001"
        /**
         * Name matched for emulated drone 3 in the device list and its sheet.
         */
        private const val DRONE = "植保机3"
    }
}
