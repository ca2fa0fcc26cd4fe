package com.ralranix.nofly.model

import com.dorravia.support.geo.LatLng

/**
 * A no-fly area: a circle (TYPE_CIRCLE, centre lat/lng and radius in metres) or a polygon
 * (TYPE_POLYGON, points). isWhite is set when the signed-in user's whitelist lifts it.
 */
class NoFlyArea {
    var id: Long = 0
    var type: Int = TYPE_CIRCLE
    var lat: Double = 0.0
    var lng: Double = 0.0
    var radius: Double = 0.0
    var points: List<LatLng>? = null
    var isWhite: Boolean = false

    companion object {
        const val TYPE_CIRCLE = 1
        const val TYPE_POLYGON = 2
    }
}
