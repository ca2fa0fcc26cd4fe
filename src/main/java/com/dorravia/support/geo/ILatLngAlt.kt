package com.dorravia.support.geo

/**
 * A geographic position with an altitude in metres.
 */
interface ILatLngAlt : ILatLng {
    var altitude: Double
}
