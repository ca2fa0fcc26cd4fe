/*
 * Drives the home screen against the app's drone emulator under Robolectric and checks that its
 * panels read from and write to the emulated remote controller and flight controllers. Every test
 * opens home through openHome, some after first setting a debug flag or emulator state. openHome
 * signs a user in, turns the emulator setting on, reopens that user's private database, deploys
 * the given drone serials and builds HomeActivity. It then waits until the emulator, the local
 * session, both RPC ends and the first drone are up, and selects that drone. Tests click through
 * views and poll emulator state with waitFor, and tearDown destroys home, stops the emulator
 * session and puts back the static config, drone list, database and account that the tests change.
 */
package com.ralranix.agri.operation.app.home

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.account.User
import com.ralranix.agri.operation.base.global.OperationGlobal
import com.ralranix.agri.operation.base.global.UserImpl
import com.ralranix.agri.base.widget.dialog.EditTextDialog
import com.ralranix.agri.common.config.SPUtils
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.app.home.drawer.emulator.FcEmulatorFragment
import com.ralranix.agri.operation.app.home.drawer.emulator.UserEmulatorFragment
import com.ralranix.agri.operation.app.home.drawer.etc.QAFragment
import com.ralranix.agri.operation.app.home.drawer.record.RecordUploadServiceRule
import com.ralranix.agri.operation.base.config.AppConfig
import com.ralranix.agri.operation.base.db.db.personal.PrivateDB
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.session.SessionManager
import com.ralranix.agri.operation.base.xmodule.Components
import com.ralranix.agri.operation.component.uav.MultUavTaskFragment
import com.ralranix.agri.operation.component.uav.UavManager
import com.ralranix.agri.operation.session.util.BufferConverter
import com.ralranix.agri.operation.view.SeekBarAdvancedView
import com.xa.kit.widget.item.TextSaoItem
import com.xa.kit.widget.rc.ACSOptionDialog
import com.xa.kit.widget.rc.RCDetailACSFragment
import com.xa.kit.widget.rc.RcDetailDialog
import com.xa.kit.widget.rc.RcWidget
import com.xa.xdk.emu.core.AppEmulatorManager
import com.xa.xdk.emu.core.EmulatorTestSession
import com.xa.xdk.emu.core.EmulatorTestSession.Companion.fc
import com.xa.xdk.emu.core.EmulatorTestSession.Companion.rc
import com.xa.xdk.emu.core.EmulatorTestSession.Companion.waitFor
import com.xa.xdk.emu.device.uav.xp.module.GPSModule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import kotlin.math.abs

/**
 * The home screen on the app's emulator: with the practice setting on, home opens
 * its local session to the emulator and starts it with its RPC server, as the program does; emulated drone 1
 * (and 2) is deployed and selected.
 */
@RunWith(RobolectricTestRunner::class)
class HomeEmulatorJobsTest {
    @get:Rule
    val recordUpload = RecordUploadServiceRule()

    /**
     * Only its stop is called here, in tearDown; the emulated devices are reached through the
     * imported companion functions fc and rc.
     */
    private val emu = EmulatorTestSession()
    /**
     * Null until openHome builds home, so tearDown's safe calls skip home if a test fails before
     * that.
     */
    private var controller: ActivityController<HomeActivity>? = null
    /**
     * Set by openHome to the first serial's drone once it is on line, and handed to
     * FcEmulatorFragment by the last test.
     */
    private lateinit var uav: Uav

