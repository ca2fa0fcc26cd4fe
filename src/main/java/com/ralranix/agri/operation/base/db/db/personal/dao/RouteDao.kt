/*
 * Room DAO over private_route. Routes are looked up by land, by contract and land, by id or by
 * recordUid. They are written with REPLACE and deleted by recordUid.
 */
package com.ralranix.agri.operation.base.db.db.personal.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.ralranix.agri.operation.base.db.db.personal.entity.RouteEntity

@Dao
interface RouteDao {

    /**
     * Counts the land's routes rather than taking a maximum. With ids 3, 8 and 9 stored, it
     * returns 3.
     */
    @Query("SELECT count(id) FROM private_route WHERE contractUid = :contractUId AND landUid = :landUId ")
    fun getMaxId(contractUId: String,landUId: String): Int

    /**
     * Most recently stored route of the land, or null.
     */
    @Query("SELECT * FROM private_route WHERE landUid = :landGuid ORDER BY id DESC  LIMIT 1 ")
    fun getLastRouteOfLand(landGuid:String):RouteEntity?

    @Query("SELECT * FROM private_route WHERE id = :routeId  ORDER BY id desc LIMIT 1")
    fun query(routeId:Long):RouteEntity?


    @Query("SELECT * FROM private_route WHERE recordUid = :recordUid ")
    fun query(recordUid:String):RouteEntity?


    @Query("SELECT * FROM private_route WHERE contractUid = :contractUId AND landUid = :landUId ORDER BY id DESC")
    fun queryList(contractUId: String,landUId: String):List<RouteEntity>

    /**
     * Returns the rowid of the row written.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(entity: RouteEntity):Long

    /**
     * Deletes by recordUid, not by the id key.
     */
    @Query("DELETE FROM private_route WHERE recordUid = :guid")
    fun deleteRecordByKey(guid: String)

    /**
     * Matches the row by primary key and returns the number of rows changed, which is 0 when none
     * exists.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateProgress(entity: RouteEntity):Int
}
