package com.ralranix.cloud.agri.model

/**
 * A contract to create, or to update when guid names an existing one.
 */
class NewContractBody {
    var guid: String = ""
    var name: String = ""
    var crop: String = ""
    var address: String = ""
    var description: String = ""
    var user_uid: String = ""
    var area_size: Double = 0.0
    var unit_price: Double = 0.0
    var start_at: Long = 0
    var end_at: Long = 0
    var lat: Double = 0.0
    var lng: Double = 0.0
    var range: Range? = null

    class Range(var type: Int, var targets: List<String>)
}
