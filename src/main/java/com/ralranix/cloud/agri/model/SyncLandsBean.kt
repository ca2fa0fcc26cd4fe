package com.ralranix.cloud.agri.model

/**
 * One page of a land sync (the user's lands, or one contract's): lands changed after the offset,
 * guids deleted, how many remain and the next offset (0 or less when there is no more).
 */
class SyncLandsBean {
    var contract_id: Long? = null
    var items: List<LandsItem> = ArrayList()
    var deletes: List<String> = ArrayList()
    var remain_count: Long = 0
    var next_offset: Long = 0

    class LandsItem {
        var container_field_id: Long = 0
        var container_field_guid: String = ""
        var field_id: Long = 0
        var field_guid: String = ""
        var contract_id: Long? = null
        var contract_uid: String? = null
        var type: Int = 0
        var source: Int = 0
        var name: String = ""
        var area_id: Long = 0
        var area_name: String = ""
        var city_id: Long = 0
        var city_name: String = ""
        var province_id: Long = 0
        var province_name: String = ""
        var center_lat: Double = 0.0
        var center_lng: Double = 0.0
        var bound_area_size: Double = 0.0
        var bound_count: Int = 0
        var create_at: Long = 0
        var update_at: Long = 0
        var update_microts: Long = 0
    }
}
