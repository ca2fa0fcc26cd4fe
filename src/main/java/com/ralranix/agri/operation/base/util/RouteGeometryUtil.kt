/*
 * Projects geographic points into planar coordinates through the caller's SimpleProjection and
 * builds JTS geometries from them: polygons and rings from closed outlines, segments and line
 * strings from pairs or sequences, a single point, and the boundary lines of obstacle polygons.
 * Every builder goes through one shared GeometryFactory, so the results share its precision model
 * and can be combined with each other.
 */
package com.ralranix.agri.operation.base.util

import com.vividsolutions.jts.geom.Coordinate
import com.vividsolutions.jts.geom.Geometry
import com.vividsolutions.jts.geom.GeometryFactory
import com.vividsolutions.jts.geom.LineSegment
import com.vividsolutions.jts.geom.LineString
import com.vividsolutions.jts.geom.LinearRing
import com.vividsolutions.jts.geom.Point
import com.vividsolutions.jts.geom.Polygon
import com.vividsolutions.jts.geom.impl.CoordinateArraySequence
import com.vividsolutions.jts.geom.util.LinearComponentExtracter
import com.ralranix.agri.operation.base.interfaces.land.IObstacle
import com.ralranix.agri.operation.base.interfaces.land.IPoints
import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.SimpleProjection

/**
 * Route Geometry Util
 */
object RouteGeometryUtil {

    /**
     * Default factory used by every builder here; getGeometryFactory exposes it so callers can
     * build further geometries in the same model.
     */
    private val geometryFactory = GeometryFactory()

    fun getGeometryFactory() = geometryFactory

    /**
     * Projects each vertex and appends a copy of the first one to close the shell, so four corners
     * become five coordinates. An empty list fails on the !! of the first coordinate, and JTS
     * rejects a ring of fewer than four coordinates, so at least three points are needed.
     */
    fun toPolygon(pj: SimpleProjection, latLngPoints: List<ILatLng>): Polygon {
        val coordinates = arrayOfNulls<Coordinate>(latLngPoints.size + 1)
        for (i in latLngPoints.indices) {
            val point = pj.GeoPoint2Point(latLngPoints[i])
            coordinates[i] = Coordinate(point.x, point.y)
        }
        // 首尾闭合
        coordinates[latLngPoints.size] = Coordinate(coordinates[0]!!.x, coordinates[0]!!.y)

        return geometryFactory.createPolygon(coordinates)
    }

    /**
     * Same projection and closing step as toPolygon, but returns the bare ring instead of a
     * polygon.
     */
    fun toLinearRing(pj: SimpleProjection, latLngPoints: List<ILatLng>): LinearRing {
        val coordinates = arrayOfNulls<Coordinate>(latLngPoints.size + 1)
        for (i in latLngPoints.indices) {
            val point = pj.GeoPoint2Point(latLngPoints[i])
            coordinates[i] = Coordinate(point.x, point.y)
        }
        // 首尾闭合
        coordinates[latLngPoints.size] = Coordinate(coordinates[0]!!.x, coordinates[0]!!.y)

        return geometryFactory.createLinearRing(coordinates)
    }

    fun toCoordinate(pj: SimpleProjection, a: ILatLng): Coordinate {
        val point = pj.GeoPoint2Point(a)
        return Coordinate(point.x, point.y)
    }

    fun toLineSegment(pj: SimpleProjection, a: ILatLng, b: ILatLng): LineSegment {
        return LineSegment(toCoordinate(pj, a), toCoordinate(pj, b))
    }

    fun toLineString(pj: SimpleProjection, latLng1: ILatLng, latLng2: ILatLng): LineString {
        val point1 = pj.GeoPoint2Point(latLng1)
        val point2 = pj.GeoPoint2Point(latLng2)
        return toLineString(point1.x, point1.y, point2.x, point2.y)
    }

    fun toLineString(x1: Double, y1: Double, x2: Double, y2: Double): LineString {
        val coordinates = arrayOf(Coordinate(x1, y1), Coordinate(x2, y2))
        return geometryFactory.createLineString(coordinates)
    }

    /**
     * Returns null for fewer than two elements. An element that is not an ILatLng keeps the
     * sequence's default coordinate, but the index still advances, so later points stay in their
     * positions.
     */
    fun toLineString(pj: SimpleProjection, latLngPoints: Collection<*>): LineString? {
        if (latLngPoints.size < 2) return null
        var sequence = CoordinateArraySequence(latLngPoints.size)
        var index = 0
        latLngPoints.forEach {
            if (it is ILatLng) {
                val point = pj.GeoPoint2Point(it)
                // Writes straight into the coordinate objects that the sequence already holds,
                // instead of allocating new ones.
                sequence.getCoordinate(index).x = point.x
                sequence.getCoordinate(index).y = point.y
            }
            index++
        }
        return geometryFactory.createLineString(sequence)
    }

    /**
     * Builds one polygon per obstacle outline and extracts every ring of the resulting
     * multipolygon as line geometry. An empty list returns null.
     */
    fun toLineString(pj: SimpleProjection, obstacles: List<IObstacle>): Geometry? {
        if (obstacles.isEmpty()) return null
        val polygons = obstacles.map { toPolygon(pj, it.points) }
        val multiPolygon = geometryFactory.createMultiPolygon(polygons.toTypedArray())
        // 提取多边形的边线
        return LinearComponentExtracter.getGeometry(multiPolygon)
    }

    /**
     * Joins the points of every IPoints, in list order, into one continuous line. Each IPoint must
     * also be an ILatLng, or the cast below throws.
     */
    fun toJoinedLineString(pj: SimpleProjection, points: List<IPoints>): LineString {

        val newPoints = mutableListOf<com.ralranix.agri.operation.base.interfaces.land.IPoint>()
        points.forEach { points ->
            points.points.forEach {
                newPoints.add(it)
            }
        }
        val sequence = CoordinateArraySequence(newPoints.size)
        var index = 0
        newPoints.forEach {
            val point = pj.GeoPoint2Point(it as ILatLng)
            sequence.getCoordinate(index).x = point.x
            sequence.getCoordinate(index).y = point.y
            index++
        }
        return geometryFactory.createLineString(sequence)
    }


    fun toPoint(pj: SimpleProjection, latLng: ILatLng): Point {
        val point = pj.GeoPoint2Point(latLng)
        return geometryFactory.createPoint(Coordinate(point.x, point.y))
    }
}
