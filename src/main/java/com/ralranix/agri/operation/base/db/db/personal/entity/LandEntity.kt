/*
 * Room row for the contract_land table, keyed by guid, built from a synced land item by from() and
 * compared field by field. The companion factory fills every column except content, which stays
 * null, and replaces missing contract values with defaults. equals and hashCode cover all
 * twenty-two columns, so two rows sharing a guid but differing in any other column are unequal.
 */
package com.ralranix.agri.operation.base.db.db.personal.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.ralranix.cloud.agri.model.SyncLandsBean

/**
 * Every column has a default so from() can use the no-argument constructor; guid is the primary
 * key while id is an ordinary column.
 */
@Entity(tableName = "contract_land")
data class LandEntity(
    var id: Long = 0,
    @PrimaryKey
    var guid: String = "",
    var field_id: Long = 0,
    var field_guid: String = "",
    var type: Int = 0,
    var source: Int = 0,
    var name: String = "",
    var contract_id: Long = 0,
    var contract_uid: String = "",
    var center_lat: Double = 0.0,
    var center_lng: Double = 0.0,
    var area_id: Long = 0,
    var area_name: String = "",
    var province_id: Long = 0,
    var province_name: String = "",
    var city_id: Long = 0,
    var city_name: String = "",
    var bound_area_size: Double = 0.0,
    var bound_count: Int = 0,
    var update_microts: Long = 0,
    var update_at: Long = 0,
    var content: String? = null
) {
    companion object {
        /**
         * Builds a default entity and overwrites 21 of its columns inside apply; content is not
         * set and remains null.
         */
        fun from(bean: SyncLandsBean.LandsItem) = LandEntity().apply {
            // The entity id and guid come from the bean's container_field values, while field_id
            // and field_guid below come from the bean's own field values.
            id = bean.container_field_id
            guid = bean.container_field_guid
            area_id = bean.area_id
            area_name = bean.area_name
            bound_area_size = bean.bound_area_size
            bound_count = bean.bound_count
            center_lat = bean.center_lat
            center_lng = bean.center_lng
            city_id = bean.city_id
            city_name = bean.city_name
            field_guid = bean.field_guid
            field_id = bean.field_id
            name = bean.name
            province_id = bean.province_id
            province_name = bean.province_name
            source = bean.source
            type = bean.type
            update_at = bean.update_at
            update_microts = bean.update_microts
            // These two bean values may be null; a null uid becomes an empty string and a null id
            // becomes 0.
            contract_uid = bean.contract_uid ?: ""
            contract_id = bean.contract_id ?: 0
        }
    }


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LandEntity) return false

        if (id != other.id) return false
        if (guid != other.guid) return false
        if (field_id != other.field_id) return false
        if (field_guid != other.field_guid) return false
        if (type != other.type) return false
        if (source != other.source) return false
        if (name != other.name) return false
        if (contract_id != other.contract_id) return false
        if (contract_uid != other.contract_uid) return false
        // Doubles are compared with compareTo rather than !=, so NaN matches NaN and 0.0 differs
        // from -0.0, consistent with Double.hashCode used below.
        if (center_lat.compareTo(other.center_lat) != 0) return false
        if (center_lng.compareTo(other.center_lng) != 0) return false
        if (area_id != other.area_id) return false
        if (area_name != other.area_name) return false
        if (province_id != other.province_id) return false
        if (province_name != other.province_name) return false
        if (city_id != other.city_id) return false
        if (city_name != other.city_name) return false
        if (bound_area_size.compareTo(other.bound_area_size) != 0) return false
        if (bound_count != other.bound_count) return false
        if (update_microts != other.update_microts) return false
        if (update_at != other.update_at) return false
        // content takes part in equality although from() never sets it, so a stored entity with
        // content differs from a fresh copy of the same bean.
        if (content != other.content) return false

        return true
    }

    override fun hashCode(): Int {
        // Hashes every column compared in equals, folding each into result with multiplier 31; for
        // example id 5 gives 5, then a guid hash of 7 gives 31 * 5 + 7 = 162.
        var result = id.hashCode()
        result = 31 * result + guid.hashCode()
        result = 31 * result + field_id.hashCode()
        result = 31 * result + field_guid.hashCode()
        // Int columns are added as they are, since an Int is its own hash.
        result = 31 * result + type
        result = 31 * result + source
        result = 31 * result + name.hashCode()
        result = 31 * result + contract_id.hashCode()
        result = 31 * result + contract_uid.hashCode()
        result = 31 * result + center_lat.hashCode()
        result = 31 * result + center_lng.hashCode()
        result = 31 * result + area_id.hashCode()
        result = 31 * result + area_name.hashCode()
        result = 31 * result + province_id.hashCode()
        result = 31 * result + province_name.hashCode()
        result = 31 * result + city_id.hashCode()
        result = 31 * result + city_name.hashCode()
        result = 31 * result + bound_area_size.hashCode()
        result = 31 * result + bound_count
        result = 31 * result + update_microts.hashCode()
        result = 31 * result + update_at.hashCode()
        // A null content contributes 0.
        result = 31 * result + (content?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "LandEntity(id=$id, guid=$guid, field_id=$field_id, field_guid=$field_guid, type=$type, source=$source, name=$name, contract_id=$contract_id, contract_uid=$contract_uid, center_lat=$center_lat, center_lng=$center_lng, area_id=$area_id, area_name=$area_name, province_id=$province_id, province_name=$province_name, city_id=$city_id, city_name=$city_name, bound_area_size=$bound_area_size, bound_count=$bound_count, update_microts=$update_microts, update_at=$update_at, content=$content)"
    }


}
