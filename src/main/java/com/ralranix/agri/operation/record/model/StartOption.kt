/*
 * Read-only data class of six properties, including a GuidePoint list that equality compares
 * element by element.
 */
package com.ralranix.agri.operation.record.model

data class StartOption(
    val guide_point: List<GuidePoint>,
    val guide_point_mode: Int,
    val height: Int,
    val speed: Int,
    val terrain: Int,
    val auto_obstacle_avoid: Boolean
)
