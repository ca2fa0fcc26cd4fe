package com.dorravia.support.geo

/**
 * A LatLng with an altitude in metres.
 */
open class LatLngAlt(
    latitude: Double,
    longitude: Double,
    override var altitude: Double
) : LatLng(latitude, longitude), ILatLngAlt {

    constructor() : this(0.0, 0.0, 0.0)

    /** Altitude 0. */
    constructor(point: ILatLng) : this(point.latitude, point.longitude, 0.0)

    constructor(point: ILatLngAlt) : this(point.latitude, point.longitude, point.altitude)

    override fun clone(): LatLngAlt = super.clone() as LatLngAlt

    override fun equals(other: Any?): Boolean =
        super.equals(other) && altitude == (other as LatLngAlt).altitude

    override fun hashCode(): Int = 31 * super.hashCode() + altitude.hashCode()

    override fun toString(): String = "LatLngAlt(latitude=$latitude, longitude=$longitude, altitude=$altitude)"
}
