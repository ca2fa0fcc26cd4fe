/*
 * A point carrying latitude, longitude and altitude inherited from LatLngAlt, plus a station, a
 * base id and base position, and integer source and collect-type codes, all defaulting to null or
 * zero.
 */
package com.a2.dorravia.comm_base.model.route

import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.ILatLngAlt
import com.dorravia.support.geo.LatLngAlt

open class SurveyPoint: LatLngAlt {
    var station: SurveyDatum? = null
    var base_id: Long = 0
    var base_lat: Double = 0.0
    var base_lng: Double = 0.0
    var base_alt: Double = 0.0
    var source: Int = 0
    var base_collect_type: Int = 0

    constructor(): super()
    constructor(latitude: Double, longitude: Double, altitude: Double): super(latitude, longitude, altitude)
    constructor(point: ILatLng): super(point)
    constructor(point: ILatLngAlt): super(point)
}
