package com.dorravia.support.geo

/**
 * Plain mutable position; two positions are equal when both coordinates are.
 */
open class LatLng(
    override var latitude: Double = 0.0,
    override var longitude: Double = 0.0
) : ILatLng, Cloneable {

    constructor(point: ILatLng) : this(point.latitude, point.longitude)

    public override fun clone(): LatLng = super.clone() as LatLng

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LatLng || other.javaClass != javaClass) return false
        return latitude == other.latitude && longitude == other.longitude
    }

    override fun hashCode(): Int = 31 * latitude.hashCode() + longitude.hashCode()

    override fun toString(): String = "LatLng(latitude=$latitude, longitude=$longitude)"
}
