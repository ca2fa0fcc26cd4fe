/*
 * Room DAO over private_profile key-value rows, which are grouped by object name and object id. It
 * reads all keys of an object or one key, replaces a row on write, and deletes single keys or
 * everything.
 */
package com.ralranix.agri.operation.base.db.db.personal.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.ralranix.agri.operation.base.db.db.personal.entity.ProfileEntity

@Dao
interface ProfileDao {

    /**
     * Returns every key stored for that object.
     */
    @Query("SELECT * FROM private_profile WHERE `object` = :objectName AND object_id = :objectId ")
    fun query(objectName:String, objectId:String):List<ProfileEntity>?

    @Query("SELECT * FROM private_profile WHERE `object` = :objectName AND object_id = :objectId AND `key` = :key LIMIT 1")
    fun query(objectName:String, objectId:String, key:String):ProfileEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertOrReplace(profile: ProfileEntity):Long

    /**
     * Returns the number of rows removed. A null key matches nothing, because = NULL is never true
     * in SQL.
     */
    @Query("DELETE FROM private_profile WHERE `object` = :objectName AND object_id = :objectId AND `key` = :key")
    fun delete(objectName:String, objectId:String,key: String?):Int

    @Query("DELETE FROM private_profile")
    fun deleteAll()
}
