package com.ralranix.agri.operation.base.model.record

/**
 * The phone or tablet that flew the route: its system build, the app version and its position.
 */
class GroundStationBean {
    var os: String? = null
    var version: String? = null
    var lat: Double = 0.0
    var lng: Double = 0.0
}
