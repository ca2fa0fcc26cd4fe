package com.ralranix.agri.operation.component.route.builder

import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.Point
import com.dorravia.support.geo.SimpleProjection
import com.dorravia.support.geo.util.SphericalUtil
import com.ralranix.agri.operation.base.algorithm.AvoidPathAlgorithm
import com.ralranix.agri.operation.base.util.RouteGeometryUtil
import com.ralranix.agri.operation.component.route.model.WayPoint
import com.ralranix.agri.operation.component.route.model.WayPointBuilder
import com.vividsolutions.jts.geom.Coordinate
import com.vividsolutions.jts.geom.LineString

/**
 * Distances, leg times and obstacle detours shared by the route builders.
 */
object BuilderUtil {

    /**
     * Speed used for a leg whose speed is not set (m/s).
     */
    private const val MIN_SPEED = 0.1

    /**
     * Great-circle distance in metres.
     */
    fun getDistance(from: ILatLng, to: ILatLng): Double {
        return SphericalUtil.computeDistanceBetween(from, to)
    }

    /**
     * Seconds to fly straight from [start] to [end] at [speed] m/s.
     */
    fun getFlightTime(start: ILatLng, end: ILatLng, speed: Double): Double {
        return getDistance(start, end) / Math.max(speed, MIN_SPEED)
    }

    /**
     * Seconds to fly from [start] through [wayPoints] to [end] at [speed] m/s.
     */
    fun getFlightTime(start: ILatLng, wayPoints: List<ILatLng>, end: ILatLng, speed: Double): Double {
        var time = 0.0
        var last = start
        for (point in wayPoints) {
            time += getFlightTime(last, point, speed)
            last = point
        }
        return time + getFlightTime(last, end, speed)
    }

    /**
     * Detour from [from] to [to] that stays inside the land's boundary (less its safe distance)
     * and outside its obstacles. Only the turning points between the two ends are returned, built
     * with [builder]; an empty list means the straight leg is clear.
     */
    fun getOptimizeLineAcross(
        from: ILatLng,
        to: ILatLng,
        projection: SimpleProjection,
        algorithm: AvoidPathAlgorithm,
        builder: WayPointBuilder
    ): List<WayPoint> {
        val line = toLine(from, to, projection) ?: return emptyList()
        return toWayPoints(algorithm.computeAcross(line), line, projection, builder)
    }

    /**
     * Detour from [from] to [to] around the obstacles only. Only the turning points between the
     * two ends are returned, built with [builder]; an empty list means the straight leg is clear.
     */
    fun getOptimizeLineToOb(
        from: ILatLng,
        to: ILatLng,
        projection: SimpleProjection,
        algorithm: AvoidPathAlgorithm,
        builder: WayPointBuilder
    ): List<WayPoint> {
        val line = toLine(from, to, projection) ?: return emptyList()
        return toWayPoints(algorithm.computeAvoidOb(line), line, projection, builder)
    }

    /**
     * Null when both ends are the same point, which needs no detour.
     */
    private fun toLine(from: ILatLng, to: ILatLng, projection: SimpleProjection): LineString? {
        val p0 = projection.GeoPoint2Point(from)
        val p1 = projection.GeoPoint2Point(to)
        if (p0.x == p1.x && p0.y == p1.y) {
            return null
        }
        return RouteGeometryUtil.getGeometryFactory().createLineString(
            arrayOf(Coordinate(p0.x, p0.y), Coordinate(p1.x, p1.y))
        )
    }

    private fun toWayPoints(
        paths: List<LineString>,
        source: LineString,
        projection: SimpleProjection,
        builder: WayPointBuilder
    ): List<WayPoint> {
        val coordinates = ArrayList<Coordinate>()
        for (path in paths) {
            for (c in path.coordinates) {
                val last = coordinates.lastOrNull()
                if (last == null || last.x != c.x || last.y != c.y) {
                    coordinates.add(c)
                }
            }
        }
        val start = source.startPoint.coordinate
        val end = source.endPoint.coordinate
        val result = ArrayList<WayPoint>()
        for (c in coordinates) {
            if ((c.x == start.x && c.y == start.y) || (c.x == end.x && c.y == end.y)) {
                continue
            }
            result.add(builder.build(projection.Point2GeoPoint(Point(c.x, c.y))))
        }
        return result
    }
}
