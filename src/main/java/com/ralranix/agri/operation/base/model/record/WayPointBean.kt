/*
 * Mutable record of one waypoint: position, spray, heading, speed, height, reference and spiral
 * settings. Every field has a default, so an instance made with no arguments can be filled in
 * field by field.
 */
package com.ralranix.agri.operation.base.model.record

class WayPointBean {
    var lat: Double=0.0
    var lng: Double=0.0
    var spray: Int=0
    var param0: Int=0
    var param1: Int=0
    var param2: Int=0
    var param3: Int=0
    var spiral_guid:String? = null
    var spiral_distance_above_top: Double=0.0
    var heading: Int=0
    var speed: Double = 0.0
    var height: Double = 0.0
    var head_type: Int = 0
    var type: Int = 0
    var ref_type: Int = 0
    var ref_index: Int=0
    var ref_altitude: Double = 0.0
    var height_type:Int = 0
    var spiral_speed: Double=0.0
    var spiral_round: Double=0.0
    var spiral_radius: Double=0.0
}