    /**
     * The account, emulator flag, database and deployed drones are all set before HomeActivity is
     * built. Each wait asserts with its own label (emulator, rpc, drone online), so a stalled
     * start fails at the step that stalled. Every serial must deploy, but only the first is waited
     * for and selected.
     */
    private fun openHome(vararg sns: String) {
        val app = RuntimeEnvironment.getApplication()
        AccountManager.getInstance().login(User().apply { guid = "u1"; username = "ann"; name = "Ann"; accessToken = "t" })
        // as a sign-in sets it for the operation module
        OperationGlobal.user = UserImpl(AccountManager.getInstance().user)
        // The emulator setting goes both into the saved preferences and into AppConfig's static
        // field.
        SPUtils.getInstance(app).put("USER_EMULATOR", true)
        AppConfig.USER_EMULATOR = true
        AppEmulatorManager.bindAddress = "127.0.0.1"
        // a database that an earlier test left open for the same user lives in that test's files
        PrivateDB.closeDatabase()
        PrivateDB.init(app, "u1", "")
        UavManager.load()
        // A serial that UavManager refuses to deploy fails the test here.
        sns.forEach { assertTrue(UavManager.deploy(it)) }
        UavManager.saveDeploys()
        controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        // The three waits allow up to 8 s for the emulator and session, 5 s for both RPC ends and
        // 10 s for the drone.
        assertTrue("emulator", waitFor(8000) { AppEmulatorManager.emulator.isRunning() && SessionManager.isLocalSessionOpen() })
        assertTrue("rpc", waitFor(5000) { AppEmulatorManager.client.isOpened && AppEmulatorManager.server.isOpened })
        // the strip loads the drones anew; the looper reads the deployed ones
        assertTrue("drone online", waitFor(10000) { UavManager.getUavBySn(sns[0])?.isLocalOnline() == true })
        // Not null here, because the wait above asserted that the drone was found on line.
        uav = UavManager.getUavBySn(sns[0])!!
        UavManager.currentUav = uav
    }

    @After
    fun tearDown() {
        // Home is destroyed first, and the RPC server and client are waited on to close before the
        // emulator session stops; the wait's result is not asserted.
        controller?.pause()?.stop()?.destroy()
        waitFor { !AppEmulatorManager.server.isOpened && !AppEmulatorManager.client.isOpened }
        emu.stop()
        // Static flags and singletons outlive the test, so each one that a test or openHome
        // changes is put back here.
        AppConfig.USER_EMULATOR = false
        AppConfig.DEBUG.FOR_QA_TEST = false
        AppConfig.DEBUG.DEV_MULTI_UAV_ROUTE_READY = false
        UavManager.clear()
        UavManager.currentUav = null
        PrivateDB.closeDatabase()
        AccountManager.getInstance().logout(RuntimeEnvironment.getApplication())
    }

    /**
     * Fails with a null error if called before openHome.
     */
    private fun home() = controller!!.get()

    /**
     * Collects the views under the drawer whose text contains the given text, ignoring case.
     * single() fails on no match or several matches. Idling the main looper lets the click's
     * fragment change run before the caller looks for it.
     */
    private fun drawerItem(text: String) {
        val items = ArrayList<View>()
        home().findViewById<View>(R.id.operation_drawer_content)!!.findViewsWithText(items, text, View.FIND_VIEWS_WITH_TEXT)
        items.single().performClick()
        ShadowLooper.idleMainLooper()
    }

    /**
     * Returns the one fragment of type T, taken from home's top-level fragments by default or from
     * a child list passed in for nested dialogs; none or several fail the test.
     */
    private inline fun <reified T : Fragment> shown(fragments: List<Fragment> = home().supportFragmentManager.fragments): T =
        fragments.filterIsInstance<T>().single()

    /**
     * The GPS module of emulated flight controller n; the !! fails the test if that controller has
     * no such module.
     */
    private fun gps(n: Int) = fc(n).getModule<GPSModule>(3, 1)!!

    /**
     * Home's map component, cast to IMap.
     */
    private fun map() = Components.of(home()).get<Any>("map") as IMap

    /**
     * Opens home with one drone and waits up to 8 s for the controller widget to report on line,
     * then taps it. It returns the ACS page nested two levels down: the detail dialog sits among
     * HomeFragment's children, and the page among the dialog's.
     */
    private fun openRcDetail(): RCDetailACSFragment {
        openHome("771400000001")
        // home reads the emulated ACS2 over its local session and the widget shows it on line
        val widget = home().findViewById<RcWidget>(R.id.widget_rc)!!
        assertTrue(waitFor(8000) { widget.structure.online })
        widget.performClick()
        ShadowLooper.idleMainLooper()
        val dialog = shown<RcDetailDialog>(shown<HomeFragment>().childFragmentManager.fragments)
        return shown<RCDetailACSFragment>(dialog.childFragmentManager.fragments)
    }

