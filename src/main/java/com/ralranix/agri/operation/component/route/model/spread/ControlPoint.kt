package com.ralranix.agri.operation.component.route.model.spread

/**
 * A point where a spread route crosses a grid row: the waypoint whose leg it lies on, its distance
 * to the end of that leg (m) and its position.
 */
class ControlPoint {
    var index: Int = 0
    var distance: Double = 0.0
    var lat: Double = 0.0
    var lng: Double = 0.0

    override fun toString(): String {
        return "ControlPoint(index=$index, distance=$distance, lat=$lat, lng=$lng)"
    }
}
