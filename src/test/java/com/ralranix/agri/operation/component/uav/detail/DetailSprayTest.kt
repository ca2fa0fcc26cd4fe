/*
 * Robolectric tests that run the spray page against a local emulator session. Each page test
 * deploys drone 771400000006 through openSprayPage, waits until the drone reports module 10,
 * builds a FragmentActivity and opens the detail dialog on its spray page through
 * DetailPages.open. The option-sheet test uses only the activity and deploys no drone. start
 * initialises SettingHelper with its own name before any page reads saved values, and stop clears
 * the global current drone.
 */
package com.ralranix.agri.operation.component.uav.detail

import android.view.View
import android.widget.Button
import androidx.fragment.app.FragmentActivity
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.util.sp.SettingHelper
import com.ralranix.agri.operation.component.uav.UavManager
import com.ralranix.agri.operation.component.uav.detail.spray.DetailFragmentSpray
import com.ralranix.agri.operation.component.uav.detail.spray.SprayManualCheckFragment
import com.ralranix.agri.operation.component.uav.detail.spray.calibration.CommonBottomSheetDialog
import com.ralranix.agri.operation.component.uav.detail.spray.calibration.IntegerValueAdapter
import com.ralranix.agri.operation.component.uav.detail.spray.calibration.SprayCalibrationFragmentV2019
import com.ralranix.agri.operation.component.uav.detail.spray.calibration.SprayCalibrationStep2V2
import com.xa.kit.util.ModuleVersion
import com.xa.kit.widget.item.TextSaoItem
import com.xa.xdk.emu.core.EmulatorTestSession
import com.xa.xdk.emu.core.EmulatorTestSession.Companion.fc
import com.xa.xdk.emu.core.EmulatorTestSession.Companion.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper

/**
 * The detail dialog's spray page of an emulated drone: its manual check and its calibration.
 */
@RunWith(RobolectricTestRunner::class)
class DetailSprayTest {
    /**
     * One emulator session per test instance; start starts it and stop stops it.
     */
    private val emu = EmulatorTestSession()
    private lateinit var uav: Uav
    /**
     * Kept so tests can drive the activity's lifecycle (pause, resume, recreate). It is set by
     * openSprayPage, or directly by the option-sheet test.
     */
    private lateinit var screen: ActivityController<FragmentActivity>

    @Before
    fun start() {
        emu.startLocal()
        // as home does for the signed-in user
        SettingHelper.init(RuntimeEnvironment.getApplication(), "spray-test")
    }

    @After
    fun stop() {
        emu.stop()
        // currentUav lives outside the test instance, so clearing it keeps this test's drone from
        // being current when the next test starts.
        UavManager.currentUav = null
    }

    /**
     * Call only after start. Module changes made on fc(6) before this call are in place when the
     * drone is deployed.
     */
    private fun openSprayPage(): DetailFragmentSpray {
        uav = emu.deploy("771400000006")
        // Waiting for module 10 here means the page opens with the drone already reporting that
        // module.
        assertTrue(waitFor(8000) { uav.moduleManager.isOnline(10) })
        screen = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        return DetailPages.open<DetailFragmentSpray>(screen.get(), uav).second
    }

    /**
     * item is the id of a row layout that holds its own btn_action. Idling the main looper lets
     * the fragment transactions the click posts run before the caller looks the fragments up.
     */
    private fun DetailFragmentSpray.press(item: Int) {
        requireView().requireViewById<View>(item).requireViewById<Button>(R.id.btn_action).performClick()
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun manualCheckShowsTheSavedAtomizerLevel() {
        // a 2019 brushless sprayer, whose atomizer levels start at 2, so a level is not its place in the list
        fc(6).modules.first { it.modType == 10 }.apply {
            modHardwareVersion = ModuleVersion.toLong("5.0.9")
            modSoftwareVersion = ModuleVersion.toLong("5.0.9")
        }
        // The manual check reads this saved level when it opens.
        SettingHelper.getInstance().put(SprayManualCheckFragment.KEY_SPRAY_MANUAL_ATOM_LEVEL, 3)
        val page = openSprayPage()
        // Guards the case under test: with levels starting at 2, level 3 and list entry 3 are
        // different entries.
        assertEquals(2, uav.sprayData.profile.minLevel)
        page.press(R.id.item_manual_check)
        val check = page.childFragmentManager.findFragmentByTag("FG_SPRAY_MANUAL_TEST") as SprayManualCheckFragment
        assertEquals("3000RPM", check.requireView().requireViewById<TextSaoItem>(R.id.item_manual_check_atom).text.toString())
    }

    @Test
    fun calibrationKeepsItsStepWhenTheScreenReturns() {
        val page = openSprayPage()
        page.press(R.id.item_calibration)
        val calibration = page.parentFragmentManager.findFragmentByTag("DIALOG") as SprayCalibrationFragmentV2019
        // Looked up again on each call, because the calibration swaps the fragment in its
        // container as its steps advance.
        fun step() = calibration.childFragmentManager.findFragmentById(R.id.container_fragment)!!
        step().requireView().requireViewById<Button>(R.id.btn_next).performClick()
        ShadowLooper.idleMainLooper()
        // the screen goes off and on again on step two
        screen.pause().resume()
        ShadowLooper.idleMainLooper()
        // After the pause and resume the container must still hold step two, not a fresh first
        // step.
        assertTrue(step() is SprayCalibrationStep2V2)
    }

    @Test
    fun optionSheetClosesWhenTheSystemRebuildsTheScreen() {
        // the manual check's option sheet, shown as it shows it; a rotation rebuilds it without its adapter
        screen = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        // The adapter is set only on this instance. After recreate the system rebuilds the sheet
        // through its constructor, so the rebuilt sheet has none.
        CommonBottomSheetDialog().apply { setAdapter(IntegerValueAdapter()) }.show(screen.get().supportFragmentManager, "option_dialog")
        ShadowLooper.idleMainLooper()
        screen.recreate()
        ShadowLooper.idleMainLooper()
        // Passes only if the rebuilt sheet dismissed itself rather than staying up without its
        // adapter.
        assertNull(screen.get().supportFragmentManager.findFragmentByTag("option_dialog"))
    }
}
