package com.ralranix.support.algorithm.route.model

/**
 * A waypoint as the terrain interpolation reads it: position in degrees, height above the
 * terrain and speed in metres (per second), and the flight-control fields of the route's own
 * waypoint (param5 holds its work time).
 */
class WayPoint {
    var latitude = 0.0
    var longitude = 0.0
    var height = 0.0
    var speed = 0.0
    var type = 0
    var headType = 0
    var heightType = 0
    var heading = 0
    var param0 = 0
    var param1 = 0
    var param2 = 0
    var param3 = 0
    var param5 = 0
}
