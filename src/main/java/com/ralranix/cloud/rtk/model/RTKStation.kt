/*
 * Station bean filled from the rtk/stations reply. sharecode is its only nullable field, and
 * isLocalDevice defaults to false.
 */
package com.ralranix.cloud.rtk.model

/**
 * A cloud RTK base station near a position.
 */
class RTKStation {
    var station_id: Int = 0
    var dev_id: String = ""
    var name: String = ""
    var sharecode: String? = null
    var lat: Double = 0.0
    var lng: Double = 0.0
    var alt: Double = 0.0
    var fix_mod: Int = 0
    var sim_rssi: Int = 0
    var work_mode: Int = 0
    var utc: Long = 0
    var isLocalDevice: Boolean = false
}
