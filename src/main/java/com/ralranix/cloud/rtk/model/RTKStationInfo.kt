package com.ralranix.cloud.rtk.model

/**
 * One cloud RTK base station's state, as pushed to a rover.
 */
class RTKStationInfo {
    var station_id: Int = 0
    var name: String = ""
    var latitude: Double = 0.0
    var longitude: Double = 0.0
    var altitude: Double = 0.0
    var coolect_type: Int = 0
    var satellite_number: Int = 0
    var sim_rssi: Int = 0
    var sim_state: Int = 0
    var voltage: Double = 0.0
}
