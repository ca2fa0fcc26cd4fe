/*
 * Tests four upload checkers that are each fed a `Uav` through `check()` and then read through
 * `isPass`. The RTK and battery checkers judge a window of recent samples, so one bad sample keeps
 * them failing until enough good samples follow it.
 */
package com.ralranix.agri.operation.component.route.upload.v4

import com.ralranix.agri.operation.base.model.uav.Uav
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PeriodCheckerTest {

    @Test
    fun rtkCheckerNeedsAFullWindowOfFixedSamplesAndFreezesWhenCompleted() {
        val uav = Uav()
        val checker = RtkChangeChecker()
        // The test treats fix mode 6 as a fixed sample and 5 as a lost one.
        uav.fcData.fixMode = 6
        checker.check(uav)
        assertFalse("one fixed sample is not yet a full window", checker.isPass)

        uav.fcData.fixMode = 5
        checker.check(uav)
        assertFalse(checker.isPass)

        uav.fcData.fixMode = 6
        checker.check(uav)
        checker.check(uav)
        // The lost fix from the second sample is still inside the window here, so two fixed
        // samples after it are not yet enough.
        assertFalse("a lost fix stays in the window", checker.isPass)
        checker.check(uav)
        assertTrue(checker.isPass)

        // Once `completed` is set, later samples are ignored and `isPass` keeps its last value,
        // even with fix mode 1.
        checker.completed = true
        uav.fcData.fixMode = 1
        checker.check(uav)
        assertTrue("a completed check keeps its result", checker.isPass)
    }

    @Test
    fun staleCorrectionsAndBatteryFaultsFail() {
        val uav = Uav()
        uav.fcData.fixMode = 6
        // The correction age is one step past the limit, just enough to fail.
        uav.fcData.rtkDiffAge = RtkTimeoutStateChecker.MAX_DIFF_AGE + 1
        val timeout = RtkTimeoutStateChecker()
        timeout.check(uav)
        assertFalse(timeout.isPass)

        uav.batteryData.status = 0x4
        val battery = BatteryStateChecker()
        battery.check(uav)
        assertFalse(battery.isPass)
        uav.batteryData.status = 0
        // The test expects a full window of clean samples before the earlier fault leaves the
        // window and the check passes again.
        repeat(PeriodChecker.WINDOW) { battery.check(uav) }
        assertTrue(battery.isPass)
    }

    @Test
    fun userCheckerPassesOnlyWhenConfirmed() {
        val checker = UserChecker()
        checker.check(Uav())
        assertFalse(checker.isPass)
        // Only `setPass` makes this checker pass; calling `check` alone leaves it failing.
        checker.setPass(true)
        assertTrue(checker.isPass)
    }
}
