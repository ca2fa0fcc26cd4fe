package com.ralranix.cloud.agri.model

/**
 * One UAV of the account, kept whole as JSON next to the UAV table's columns.
 */
class UavBean {
    var sn: String? = null
    var name: String? = null
    var fc_id: String? = null
    var a_addr: String? = null
    var lock_at: Int = 0
    var profile: Profile? = null

    class Profile {
        var color: Int = 0
    }
}
