/*
 * Plain data class summarising one land: ids and guids, field and contract links, center
 * coordinates, region names, boundary size and count, and update times; it has no Room annotation.
 */
package com.ralranix.agri.operation.base.db.db.personal.entity

data class SimpleLandEntity(
    var id: Long,
    var guid: String,
    var field_id: Long,
    var field_guid: String,
    var type: Int,
    var source: Int,
    var name: String,
    var contract_id: Long,
    var contract_uid: String,
    var center_lat: Double,
    var center_lng: Double,
    var area_id: Long,
    var area_name: String,
    var province_id: Long,
    var province_name: String,
    var city_id: Long,
    var city_name: String,
    var bound_area_size: Double,
    var bound_count: Int,
    var update_microts: Long,
    var update_at: Long
)
