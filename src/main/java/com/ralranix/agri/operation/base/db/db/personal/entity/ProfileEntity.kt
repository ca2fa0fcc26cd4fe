/*
 * Room row for private_profile holding one nullable value per object, object_id and key triple,
 * which forms the composite primary key.
 */
package com.ralranix.agri.operation.base.db.db.personal.entity

import androidx.room.ColumnInfo
import androidx.room.Entity

@Entity(tableName = "private_profile", primaryKeys = ["object", "object_id", "key"])
class ProfileEntity(
    var `object`: String,
    @ColumnInfo(name = "object_id")
    var objectId: String,
    var key: String,
    var value: String?
) {


}
