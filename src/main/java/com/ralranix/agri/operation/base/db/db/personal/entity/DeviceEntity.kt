/*
 * Room row for the private_device table, keyed by an id byte array and also holding address and
 * raw data as byte arrays.
 */
package com.ralranix.agri.operation.base.db.db.personal.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Arrays

@Entity(tableName = "private_device")
data class DeviceEntity(
    @PrimaryKey
    var id: ByteArray,
    var type: Int,
    var name: String,
    var sn: String,
    var address: ByteArray,
    var rawData: ByteArray,
    var description: String,
    var updateAt: Long
) {
    // Equality and hashing use only the id bytes
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as DeviceEntity

        if (!id.contentEquals(other.id)) return false

        return true
    }

    override fun hashCode(): Int {
        // contentHashCode pairs with contentEquals so equal ids hash alike; default array hashing
        // goes by identity.
        return id.contentHashCode()
    }

    override fun toString(): String {
        // Arrays.toString prints the byte values instead of array identities.
        return "DeviceEntity(id=${Arrays.toString(id)}, type=$type, name='$name', sn='$sn', address=${Arrays.toString(address)}, rawData=${Arrays.toString(rawData)}, description='$description', updateAt=$updateAt)"
    }
}
