package com.ralranix.agri.mapping.utils

import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.LatLng
import com.dorravia.support.geo.SimpleProjection
import com.dorravia.support.math.jts.JtsHelper
import com.vividsolutions.jts.geom.Coordinate
import com.vividsolutions.jts.geom.Polygon

object GeoUtils {

    /**
     * The outline of the polygon through points grown by distance metres, as an open ring (the
     * first point is not repeated at the end). Fewer than 3 points, or an outline that grows into
     * nothing, give an empty list.
     */
    fun bufferGeometry(points: List<ILatLng>, distance: Double): List<LatLng> {
        if (points.size < 3) return emptyList()
        val projection = SimpleProjection(points[0])
        val coordinates = Array(points.size + 1) { i ->
            val point = projection.GeoPoint2Point(points[i % points.size])
            Coordinate(point.x, point.y)
        }
        val polygon = JtsHelper.getGeometryFactory().createPolygon(coordinates)
        val buffered = polygon.buffer(distance)
        if (buffered !is Polygon || buffered.isEmpty) return emptyList()
        val ring = buffered.exteriorRing.coordinates
        val result = ArrayList<LatLng>(ring.size - 1)
        for (i in 0 until ring.size - 1) {
            result.add(projection.Point2GeoPoint(ring[i].x, ring[i].y))
        }
        return result
    }
}
