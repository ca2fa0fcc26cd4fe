package com.ralranix.agri.prescription.model

import com.dorravia.support.geo.ILatLng

/**
 * A route point as the prescription tools see it: its position and its spray nozzles (0 means the
 * leg that ends here does not spray).
 */
class WayPoint(
    private var lat: Double = 0.0,
    private var lng: Double = 0.0,
    var spray: Int = 0
) : ILatLng {
    override fun getLatitude(): Double = lat

    override fun setLatitude(latitude: Double) {
        lat = latitude
    }

    override fun getLongitude(): Double = lng

    override fun setLongitude(longitude: Double) {
        lng = longitude
    }
}
