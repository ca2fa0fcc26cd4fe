/*
 * WebMercator projects longitude 180 on the equator to x = HALF_EARTH_PERIMETER, y = 0, and a
 * field point projected and unprojected returns within 1e-9 degrees.
 */
package com.ralranix.support.gis.util

import com.dorravia.support.geo.LatLng
import org.junit.Assert.assertEquals
import org.junit.Test

class WebMercatorTest {

    @Test
    fun projectsToMetresAndBack() {
        val corner = WebMercator.latLng2Mercator(LatLng(0.0, 180.0))
        assertEquals(WebMercator.HALF_EARTH_PERIMETER, corner.x, 1e-6)
        assertEquals(0.0, corner.y, 1e-6)

        val field = LatLng(23.123456, 113.654321)
        val back = WebMercator.mercator2LatLng(WebMercator.latLng2Mercator(field))
        assertEquals(field.latitude, back.latitude, 1e-9)
        assertEquals(field.longitude, back.longitude, 1e-9)
    }
}
