package com.ralranix.agri.operation.base.db.db.personal.entity

class UavEntity {

    /**
     * sn defaults to an empty string, while the other text fields stay null until set.
     */
    var sn: String = ""
    var fcId: String? = null
    var aAddr: String? = null
    var name: String? = null
    var lockAt: Int = 0

    var rawData: String? = null

    companion object
}
