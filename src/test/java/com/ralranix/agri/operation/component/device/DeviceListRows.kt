package com.ralranix.agri.operation.component.device

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.ralranix.agri.operation.R
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The device screen's list as its tests look at it and tap its rows. */
object DeviceListRows {

    /** The device list is rebuilt by a background task: a look that meets it halfway is tried again. */
    fun waitFor(ms: Long = 10000, check: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + ms
        val settled = { try { check() } catch (busy: ConcurrentModificationException) { false } }
        var done = settled()
        while (!done && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
            done = settled()
        }
        return done
    }

    private fun exactly(size: Int) = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)

    /** The row at [position] of [list], laid out so that it can be tapped; none until the list shows it. */
    fun row(list: RecyclerView, position: Int): View? {
        list.measure(exactly(1000), exactly(4000)); list.layout(0, 0, 1000, 4000)
        return if (position < 0) null else list.findViewHolderForAdapterPosition(position)?.itemView
    }

    /** The row of the device named [name] on the device screen. */
    fun row(activity: DeviceActivity, name: String): View? =
        row(activity.findViewById(R.id.rv_device)!!, activity.deviceList.indexOfFirst { it.name == name })
}
