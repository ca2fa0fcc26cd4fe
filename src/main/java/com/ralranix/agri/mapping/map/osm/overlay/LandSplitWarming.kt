/*
 * Decides whether the picked points form a cutting line across the first bound of surveyLand, and
 * warns when they do not. setPoints stores the picks, and surveyLand must be set before isWarming
 * is asked, or the answer is always a warning. The check projects the picks and the boundaries
 * with a SimpleProjection centred on the bound's first point, then tests them as JTS geometries.
 */
package com.ralranix.agri.mapping.map.osm.overlay

import com.vividsolutions.jts.geom.Coordinate
import com.vividsolutions.jts.geom.LineString
import com.vividsolutions.jts.geom.Polygon
import com.ralranix.agri.mapping.model.SurveyLand
import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.LatLng
import com.dorravia.support.geo.SimpleProjection
import com.dorravia.support.math.jts.JtsHelper
import kotlin.math.abs

class LandSplitWarming : IPickerWarming {

    /**
     * While this is null, isLegalCuttingLine returns false, so isWarming reports a warning.
     */
    var surveyLand: SurveyLand? = null
    private var pickPoints: List<LatLng> = mutableListOf()

    override fun setPoints(points: List<LatLng>) {
        pickPoints = points
    }

    override fun isWarming(): Boolean {
        return isLegalCuttingLine().not()
    }

    /**
     * Returns false when there are fewer than two picks, no bounds, or fewer than three points in
     * the first bound. Split regions, when present, replace the bound itself, and cutting any one
     * region is enough.
     */
    private fun isLegalCuttingLine(): Boolean {
        //至少需要2个采集点
        if (pickPoints.size < 2) return false
        val points = mutableListOf<LatLng>()
        points += pickPoints

        val surveyLand = surveyLand ?: return false
        val boundLands = surveyLand.bounds
        if (boundLands.isEmpty()) return false
        //取第一块田
        val boundLand = boundLands.get(0)
        //点数不合规
        val bounds = boundLand.points
        if (bounds.size < 3) return false
        val centerPoint = boundLand.points[0]

        //用图形简化算法，先获取第一个主田投影，用于生成被切割线
        val projection = SimpleProjection(centerPoint)

        // The picks become one open LineString in projected coordinates, kept in pick order.
        val simpleCuttingLine = JtsHelper.getGeometryFactory().createLineString(Array(points.size) {
            projection.GeoPoint2Point(points[it]).run {
                Coordinate(x, y)
            }
        })

        //多田分割
        val splitRegions = boundLand.extends.splitRegions
        if (splitRegions.isNotEmpty()) {
            splitRegions.forEach { region ->
                val simplePolygon = getBoundPolygon(projection, region.points)
                if (isCuttingBound(simplePolygon, simpleCuttingLine)) return true
            }
        } else {
            val polygon = getBoundPolygon(projection, bounds.map { LatLng(it.latitude, it.longitude) })

            //与边界线段相交
            if (isCuttingBound(polygon, simpleCuttingLine)) return true
        }

        return false
    }

    /**
     * 检查 边界线和被切割线是否相切
     */
    private fun isCuttingBound(bound: Polygon, cuttingLine: LineString): Boolean {
        val intersect = bound.intersection(cuttingLine)

        //不想交
        if (intersect.isEmpty) return false
        val numGeometries = intersect.numGeometries
        if (numGeometries <= 0) return false
        val boundLine = bound.boundary
        // Only LineString pieces are tested, so an intersection that is just a touching point
        // never counts.
        for (geometryIndex in 0 until numGeometries) {
            val geometry = intersect.getGeometryN(geometryIndex)
            if (geometry is LineString) {
                //至少有一条相交线段的两个端点都要落在边界上
                val startPoint = geometry.startPoint
                val endPoint = geometry.endPoint
                val startDistance = boundLine.distance(startPoint)
                val endDistance = boundLine.distance(endPoint)
                // Both ends must lie within 0.01 projected units of the boundary. A line crossing
                // fully from outside to outside yields a segment with both ends on the edge, so it
                // returns true. A line ending inside yields a segment whose inner end is off the
                // edge.
                if (abs(startDistance) < 0.01 && abs(endDistance) < 0.01) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * 把ILatlng点列表转化成投影多边形
     * @param projection 图形简化投影
     * @param points 地图ILatlng点
     */
    private fun getBoundPolygon(projection: SimpleProjection, points: List<ILatLng>): Polygon {
        // The array is one slot longer than the point list, and index it % size wraps the last
        // slot back to points[0]. This closes the ring that JTS polygons need, so A, B, C becomes
        // A, B, C, A.
        val polygon = JtsHelper.getGeometryFactory().createPolygon(Array(points.size + 1) {
            projection.GeoPoint2Point(points[it % points.size]).run {
                Coordinate(x, y)
            }
        })
        return polygon
    }

}
