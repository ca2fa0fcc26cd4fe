/*
 * An AltitudeInterpolator runs over a 20 by 40 grid laid out from 23.0, 113.0. wp places waypoints
 * by metres south (row) and east (column), and the interpolator is set to a 1.5 m/s climb speed.
 * The tests check the interpolated heights, the slope between table points, the waypoint-to-table
 * mapping, and failures on off-map waypoints.
 */
package com.ralranix.support.algorithm.route

import com.ralranix.support.algorithm.route.model.RouteConfig
import com.ralranix.support.algorithm.route.model.WayPoint
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * A flat DSM at 100 m with a 10 m wall across it; the route crosses the wall from west to east.
 */
class AltitudeInterpolatorTest {
    private val lat0 = 23.0
    private val lng0 = 113.0
    /**
     * Metres per degree for the 6378137 m equatorial radius: 6378137·π/180 ≈ 111319.5.
     */
    private val mPerDeg = 6378137.0 * Math.PI / 180
    private val rows = 20
    private val cols = 40

    /**
     * In row-major order, i % cols is the column, so columns 20 and 21 form a wall across every
     * row.
     */
    private fun map() = FloatArray(rows * cols) { i -> if (i % cols in 20..21) 110f else 100f }

    /**
     * Latitude falls as row grows. A degree of longitude shrinks by cos(lat0) ≈ 0.9205, so one
     * metre east is about 1/102470°.
     */
    private fun wp(row: Double, col: Double) = WayPoint().apply {
        latitude = lat0 - row / mPerDeg
        longitude = lng0 + col / (mPerDeg * Math.cos(Math.toRadians(lat0)))
        speed = 5.0
    }

    private fun interpolator(vararg points: WayPoint, start: Int = 0): AltitudeInterpolator {
        val it = AltitudeInterpolator()
        it.init(true)
        it.setMaxClimbSpeed(1.5)
        // The origin goes in as integer 1e-7 degrees: 230000000 and 1130000000, both within Int
        // range.
        it.setGeometry((lat0 * 1e7).toInt(), (lng0 * 1e7).toInt(), 100.0, rows.toDouble(), cols.toDouble(), 1.0)
        assertTrue(it.setWaypointInfo(RouteConfig().apply { waypointNumber = points.size; startPointIndex = start }, points.toList()))
        assertTrue(it.setMapInfo(map(), rows, cols))
        return it
    }

    @Test
    fun heightsClearTheWallAndClimbNoSteeperThanTheClimbSpeedAllows() {
        val it = interpolator(wp(10.0, 5.0), wp(10.0, 35.0))
        assertTrue(it.errorString, it.calWaypointInterpolation())
        val table = it.interpolationHeightTable
        val heights = table.map { p -> p.height * AltitudeInterpolator.HEIGHT_UNIT }
        assertEquals(listOf(0, table.size - 1), it.waypointToInterpolationTable.toList())
        assertEquals(10.0, heights.maxOrNull()!!, 0.05)
        // 1.5 m/s climb at 5 m/s: 0.3 m a metre, so the climb starts well before the wall.
        assertTrue(heights[0] > 5.0)
        for (i in 1 until heights.size) {
            val run = table[i].distance / 10.0
            assertTrue("point $i", Math.abs(heights[i] - heights[i - 1]) <= 0.3 * run + 0.05)
        }
        assertEquals(table.size, it.waypointInterpolationInfo.pointNumber)
    }

    @Test
    fun waypointsBeforeTheStartPointAreLeftOutAndOnesOffTheMapFail() {
        // With startPointIndex 1, the first waypoint maps to -1 and the second to table entry 0.
        val resumed = interpolator(wp(2.0, 2.0), wp(10.0, 5.0), wp(10.0, 15.0), start = 1)
        assertTrue(resumed.calWaypointInterpolation())
        assertEquals(-1, resumed.waypointToInterpolationTable[0])
        assertEquals(0, resumed.waypointToInterpolationTable[1])

        // Column 60 lies beyond the 40-column map.
        val outside = interpolator(wp(10.0, 5.0), wp(10.0, 60.0))
        assertFalse(outside.calWaypointInterpolation())
        assertTrue(outside.errorString, outside.errorString.contains("outside"))
    }
}
