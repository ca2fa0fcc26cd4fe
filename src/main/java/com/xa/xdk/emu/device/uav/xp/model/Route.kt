/*
 * Holds one route as plain mutable fields: ids, the index range of lines it covers, optional
 * flight options and UAV state, 16 custom bytes and its waypoints, with the companion constants
 * naming the values used for type and state.
 */
package com.xa.xdk.emu.device.uav.xp.model

//封装的航线对象
class Route {

    var id: Long = 0
    var version = 1
    var type = 0
    var work_order_id: Long = 0
    var work_area_id: Long = 0
    var area_size = 0.0
    var line_start_index = 0
    var line_end_index = 0
    var create_time: Long = 0
    /**
     * The backing field is marked transient, so serializers that honour that modifier leave it
     * out; its values are the STATE_ constants.
     */
    @Transient
    var state = 0

    var options: Options? = null

    var uav_states: UavState? = null
    var custom = ByteArray(16)
    var waypoints: Array<WayPoint> = emptyArray()


    companion object {
        const val TYPE_AUTO = 1
        const val TYPE_CUSTOM = 2

        const val STATE_STANDBY = 0
        const val STATE_UNFINISHED = 1
        const val STATE_INTERRUPT = 2
        const val STATE_COMPLETED = 3
    }


    /**
     * As an inner class, an Options can only be created through an existing Route instance.
     */
    inner class Options {
        var startIndex = 0
        var endIndex = 0
        var max_distance = 0.0
        var height = 0.0
        var speed = 0.0
        var spray_width = 0.0
        var spray_flow = 0
        var spray_speed = 0
    }

    inner class UavState {
        var battery_voltage = 0.0
        var battery_power = 0.0
        var capacity = 0          //容量  : 能喷多少
        var gps_number = 0
        var gps_fixmode = 0
        var sonar_enable = false
    }
}
