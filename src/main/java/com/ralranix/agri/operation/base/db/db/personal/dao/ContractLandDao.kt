/*
 * Room DAO over contract_land, the lands of each contract keyed by guid. Rows are written singly
 * or in bulk with REPLACE. They are read whole, by contract, by guid or field_id, or by a
 * center-point box within a contract. The SimpleLandEntity queries return a column subset for list
 * screens, and the DataSource factories feed paged lists.
 */
package com.ralranix.agri.operation.base.db.db.personal.dao

import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.ralranix.agri.operation.base.db.db.personal.entity.LandEntity
import com.ralranix.agri.operation.base.db.db.personal.entity.SimpleLandEntity

@Dao
interface ContractLandDao {
    /**
     * Counts the lands stored under one contract.
     */
    @Query("SELECT count(*) FROM contract_land  WHERE contract_uid = :contractUid")
    fun countByContractUid(contractUid: String): Int

    /**
     * When a contract has several lands, this returns only one of them, and the query sets no
     * order for which.
     */
    @Query("SELECT * FROM contract_land  WHERE contract_uid = :contractUid")
    fun queryByContractUid(contractUid: String): LandEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(land: List<LandEntity>)

    /**
     * REPLACE on the guid key overwrites a land that is already stored.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(land:LandEntity)

    @Query("DELETE FROM contract_land ")
    fun deleteAll()

    /**
     * Returns the number of rows deleted. It removes the land row only, not its routes or progress
     * records.
     */
    @Query("delete From contract_land where guid  = :guid ")
    fun delete(guid: String): Int

    @Query("SELECT *  FROM contract_land")
    fun getLands(): List<LandEntity>

    /**
     * Sorted north to south, then east to west, by center point.
     */
    @Query("SELECT *  FROM contract_land where contract_uid = :contractGuid  ORDER BY center_lat desc, center_lng desc")
    fun getLands(contractGuid: String): List<LandEntity>

    /**
     * Looks up by field_id, not by the id column.
     */
    @Query("SELECT * FROM contract_land WHERE field_id = :id")
    fun query(id: Long): LandEntity?

    @Query("SELECT * From contract_land where guid = :guid")
    fun getLand(guid: String): LandEntity?

    @Query("SELECT  guid from contract_land where center_lat >= :minLat and center_lat <= :maxLat and center_lng >= :minLng and center_lng <= :maxLng and contract_uid =:contractGuid")
    fun searchLandsByRegion(
        contractGuid: String,
        minLat: Double,
        maxLat: Double,
        minLng: Double,
        maxLng: Double
    ): List<String>

    /**
     * Room binds one parameter per guid. Guids with no row are simply absent from the result.
     */
    @Query("SELECT * FROM contract_land WHERE guid IN (:guids)")
    fun getLands(guids: List<String>): List<LandEntity>

    /**
     * Returns null unless the guid also belongs to the given contract.
     */
    @Query("SELECT * FROM contract_land WHERE contract_uid = :contractUid AND guid = :guid")
    fun query(contractUid: String, guid: String): LandEntity?

    @Query("SELECT * FROM contract_land WHERE guid = :guid")
    fun queryByGuid(guid: String): LandEntity?

    @Query("Select field_id, guid,contract_uid, type, source, name, area_name, province_id, province_name, city_id, city_name, center_lat, center_lng, bound_area_size, bound_count From contract_land where  contract_uid =:contract_uid ")
    fun getSimpleByContract(contract_uid: String): List<SimpleLandEntity>

    /**
     * Highest field_id first, with ties ordered by center point.
     */
    @Query("SELECT * From contract_land  Where contract_uid =:contract_uid order by  field_id desc,center_lat desc, center_lng desc")
    fun getListByContract(contract_uid: String): DataSource.Factory<Int, LandEntity>

    @Query("SELECT * From contract_land   order by  name asc")
    fun getList(): DataSource.Factory<Int, LandEntity>

    /**
     * Same column subset as getSimpleByContract, further filtered by a substring of the trimmed
     * name.
     */
    @Query("Select field_id, guid,contract_uid, type, source, name, area_name, province_id, province_name, city_id, city_name, center_lat, center_lng, bound_area_size, bound_count From contract_land where contract_uid =:contractUid and RTrim(name) like '%' || :key || '%'")
    fun getListByContractByKey(contractUid: String, key: String): List<SimpleLandEntity>

    /**
     * Unlike the other subset queries, this one leaves out city_id and city_name.
     */
    @Query(
        "Select field_id, guid,contract_uid, type, source, name, area_name, province_id, province_name,center_lat, center_lng, bound_area_size, bound_count From contract_land where RTrim(name) like '%' || :key || '%'"
    )
    /**
     * Searches across all contracts, not just one.
     */
    fun searchLand(key: String): List<SimpleLandEntity>
}
