/*
 * Exercises CheckBoxGroup over a LinearLayout of four plain check boxes, driving it only through
 * clicks on the boxes. In single mode the group keeps at most one box checked and reports one
 * index with a checked flag; in multi mode it reports the array of checked indexes. Each test
 * builds its own root, boxes and group, so the tests share no state.
 */
package com.ralranix.agri.operation.component.uav.detail.spray.calibration

import android.widget.CheckBox
import android.widget.LinearLayout
import com.ralranix.agri.operation.R
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CheckBoxGroupTest {

    /**
     * The order of these ids is the index order the assertions use: cb_m1 is index 0 and cb_m4 is
     * index 3.
     */
    private val ids = intArrayOf(R.id.cb_m1, R.id.cb_m2, R.id.cb_m3, R.id.cb_m4)

    /**
     * The boxes are added to the root before CheckBoxGroup is made from it, and the returned list
     * keeps the same order as ids.
     */
    private fun boxes(): Pair<LinearLayout, List<CheckBox>> {
        val context = RuntimeEnvironment.getApplication()
        val root = LinearLayout(context)
        val list = ids.map { id -> CheckBox(context).also { it.id = id; root.addView(it) } }
        return root to list
    }

    /** The pump channel of a spray calibration is the one box checked in single mode; a second tap clears it. */
    @Test
    fun singleModeKeepsOneBoxAndReportsIt() {
        val (root, cb) = boxes()
        val group = CheckBoxGroup(root)
        val reported = mutableListOf<Pair<Int, Boolean>>()
        group.setOnSingleSelectChangedListener(object : CheckBoxGroup.OnSingleSelectChangedListener {
            override fun onSingleCheckChanged(index: Int, checked: Boolean) {
                reported.add(index to checked)
            }
        })

        // Clicking box 2 after box 0 unchecks box 0 without a report for it, so the listener sees
        // (0, true) then (2, true) only.
        cb[0].performClick()
        cb[2].performClick()
        assertEquals(2, group.getSelectedIndex())
        assertFalse(cb[0].isChecked)
        assertTrue(cb[2].isChecked)
        // Single mode never reports several boxes.
        assertArrayEquals(intArrayOf(), group.getSelectedIndexes())

        // A second click on the checked box clears the selection, and the report for that is (-1,
        // false), not (2, false).
        cb[2].performClick()
        assertEquals(-1, group.getSelectedIndex())
        assertEquals(listOf(0 to true, 2 to true, -1 to false), reported)
    }

    /** In multi mode every checked box counts and the single index is -1. */
    @Test
    fun multiModeReportsEveryCheckedBox() {
        val (root, cb) = boxes()
        val group = CheckBoxGroup(root)
        // Multi mode is switched on before any click, so every click goes to the multi listener.
        group.isMultiMode = true
        var last = intArrayOf()
        group.setOnMultiCheckChangedListener(object : CheckBoxGroup.OnMultiCheckChangedListener {
            override fun onMultiCheckChanged(selectedIndexes: IntArray) {
                last = selectedIndexes
            }
        })
        cb[1].performClick()
        cb[3].performClick()
        // The last report carries every checked box, 1 and 3, not only the latest click.
        assertArrayEquals(intArrayOf(1, 3), last)
        assertTrue(cb[1].isChecked)
        // The single index stays -1 while several boxes are checked.
        assertEquals(-1, group.getSelectedIndex())
    }
}
