package com.ralranix.agri.operation.record.db.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One work day kept on the device for the paged day list; the day's timestamp is its end time, by which
 * the list is ordered.
 */
@Entity(tableName = "day_word_data")
class DayWordData {
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "uid")
    var uid: Long = 0

    @ColumnInfo(name = "id")
    var id: Int = 0

    @ColumnInfo(name = "guid")
    var guid: String? = null

    @ColumnInfo(name = "end_time")
    var dateTimestamp: Long? = null

    @ColumnInfo(name = "date")
    var date: String? = null

    @ColumnInfo(name = "area_size")
    var areaSize: Double = 0.0
}
