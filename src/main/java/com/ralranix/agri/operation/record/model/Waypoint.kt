/*
 * One route point: lat and lng position, speed, height with height_type, heading with head_type,
 * six generic params, section index, hold time, spray value and reference altitude, index and
 * type.
 */
package com.ralranix.agri.operation.record.model

data class Waypoint(
    val index: Int,
    val type: Int,
    val lat: Double,
    val lng: Double,
    val speed: Double,
    val height: Double,
    val height_type: Int,
    val heading: Int,
    val head_type: Int,
    val param0: Int,
    val param1: Int,
    val param2: Int,
    val param3: Int,
    val param4: Int,
    val param5: Int,
    val section_index: Int,
    val hold_time: Int,
    val ref_altitude: Double,
    val ref_index: Int,
    val ref_type: Int,
    val spray: Int
)
