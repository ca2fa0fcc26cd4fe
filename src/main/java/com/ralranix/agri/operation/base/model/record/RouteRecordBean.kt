/*
 * A mutable record of one route operation. It holds the ids that link it to user, team, task,
 * field, land and contract, the RTK station, ground station, aircraft, remote controller and
 * battery, the waypoints, and open-ended summary and options maps. It has no logic.
 */
package com.ralranix.agri.operation.base.model.record

class RouteRecordBean {
    var guid: String? = null
    var type: Int = 0
    var user_guid: String? = null
    var team_guid: String? = null
    var task_id: Long = 0
    var task_guid: String? = null
    var container_field_guid: String? = null
    var container_field_id: Long = 0
    var land_id: Long = 0
    var land_guid: String? = null
    var land_type: Int = 0
    var contract_guid: String? = null
    var contract_id: Long = 0
    var land_history_guid: String? = null
    var rtk_station: RTKStationBean? = null
    var ground_station: GroundStationBean? = null
    var uav: UavBean? = null
    var emulator: Boolean = false
    var emulator_type: Int = 0
    var waypoints: List<WayPointBean>? = null
    var summary: HashMap<String, Any>? = null
    var options: HashMap<String, Any>? = null
    var create_at: Long = 0 // 创建时间
    var action: Int = 0
    /**
     * Unlike the other nested beans, this starts as a fresh non-null instance.
     */
    var remote_controller: RemoteController = RemoteController()
    var battery: BatteryBean? = null
    var recovery: Boolean = false
    var sequence: Int = 0
    /**
     * Every new record starts at version 3 unless it is overwritten.
     */
    var version : Int =3
}
