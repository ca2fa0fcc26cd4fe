/*
 * Checks SphericalUtil's offset, distance, heading, area and length on a square of 100 m sides
 * built at (23, 113), and that SimpleProjection maps a point to local metres and back.
 */
package com.dorravia.support.geo

import com.dorravia.support.geo.util.SphericalUtil
import org.junit.Assert.assertEquals
import org.junit.Test

class GeoTest {
    @Test
    fun sphericalMeasuresAndLocalProjectionAgree() {
        val origin = LatLng(23.0, 113.0)
        val east = SphericalUtil.computeOffset(origin, 100.0, 90.0)
        val north = SphericalUtil.computeOffset(origin, 100.0, 0.0)
        assertEquals(100.0, SphericalUtil.computeDistanceBetween(origin, east), 1e-6)
        // Heading is in degrees clockwise from north, so east gives 90 and north gives 0.
        assertEquals(90.0, SphericalUtil.computeHeading(origin, east), 1e-3)
        assertEquals(0.0, SphericalUtil.computeHeading(origin, north), 1e-6)

        val ne = SphericalUtil.computeOffset(north, 100.0, 90.0)
        assertEquals(10000.0, SphericalUtil.computeArea(listOf(origin, east, ne, north)), 1.0)
        // Length follows only the three sides of the open path and does not close back to the
        // origin, so it is 300 m, not 400.
        assertEquals(300.0, SphericalUtil.computeLength(listOf(origin, east, ne, north)), 0.1)

        val projection = SimpleProjection(origin)
        val p = projection.GeoPoint2Point(east)
        assertEquals(100.0, p.x, 0.5)
        assertEquals(0.0, p.y, 0.01)
        val back = projection.Point2GeoPoint(p)
        assertEquals(east.latitude, back.latitude, 1e-9)
        assertEquals(east.longitude, back.longitude, 1e-9)
    }
}
