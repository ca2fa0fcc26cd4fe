/*
 * Holds a drone's flight distance and height limits with defaults; maxRTKHeight returns
 * toGroundHeightMax as a Double.
 */
package com.ralranix.agri.operation.base.model.uav

class UavFlightProfile {

    var updated = false

    var taskLevelDistanceMax: Int = 20000
    var rcLevelDistanceMax: Int = 2000
    var toStartPointHeightMax: Int = 200
    var toGroundHeightMax: Int = 30


    val maxRTKHeight: Double
        get() = toGroundHeightMax.toDouble()

}
