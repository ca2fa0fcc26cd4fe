/*
 * Converts between latitude/longitude in degrees and Web Mercator x/y. Longitude ±180 maps to x =
 * ±HALF_EARTH_PERIMETER, and the two functions invert each other.
 */
package com.ralranix.support.gis.util

import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.IPoint
import com.dorravia.support.geo.LatLng
import com.dorravia.support.geo.Point
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.tan

object WebMercator {
    const val HALF_EARTH_PERIMETER = 20037508.34
    fun latLng2Mercator(latLng: ILatLng): IPoint {
        // x scales linearly with longitude; for example, longitude 90 gives 10018754.17.
        val mercatorX = latLng.longitude * HALF_EARTH_PERIMETER / 180
        val mercatorY =
            ln(tan((90 + latLng.latitude) * PI / 360)).toDouble() / (PI / 180) * HALF_EARTH_PERIMETER / 180
        return Point(mercatorX, mercatorY)
    }

    fun mercator2LatLng(mercatorPoint: IPoint): ILatLng {
        val longitude = mercatorPoint.x / HALF_EARTH_PERIMETER * 180
        // This inverts the y formula; y = 0 gives 2·atan(1) − π/2 = 0, so latitude 0.
        val latitude = 180 / PI * (2 * atan(
            exp(mercatorPoint.y / HALF_EARTH_PERIMETER * 180 * PI / 180)
        ) - PI / 2)
        return LatLng(latitude, longitude)
    }
}
