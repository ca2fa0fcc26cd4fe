package com.xa.kit.widget.guidepage

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.xa.xdk.R
import com.xa.xdk.common.Res
import com.xa.xdk.util.GuideCheckList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class GuidePageStepDialogTest {

    private fun page(): Fragment = Fragment()

    @Test
    fun stepsThroughThreePagesAndBackThenFinishesOnce() {
        Res.init(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val pages = listOf(page(), page(), page())
        var finished = 0
        val dialog = GuidePageStepDialog().addPage(pages[0]).addPage(pages[1]).addPage(pages[2])
            .setFinishAction { finished++ }
        dialog.show(activity.supportFragmentManager, "guide")
        ShadowLooper.idleMainLooper()

        fun shownPage() = dialog.childFragmentManager.findFragmentById(R.id.fl_main)
        fun click(id: Int) {
            dialog.requireView().requireViewById<View>(R.id.fl_step).requireViewById<TextView>(id).performClick()
            ShadowLooper.idleMainLooper()
        }

        // The first page has only a next button.
        assertEquals(pages[0], shownPage())
        assertTrue(dialog.childFragmentManager.findFragmentById(R.id.fl_step) is HomeStepFragment)
        click(R.id.btn_next)
        assertEquals(pages[1], shownPage())
        assertTrue(dialog.childFragmentManager.findFragmentById(R.id.fl_step) is NextStepFragment)
        click(R.id.btn_next)
        // The last of three pages can go back or finish.
        assertEquals(pages[2], shownPage())
        assertTrue(dialog.childFragmentManager.findFragmentById(R.id.fl_step) is LastAndFinishStepFragment)
        click(R.id.btn_last)
        assertEquals(pages[1], shownPage())
        click(R.id.btn_next)
        click(R.id.btn_finish)
        assertEquals(1, finished)
        assertFalse(dialog.isAdded)
    }

    @Test
    fun guideCheckListRemembersShownGuidesUntilReset() {
        Res.init(RuntimeEnvironment.getApplication())
        val list = GuideCheckList.instance
        assertTrue(list.isNotChecked("route_planning"))
        list.setChecked("route_planning")
        // A new instance reads the same stored flags.
        assertTrue(GuideCheckList.instance.isChecked("route_planning"))
        GuideCheckList.instance.resetAll()
        assertTrue(GuideCheckList.instance.isNotChecked("route_planning"))
    }
}
