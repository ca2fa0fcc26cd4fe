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
            assertTrue(path.toString(), !path.intersects(obstacle))
        }
    }
}
