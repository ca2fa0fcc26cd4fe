/*
 * Checks the day DAO on an in-memory Room database built on the Robolectric application. Rows go
 * in both as varargs and as a list, come back ordered by timestamp with the newest first and a
 * null timestamp last, and a delete removes every row that is passed.
 */
package com.ralranix.agri.operation.record.db

import androidx.room.Room
import com.ralranix.agri.operation.record.db.data.DayWordData
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RecordDataBaseTest {

    /**
     * Builds a row whose other fields all come from id, so id 3 gets guid g3 and areaSize 300.0,
     * which the area check reads back.
     */
    private fun day(id: Int, time: Long?) = DayWordData().apply {
        this.id = id
        guid = "g$id"
        dateTimestamp = time
        date = "day $id"
        areaSize = id * 100.0
    }

    @Test
    fun keepsWorkDaysNewestFirstAndDeletesThem() {
        // Room refuses queries on the main thread unless allowMainThreadQueries is set, and this
        // test runs its DAO calls on the test thread.
        val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), RecordDataBase::class.java)
            .allowMainThreadQueries().build()
        val dao = db.getDayWordDao()
        // the same day twice (a refresh racing the clearing of the old rows) is kept twice, not refused
        dao.insert(day(1, 1000L), day(2, 3000L))
        dao.insert(listOf(day(3, 2000L), day(2, 3000L), day(4, null)))

        val all = dao.queryAll()
        // Expected order: timestamps 3000, 3000, 2000 and 1000 descending, then the row with the
        // null timestamp.
        assertEquals(listOf(2, 2, 3, 1, 4), all.map { it.id })
        assertEquals(300.0, all.first { it.id == 3 }.areaSize, 0.0)

        // Both rows with id 2 are passed, so both go, and the remaining rows keep their order.
        dao.delete(all.filter { it.id == 2 })
        assertEquals(listOf(3, 1, 4), dao.queryAll().map { it.id })
        db.close()
    }
}
