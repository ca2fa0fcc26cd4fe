/*
 * Describes one row of the lands table: a generated id, a guid, a name, timestamps, an owner,
 * integer type, source and status codes, a position, an area, and free-text tags and gis_data.
 */
package com.ralranix.agri.mapping.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A land of the first schema (table lands); Migration1To2 copies these rows into lands_v5.
 */
@Entity(tableName = "lands")
class LandData {
    /**
     * An id of 0 lets the table assign the key on insert.
     */
    @PrimaryKey(autoGenerate = true) var id: Long = 0L
    var version: Int = 0
    @ColumnInfo(name = "land_id") var landId: Long = 0L
    var guid: String? = null
    var name: String? = null
    @ColumnInfo(name = "create_at") var createAt: Long = 0L
    @ColumnInfo(name = "modify_at") var modifyAt: Long = 0L
    @ColumnInfo(name = "user_uid") var userUid: String? = null
    var type: Int = 0
    var source: Int = 0
    var status: Int = 0
    var position: Long = 0L
    @ColumnInfo(name = "bounds_area_size") var boundsAreaSize: Double = 0.0
    var tags: String? = null
    @ColumnInfo(name = "gis_data") var gisData: String? = null
}
