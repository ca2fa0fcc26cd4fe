/*
 * Drives the route-record dialog on a bare activity against a local record database, and in the
 * first test also against a stub cloud server. Each test opens that database for its own user,
 * inserts completed records dated today, shows the dialog and waits for the rows, whose drone
 * serial comes from each record's JSON. The first test also opens a row's log timeline, then
 * submits and checks through the server what it kept. The second checks that two records of other
 * route types are both listed. tearDown closes the database, stops the server and clears the cloud
 * URL property.
 */
package com.ralranix.agri.operation.app.home.drawer.record

import android.os.Looper
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.constant.RouteState
import com.ralranix.agri.operation.base.db.db.record.RouteRecordDatabase
import com.ralranix.agri.operation.base.db.db.record.entity.RouteRecord
import com.ralranix.agri.operation.base.db.db.record.entity.RouteRecordLog
import com.ralranix.agri.operation.base.util.UnixTime
import com.ralranix.cloud.Cloud
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.CloudServer

/** Local flight-route records: today's flights, a flight's log timeline, and the manual submit. */
@RunWith(RobolectricTestRunner::class)
class RouteRecordFragmentTest {

    /**
     * Started for each test instance on port 0, so it takes any free port.
     */
    private val server = CloudServer(0).start()

    @After
    fun tearDown() {
        RouteRecordDatabase.closeDatabase()
        server.stop()
        System.clearProperty("cloud.url")
    }

    /**
     * Polls for up to 10 s, idling the main looper every 20 ms so posted list updates are drawn,
     * and fails if done stays false.
     */
    private fun waitFor(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(done())
    }

    @Test
    fun todaysFlightShowsItsLogAndIsSubmittedOnRequest() {
        val app = RuntimeEnvironment.getApplication()
        // Set before Cloud.init so the cloud client points at this server; tearDown clears it.
        System.setProperty("cloud.url", server.url())
        Cloud.init(app)
        RouteRecordDatabase.closeDatabase() // one that an earlier test left open
        RouteRecordDatabase.init(app, "user-2")
        val db = RouteRecordDatabase.getInstance()
        db.routRecordM().insert(RouteRecord().apply {
            routeGuid = "route-5"
            routeType = 1
            routeState = RouteState.COMPLETED
            // Dated today, so it is one of today's flights that the dialog lists.
            dateAt = UnixTime.getDate()
            createAt = UnixTime.utcNow() - 60
            // The row's serial is taken from uav.sn inside this JSON.
            `object` = """{"guid":"route-5","uav":{"sn":"7711000000005"}}"""
        })
        db.routRecordLogM().add(RouteRecordLog().apply {
            type = RouteRecordLog.TYPE_USER_OPERATION
            routeGuid = "route-5"
            createAt = UnixTime.utcNow() - 30
            // Its done_area_size of 120.0 is looked for in what the server keeps after the submit.
            `object` = """{"done_area_size":120.0}"""
        })

        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val records = RouteRecordFragment()
        records.show(activity.supportFragmentManager, "RECORDS")
        shadowOf(Looper.getMainLooper()).idle()
        val list = records.requireView().findViewById<RecyclerView>(R.id.recyclerview)!!
        waitFor { list.childCount == 1 }
        assertEquals("7711000000005", list.getChildAt(0)!!.findViewById<TextView>(R.id.tv_uav)!!.text.toString())

        // Tapping the row opens its log timeline as a child of the records dialog, with one entry
        // for the one stored log.
        list.getChildAt(0)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val log = records.childFragmentManager.fragments.filterIsInstance<RouteRecordLogFragment>().single()
        assertEquals(1, log.requireView().findViewById<RecyclerView>(R.id.rv_record_log)!!.adapter!!.itemCount)
        // The timeline is closed, and the looper idled, before the submit button is tapped.
        log.dismiss()
        shadowOf(Looper.getMainLooper()).idle()

        records.requireView().findViewById<Button>(R.id.btn_submit)!!.performClick()
        // Waits until the stored record is marked as having its logs submitted.
        waitFor { db.routRecordM().findByRouteGuid("route-5").submitLogs }
        // Posting to this path returns what the server has kept, which must hold both the record's
        // serial and the log's area.
        val kept = server.post("admin/agri/records", "{}")
        assertTrue(kept, kept.contains("7711000000005") && kept.contains("120.0"))
    }

    @Test
    fun spiralWithoutOptionsAndVectorWithoutSummaryAreListed() {
        val app = RuntimeEnvironment.getApplication()
        RouteRecordDatabase.closeDatabase()
        RouteRecordDatabase.init(app, "user-3")
        val db = RouteRecordDatabase.getInstance()
        // route-6 carries a summary and route-7 has none; both must still give a row.
        db.routRecordM().insert(RouteRecord().apply {
            routeGuid = "route-6"
            routeType = 4
            routeState = RouteState.COMPLETED
            dateAt = UnixTime.getDate()
            createAt = UnixTime.utcNow() - 120
            `object` = """{"guid":"route-6","uav":{"sn":"7711000000006"},"summary":{"area_size":300.0}}"""
        })
        db.routRecordM().insert(RouteRecord().apply {
            routeGuid = "route-7"
            routeType = 8
            routeState = RouteState.COMPLETED
            dateAt = UnixTime.getDate()
            createAt = UnixTime.utcNow() - 60
            `object` = """{"guid":"route-7","uav":{"sn":"7711000000007"}}"""
        })

        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val records = RouteRecordFragment()
        records.show(activity.supportFragmentManager, "RECORDS")
        shadowOf(Looper.getMainLooper()).idle()
        val list = records.requireView().findViewById<RecyclerView>(R.id.recyclerview)!!
        // The rows are compared as a set, so their order does not matter.
        waitFor { list.childCount == 2 }
        val shown = (0 until list.childCount).map { list.getChildAt(it)!!.findViewById<TextView>(R.id.tv_uav)!!.text.toString() }
        assertEquals(setOf("7711000000006", "7711000000007"), shown.toSet())
    }
}
