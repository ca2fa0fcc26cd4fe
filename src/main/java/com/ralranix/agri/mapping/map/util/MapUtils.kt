/*
 * Geometry helpers for survey data that project latitude and longitude into a local planar frame
 * with SimpleProjection, run JTS operations there (polygon area, minimum bounding circle, square
 * buffers, expanded envelopes) and project any resulting coordinates back to geographic points.
 * Each method creates its own projection and geometry factory, so calls share no state and can run
 * in any order. Two small numeric helpers handle a fixed-tolerance comparison and an area unit
 * conversion.
 */
package com.ralranix.agri.mapping.map.util

import com.vividsolutions.jts.algorithm.MinimumBoundingCircle
import com.vividsolutions.jts.geom.Coordinate
import com.vividsolutions.jts.geom.Geometry
import com.vividsolutions.jts.geom.GeometryFactory
import com.vividsolutions.jts.operation.buffer.BufferOp
import com.vividsolutions.jts.operation.buffer.BufferParameters
import com.ralranix.agri.mapping.mapping.model.CircumscribedCircle
import com.ralranix.agri.mapping.model.Circumcircle
import com.ralranix.agri.mapping.model.RecordPoint
import com.ralranix.agri.mapping.model.SurveyLand
import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.IPoint
import com.dorravia.support.geo.LatLng
import com.dorravia.support.geo.Point
import com.dorravia.support.geo.SimpleProjection
import com.dorravia.support.geo.util.SphericalUtil
import com.dorravia.support.math.jts.JtsHelper

object MapUtils {

