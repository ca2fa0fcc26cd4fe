/*
 * Ties an indexed profile to the waypoints between start_wp and end_wp.
 */
package com.ralranix.agri.operation.record.model

data class WayPointProfile(
    val index: Int,
    val start_wp: Int,
    val end_wp: Int,
    val row_num: Int,
    val trans_type: Int,
    val work_area: Int
)
