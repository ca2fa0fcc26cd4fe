package com.ralranix.agri.operation.component.problem.warningboard

import android.os.Looper
import android.os.Vibrator
import androidx.fragment.app.FragmentActivity
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.event.uav.UavCheckEvent
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.util.Bus
import com.ralranix.agri.operation.base.util.kit.KitUtil
import com.xa.xdk.common.Res
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * With the warning board on the home screen, a UAV check (as UavDataLooper posts it)
 * runs the problem checkers; a battery fault raises a warning on the UAV's board group with a
 * vibration alarm, and the warning leaves the board when the fault clears.
 */
@RunWith(RobolectricTestRunner::class)
class WarningBoardFragmentTest {
    @Test
    fun batteryFaultComesAndGoesOnTheBoard() {
        val app = RuntimeEnvironment.getApplication()
        Res.init(app)
        KitUtil.init(app)
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        try {
            controller.get().supportFragmentManager.beginTransaction()
                .add(android.R.id.content, WarningBoardFragment()).commitNow()
            val uav = Uav().apply { sn = "UAV-9"; name = "UAV 9" }
            uav.getLinkStatus(Uav.LINK_LOCAL).mOnline = true
            uav.batteryData.status = 0x4

            // the data looper's checks: a problem stands once seen twice in a row
            Bus.post(UavCheckEvent(uav))
            Bus.post(UavCheckEvent(uav))
            shadowOf(Looper.getMainLooper()).idle()
            val group = WarningGroupManager.getGroup(uav.hashCode())!!
            val key = "UAV-9_UAV_PROBLEM_BATTERY_STATUS_4"
            assertTrue(group.items.any { it.key == key })
            assertTrue(shadowOf(app.getSystemService(Vibrator::class.java)).milliseconds > 0)

            uav.batteryData.status = 0
            Bus.post(UavCheckEvent(uav))
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(group.items.none { it.key == key })
        } finally {
            controller.pause().stop().destroy()
        }
    }

    /**
     * Flight controller error 8 first seen on the ground: when the task then pauses (status 9), the
     * board shows the error 8 warning.
     */
    @Test
    fun errorEightSeenOnTheGroundIsWarnedWhenTheTaskPauses() {
        val app = RuntimeEnvironment.getApplication()
        Res.init(app)
        KitUtil.init(app)
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        try {
            controller.get().supportFragmentManager.beginTransaction()
                .add(android.R.id.content, WarningBoardFragment()).commitNow()
            val uav = Uav().apply { sn = "UAV-8"; name = "UAV 8" }
            uav.getLinkStatus(Uav.LINK_LOCAL).mOnline = true
            uav.fcData.flightError = 8
            Bus.post(UavCheckEvent(uav))
            uav.taskData.status = 9
            Bus.post(UavCheckEvent(uav))
            shadowOf(Looper.getMainLooper()).idle()
            val warning = WarningGroupManager.getGroup(uav.hashCode())?.items?.find { it.key == "UAV-8_FC_ERROR_8" }
            assertEquals(Res.getString(R.string.fc_error_8), warning?.message)
        } finally {
            controller.pause().stop().destroy()
        }
    }
}
