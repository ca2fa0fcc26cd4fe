package com.xa.xdk.gis.db

import org.robolectric.RuntimeEnvironment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GisSurveyTaskDBTest {
    private val db = GisSurveyTaskDB.create(RuntimeEnvironment.getApplication(), "user-1")

    @After
    fun close() = db.close()

    @Test
    fun storesReplacesAndClearsSurveyTasks() {
        val dao = db.gisSurveyTaskDao()
        dao.insertOrUpdate(listOf(
            GisSurveyTaskData(id = "t1", name = "North field", locationX = 113.1, locationY = 23.2, createTime = 1,
                extent = "POLYGON ((113 23, 113.2 23, 113.2 23.3, 113 23))", dataResultType = "DOM,DSM"),
            GisSurveyTaskData(id = "t2", name = "South field", createTime = 2, detailRawData = "{}")
        ))
        assertEquals(setOf("t1", "t2"), dao.getAll().map { it.id }.toSet())
        assertEquals("DOM,DSM", dao.getById("t1")!!.dataResultType)

        // REPLACE on the same id overwrites the whole row
        dao.insertOrUpdate(GisSurveyTaskData(id = "t1", name = "Renamed"))
        assertEquals("Renamed", dao.getById("t1")!!.name)
        assertEquals("", dao.getById("t1")!!.dataResultType)
        assertEquals(2, dao.getAll().size)

        dao.deleteAll()
        assertTrue(dao.getAll().isEmpty())
        assertNull(dao.getById("t2"))
    }
}
