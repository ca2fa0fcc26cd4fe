/*
 * Room DAO over private_contract. It offers paged listing and name search for lists, plus insert,
 * lookup and delete by guid, id or whole entity.
 */
package com.ralranix.agri.operation.base.db.db.personal.dao

import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.ralranix.agri.operation.base.db.db.personal.entity.ContractEntity

@Dao
interface ContractDao {

    /**
     * Paged source, newest start_at first.
     */
    @Query("Select * From private_contract order by start_at desc")
    fun all(): DataSource.Factory<Int, ContractEntity>


    /**
     * With REPLACE, a row whose key conflicts is deleted and the new row is inserted in its place.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(contract: List<ContractEntity>)


    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(contract: ContractEntity)

    /**
     * Returns the number of rows removed, which is 0 when no contract has that guid.
     */
    @Query("delete From private_contract where guid  = :guid ")
    fun deleteByGuid(guid: String): Int

    /**
     * Matches key as a substring of the name after trailing spaces are trimmed. SQLite LIKE
     * ignores ASCII case, and % or _ inside key act as wildcards.
     */
    @Query("Select * From private_contract where RTrim(name) like '%' || :key || '%' order by name asc")
    fun searchContract(key: String): DataSource.Factory<Int, ContractEntity>

    @Query("SELECT * FROM private_contract WHERE guid = :guid")
    fun queryByGuid(guid: String): ContractEntity?

    @Query("SELECT * FROM private_contract WHERE id = :id")
    fun queryById(id: Long): ContractEntity?

    @Query("DELETE FROM private_contract")
    fun deleteAll()

    @Delete
    fun delete(contract: ContractEntity)
}