    @Test
    fun rcWidgetOpensTheDetailOfTheEmulatedController() {
        val page = openRcDetail().requireView()
        // Waits for the main firmware version from the emulated controller. The key version is
        // then asserted without a wait, so it must be shown by the time the main one is.
        assertTrue(waitFor(5000) { page.findViewById<TextSaoItem>(R.id.tv_fw_main)!!.getText().toString() == "3.0.0.0" })
        assertEquals("2.0.0.17", page.findViewById<TextSaoItem>(R.id.tv_fw_key)!!.getText().toString())
        // The offline overlay stays hidden while the controller is on line.
        assertEquals(View.GONE, page.findViewById<View>(R.id.vg_offline)!!.visibility)
    }

    @Test
    fun rcOptionDialogSendsTheFlightSpeedToTheEmulatedController() {
        val detail = openRcDetail()
        // The option row's own action button opens the options dialog among the detail page's
        // child fragments.
        detail.requireView().findViewById<View>(R.id.btn_option)!!.findViewById<View>(R.id.btn_action)!!.performClick()
        ShadowLooper.idleMainLooper()
        val dialog = shown<ACSOptionDialog>(detail.childFragmentManager.fragments)
        val speed = dialog.requireView().findViewById<SeekBarAdvancedView>(R.id.sb_flight_speed)!!
        // one step up from the lowest speed, 0.5 m/s; sent after the dialog's 300 ms debounce
        speed.findViewById<View>(R.id.btn_right)!!.performClick()
        // The bar's 1.0 reaches the emulated controller as rcSpeed 10.
        assertTrue(waitFor(5000) { rc().flightOptions.rcSpeed == 10 })
        // the dialog's refresh, held for 3 s after a change, shows the speed sent
        assertTrue(waitFor(10000) { System.currentTimeMillis() > dialog.updateNextTime + 1500 })
        // Both the bar's value and its top label must show the speed after that refresh.
        assertEquals(1.0, speed.value, 1e-9)
        assertEquals("1.0", speed.findViewById<TextView>(R.id.tv_text_top)!!.text.toString())
    }

    @Test
    fun rcOptionDialogSendsAChangeMadeJustBeforeItIsClosed() {
        val detail = openRcDetail()
        detail.requireView().findViewById<View>(R.id.btn_option)!!.findViewById<View>(R.id.btn_action)!!.performClick()
        ShadowLooper.idleMainLooper()
        val dialog = shown<ACSOptionDialog>(detail.childFragmentManager.fragments)
        dialog.requireView().findViewById<SeekBarAdvancedView>(R.id.sb_flight_speed)!!.findViewById<View>(R.id.btn_right)!!.performClick()
        // closed with back before the 300 ms debounce has run
        dialog.requireDialog().onBackPressed()
        ShadowLooper.idleMainLooper()
        // The dialog is gone from the detail page, yet the change made before closing must still
        // reach the controller.
        assertTrue(detail.childFragmentManager.fragments.none { it is ACSOptionDialog })
        assertTrue(waitFor(5000) { rc().flightOptions.rcSpeed == 10 })
    }

    @Test
    fun multiUavPanelListsTheDeployedDrones() {
        // Set before home is built; tearDown clears it.
        AppConfig.DEBUG.DEV_MULTI_UAV_ROUTE_READY = true
        openHome("771400000001", "771400000002")
        val button = home().findViewById<View>(R.id.btn_mult_uav_task)!!
        // With two drones deployed, the test waits for the multi-drone button to show.
        assertTrue(waitFor(5000) { button.visibility == View.VISIBLE })
        button.performClick()
        ShadowLooper.idleMainLooper()
        val panel = shown<MultUavTaskFragment>().requireView()
        // Opening the panel hides the button.
        assertEquals(View.GONE, button.visibility)
        val listed = (panel.findViewById<RecyclerView>(R.id.rv_mult_uav)!!.adapter as BaseQuickAdapter<*, *>).data
        // The panel lists the drones in the order they were deployed.
        assertEquals(listOf("771400000001", "771400000002"), listed.map { (it as Uav).sn })
        // leaving the panel shows the button again
        panel.findViewById<View>(R.id.btn_exit)!!.performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(home().supportFragmentManager.fragments.none { it is MultUavTaskFragment })
        assertEquals(View.VISIBLE, button.visibility)
    }

