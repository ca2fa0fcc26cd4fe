/*
 * Room data-access interface for land rows. Bit 0x2 of type marks rows that most listing, live and
 * search queries leave out. Bit 0x1 splits the remaining rows into spot and standard land. Paged
 * queries come filtered by landTag and ordered by update or creation time. The count queries merge
 * rows from other tables: land_v5 is added by sum, and meadows rows are mapped to land's column
 * order and combined by UNION.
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

import com.ralranix.agri.mapping.database.entity.LandData

@Dao
interface LandDao {
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(vararg landData: LandData)

    /**
     * REPLACE overwrites existing rows with the same primary key, unlike the IGNORE vararg
     * overload above.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(landData: List<LandData>)

    @Delete
    fun delete(vararg landData: LandData)

    @Delete
    fun delete(landData: List<LandData>)

    @Update
    fun update(vararg landData: LandData)

    @Query("SELECT * FROM land ORDER BY updateMicrots DESC")
    fun query(): DataSource.Factory<Int, LandData>

    /**
     * Null when no row has this guid; unlike queryLiveLand, rows with bit 0x2 set are still
     * returned.
     */
    @Query("SELECT * FROM land WHERE guid=:uid")
    fun query(uid: String): LandData?

    @Query("SELECT * FROM land WHERE guid IN (:uids)")
    fun query(uids: List<String>): List<LandData>

    @Query("SELECT * FROM land")
    fun queryAll(): List<LandData>


    /**
     * Identical SQL to queryOrderByModifyAt; both drop rows with bit 0x2 set, e.g. type 3 or 2 is
     * hidden and type 1 or 0 is listed.
     */
    @Query("SELECT * FROM land WHERE landTag=:landTag and (type & 0x2) == 0  ORDER BY updateMicrots DESC")
    fun queryPickerLandOrderByModifyAt(landTag: String): DataSource.Factory<Int, LandData>

    /**
     * Same filter as above but newest-created first, matching queryOrderByCreateAt.
     */
    @Query("SELECT * FROM land WHERE landTag=:landTag and (type & 0x2) == 0 ORDER BY createMicrots DESC")
    fun queryPickerLandOrderByCreateAt(landTag: String): DataSource.Factory<Int, LandData>

    @Query("SELECT * FROM land WHERE landTag=:landTag and (type & 0x2) == 0 ORDER BY updateMicrots DESC")
    fun queryOrderByModifyAt(landTag: String): DataSource.Factory<Int, LandData>

    @Query("SELECT * FROM land WHERE landTag=:landTag and (type & 0x2) == 0 ORDER BY createMicrots DESC")
    fun queryOrderByCreateAt(landTag: String): DataSource.Factory<Int, LandData>

    /**
     * Emits null both when the guid is absent and when the row has bit 0x2 set.
     */
    @Query("SELECT * FROM land WHERE (type & 0x2) == 0 AND guid=:uid")
    fun queryLiveLand(uid: String): LiveData<LandData?>

    /**
     * LOWER on both sides makes the substring match case-insensitive.
     */
    @Query("SELECT * FROM land WHERE (type & 0x2) == 0 AND LOWER(NAME) LIKE LOWER('%'|| :name || '%')")
    fun queryByName(name: String): List<LandData>

    /**
     * Sums two separate counts, e.g. 7 land rows and 5 land_v5 rows give 12, with no
     * de-duplication between the tables.
     */
    @Query("SELECT (SELECT COUNT(*) from land)+(SELECT COUNT(*) from land_v5)")
    fun queryLandCount(): Int

    /**
     * The meadows select must list columns in land's column order for the UNION to line up; UNION
     * drops identical rows, so the count is of distinct rows.
     */
    @Query("select count(*) FROM (SELECT * FROM land  WHERE ((type & 0x2) == 0) UNION SELECT guid,marks,landTag,0,type,schemeUid,line,isRect,name,NAME as nickName,name,fileName,NAME as subList,areasize,angle,centerLng,centerLat,createMicrots,updateMicrots FROM meadows )")
    fun queryCustomLandCount(): Int

    /**
     * Standard land needs both bit 0x1 and bit 0x2 clear, e.g. type 0 counts and types 1, 2 and 3
     * do not.
     */
    @Query("select count(*) FROM (SELECT * FROM land  WHERE (type & 0x1) = 0 AND ((type & 0x2) == 0) UNION SELECT guid,marks,landTag,0,type,schemeUid,line,isRect,name,NAME as nickName,name,fileName,NAME as subList,areasize,angle,centerLng,centerLat,createMicrots,updateMicrots FROM meadows)")
    fun queryStanderLandCount(): Int

    /**
     * Spot land needs bit 0x1 set and bit 0x2 clear, so type 1 counts and type 3 does not.
     */
    @Query("select count(*) FROM (SELECT * FROM land  WHERE (type & 0x1) != 0 AND ((type & 0x2) == 0) UNION SELECT guid,marks,landTag,0,type,schemeUid,line,isRect,name,NAME as nickName,name,fileName,NAME as subList,areasize,angle,centerLng,centerLat,createMicrots,updateMicrots FROM meadows)")
    fun querySpotLandCount(): Int

    /**
     * Null on an empty table.
     */
    @Query("SELECT * FROM land ORDER BY updateMicrots DESC LIMIT 1")
    fun queryLastLand(): LandData?

    @Query("SELECT * FROM land WHERE  (type & 0x2) == 0 AND (NAME LIKE '%' || :keyword || '%' OR address LIKE '%' || :keyword || '%') ")
    fun queryByKeyword(keyword: String?): List<LandData>
}
