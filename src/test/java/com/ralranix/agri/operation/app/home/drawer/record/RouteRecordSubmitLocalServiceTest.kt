/*
 * Checks that the background record upload, bound the way home binds it through
 * RecordUploadServiceRule, sends a stored completed record and its log to a stub cloud server and
 * marks both as submitted. The test stores the record in a user's database, starts the upload,
 * polls the database flags and then reads back what the server kept.
 */
package com.ralranix.agri.operation.app.home.drawer.record

import android.os.Looper
import com.google.gson.JsonParser
import com.ralranix.agri.operation.base.constant.RouteState
import com.ralranix.agri.operation.base.db.db.record.RouteRecordDatabase
import com.ralranix.agri.operation.base.db.db.record.entity.RouteRecord
import com.ralranix.agri.operation.base.db.db.record.entity.RouteRecordLog
import com.ralranix.agri.operation.base.util.UnixTime
import com.ralranix.cloud.Cloud
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.CloudServer

/** Background upload of route records and their logs, bound as the home screen binds it. */
@RunWith(RobolectricTestRunner::class)
class RouteRecordSubmitLocalServiceTest {

    @get:Rule
    val recordUpload = RecordUploadServiceRule()

    private val server = CloudServer(0).start()

    @After
    fun tearDown() {
        // Unbound first, so the upload loop ends before the database it reads closes and the
        // server it posts to stops.
        recordUpload.unbind()
        RouteRecordDatabase.closeDatabase()
        server.stop()
        System.clearProperty("cloud.url")
    }

    @Test
    fun aStoredRecordAndItsLogsReachTheCloud() {
        val app = RuntimeEnvironment.getApplication()
        System.setProperty("cloud.url", server.url())
        Cloud.init(app)
        // A finished flight as the route upload stores it, in the user's database that home opens
        RouteRecordDatabase.closeDatabase() // one that an earlier test left open
        RouteRecordDatabase.init(app, "user-1")
        val dao = RouteRecordDatabase.getInstance().routRecordM()
        dao.insert(RouteRecord().apply {
            routeGuid = "route-1"
            routeType = 1
            routeState = RouteState.COMPLETED
            createAt = UnixTime.utcNow() - 60
            `object` = """{"guid":"route-1","uav_sn":"7711000000001"}"""
        })
        RouteRecordDatabase.getInstance().routRecordLogM().add(RouteRecordLog().apply {
            type = RouteRecordLog.TYPE_ROUTE_STATE
            routeGuid = "route-1"
            `object` = """{"route_index":3,"lat":23.1}"""
        })

        // Idling runs the start on the main looper; the upload then goes on by itself.
        RouteRecordSubmitHelper.start(app)
        shadowOf(Looper.getMainLooper()).idle()
        // Polls every 100 ms for up to 20 s without idling the looper. The loop exits on
        // submitLogs alone, so submitRecord is asserted afterwards.
        val deadline = System.currentTimeMillis() + 20_000
        while (!dao.findByRouteGuid("route-1").submitLogs && System.currentTimeMillis() < deadline) {
            Thread.sleep(100)
        }
        assertTrue(dao.findByRouteGuid("route-1").submitRecord)
        assertTrue(dao.findByRouteGuid("route-1").submitLogs)

        // The server's data holds records keyed by route guid and, for each guid, an array of its
        // logs.
        val kept = JsonParser.parseString(server.post("admin/agri/records", "{}")).asJsonObject.getAsJsonObject("data")
        assertEquals("7711000000001", kept.getAsJsonObject("records").getAsJsonObject("route-1").get("uav_sn").asString)
        val logs = kept.getAsJsonObject("logs").getAsJsonArray("route-1")
        assertEquals(1, logs.size())
        assertEquals(3, logs[0].asJsonObject.get("route_index").asInt)
    }
}