    @Test
    fun qaPanelReadsAndWritesTheFlightControllerLimits() {
        // Set before home is built; tearDown clears it.
        AppConfig.DEBUG.FOR_QA_TEST = true
        // Before home opens, 300 is written as a two-byte value into bytes 352 and 353 of drone
        // 1's user config, and the panel's max task distance row is expected to show it.
        fc(1).userConfig.apply { BufferConverter(2).putU16(300).buffer().copyInto(this, 352) }
        openHome("771400000001")
        // Opens the QA panel through the drawer item with that label.
        drawerItem("资格认证")
        val qa = shown<QAFragment>().requireView()
        val task = qa.findViewById<TextSaoItem>(R.id.item_max_task_distance)!!
        assertTrue(waitFor(5000) { task.getText().toString() == "300" })

        val rcDistance = qa.findViewById<TextSaoItem>(R.id.item_max_rc_distance)!!
        // Tapping the row opens an EditTextDialog at home's top level, where 800 is entered and
        // confirmed.
        rcDistance.performClick()
        ShadowLooper.idleMainLooper()
        val edit = shown<EditTextDialog>().requireView()
        edit.findViewById<EditText>(com.xa.xdk.R.id.et_text)!!.setText("800")
        edit.findViewById<View>(com.xa.xdk.R.id.btn_yes)!!.performClick()
        // written to the flight controller, then read back from it
        assertTrue(waitFor(5000) { rcDistance.getText().toString() == "800" })
        // copyOfRange's end is exclusive, so bytes 354 and 355 are read as one unsigned 16-bit
        // value, which must be 800.
        assertEquals(800, BufferConverter(fc(1).userConfig.copyOfRange(354, 356)).u16)
    }

    @Test
    fun practiceEmulatorMovesTheDroneToTheMapCentreAndResetsIt() {
        openHome("771400000001")
        // The map moves before the panel opens, and centre is read afterwards, so it is the centre
        // the panel sees.
        map().camera.setCenter(23.01, 113.02)
        drawerItem("模拟器（练习）")
        val panel = shown<UserEmulatorFragment>().requireView()
        val centre = map().center
        // Moves the emulated GPS to the map centre; both coordinates must match within 1e-9.
        panel.findViewById<View>(R.id.btn_position)!!.findViewById<View>(R.id.btn_action)!!.performClick()
        assertTrue(waitFor(5000) { abs(gps(1).latitude - centre.latitude) < 1e-9 && abs(gps(1).longitude - centre.longitude) < 1e-9 })
        // This holds only if the camera took the 23.01 set above.
        assertTrue(abs(centre.latitude - 23.0) > 1e-4)

        // Raised to 40 so that the reset's change shows: the reset must bring the height to 5.0.
        fc(1).height = 40.0
        panel.findViewById<View>(R.id.btn_reset)!!.findViewById<View>(R.id.btn_action)!!.performClick()
        assertTrue(waitFor(5000) { fc(1).height == 5.0 })
    }

    @Test
    fun fcEmulatorStartsTheDroneAtTheMapCentre() {
        openHome("771400000001")
        // Set before the fragment is added, so the start below uses this centre.
        map().camera.setCenter(23.02, 113.03)
        // as the drawer's FC emulator item opens it for the selected drone (shown while the practice setting is off)
        home().supportFragmentManager.beginTransaction()
            .add(R.id.operation_vg_pop_content, FcEmulatorFragment().apply { uav = this@HomeEmulatorJobsTest.uav }).commit()
        ShadowLooper.idleMainLooper()
        val centre = map().center
        // Starting the emulator must put drone 1 at the map centre within 1e-6, at an altitude of
        // 50 within 1e-3.
        shown<FcEmulatorFragment>().requireView().findViewById<View>(R.id.btn_fc_emu_start)!!.performClick()
        assertTrue(waitFor(5000) { abs(gps(1).latitude - centre.latitude) < 1e-6 && abs(gps(1).altitude - 50.0) < 1e-3 })
        // As in the practice test, the centre must have moved off latitude 23.0.
        assertTrue(abs(centre.latitude - 23.0) > 1e-4)
    }
}
