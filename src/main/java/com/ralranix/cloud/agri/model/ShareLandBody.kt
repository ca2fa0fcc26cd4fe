package com.ralranix.cloud.agri.model

/**
 * Lands (by guid) to bind to, or unbind from, a contract.
 */
class ShareLandBody {
    var contract_guid: String = ""
    var fields: MutableList<String> = ArrayList()
}
