package com.ralranix.cloud.agri.model

/**
 * A device registered in the cloud under its hardware id.
 */
class Device {
    var id: String? = null
    var sn: String? = null
}
