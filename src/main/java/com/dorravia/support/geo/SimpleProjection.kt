package com.dorravia.support.geo

import kotlin.math.cos

/**
 * Equirectangular projection around [base]: x grows east and y north, in metres. Good for the size
 * of a field; distortion grows with the distance from the base.
 */
class SimpleProjection(base: ILatLng) : IProjection {
    val base: ILatLng = LatLng(base.latitude, base.longitude)

    private val metersPerDegreeLat = Math.toRadians(1.0) * EARTH_RADIUS
    private val metersPerDegreeLng = metersPerDegreeLat * cos(Math.toRadians(base.latitude))

    constructor(latitude: Double, longitude: Double) : this(LatLng(latitude, longitude))

    override fun GeoPoint2Point(geoPoint: ILatLng): Point =
        Point(
            (geoPoint.longitude - base.longitude) * metersPerDegreeLng,
            (geoPoint.latitude - base.latitude) * metersPerDegreeLat
        )

    override fun Point2GeoPoint(x: Double, y: Double): LatLng =
        LatLng(base.latitude + y / metersPerDegreeLat, base.longitude + x / metersPerDegreeLng)

    override fun Point2GeoPoint(point: IPoint): LatLng = Point2GeoPoint(point.x, point.y)

    companion object {
        const val EARTH_RADIUS = 6378137.0
    }
}
