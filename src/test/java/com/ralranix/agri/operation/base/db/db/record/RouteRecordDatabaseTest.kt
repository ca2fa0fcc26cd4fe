package com.ralranix.agri.operation.base.db.db.record

import com.ralranix.agri.operation.base.db.db.record.entity.RouteRecord
import com.ralranix.agri.operation.base.db.db.record.entity.RouteRecordLog
import com.ralranix.agri.operation.base.util.UnixTime
import java.util.GregorianCalendar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RouteRecordDatabaseTest {

    @After
    fun close() = RouteRecordDatabase.closeDatabase()

    @Test
    fun freshDatabaseKeepsRecordsAndTheirLogs() {
        // As the home screen opens it, keyed by the user
        RouteRecordDatabase.init(RuntimeEnvironment.getApplication(), "user-1")
        val db = RouteRecordDatabase.getInstance()

        val record = RouteRecord()
        record.routeGuid = "route-1"
        record.routeType = 1
        // The day of the record, in seconds, as the upload stores it: local midnight
        val day = GregorianCalendar(2026, 11, 16).timeInMillis / 1000
        record.dateAt = day
        db.routRecordM().insert(record)
        val log = RouteRecordLog()
        log.type = RouteRecordLog.TYPE_ROUTE_STATE
        log.routeGuid = "route-1"
        log.createAt = 5
        db.routRecordLogM().add(log)

        val withLogs = db.routRecordM().findWithLogsByRouteGuid("route-1")
        assertEquals(1, withLogs.record.routeType)
        assertEquals(1, withLogs.logs.size)
        // The record calendar asks for the days of a month that hold records
        val december = db.routRecordM().getDateGroup(UnixTime.getDateString(UnixTime.getDate(2026, 12, 1)), UnixTime.getDateString(UnixTime.getDate(2026, 12, 31)))
        assertEquals(listOf(day), december)
        assertEquals(emptyList<Long>(), db.routRecordM().getDateGroup(UnixTime.getDateString(UnixTime.getDate(2026, 11, 1)), UnixTime.getDateString(UnixTime.getDate(2026, 11, 30))))
        // Not yet submitted: counted until both the record and its logs are sent
        assertEquals(1, db.routRecordM().getUnSubmitCount(false))
        record.submitRecord = true
        record.submitLogs = true
        db.routRecordM().update(record)
        assertEquals(0, db.routRecordM().getUnSubmitCount(false))

        db.routRecordM().deleteByRouteGuid("route-1")
        assertNull(db.routRecordM().findByRouteGuid("route-1"))
    }
}
