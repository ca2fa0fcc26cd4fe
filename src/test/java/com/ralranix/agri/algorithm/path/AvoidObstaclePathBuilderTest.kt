/*
 * Checks AvoidObstaclePathBuilder on JTS geometries read from WKT. A line across the boundary
 * becomes paths that never intersect the obstacle. Overlapping obstacles are avoided as one merged
 * shape. A line that only touches the area at a corner gives no path from either compute or
 * computeAcross.
 */
package com.ralranix.agri.algorithm.path

import com.vividsolutions.jts.geom.GeometryFactory
import com.vividsolutions.jts.geom.LineString
import com.vividsolutions.jts.geom.Polygon
import com.vividsolutions.jts.io.WKTReader
import org.junit.Assert.assertTrue
import org.junit.Test

class AvoidObstaclePathBuilderTest {

    private val reader = WKTReader(GeometryFactory())

    @Test
    fun computeAcrossGoesAroundTheObstacle() {
        // The line enters the boundary's notch at 500 900, where it leaves the area and comes
        // back. Further on it runs through the obstacle.
        val boundary = reader.read("POLYGON ((-800 500, -500 1800, 1500 1800, 1400 1200, 500 900, 1200 700, 1200 300, -800 500))") as Polygon
        val obstacle = reader.read("POLYGON ((740 1520, 630 1330, 760 1210, 900 1370, 870 1490, 740 1520))") as Polygon
        val across = reader.read("LINESTRING (520 430, 1000 1940)") as LineString

        val paths = AvoidObstaclePathBuilder()
            .setObstacleOffset(1.5)
            .setObstacles(listOf(obstacle))
            .setBoundaryOffset(1.5)
            .setBoundary(boundary)
            .computeAcross(across)

        assertTrue(paths.isNotEmpty())
        assertTrue(paths.any { it.userData == 2 })
        for (path in paths) {
            // path.toString() is the failure message, which shows the failing path as WKT.
            assertTrue(path.toString(), !path.intersects(obstacle))
        }
    }

    @Test
    fun aLineTouchingTheAreaAtACornerGivesNoPath() {
        val boundary = reader.read("POLYGON ((0 0, 100 0, 100 100, 0 100, 0 0))") as Polygon
        val touching = reader.read("LINESTRING (100 100, 200 200)") as LineString

        // The line meets the square only at its corner 100 100, a single point with no length
        // inside the area.
        val builder = AvoidObstaclePathBuilder().setBoundaryOffset(0.0).setBoundary(boundary)

        assertTrue(builder.compute(touching).isEmpty())
        assertTrue(builder.computeAcross(touching).isEmpty())
    }

    @Test
    fun computeAcrossGoesAroundOverlappingObstaclesAsOne() {
        val boundary = reader.read("POLYGON ((0 0, 100 0, 100 100, 0 100, 0 0))") as Polygon
        val obstacle1 = reader.read("POLYGON ((40 40, 55 40, 55 55, 40 55, 40 40))") as Polygon
        val obstacle2 = reader.read("POLYGON ((50 50, 65 50, 65 65, 50 65, 50 50))") as Polygon
        // The line at y = 52 passes through both squares, which overlap from 50 to 55 on each
        // axis.
        val across = reader.read("LINESTRING (10 52, 90 52)") as LineString

        val paths = AvoidObstaclePathBuilder()
            .setObstacles(listOf(obstacle1, obstacle2))
            .setBoundary(boundary)
            .computeAcross(across)

        assertTrue(paths.any { it.userData == 2 })
        for (path in paths) {
            assertTrue(path.toString(), !path.intersects(obstacle1.union(obstacle2)))
        }
    }
}
