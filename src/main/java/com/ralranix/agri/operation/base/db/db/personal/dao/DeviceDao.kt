/*
 * Room DAO over private_device, keyed by a byte-array id. add uses ABORT, so adding an id that
 * already exists throws instead of overwriting.
 */
package com.ralranix.agri.operation.base.db.db.personal.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.ralranix.agri.operation.base.db.db.personal.entity.DeviceEntity

@Dao
interface DeviceDao {
    @Query("SELECT * FROM private_device")
    fun getPairedDevice(): List<DeviceEntity>

    /**
     * Compares the BLOB id byte for byte.
     */
    @Query("SELECT * FROM private_device WHERE id = :id")
    fun getPairedDevice(id:ByteArray): DeviceEntity?

    @Insert(onConflict = OnConflictStrategy.ABORT)
    fun add(device: DeviceEntity)

    @Delete
    fun delete(device: DeviceEntity)

    @Query("DELETE FROM private_device WHERE id = :id")
    fun deleteById(id:ByteArray)

    /**
     * Renames only. An unknown id changes no row.
     */
    @Query("UPDATE private_device SET name = :name WHERE id = :id")
    fun updateName(id:ByteArray,name:String)

}
