/*
 * Checks GeoPointList's distance and area, in metres and square metres, for a square with sides of
 * about 111 m, and for an outline that crosses itself.
 */
package com.dorravia.support.map.osmdroid.maptool

import org.junit.Assert.assertEquals
import org.junit.Test

class GeoPointListTest {
    @Test
    fun distanceAndAreaFollowThePointsAndMarkACrossingOutline() {
        val list = GeoPointList()
        val d = 0.001 // about 111 m of latitude
        list.add(0.0, 0.0)
        list.add(d, 0.0)
        list.add(d, d)
        list.add(0.0, d)
        // Distance runs only along the added points, which gives three sides rather than four.
        assertEquals(3 * 111.3, list.distance, 1.0)
        assertEquals(111.3 * 111.3, list.areaSize, 30.0)

        list.removeLast()
        list.add(d / 2, d * 2)
        list.add(d / 2, -d)
        // the last edge crosses the first ones
        assertEquals(-1.0, list.areaSize, 0.0)
    }
}
