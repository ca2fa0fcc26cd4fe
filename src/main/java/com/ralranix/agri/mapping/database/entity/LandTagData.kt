/*
 * Room entity linking a tag string to a land guid; landUid is indexed for the DAO's lookups by
 * land.
 */
package com.ralranix.agri.mapping.database.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(tableName = "land_tag", indices = [Index("landUid")])
class LandTagData {
    /**
     * With autoGenerate, an id of 0 on insert lets SQLite assign the next id.
     */
    @PrimaryKey(autoGenerate = true) var id: Long = 0L
    var tag: String = ""
    var landUid: String = ""

    override fun toString(): String {
        return "LandTagData(id=$id, tag=$tag, landUid=$landUid)"
    }
}
