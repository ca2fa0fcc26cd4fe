package com.ralranix.cloud.agri.model

/**
 * One page of the contract sync: the contracts changed after the cursor, the guids deleted, and
 * the next cursor (0 when there is no more).
 */
class ContractsBean {
    var data: List<Data> = ArrayList()
    var deletes: List<String> = ArrayList()
    var position: Long = 0

    class Data {
        var id: Long = 0
        var guid: String = ""
        var name: String = ""
        var crop: String = ""
        var address: String = ""
        var description: String = ""
        var user_uid: String = ""
        var area_size: Double = 0.0
        var unit_price: Double = 0.0
        var survey_area_size: Double = 0.0
        var spray_area_size: Double = 0.0
        var start_at: Long = 0
        var end_at: Long = 0
        var lat: Double = 0.0
        var lng: Double = 0.0
        var update_microts: Long = 0
        var range: NewContractBody.Range? = null
    }
}
