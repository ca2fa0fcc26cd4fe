/*
 * Holds one task record: operator, stations, machine, fields, routes, description and creation
 * time; only ground_station can be reassigned after construction.
 */
package com.ralranix.agri.operation.record.model

data class TaskRecord(
    val guid: String,
    val version: Int,
    val user: User,
    var ground_station: GroundStation,
    val remote_control: RemoteControl,
    val rtk_station: RtkStation,
    val machine: Machine,
    val field_type: Int,
    val fields: List<Field>,
    val scene: Int,
    val route: List<Route>,
    val description: Description,
    val create_at: Long
) {
    /**
     * Known version values; nothing here checks that version is one of them.
     */
    companion object {
        const val VERSION_1 = 1
        const val VERSION_2 = 2
        const val VERSION_3 = 3
        const val VERSION_4 = 4
    }
}
