package com.dorravia.support.geo.util

import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.LatLng
import kotlin.math.abs
import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.math.tan

/**
 * Geodesy on a sphere of the earth's radius: distances in metres, headings in degrees clockwise
 * from north (-180..180), areas in square metres.
 */
object SphericalUtil {
    const val EARTH_RADIUS = 6371009.0

    /** Central angle between two points, in radians (haversine). */
    private fun angle(from: ILatLng, to: ILatLng): Double {
        val lat1 = Math.toRadians(from.latitude)
        val lat2 = Math.toRadians(to.latitude)
        val dLat = lat2 - lat1
        val dLng = Math.toRadians(to.longitude - from.longitude)
        val h = sin(dLat / 2) * sin(dLat / 2) + cos(lat1) * cos(lat2) * sin(dLng / 2) * sin(dLng / 2)
        return 2 * asin(sqrt(h.coerceIn(0.0, 1.0)))
    }

    @JvmStatic
    fun computeDistanceBetween(from: ILatLng, to: ILatLng): Double = angle(from, to) * EARTH_RADIUS

    @JvmStatic
    fun computeHeading(from: ILatLng, to: ILatLng): Double {
        val lat1 = Math.toRadians(from.latitude)
        val lat2 = Math.toRadians(to.latitude)
        val dLng = Math.toRadians(to.longitude - from.longitude)
        val heading = atan2(sin(dLng) * cos(lat2), cos(lat1) * sin(lat2) - sin(lat1) * cos(lat2) * cos(dLng))
        return wrap(Math.toDegrees(heading))
    }

    /** The point [distance] metres from [from] along [heading] degrees. */
    @JvmStatic
    fun computeOffset(from: ILatLng, distance: Double, heading: Double): LatLng {
        val d = distance / EARTH_RADIUS
        val h = Math.toRadians(heading)
        val lat1 = Math.toRadians(from.latitude)
        val lng1 = Math.toRadians(from.longitude)
        val lat2 = asin(sin(lat1) * cos(d) + cos(lat1) * sin(d) * cos(h))
        val lng2 = lng1 + atan2(sin(h) * sin(d) * cos(lat1), cos(d) - sin(lat1) * sin(lat2))
        return LatLng(Math.toDegrees(lat2), wrap(Math.toDegrees(lng2)))
    }

    /** Length of the open path through [path]. */
    @JvmStatic
    fun computeLength(path: List<ILatLng>): Double {
        var length = 0.0
        for (i in 1 until path.size) {
            length += computeDistanceBetween(path[i - 1], path[i])
        }
        return length
    }

    /** Midpoint of the great circle between the two points. */
    @JvmStatic
    fun computeMiddlePoint(from: ILatLng, to: ILatLng): LatLng {
        val lat1 = Math.toRadians(from.latitude)
        val lat2 = Math.toRadians(to.latitude)
        val lng1 = Math.toRadians(from.longitude)
        val dLng = Math.toRadians(to.longitude - from.longitude)
        val bx = cos(lat2) * cos(dLng)
        val by = cos(lat2) * sin(dLng)
        val lat = atan2(sin(lat1) + sin(lat2), sqrt((cos(lat1) + bx) * (cos(lat1) + bx) + by * by))
        val lng = lng1 + atan2(by, cos(lat1) + bx)
        return LatLng(Math.toDegrees(lat), wrap(Math.toDegrees(lng)))
    }

    /** Area of the closed polygon [path] (the last point joins the first), always positive. */
    @JvmStatic
    fun computeArea(path: List<ILatLng>): Double = abs(computeSignedArea(path))

    /** Counter-clockwise polygons are positive. */
    @JvmStatic
    fun computeSignedArea(path: List<ILatLng>): Double {
        if (path.size < 3) return 0.0
        var total = 0.0
        var prev = path[path.size - 1]
        var prevTanLat = tan((Math.PI / 2 - Math.toRadians(prev.latitude)) / 2)
        var prevLng = Math.toRadians(prev.longitude)
        for (point in path) {
            val tanLat = tan((Math.PI / 2 - Math.toRadians(point.latitude)) / 2)
            val lng = Math.toRadians(point.longitude)
            total += polarTriangleArea(tanLat, lng, prevTanLat, prevLng)
            prevTanLat = tanLat
            prevLng = lng
        }
        return total * EARTH_RADIUS * EARTH_RADIUS
    }

    /** Signed area of the triangle (north pole, point 1, point 2) on the unit sphere. */
    private fun polarTriangleArea(tan1: Double, lng1: Double, tan2: Double, lng2: Double): Double {
        val deltaLng = lng1 - lng2
        val t = tan1 * tan2
        return 2 * atan2(t * sin(deltaLng), 1 + t * cos(deltaLng))
    }

    private fun wrap(degrees: Double): Double {
        var d = degrees
        while (d > 180) d -= 360
        while (d < -180) d += 360
        return d
    }
}
