/*
 * Room DAO over contract_land_route_progress, the work records kept per contract, land and route.
 * Times are compared in whole seconds, and the defaults use the current time divided by 1000.
 * queryByTimeSpan returns records that cover the query start, lie inside the span, or cover the
 * query end. queryNearly, below, finds records close in time to a moment for one land revision.
 */
package com.ralranix.agri.operation.base.db.db.personal.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.ralranix.agri.operation.base.db.db.personal.entity.ContractLandRouteProgressData

@Dao
interface ContractLandRouteProgressDao {

    /**
     * Returns the record with the latest update_time for that land, contract and route.
     */
    @Query("SELECT * FROM contract_land_route_progress  WHERE land_guid = :landGuid AND contract_guid = :contractGuid  AND route_guid = :routeGuid ORDER BY update_time DESC LIMIT 1")
    fun query(landGuid: String, contractGuid: String, routeGuid: String): ContractLandRouteProgressData?

    @Query("SELECT * FROM contract_land_route_progress  WHERE contract_guid = :contractGuid  AND land_guid = :landGuid AND (( start_time<= CAST(:queryStartTime AS int) and update_time >= CAST(:queryStartTime AS int) ) OR (start_time>= CAST(:queryStartTime AS int) and update_time <= CAST(:queryEndTime AS int)) OR ( start_time<= CAST(:queryEndTime AS int) and update_time >= CAST(:queryEndTime AS int)))")
    fun queryByTimeSpan(landGuid: String, contractGuid: String, queryStartTime: Long = System.currentTimeMillis() / 1000, queryEndTime: Long = System.currentTimeMillis() / 1000): List<ContractLandRouteProgressData>

    /**
     * Matches a record in one of two cases. It started by queryTime and was updated no more than
     * offset (3 days, 259200 s) before it. Or it starts within offset after queryTime. For
     * example, with queryTime 1000000, a record spanning 700000 to 800000 matches because 800000 +
     * 259200 is at least 1000000.
     */
    @Query("SELECT * FROM contract_land_route_progress  WHERE contract_guid = :contractGuid  AND land_guid = :landGuid AND land_revision = :landRevision AND (( start_time<= CAST(:queryTime AS int) and update_time + CAST(:offset AS int) >= CAST(:queryTime AS int) ) OR (start_time>= CAST(:queryTime AS int) and start_time - CAST(:offset AS int) <= CAST(:queryTime AS int)))")
    fun queryNearly(landGuid: String, contractGuid: String,landRevision:Long, queryTime: Long = System.currentTimeMillis() / 1000,   offset: Long = 3 * 24 * 60 * 60): List<ContractLandRouteProgressData>




    /**
     * Clears that land's records across every route and revision.
     */
    @Query("DELETE FROM contract_land_route_progress where contract_guid = :contractGuid AND land_guid = :landGuid")
    fun delete(contractGuid: String, landGuid: String)

    @Query("DELETE FROM contract_land_route_progress ")
    fun deleteAll()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(dataList: List<ContractLandRouteProgressData>)

    /**
     * REPLACE overwrites a record that has the same id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(data: ContractLandRouteProgressData)
}
