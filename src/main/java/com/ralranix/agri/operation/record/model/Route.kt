/*
 * Groups eleven read-only properties, nesting Option, Summary, Breakpoint and two lists;
 * data-class equality compares each nested value through its own equals.
 */
package com.ralranix.agri.operation.record.model

data class Route(
    val guid: String,
    val type: Int,
    val recovery: Boolean,
    val startLat: Double,
    val startLng: Double,
    val options: Option,
    val waypoints: List<Waypoint>,
    val waypoint_profiles: List<WayPointProfile>,
    val summary: Summary,
    val task_id: Long,
    val breakpoint: Breakpoint
)
