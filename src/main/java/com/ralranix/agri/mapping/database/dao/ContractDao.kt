/*
 * Room data-access interface for contract rows. It supports inserts, deletes and updates, a paged
 * list sorted newest-first by updateMicrots, and lookups by id or guid. It also provides a count,
 * a name substring search and a fetch of the single most recent contract.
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

import com.ralranix.agri.mapping.database.entity.ContractData

@Dao
interface ContractDao {
    /**
     * IGNORE skips rows whose primary key already exists, while the list overload below REPLACEs
     * them, so the two insert paths behave differently on duplicate ids.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(vararg landData: ContractData)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(landData: List<ContractData>)

    @Delete
    fun delete(vararg landData: ContractData)

    @Delete
    fun delete(landData: List<ContractData>)

    @Update
    fun update(vararg landData: ContractData)

    /**
     * Room turns this into a paging source factory; pages stay ordered by descending
     * updateMicrots.
     */
    @Query("SELECT * FROM contract ORDER BY updateMicrots DESC")
    fun query(): DataSource.Factory<Int, ContractData>

    /**
     * Declared non-null, so a missing id is not signalled by null the way queryLastContract
     * signals an empty table.
     */
    @Query("SELECT * FROM contract WHERE id=:id")
    fun queryContract(id: Long): ContractData

    @Query("SELECT * FROM contract WHERE guid=:uid")
    fun queryContract(uid: String): ContractData

    @Query("SELECT COUNT(*) FROM contract")
    fun queryContractCount(): Int

    @Query("SELECT * FROM contract WHERE guid=:uid")
    fun queryLiveContract(uid: String): LiveData<ContractData>

    /**
     * Matches any name containing the argument; an empty string matches every row.
     */
    @Query("SELECT * FROM contract WHERE NAME LIKE '%'|| :name || '%'")
    fun queryByName(name: String): List<ContractData>

    /**
     * Returns null when the table is empty.
     */
    @Query("SELECT * FROM contract ORDER BY updateMicrots DESC LIMIT 1")
    fun queryLastContract(): ContractData?

    @Query("SELECT * FROM contract")
    fun queryAll(): List<ContractData>
}
