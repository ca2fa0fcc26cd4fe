/*
 * Checks that UavProblemDialogFragment lists what UavProblemCheckManager stores in a drone's
 * problemRepo. A hand-built drone, online on the local link with battery status 0x4, is checked,
 * the dialog is shown in a Robolectric activity, and its RecyclerView's row count and first row
 * are compared with the repo. The manager is reset and the activity torn down in finally, so a
 * failed assertion leaves no checker state behind.
 */
package com.ralranix.agri.operation.component.uav.problem

import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.util.kit.KitUtil
import com.ralranix.agri.operation.component.problem.checker.UavProblemCheckManager
import com.xa.xdk.common.Res
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/**
 * The problems the checkers find on a drone (here a battery fault, seen on two checks as
 * the data looper posts them) are listed by the dashboard's problem dialog.
 */
@RunWith(RobolectricTestRunner::class)
class UavProblemDialogFragmentTest {
    @Test
    fun dialogListsTheDronesProblems() {
        val app = RuntimeEnvironment.getApplication()
        // Res and KitUtil are given the test application before the drone is checked or the dialog
        // is built.
        Res.init(app)
        KitUtil.init(app)
        val uav = Uav().apply { sn = "UAV-11"; name = "UAV 11" }
        uav.getLinkStatus(Uav.LINK_LOCAL).mOnline = true
        uav.batteryData.status = 0x4
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        try {
            UavProblemCheckManager.check(uav)
            UavProblemCheckManager.check(uav)
            val dialog = UavProblemDialogFragment().also { it.uav = uav }
            dialog.show(controller.get().supportFragmentManager, null)
            // Idling the main looper lets the shown dialog create its view and lay out the list
            // before requireView and findViewHolderForAdapterPosition are used.
            ShadowLooper.idleMainLooper()
            val rows = dialog.requireView().findViewById<RecyclerView>(R.id.rv_problems)!!
            val problems = uav.problemRepo.getProblems()
            assertTrue(problems.any { it.id == "UAV_PROBLEM_BATTERY_STATUS_4" })
            // The adapter must hold one row per stored problem, not merely some rows.
            assertEquals(problems.size, rows.adapter!!.itemCount)
            val row = rows.findViewHolderForAdapterPosition(0)!!.itemView
            // The first row shows the first stored problem's message, so rows follow the repo's
            // order.
            assertEquals(problems[0].message, row.findViewById<TextView>(R.id.tv_message)!!.text.toString())
        } finally {
            // Reset runs even when an assertion fails, so checker state from this drone does not
            // reach later tests.
            UavProblemCheckManager.reset()
            controller.pause().stop().destroy()
        }
    }
}
