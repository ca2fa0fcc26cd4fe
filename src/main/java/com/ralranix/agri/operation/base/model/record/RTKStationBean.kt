package com.ralranix.agri.operation.base.model.record

/**
 * The RTK base station the UAV used: its id and position.
 */
class RTKStationBean {
    var id: Int = 0
    var lat: Double = 0.0
    var lng: Double = 0.0
    var alt: Double = 0.0
}
