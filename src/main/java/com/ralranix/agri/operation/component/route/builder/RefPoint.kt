package com.ralranix.agri.operation.component.route.builder

import com.ralranix.agri.operation.base.interfaces.land.IRefPoint

/**
 * A reference-line point made by a builder, such as the point where a line is cut at a break point.
 */
class RefPoint : IRefPoint {
    private var lat: Double = 0.0
    private var lng: Double = 0.0
    private var alt: Double = 0.0
    override var type: Int = IRefPoint.TYPE_NONE

    override fun getLatitude(): Double = lat

    override fun setLatitude(latitude: Double) {
        lat = latitude
    }

    override fun getLongitude(): Double = lng

    override fun setLongitude(longitude: Double) {
        lng = longitude
    }

    override fun getAltitude(): Double = alt

    override fun setAltitude(altitude: Double) {
        alt = altitude
    }

    override fun toString(): String {
        return "RefPoint(latitude=$latitude, longitude=$longitude, altitude=$altitude, type=$type)"
    }
}
