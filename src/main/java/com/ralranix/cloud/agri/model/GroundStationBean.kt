package com.ralranix.cloud.agri.model

/**
 * The account's ground station link settings: DT address, radio channel and network id.
 */
class GroundStationBean {
    var g_addr: String = ""
    var channel: String = ""
    var network_id: String = ""
}
