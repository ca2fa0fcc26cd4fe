package com.ralranix.agri.operation.component.route.model

/**
 * Where an interrupted route is resumed: the route that was flown, the index of the waypoint it
 * stopped at, and the position of the stop.
 */
class BreakPoint() {
    var fcID: String? = null
    var route: Route<*>? = null
    var pointIndex: Int = -1
    var latitude: Double = 0.0
    var longitude: Double = 0.0

    /**
     * Resumes [route] at waypoint [pointIndex]; the position is that waypoint's, or stays 0 when
     * the index is outside the route.
     */
    constructor(route: Route<*>?, pointIndex: Int) : this() {
        this.route = route
        this.pointIndex = pointIndex
        val wayPoints = route?.wayPoints ?: return
        if (pointIndex in wayPoints.indices) {
            latitude = wayPoints[pointIndex].latitude
            longitude = wayPoints[pointIndex].longitude
        }
    }

    override fun toString(): String {
        return "BreakPoint(fcID=$fcID, pointIndex=$pointIndex, latitude=$latitude, longitude=$longitude)"
    }
}
