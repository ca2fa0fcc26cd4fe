/*
 * Holds a route, made of its waypoints, its waypoint profiles, route-wide options and a
 * device-state snapshot, with the last two held in inner classes. Both arrays start out empty, and
 * RoverRouteAction treats an empty waypoint array as nothing to drive.
 */
package com.xa.xdk.emu.device.rover.model

class RouteV2 {
    var custom: ByteArray = ByteArray(16)
    var id: Long = 0
    var options: Options? = null

    @Transient
    var state: Int = 0

    var area_size: Double = 0.0

    var uav_states: UavState? = null

    var waypoints = arrayOf<WayPointV2>()
    var waypointProfiles = arrayOf<WayPointProfileV2>()
    var create_time: Long = 0
    var type: Int = 0
    var version: Int = 0x01


    /**
     * contentToString prints each array element rather than the array reference.
     */
    override fun toString(): String {
        return "RouteV2(id=$id, type=$type, create_time=$create_time, waypoints=${waypoints.contentToString()}, waypointProfiles=${waypointProfiles.contentToString()})"
    }


    /**
     * This is an inner class rather than a nested one, so every Options instance needs an
     * enclosing RouteV2.
     */
    inner class Options {
        var startIndex: Int = 0
        var endIndex: Int = 0
        var height: Double = 0.0
        var speed: Double = 0.0
        var spray_speed: Int = 0
        var spray_width: Double = 0.0
        var spray_flow: Int = 0
    }

    inner class UavState {
        var battery_voltage = 0.0
        var battery_power = 0.0
        var capacity: Int = 0
        var gps_number: Int = 0
        var gps_fixmode: Int = 0
        var sonar_enable: Boolean = false

    }
}
