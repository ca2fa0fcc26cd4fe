/*
 * Room access to day_word_data. Both queries return rows with the newest end_time first, one as a
 * paged source and one as a full list.
 */
package com.ralranix.agri.operation.record.db.dao

import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

import com.ralranix.agri.operation.record.db.data.DayWordData

@Dao
interface DayWordDao {
    @Query("select * from day_word_data order by end_time DESC")
    fun query(): DataSource.Factory<Int, DayWordData>

    @Query("select * from day_word_data order by end_time DESC")
    fun queryAll(): List<DayWordData>

    /**
     * Returns the new row ids in argument order.
     */
    @Insert
    fun insert(vararg data: DayWordData): List<Long>

    @Insert
    fun insert(data: List<DayWordData>): List<Long>

    @Update
    fun update(vararg data: DayWordData)

    @Delete
    fun delete(data: List<DayWordData>)
}
