package com.dorravia.support.geo

/**
 * Maps geographic positions to a local plane (x east, y north, metres) and back.
 */
interface IProjection {
    fun GeoPoint2Point(geoPoint: ILatLng): Point
    fun Point2GeoPoint(x: Double, y: Double): LatLng
    fun Point2GeoPoint(point: IPoint): LatLng
}
