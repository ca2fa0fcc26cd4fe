package com.ralranix.cloud.agri.model

/**
 * The account's devices: its UAVs and its ground station.
 */
class AccountBean {
    var uavs: List<UavBean>? = null
    var gs: GroundStationBean? = null
}
