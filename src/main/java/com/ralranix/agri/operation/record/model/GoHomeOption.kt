/*
 * Home latitude and longitude with assist points, assist type, height, speed and terrain values.
 */
package com.ralranix.agri.operation.record.model

data class GoHomeOption(
        val assist_point: List<AssistPoint>,
        val assist_type: Int,
        val home_lat: Double,
        val home_lng: Double,
        val height: Int,
        val speed: Int,
        val terrain: Int
)
