/*
 * Robolectric tests of the spread page against a local emulator. In start, the module of type 10
 * on fc(5) is replaced by an emulated SpreadModule before drone 771400000005 is deployed. start
 * then waits until spreadData holds a status and the spreader's scope, so the granules are already
 * read when a test begins. Tests watch and set the spreader's own fields (mode, pump speed, roller
 * number, container status) while clicking the page. Where the page must show fresh drone data, a
 * UIUpdateEvent is posted on Bus inside each waitFor poll.
 */
package com.ralranix.agri.operation.component.uav.detail

import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.event.UIUpdateEvent
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.util.Bus
import com.ralranix.agri.operation.component.uav.UavManager
import com.ralranix.agri.operation.component.uav.detail.spread.BottomSheetSpreadGranuleList
import com.ralranix.agri.operation.component.uav.detail.spread.DetailFragmentSpread
import com.ralranix.agri.operation.component.uav.detail.spread.SpreadCalibrateFragment
import com.ralranix.agri.operation.component.uav.detail.spread.SpreadCommandOperation
import com.ralranix.agri.operation.component.uav.detail.spread.SpreadContentHelper
import com.ralranix.agri.operation.component.uav.detail.spread.SpreadGranuleManagerFragment
import com.xa.kit.widget.item.TextSaoItem
import com.xa.xdk.emu.core.EmulatorTestSession
import com.xa.xdk.emu.core.EmulatorTestSession.Companion.fc
import com.xa.xdk.emu.core.EmulatorTestSession.Companion.waitFor
import com.xa.xdk.emu.device.uav.xp.module.SpreadModule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/**
 * The detail dialog's spread page of an emulated drone whose sprayer is swapped for the
 * emulator's spreader (module 25) shows what the spreader answers, its manual test turns the
 * spreader's roller, and its granule manager lists the spreader's granules and calibrates one.
 */
@RunWith(RobolectricTestRunner::class)
class DetailSpreadTest {
    private val emu = EmulatorTestSession()
    private lateinit var uav: Uav
    /**
     * The emulated spreader the tests inspect and set; it sits in fc(5)'s module list in place of
     * the sprayer.
     */
    private lateinit var spreader: SpreadModule

    @Before
    fun start() {
        emu.startLocal()
        // the payload swap, before the app reads the drone's modules
        val fc = fc(5)
        spreader = SpreadModule(fc)
        // fc(5) must carry a module of type 10. With none, indexOfFirst gives -1 and this
        // assignment throws. The swap keeps every other module at its place.
        fc.modules[fc.modules.indexOfFirst { it.modType == 10 }] = spreader
        // Deployed only after the swap, so the app sees the spreader among the drone's modules
        // from the start.
        uav = emu.deploy("771400000005")
        // the status, and the granules, picked granule and scope (read in this order)
        assertTrue(waitFor(8000) { uav.spreadData.updateTime > 0 && uav.spreadData.motorFlowMin > 0 })
    }

    @After
    fun stop() {
        emu.stop()
        // Clears the global current drone so the next test does not start with this one.
        UavManager.currentUav = null
    }

    /**
     * Each call builds a new activity, so each page opens in a fresh fragment manager.
     */
    private fun openSpreadPage(): DetailFragmentSpread {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        return DetailPages.open<DetailFragmentSpread>(activity, uav).second
    }

    /**
     * Reads the value text of one of the page's TextSaoItem rows by its id.
     */
    private fun DetailFragmentSpread.item(id: Int) = requireView().requireViewById<TextSaoItem>(id).text.toString()

    @Test
    fun spreadPageShowsTheSpreaderAndItsManualTestTurnsTheRoller() {
        val page = openSpreadPage()
        // The granule name the page shows is the picked granule as the spreader reports it.
        assertEquals("种子1", page.requireView().requireViewById<TextView>(R.id.item_granule_name).text.toString())
        assertEquals(SpreadContentHelper.systemModeToStringV2(0), page.item(R.id.item_mode))
        // the roller box starts the manual test (mode 1) at the least rate of the spreader's scope
        page.requireView().requireViewById<CheckBox>(R.id.rb_roller).performClick()
        // A click only sends the command, so this polls the spreader until it has taken mode 1 and
        // a first pump speed of 400.
        assertTrue(waitFor(8000) { spreader.systemMode == 1 && spreader.pumpSpeed[0] == 400 })
        assertTrue(waitFor(8000) {
            // The page redraws from spreadData only on an update event, and the spreader's answer
            // arrives later, so each poll posts a new one.
            Bus.post(UIUpdateEvent(System.currentTimeMillis()))
            // startsWith, since the row may show more after the speed.
            page.item(R.id.item_roller).startsWith("400RPM")
        })
        assertEquals(SpreadContentHelper.systemModeToStringV2(1), page.item(R.id.item_mode))
        // A second click unchecks the box and must return the spreader to mode 0.
        page.requireView().requireViewById<CheckBox>(R.id.rb_roller).performClick()
        assertTrue(waitFor(8000) { spreader.systemMode == 0 })
        // an empty hopper, as the spreader tells it, shows on the page's error line
        spreader.containerStatus = 1
        // The container status reaches the page only through the drone's answer and a redraw,
        // hence the posting loop.
        assertTrue(waitFor(8000) {
            Bus.post(UIUpdateEvent(System.currentTimeMillis()))
            page.requireView().requireViewById<TextView>(R.id.tv_message).text.toString() == page.getString(R.string.operation_0228_10)
        })
    }

