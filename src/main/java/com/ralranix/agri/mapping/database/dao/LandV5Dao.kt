/*
 * Room data-access interface for V5 land rows. source = 0 marks the set that the field-guid
 * lookups and the counts cover. Bit 0x2 of type hides rows from picker and keyword lists, and bit
 * 0x1 marks spot land. Paged listings take only rows without a container field guid. queryAll
 * projects every column except gis into the lighter SimpleLandV5Data.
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

import com.ralranix.agri.mapping.database.entity.LandV5Data
import com.ralranix.agri.mapping.database.entity.SimpleLandV5Data

@Dao
interface LandV5Dao {
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(vararg contractLand: LandV5Data)

    /**
     * REPLACE overwrites same-id rows; the vararg insert above ignores them.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(contractLand: List<LandV5Data>)

    @Delete
    fun delete(vararg contractLand: LandV5Data)

    @Delete
    fun delete(lands_v5: List<LandV5Data>)

    @Update
    fun update(vararg contractLand: LandV5Data)

    @Query("SELECT * FROM land_v5 ORDER BY updateMicrots DESC")
    fun query(): DataSource.Factory<Int, LandV5Data>

    /**
     * Null when the id is absent.
     */
    @Query("SELECT * FROM land_v5 WHERE id=:id")
    fun query(id: Long): LandV5Data?

    @Query("SELECT id,source,type,status,createAt,updateAt,areaId,cityId,provinceId,fieldId,fieldGuid,containerFieldId,containerFieldGuid,name,areaName,cityName,provinceName,centerLat,centerLng,updateMicrots,boundCount, boundAreaSize FROM land_v5")
    fun queryAll(): List<SimpleLandV5Data>

    /**
     * Only source-0 rows match; the same fieldGuid under another source returns null.
     */
    @Query("SELECT * FROM land_v5 WHERE fieldGuid=:fieldGuid and source = 0")
    fun queryByFieldGuid(fieldGuid: String): LandV5Data?

    @Query("SELECT * FROM land_v5 WHERE containerFieldGuid=:guid and source = 0")
    fun queryByContainerFieldGuid(guid: String): LandV5Data?

    @Query("SELECT * FROM land_v5 WHERE fieldGuid=:fieldGuid and source = 0")
    fun queryLiveByFieldGuid(fieldGuid: String): LiveData<LandV5Data?>

    @Query("SELECT * FROM land_v5 ORDER BY updateMicrots DESC LIMIT 1")
    fun queryLastLand(): LandV5Data?


    @Query("SELECT * FROM land_v5 WHERE  (type & 0x2) == 0 AND (NAME LIKE '%' || :keyword  || '%' OR areaName LIKE '%' || :keyword || '%') ")
    fun queryByKeyword(keyword: String?): List<LandV5Data>

    /**
     * No wildcards are added, so the caller supplies them, e.g. "abc%" for a prefix match; a null
     * name matches nothing.
     */
    @Query("SELECT * FROM land_v5 WHERE  (type & 0x2) == 0 AND (NAME LIKE :name OR areaName LIKE :name)")
    fun queryByName(name: String?): List<LandV5Data>

    /**
     * Inclusive bounding box on the stored centre point, e.g. minLat 30, maxLat 31, minLng 120,
     * maxLng 121 keeps a centre at 30.5, 120.0. A box whose minimum exceeds its maximum returns
     * nothing.
     */
    @Query("SELECT * FROM land_v5 WHERE   centerLng >=:minLng AND centerLng <= :maxLng and centerLat >=:minLat and  centerLat <=:maxLat ORDER BY updateMicrots DESC")
    fun queryLandsByRegion(minLat: Double, maxLat: Double, minLng: Double, maxLng: Double): List<LandV5Data>


    /**
     * Unlike queryByKeyword, this takes only rows with source other than 0 and applies no type
     * filter.
     */
    @Query("SELECT * FROM   land_v5 WHERE source != 0 AND  (NAME LIKE '%' || :keyword || '%' OR areaName LIKE '%' || :keyword || '%') ")
    fun queryKeyword(keyword: String?): DataSource.Factory<Int, LandV5Data>

    /**
     * Keeps rows with no container field guid, so nested fields are left out.
     */
    @Query("SELECT * FROM land_v5 WHERE   containerFieldGuid is null and (type & 0x2 == 0) ORDER BY updateMicrots DESC")
    fun queryPickerLandOrderByModifyAt(): DataSource.Factory<Int, LandV5Data>

    /**
     * Unlike the picker variant, rows with bit 0x2 set are listed too.
     */
    @Query("SELECT * FROM land_v5  WHERE containerFieldGuid is null ORDER BY updateMicrots DESC")
    fun queryOrderByModifyAt(): DataSource.Factory<Int, LandV5Data>

    @Query("SELECT * FROM land_v5  WHERE containerFieldGuid is null ORDER BY createAt DESC")
    fun queryOrderByCreateAt(): DataSource.Factory<Int, LandV5Data>

    @Query("SELECT * FROM land_v5 WHERE containerFieldGuid is null and  (type & 0x2) == 0 ORDER BY createAt DESC")
    fun queryPickerLandOrderByCreateAt(): DataSource.Factory<Int, LandV5Data>


    /**
     * Same result as queryContractLandCount; the inner select only applies the source filter.
     */
    @Query("select count(*) FROM (select * FROM land_v5 WHERE source = 0 ) ")
    fun queryLandCount(): Int

    /**
     * Counts source-0 rows with bit 0x2 clear, e.g. types 0 and 1 count, and types 2 and 3 do not.
     */
    @Query("select count(*) FROM land_v5 WHERE source = 0 and type&2 = 0 ")
    fun queryCustomLandCount(): Int

    /**
     * Standard needs bits 0x1 and 0x2 both clear, so only type values like 0 or 4 count.
     */
    @Query("select count(*) FROM land_v5 WHERE source = 0 and  type&2 = 0 and (type & 0x1) = 0  ")
    fun queryStanderLandCount(): Int

    /**
     * Bit 0x2 is not checked here, so type 3 counts as spot even though queryCustomLandCount
     * leaves it out.
     */
    @Query("select count(*) FROM land_v5 WHERE source = 0 and  (type & 0x1) != 0 ")
    fun querySpotLandCount(): Int

    /**
     * Counts every source-0 row regardless of type.
     */
    @Query("select count(*) FROM land_v5 WHERE source = 0")
    fun queryContractLandCount(): Int
}
