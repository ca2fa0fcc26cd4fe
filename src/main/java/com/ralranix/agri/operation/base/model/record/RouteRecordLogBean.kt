/*
 * A mutable snapshot of one moment along a route. It holds GPS and local time, position and
 * heading, route index and status, flight-controller and positioning flags, and optional nested
 * progress, spray, battery and user-operation details. The nested classes are plain holders. Only
 * ProgressInfo adds behavior, a one-line text form.
 */
package com.ralranix.agri.operation.base.model.record

class RouteRecordLogBean {


    var gps_utc: Long = 0
    var timestamp: Long = 0

    var lat: Double = 0.0
    var lng: Double = 0.0
    var alt: Double = 0.0
    var heading: Double = 0.0
    var route_index: Int = 0
    var route_status: Int = 0
    var done_area_size: Double = 0.0
    var fc_status: Int = 0
    var fc_sensor_status: Int = 0
    var flight_mode: Int = 0
    var rtk_diff: Int = 0
    var fix_mode: Int = 0
    var sonar_enabled: Boolean = false
    /**
     * Each nested section below may be null when that detail is absent from the snapshot.
     */
    var progress: ProgressInfo? = null
    var spray: SprayInfo? = null
    var battery: BatteryInfo? = null
    var user_operation: UserOperation? = null


    class UserOperation {
        var id = 0
        var time: Long = 0
    }

    class BatteryInfo {
        var type: Int = 0
        var status: Long = 0
        var soc: Double = 0.0
        var mod_state: Int = 0
        var model: Int = 0
    }

    class ProgressInfo {
        /**
         * This defaults to an empty list rather than null, so it can be printed or iterated
         * safely.
         */
        var indexes: List<Int> = ArrayList<Int>()
        var count: Int = 0
        var length: Double = 0.0
        var total_length: Double = 0.0
        var total_count: Int = 0
        var area_size: Double = 0.0
        var total_area_size: Double = 0.0
        /**
         * Builds one line of labelled values, for example area_size=2.5, ..., count=3, and ends
         * with a closing brace.
         */
        override fun toString(): String {
            return "ProgressInfo{" +
                    "area_size=" + area_size + // 已完成面积
                    ", cloumns=" + length + // 已完成长度
                    ", count=" + count + // 已完成点个数
                    ", indexes=" + indexes + // 已完成点列表，区间
                    ", total_area_size=" + total_area_size + // 总面积
                    ", total_length=" + total_length + // 总长度
                    ", total_count=" + total_count + // 总点个数
                    '}'.toString()
        }
    }


    class SprayInfo {
        var mode = 0
        var system_status = 0
        var flowmeter_status = 0
        var flow = 0
        var container_status = 0
        var indicator_status = 0
        var residual = 0
        /**
         * Both arrays start with four zeroed entries, but nothing enforces that length if they are
         * reassigned.
         */
        var pump_status = IntArray(4)
        var atomizer_status = IntArray(4)
        var recovery_status = 0


    }

    class SpreadInfo {
        var mode = 0
        var system_status = 0
        var motor_status = 0
        var residual = 0
        var flow = 0
        /**
         * fan_speeds and fan_status each start as eight zeroed entries.
         */
        var fan_speeds = IntArray(8)
        var fan_status = IntArray(8)
    }


}
