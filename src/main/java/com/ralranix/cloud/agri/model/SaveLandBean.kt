package com.ralranix.cloud.agri.model

/**
 * The ids the cloud gave a saved land.
 */
class SaveLandBean {
    var container_field_id: Long = 0
    var container_field_guid: String = ""
}
