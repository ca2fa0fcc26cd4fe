/*
 * A home point as a LatLngAlt, plus a name, a length and a default flag that are set after
 * construction.
 */
package com.ralranix.agri.operation.base.model.route

import com.dorravia.support.geo.LatLngAlt

class HomePointTarget(lat: Double, lng: Double, altitude: Double) : LatLngAlt(lat, lng, altitude) {
    var name: String? = null
    var length: Double = 0.0
    var isDefault: Boolean = false
}
