package com.ralranix.cloud.agri.model

/**
 * One land added to a contract, under the guid it has there.
 */
class ShareLandToContractBean {
    var field_guid: String = ""
    var container_field_guid: String = ""
}
