/*
 * Room data-access interface for tag rows that link a tag string to a land guid through landUid.
 * It supports inserts, deletes and updates, a paged list in id order, and lookups by land uid, one
 * tag or a list of tags. It also provides a live lookup by tag and a fetch of the highest-id row.
 */
package com.ralranix.agri.mapping.database.dao

import androidx.lifecycle.LiveData
import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.ralranix.agri.mapping.database.entity.LandTagData

@Dao
interface LandTagDao {
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(vararg landData: LandTagData)

    /**
     * REPLACE overwrites rows with the same id, whereas the vararg overload ignores them.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(landData: List<LandTagData>)

    @Delete
    fun delete(vararg landData: LandTagData)

    @Delete
    fun delete(landData: List<LandTagData>)

    @Update
    fun update(vararg landData: LandTagData)

    @Query("SELECT * FROM land_tag ORDER BY id ASC")
    fun query(): DataSource.Factory<Int, LandTagData>

    @Query("SELECT * FROM land_tag WHERE landUid=:guid")
    fun query(guid: String): List<LandTagData>

    /**
     * An empty uid list yields an empty result.
     */
    @Query("SELECT * FROM land_tag WHERE landUid IN (:uids)")
    fun queryByLandUid(uids: List<String>): List<LandTagData>

    /**
     * The subquery yields a guid only when a land row matches both guid and tag, so this returns
     * null whenever no such land row exists.
     */
    @Query("SELECT * FROM land_tag WHERE landUid =(SELECT guid FROM land WHERE guid=:guid and tag = :tag)")
    fun query(guid: String, tag: String): LandTagData?

    @Query("SELECT * FROM land_tag")
    fun queryAll(): List<LandTagData>

    /**
     * Emits null while no row has this tag.
     */
    @Query("SELECT * FROM land_tag WHERE tag=:tag")
    fun queryLiveLandTag(tag: String): LiveData<LandTagData?>

    /**
     * Selects the row with the highest id, which is the newest row even when ids have gaps.
     * For example, 5 rows with ids 1 to 5 give id 5.
     */
    @Query("SELECT * FROM land_tag WHERE id=(SELECT MAX(id) FROM land_tag)")
    fun queryLastLandTag(): LandTagData?

    @Query("SELECT * FROM land_tag WHERE tag=:tag")
    fun queryByTag(tag: String): List<LandTagData>

    /**
     * Plural overload of queryByTag; Room expands the list into the IN clause.
     */
    @Query("SELECT * FROM land_tag WHERE tag in (:landTags)")
    fun queryByTag(landTags: List<String>): List<LandTagData>
}
