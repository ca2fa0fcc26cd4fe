package com.dorravia.support.geo

/**
 * A geographic position in degrees (WGS84).
 */
interface ILatLng {
    var latitude: Double
    var longitude: Double
}
