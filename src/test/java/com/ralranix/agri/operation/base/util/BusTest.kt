/*
 * Checks that Bus holds a sticky event for subscribers that register after it was posted. The
 * Selected posted first reaches LateSubscriber's sticky handler during registration.
 */
package com.ralranix.agri.operation.base.util

import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BusTest {
    class Selected(val name: String)

    class LateSubscriber {
        val received = ArrayList<String>()

        @Subscribe(sticky = true)
        fun onSelected(event: Selected) {
            received.add(event.name)
        }
    }

    @Test
    fun aStickyEventPostedBeforeAnySubscriberReachesOneThatRegistersLater() {
        Bus.postSticky(Selected("P20"))
        val subscriber = LateSubscriber()
        Bus.register(subscriber)
        // Delivery happens inside register itself, so unregistering at once still leaves the name
        // recorded.
        Bus.unregister(subscriber)
        // Clearing the sticky Selected keeps it from reaching subscribers that later tests
        // register in the same process.
        Bus.removeAllStickyEvents()
        assertEquals(listOf("P20"), subscriber.received)
    }
}