    /**
     * Returns 0.0 for null input, fewer than three points, or any exception during projection or
     * polygon building; otherwise the area is in the squared planar units of the projection.
     */
    fun getBoundaryAreaSize(boundaryPoints: List<ILatLng>?): Double {
        var size = 0.0
        if (boundaryPoints == null || boundaryPoints.size < 3) {
            return size
        }
        try {
            // Anchoring the projection at the first vertex keeps all projected coordinates near
            // the origin.
            val convert = SimpleProjection(boundaryPoints[0])
            val factory: GeometryFactory = JtsHelper.getGeometryFactory()
            // One extra slot holds the closing coordinate, since JTS rings must start and end on
            // the same point; three vertices give the minimum four-coordinate ring.
            val coords = Array(boundaryPoints.size + 1) { Coordinate() }
            for (i in boundaryPoints.indices) {
                val point2D: IPoint = convert.GeoPoint2Point(boundaryPoints[i])
                val x = point2D.x
                val y = point2D.y
                coords[i] = Coordinate(x, y)
            }
            coords[boundaryPoints.size] = coords[0]
            val p = factory.createPolygon(factory.createLinearRing(coords), null)
            // 把自交多边形转换多个多边形
            val mp1 = p.buffer(0.0)
            size = mp1.area
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return size
    }

    /**
     * 根据RecordPoint集合，获取地块面积大小。
     *
     * @param recordPoints 地块边界点
     */
    fun getBoundaryAreaSizeByRecordPoint(recordPoints: List<RecordPoint>): Double {
        // Lists with fewer than three points still reach getBoundaryAreaSize, which returns 0.0
        // for them.
        val boundaries: MutableList<ILatLng> = java.util.ArrayList<ILatLng>()
        for (point in recordPoints) {
            boundaries.add(LatLng(point.latitude, point.longitude))
        }
        return getBoundaryAreaSize(boundaries)
    }

    /**
     * 获取边界多边形的最小外包圆
     *
     * @param bounds 多边形坐标点
     * @return 最小外包圆的圆心和半径
     */
    fun getMinBoundCircle(bounds: List<RecordPoint>?): Circumcircle {
        // Null or empty input returns this object unchanged, with its fields at whatever defaults
        // Circumcircle gives them.
        val minimumBoundCircle = Circumcircle()
        if (bounds != null && !bounds.isEmpty()) {
            val convert = SimpleProjection(bounds[0])
            val coords = Array(bounds.size) { Coordinate() }
            for (i in bounds.indices) {
                val point2D: IPoint = convert.GeoPoint2Point(bounds[i])
                val x = point2D.x
                val y = point2D.y
                coords[i] = Coordinate(x, y)
            }
            val factory: GeometryFactory = JtsHelper.getGeometryFactory()
            val multiPoint = factory.createMultiPoint(coords)
            val circle = MinimumBoundingCircle(multiPoint)
            // Radius is in planar projection units; only the center is converted back to latitude
            // and longitude below.
            minimumBoundCircle.setRadius(circle.radius)
            var coordinate = circle.centre
            // Only for exactly three points: if CircumscribedCircle.isValidCenter rejects the JTS
            // center, the circle through all three points replaces it, unless create returns null,
            // in which case the JTS result is kept.
            if (bounds.size == 3 && !CircumscribedCircle.isValidCenter(
                    coordinate,
                    coords[0],
                    coords[1],
                    coords[2]
                )
            ) {
                val cc = CircumscribedCircle.create(coords[0], coords[1], coords[2])
                if (cc != null) {
                    coordinate = cc.center
                    minimumBoundCircle.setRadius(cc.radius)
                }
            }
            val center = convert.Point2GeoPoint(Point(coordinate.x, coordinate.y))
            minimumBoundCircle.centerLat = center.latitude
            minimumBoundCircle.centerLng = center.longitude
        }
        return minimumBoundCircle
    }

    /**
     * Buffers the projected point by 1.0 with square caps, giving a 2-by-2 planar square centered
     * on it; JTS returns the ring closed, so the list has five points with the first repeated
     * last.
     */
    fun getPointDSMArea(latLng: ILatLng): List<ILatLng> {
        val center = LatLng(latLng)
        val convert = SimpleProjection(center)
        val factory: GeometryFactory = JtsHelper.getGeometryFactory()
        val point2D: IPoint = convert.GeoPoint2Point(latLng)
        val x = point2D.x
        val y = point2D.y
        val point = factory.createPoint(Coordinate(x, y))

        val bufferParameters = BufferParameters()
        bufferParameters.setEndCapStyle(BufferParameters.CAP_SQUARE)
        bufferParameters.setJoinStyle(BufferParameters.JOIN_MITRE)
        bufferParameters.setMitreLimit(1.0)
        val geometry: Geometry = BufferOp.bufferOp(point, 1.0, bufferParameters)
        val coordinates = geometry.coordinates

        val results: MutableList<ILatLng> = java.util.ArrayList()
        for (coordinate in coordinates) {
            val x1 = coordinate.x
            val y1 = coordinate.y
            val geoPoint = convert.Point2GeoPoint(Point(x1, y1))
            results.add(geoPoint)
        }
        return results
    }

    /**
     * 获取以两点中点为中心、边长为两点距离的DSM正方形区域
     *
     * @param startLatLng 起始航点
     * @param endLatLng 结束航点
     * @return 区域边界点
     */
    fun getPointDSMArea(startLatLng: ILatLng, endLatLng: ILatLng): List<ILatLng> {
        // The buffer distance is half the span, so points 100 apart give a 100-by-100 square
        // around their midpoint.
        val center = SphericalUtil.computeMiddlePoint(startLatLng, endLatLng)
        val length =
            SphericalUtil.computeLength(arrayListOf(LatLng(startLatLng.latitude, startLatLng.longitude), LatLng(endLatLng.latitude, endLatLng.longitude)))

        val convert = SimpleProjection(center)
        val factory: GeometryFactory = JtsHelper.getGeometryFactory()
        val point2D: IPoint = convert.GeoPoint2Point(center)
        val x = point2D.x
        val y = point2D.y
        val point = factory.createPoint(Coordinate(x, y))

        val bufferParameters = BufferParameters()
        bufferParameters.setEndCapStyle(BufferParameters.CAP_SQUARE)
        bufferParameters.setJoinStyle(BufferParameters.JOIN_MITRE)
        bufferParameters.setMitreLimit(1.0)
        val geometry: Geometry = BufferOp.bufferOp(point, length / 2, bufferParameters)
        val coordinates = geometry.coordinates

        val results: MutableList<ILatLng> = java.util.ArrayList()
        for (coordinate in coordinates) {
            val x1 = coordinate.x
            val y1 = coordinate.y
            val geoPoint = convert.Point2GeoPoint(Point(x1, y1))
            results.add(geoPoint)
        }
        return results
    }

    /**
     * 返回点组的最小外接矩形外扩10米后的边界点
     *
     * @param records 点组数据
     * @return 矩形边界点
     */
    fun getMinRectBound(records: List<SurveyLand.Record>): List<ILatLng> {
        // Empty records, or records with no points, return an empty list.
        val listLatLng: MutableList<ILatLng> = java.util.ArrayList()
        if (records.isEmpty()) {
            return listLatLng
        }
        // The projection is anchored at latitude 0, longitude 0 rather than at the data, so every
        // point is projected relative to that origin.
        val convert = SimpleProjection(LatLng(0.0, 0.0))
        val factory: GeometryFactory = JtsHelper.getGeometryFactory()
        val geometries: MutableList<Geometry> = java.util.ArrayList()
        for (record in records) {
            for (point in record.points) {
                val point2D: IPoint =
                    convert.GeoPoint2Point(LatLng(point.latitude, point.longitude))
                geometries.add(factory.createPoint(Coordinate(point2D.x, point2D.y)))
            }
        }
        val geo = factory.createGeometryCollection(geometries.toTypedArray())
        if (geo.isEmpty) {
            return listLatLng
        }
        // The envelope is the axis-aligned bounding rectangle in the planar frame; it degenerates
        // to a point or line when all points coincide or line up along an axis.
        val envelopeGeometry: Geometry = geo.getEnvelope()
        // 参数设置
        val bufferParameters = BufferParameters()
        bufferParameters.setEndCapStyle(BufferParameters.CAP_SQUARE)
        bufferParameters.setJoinStyle(BufferParameters.JOIN_MITRE)
        // With mitre joins and a limit well above the right-angle ratio, rectangle corners stay
        // sharp, so a 30-by-20 envelope grows to a 50-by-40 rectangle.
        bufferParameters.setMitreLimit(15.0)
        // 最终的缓冲区,只有多边形且包含上面的点
        val unionPolygonGeometry = BufferOp.bufferOp(envelopeGeometry, 10.0, bufferParameters)
        val coordinates = unionPolygonGeometry.coordinates
        for (coordinate in coordinates) {
            val geoPoint = convert.Point2GeoPoint(Point(coordinate.x, coordinate.y))
            listLatLng.add(geoPoint)
        }
        return listLatLng
    }

    fun isEqualF6(value1: Double, value2: Double): Boolean {
        // Symmetric in its arguments; a NaN input always yields false.
        return Math.abs(value2 - value1) < 0.000001
    }

    /**
     * 平方米=亩*666.6667
     */
    fun squareMeterToAcre(squareMeter: Double): Double {
        // 0.0015 is 1/666.67, so 1000 square meters gives 1.5.
        return squareMeter * 0.0015
    }
}