    @Test
    fun granuleManagerListsTheSpreadersGranulesAndCalibratesOne() {
        val page = openSpreadPage()
        page.requireView().requireViewById<FrameLayout>(R.id.item_granule).performClick()
        ShadowLooper.idleMainLooper()
        // The granule row opens the manager as a child fragment tagged MANAGE.
        val manager = page.childFragmentManager.findFragmentByTag("MANAGE") as SpreadGranuleManagerFragment
        val list = manager.requireView().requireViewById<RecyclerView>(R.id.rv_granule)
        // The list fills after the manager loads the granules, so its count of 8 is polled.
        assertTrue(waitFor(8000) { list.adapter!!.itemCount == 8 })
        // as the sheet's "calibrate" on the second granule: the roller first, then the granule
        val granules = uav.spreadData.granuleManager
        // Index 1 is the second granule, which the spreader is later expected to have picked.
        manager.toCalibration(granules.granules()[1])
        ShadowLooper.idleMainLooper()
        val calibrate = manager.childFragmentManager.findFragmentByTag("CALIBRATION") as SpreadCalibrateFragment
        fun step() = calibrate.childFragmentManager.findFragmentById(R.id.fl_step)!!.requireView()
        // The first start runs the roller step, which is done once its skip button is hidden. By
        // then the spreader has roller 6.
        step().requireViewById<Button>(R.id.btn_start).performClick()
        assertTrue(waitFor(8000) { step().requireViewById<Button>(R.id.btn_skip).visibility == View.GONE })
        // This roller number returns below as the last value of the granule's actual figures.
        assertEquals(6, spreader.rollerNumber)
        // The second start must leave the spreader in mode 0 before the third start ends the run
        // and shows the end layout.
        step().requireViewById<Button>(R.id.btn_start).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(waitFor(8000) { spreader.systemMode == 0 })
        step().requireViewById<Button>(R.id.btn_start).performClick()
        assertTrue(waitFor(8000) { step().requireViewById<View>(R.id.layout_end).visibility == View.VISIBLE })
        // The entered 250 returns below as the first actual value.
        step().requireViewById<EditText>(R.id.et_enter).setText("250")
        step().requireViewById<Button>(R.id.btn_save).performClick()
        // Saving removes the calibration fragment; either state shows it is gone or going.
        assertTrue(waitFor(8000) { calibrate.isRemoving || !calibrate.isAdded })
        // the spreader keeps the calibrated granule and picks it: read back from it
        granules.granules().clear()
        manager.loadData()
        // Passes once all 8 granules are read back and the spreader reports the calibrated
        // granule, index 1, as picked.
        assertTrue(waitFor(8000) { granules.granules().size == 8 && granules.selectGranuleIndex == 1 })
        // 250 from the entry, 6 from the roller step.
        assertEquals(listOf(250, 0, 0, 6), granules.selectedGranule!!.actual.toList())
    }

    @Test
    fun granuleSheetListsTheSpreadersGranulesAndPicksOne() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The sheet lists granules through a command operation on the drone. They were already
        // read during start, before the scope that start waits for.
        val sheet = BottomSheetSpreadGranuleList().apply { operation = SpreadCommandOperation(uav) }
        var picked: String? = null
        sheet.setOnSelectListener { picked = it.name }
        sheet.show(activity.supportFragmentManager)
        ShadowLooper.idleMainLooper()
        val list = sheet.requireView().requireViewById<RecyclerView>(R.id.rv_materiel)
        // Checked without waiting, as the granules were in spreadData before the sheet opened.
        assertEquals(8, list.adapter!!.itemCount)
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // The listener gets the clicked granule; position 1 is the second one.
        assertEquals("种子2", picked)
    }
}
