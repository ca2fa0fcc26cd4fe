package com.ralranix.agri.prescription.model

import com.dorravia.support.geo.ILatLng

/**
 * A route point as the prescription tools see it: its position and its spray nozzles (0 means the
 * leg that ends here does not spray).
 */
class WayPoint(
    override var latitude: Double = 0.0,
    override var longitude: Double = 0.0,
    var spray: Int = 0
) : ILatLng
