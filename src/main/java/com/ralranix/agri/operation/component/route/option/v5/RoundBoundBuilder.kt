/*
 * Builds a ring of lat/lng points around a land's first boundary by projecting that boundary and
 * its non-empty obstacles into a planar frame and passing them to BufferedBoundaryAlgorithm. It
 * then asks the algorithm for an outer safety boundary and projects that ring back to lat/lng.
 * rebuildFrom must run before roundPoints is read; any exception is printed and leaves the
 * previously stored points untouched. isValid reports whether at least three points, the fewest
 * that form a polygon, are held.
 */
package com.ralranix.agri.operation.component.route.option.v5

import com.vividsolutions.jts.algorithm.distance.DiscreteHausdorffDistance
import com.vividsolutions.jts.geom.Coordinate
import com.vividsolutions.jts.geom.Polygon
import com.ralranix.agri.operation.base.algorithm.BufferedBoundaryAlgorithm
import com.ralranix.agri.operation.base.interfaces.land.ILand
import com.ralranix.agri.operation.base.util.RouteGeometryUtil
import com.dorravia.support.geo.LatLng
import com.dorravia.support.geo.SimpleProjection
import com.dorravia.support.math.jts.JtsHelper
import kotlin.math.max

class RoundBoundBuilder {

    private val roundPointAlgorithm = BufferedBoundaryAlgorithm(JtsHelper.getGeometryFactory())

    private val roundBoundPoints = mutableListOf<LatLng>()

    /**
     * Returns the same list that rebuilds clear and refill, so a reference held by a caller
     * changes after the next rebuildFrom.
     */
    val roundPoints: List<LatLng>
        get() = roundBoundPoints

    val isValid: Boolean
        get() = roundBoundPoints.size >= 3

    fun rebuildFrom(land: ILand) {
        try {
            val referenceLat = land.bounds[0].points[0].latitude
            val referenceLng = land.bounds[0].points[0].longitude
            // The first vertex of the first bound is the projection origin; an empty bound list or
            // point list throws here and is caught below.
            val projection = SimpleProjection(referenceLat, referenceLng)

            val geofencePolygon = RouteGeometryUtil.toPolygon(projection, land.bounds[0].points)

            val safeRefBoundaryDistance = if (land.boundSafeDistance > 0.0 || land.refLine.isEmpty() || land.refLine[0].points.isEmpty()) {
                0.0
            } else {
                val point = land.refLine[0].points[0]
                val mapPoint = projection.GeoPoint2Point(point)
                DiscreteHausdorffDistance(RouteGeometryUtil.getGeometryFactory().createPoint(Coordinate(mapPoint.x, mapPoint.y)), geofencePolygon).orientedDistance()
            }

            // The obstacle margin has a floor of 1.45: a barrierSafeDistance of 0.5 becomes 1.45,
            // while 3.0 stays 3.0.
            val safeBarrierDistance = max(1.45, land.barrierSafeDistance)

            val barriers = mutableListOf<Polygon>()
            for (i in 0 until land.obstacles.size) {
                val barrier = land.obstacles[i]
                if (barrier.points.isNotEmpty()) {
                    val p = RouteGeometryUtil.toPolygon(projection, barrier.points)
                    barriers.add(p)
                }
            }
             // The algorithm instance is reused across rebuilds, so each rebuild must set the
             // boundary and obstacles before computeRoundPoints reads them.
             roundPointAlgorithm.setBoundary(geofencePolygon)
             roundPointAlgorithm.setObstacles(barriers)

             // Uses unSpraySafeDistance as the boundary margin and the land's
             // barrierSafeDistance, raised to its minimum, for obstacles.
             val roundPoints = computeRoundPoints(projection, land.unSpraySafeDistance, safeBarrierDistance)
             roundBoundPoints.clear()
             roundBoundPoints.addAll(roundPoints)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun computeRoundPoints(projection: SimpleProjection, boundarySafeDistance: Double, obstacleSafeDistance: Double): List<LatLng> {
        val buffer = roundPointAlgorithm.getOuterSafetyBoundary(boundarySafeDistance, obstacleSafeDistance)
        val coords = buffer.coordinates
        val points = mutableListOf<LatLng>()
        // The last coordinate closes the ring and repeats the first one
        for (i in 0 until coords.size - 1) {
            val c = coords[i]
            val gp = projection.Point2GeoPoint(c.x, c.y)
            points.add(gp)
        }
        return points
    }
}
