/*
 * Flags a picked polygon when its spherical area reaches a settable limit or when its outline
 * crosses itself. Callers pass the vertices through setPoints and then call isWarming, which runs
 * the area check first and tests for crossings only when the area is under the limit.
 */
package com.ralranix.agri.mapping.map.osm.overlay

import com.vividsolutions.jts.geom.Coordinate
import com.dorravia.support.geo.LatLng
import com.dorravia.support.geo.SimpleProjection
import com.dorravia.support.geo.util.SphericalUtil
import com.dorravia.support.math.jts.JtsHelper

class AiLandPickerWarming : IPickerWarming {
    private var points: List<LatLng> = ArrayList()
    private var maxAreaSize: Double = 666000.0

    override fun isWarming(): Boolean {
        if (isOverPick()) {
            return true
        }
        return !isSimple()
    }

    override fun setPoints(points: List<LatLng>) {
        this.points = points
    }

    fun setMaxAreaSize(areaSize: Double) {
        this.maxAreaSize = areaSize
    }

    fun isOverPick(): Boolean {
        val areaSize = SphericalUtil.computeArea(points)
        // The comparison is inclusive, so an area exactly equal to maxAreaSize already counts as
        // over the limit.
        return areaSize >= maxAreaSize
    }

    fun isSimple(): Boolean {
        return !isIntersect()
    }

    /**
     * Fewer than three vertices report no crossing. Otherwise the vertices are projected onto a
     * plane anchored at the first one, and the first coordinate is repeated to close the ring, so
     * 3 vertices become 4 coordinates.
     */
    private fun isIntersect(): Boolean {
        val pList = ArrayList(points)
        val n = pList.size
        if (n < 3)
            return false
        val geometryFactory = JtsHelper.getGeometryFactory()
        val projection = SimpleProjection(pList[0])
        val coordinates = arrayOfNulls<Coordinate>(n + 1)
        for (i in 0 until n) {
            val point = projection.GeoPoint2Point(pList[i])
            coordinates[i] = Coordinate(point.x, point.y)
        }
        coordinates[n] = coordinates[0]
        val polygon = geometryFactory.createPolygon(coordinates)
        return !polygon.isSimple
    }

}
