/*
 * Room row in the private_uav table, keyed by serial number sn, with fc_id, a_addr and lock_at
 * columns plus raw data as text.
 */
package com.ralranix.agri.operation.base.db.db.personal.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "private_uav")
class UavEntity {

    @PrimaryKey
    var sn: String = ""
    @ColumnInfo(name = "fc_id")
    var fcId: String? = null
    @ColumnInfo(name = "a_addr")
    var aAddr: String? = null
    var name: String? = null
    @ColumnInfo(name = "lock_at")
    var lockAt: Int = 0

    var rawData: String? = null

    companion object
}
