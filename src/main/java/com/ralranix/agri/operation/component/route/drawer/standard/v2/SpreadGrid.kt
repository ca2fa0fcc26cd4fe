/*
 * Builds spray control points by cutting the route's work legs with a grid of parallel lines laid
 * over the first land boundary. The boundary is projected to a plane and rotated so the
 * reference-line heading points along +Y. Horizontal rows are stepped down its bounding box and
 * rotated back. Each qualifying route leg is then intersected with every row, and the hits become
 * ControlPoints in lat/lng, ordered along the leg.
 */
package com.ralranix.agri.operation.component.route.drawer.standard.v2

import android.util.Log

import com.vividsolutions.jts.geom.Coordinate
import com.vividsolutions.jts.geom.LineSegment
import com.vividsolutions.jts.geom.LineString
import com.vividsolutions.jts.geom.util.AffineTransformation
import com.ralranix.agri.operation.base.algorithm.GeometryUtil
import com.ralranix.agri.operation.base.interfaces.land.ILand
import com.ralranix.agri.operation.component.route.model.Route
import com.ralranix.agri.operation.component.route.model.WayPoint
import com.ralranix.agri.operation.component.route.model.spread.ControlPoint
import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.SimpleProjection
import com.dorravia.support.math.jts.JtsHelper

class SpreadGrid {

    // 航向线与正北的夹角：PI/2 - angle()
    fun northAngle(line: LineSegment): Double {
        // Rotating by this angle turns the segment's direction onto +Y; e.g. a segment pointing
        // east (angle 0) gives PI/2, and a counterclockwise quarter turn makes it point north.
        return Math.PI / 2.0 - line.angle()
    }

    companion object {
        fun compute(land: ILand, route: Route<*>, span: Double): List<ControlPoint> {
            // Rows are spaced two units wider than the given span, so span 4 gives rows 6 apart.
            val gridSpan = span + 2.0
            // Without a boundary point, a reference line or any waypoint there is nothing to
            // project or cut, so an empty list is returned.
            if (land.bounds.isEmpty() || land.bounds[0].points.isEmpty()) return emptyList()
            if (land.refLine.isEmpty() || route.wayPoints.isEmpty()) return emptyList()

            land.bounds[0].let { bound ->
                Log.d("XYQ", "边界（raw）=${bound.points}")
                // The first boundary point is the projection origin, so every planar coordinate
                // below is relative to it, including the rotation centre (0, 0).
                val org = bound.points[0] as ILatLng
                Log.d("XYQ", "基准点=${org}")
                val projection = SimpleProjection(org)

                // 计算参考线方向
                val refLine = land.refLine[0]
                Log.d("XYQ", "参考线=${refLine.points}")
                val p1 = projection.GeoPoint2Point(refLine.points.first() as ILatLng)
                val p2 = Coordinate(p1.x, p1.y)

                val p3 = projection.GeoPoint2Point(refLine.points.last() as ILatLng)
                val p4 = Coordinate(p3.x, p3.y)

                // The heading runs from the reference line's last point toward its first.
                val headingLine = LineSegment(p4, p2)
                Log.d("XYQ", "航向线=${headingLine}")
                // 计算航向与正北的夹角
                val angle = Math.PI / 2.0 - headingLine.angle()
                Log.d("XYQ", "angle=${angle}")
                val polygon = GeometryUtil.toPolygon(projection, bound.points)
                Log.d("XYQ", "边界：${polygon}")
                val rotatePolygon =
                    AffineTransformation.rotationInstance(angle, 0.0, 0.0).transform(polygon)
                Log.d("XYQ", "旋转后的边界：${rotatePolygon}")

                val env = rotatePolygon.envelope
                Log.d("XYQ", "旋转后的边界外接矩形：${env}")
                val minX = env.coordinates.minBy { it.x }!!.x
                val maxX = env.coordinates.maxBy { it.x }!!.x
                val maxY = env.coordinates.maxBy { it.y }!!.y
                val minY = env.coordinates.minBy { it.y }!!.y
                Log.d("XYQ", "$minX, $maxY, $maxX, $minY")
                val rowLineSegments = mutableListOf<LineString>()
                // This inverse rotation carries each row line from the rotated frame back into the
                // projected plane.
                val m = AffineTransformation.rotationInstance(-angle, 0.0, 0.0)
                // Rows start at the top edge and stop once they reach the bottom edge; with maxY
                // 20, minY 3 and gridSpan 6 the rows lie at 20, 14 and 8. They cross the rotated
                // box horizontally, so once rotated back they are perpendicular to the heading.
                var row = maxY
                while (row > minY) {
                    val rline = m.transform(
                        JtsHelper.getGeometryFactory().createLineString(
                            arrayOf(
                                Coordinate(minX, row),
                                Coordinate(maxX, row)
                            )
                        )
                    ) as LineString
                    rowLineSegments.add(rline)
                    Log.d("XYQ", "row-line: ${rline}")
                    row -= gridSpan
                }

                val controlPoints = mutableListOf<ControlPoint>()
                var prev = route.wayPoints[0]
                // A leg runs from the last distinct waypoint to the current one, and a waypoint
                // equal to prev, including the first, starts no leg. prev also advances past
                // waypoints that fail the type test.
                route.wayPoints.forEach { wp ->
                    if (wp != prev) {
                        // Only plain work legs are cut; a leg whose end point is flagged shift,
                        // avoid, guide or unspray adds no points.
                        if(wp.isRefType(WayPoint.REF_TYPE_FLAG_WORK) &&
                            (!wp.isRefType(WayPoint.REF_TYPE_SHIFT) &&
                                !wp.isRefType(WayPoint.REF_TYPE_AVOID) &&
                                    !wp.isRefType(WayPoint.REF_TYPE_GUIDE) &&
                                    !wp.isRefType(WayPoint.REF_TYPE_UNSPRAY))){
                            val start = projection.GeoPoint2Point(prev as ILatLng)
                            val start2 = Coordinate(start.x, start.y)

                            val end = projection.GeoPoint2Point(wp as ILatLng)
                            val end2 = Coordinate(end.x, end.y)

                            val routeSegment =
                                JtsHelper.getGeometryFactory().createLineString(arrayOf(start2, end2))

                            // 取航线段与各行线的交点
                            val cps = mutableListOf<ControlPoint>()
                            rowLineSegments.forEach { rls ->
                                val intersects = routeSegment.intersection(rls)
                                if (!intersects.isEmpty && intersects.coordinates.any()) {
                                    // The distance is measured from the intersection to the leg's
                                    // end point.
                                    val distance =
                                        intersects.distance(JtsHelper.getGeometryFactory().createPoint(end2))
                                    Log.d("XYQ", "intersects: $intersects")
                                    val ngPoint = projection.Point2GeoPoint(
                                        intersects.coordinates[0].x,
                                        intersects.coordinates[0].y
                                    )
                                    val cp = ControlPoint()
                                    cp.index = wp.index
                                    cp.distance = distance
                                    cp.lat = ngPoint.latitude
                                    cp.lng = ngPoint.longitude
                                    cps.add(cp)
                                }
                            }
                            if (cps.any()) {
                                // Sorting by descending distance to the end orders each leg's
                                // points from its start toward its end.
                                controlPoints.addAll(cps.sortedByDescending { it.distance })
                            }
                        }
                        prev = wp
                    }
                }
                return controlPoints
            }
        }
    }


}
