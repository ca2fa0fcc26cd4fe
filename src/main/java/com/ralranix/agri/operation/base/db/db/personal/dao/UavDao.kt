/*
 * Room DAO over private_uav. It lists rows in sn order, bulk-inserts with REPLACE, clears the
 * table and renames by sn.
 */
package com.ralranix.agri.operation.base.db.db.personal.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.ralranix.agri.operation.base.db.db.personal.entity.UavEntity

@Dao
interface UavDao {
    @Query("Select * from private_uav order by sn asc")
    fun getAll(): List<UavEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(entities: List<UavEntity>)

    @Query("delete From private_uav")
    fun deleteAll()

    /**
     * An sn with no row leaves the table unchanged.
     */
    @Query("UPDATE private_uav SET name = :newName WHERE sn = :sn")
    fun reName(sn: String, newName: String)
}
