/*
 * Counts how many times CheckProgressView calls the listener's onStart across two
 * start-then-cancel rounds on the same Uav. The second startAnima comes right after a cancelAnima,
 * so a count of 2 shows that the first cancel does not stop later starts from reaching the
 * listener.
 */
package com.ralranix.agri.operation.view

import com.ralranix.agri.operation.base.model.uav.Uav
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CheckProgressViewTest {

    @Test
    fun aCheckStartedAfterACancelledOneStillReachesTheListener() {
        val view = CheckProgressView(RuntimeEnvironment.getApplication())
        var starts = 0
        view.setOnUavCheckViewListener(object : CheckProgressView.OnUavCheckViewListener {
            override fun onStart() {
                starts++
            }

            override fun onCancel() {}

            override fun onComplete() {}

            override fun onFingerUp() {}
        })
        val uav = Uav()
        // the finger lifts before the ring is full, then presses again
        view.startAnima(uav)
        view.cancelAnima()
        view.startAnima(uav)
        view.cancelAnima()
        // Each startAnima should add one, so two rounds give 2. A first cancel that muted the
        // listener would leave the count at 1.
        assertEquals(2, starts)
    }
}
