/*
 * Adapts a SurveyLand record to IPathRoute by projecting its latitude/longitude points into a
 * planar frame and building JTS geometry each time a getter is read. One projection, fixed at
 * construction, serves every conversion, so all polygons and the direction line share one
 * coordinate frame. The boundary and the direction line come from the survey data unless setBound
 * or setDirectLine has supplied points. Obstacles, no-spray areas and the spray settings are read
 * from the survey on every access.
 */
package com.ralranix.agri.mapping.path

import com.vividsolutions.jts.geom.Coordinate
import com.vividsolutions.jts.geom.GeometryFactory
import com.vividsolutions.jts.geom.LineString
import com.vividsolutions.jts.geom.LinearRing
import com.vividsolutions.jts.geom.Polygon
import com.vividsolutions.jts.geom.impl.CoordinateArraySequence
import com.ralranix.agri.mapping.model.SurveyLand
import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.IProjection
import com.dorravia.support.geo.SimpleProjection
import com.dorravia.support.math.jts.JtsHelper

class PathRouteImpl(private val surveyLand: SurveyLand) : IPathRoute {

    private val geometryFactory: GeometryFactory = JtsHelper.getGeometryFactory()
    private val simpleProjection: SimpleProjection
    /**
     * Empty until setBound is called; while it is empty, bound falls back to the survey's first
     * bound.
     */
    private var boundPoints: List<ILatLng> = ArrayList()
    /**
     * Empty until setDirectLine is called; directLine uses the size of this list to choose where
     * its two end points come from.
     */
    private var directLinePoints: List<ILatLng> = ArrayList()
    /**
     * Seeded once from the survey's extends; the setter changes only this copy, not the survey.
     */
    private var _boundSafeDistance: Double = surveyLand.extends.boundSafeDistance

    /**
     * Construction throws if the survey has no bounds or its first bound has no points, because
     * the projection needs that first point.
     */
    init {
        // Projection is centred on the first point of the first bound
        val centerPoint =
            surveyLand.bounds!![0].points!![0]
        simpleProjection = SimpleProjection(centerPoint)
    }

    override val projection: IProjection
        get() = simpleProjection

    override fun setBound(boundPoints: List<ILatLng>) {
        this.boundPoints = boundPoints
    }

    override var boundSafeDistance: Double
        get() = _boundSafeDistance
        set(value) {
            this._boundSafeDistance = value
        }

    /**
     * Rebuilt on every read, so each access returns a new polygon built from the current
     * boundPoints, or from the survey's first bound when boundPoints is empty.
     */
    override val bound: Polygon
        get() {
            val boundCs: Array<Coordinate>
            if (boundPoints.isEmpty()) {
                println("boundPoint empty")
                val originallyPoints = surveyLand.bounds!![0].points
                println("bound boundPoints size =" + originallyPoints!!.size)
                boundCs = latLngToCoordinate(originallyPoints)
            } else {
                println("boundPoint not empty")
                boundCs = latLngToCoordinate(boundPoints)
            }
            println("bound point size =" + boundCs.size)
            return getPolygon(boundCs)
        }

    /**
     * Each survey obstacle becomes a closed polygon; a null obstacles list throws, and an empty
     * one gives an empty list.
     */
    override val obstacle: List<Polygon>
        get() {
            val list: MutableList<Polygon> = ArrayList()
            surveyLand.obstacles!!.forEach {
                list.add(getPolygon(latLngToCoordinate(it.points!!)))
            }
            return list
        }

    /**
     * Built in the same way as obstacle, from the survey's no-spray areas.
     */
    override val noSpray: List<Polygon>
        get() {
            val list: MutableList<Polygon> = ArrayList()
            surveyLand.nosprays!!.forEach {
                list.add(getPolygon(latLngToCoordinate(it.points!!)))
            }
            return list
        }

    override fun setDirectLine(directLine: List<ILatLng>) {
        this.directLinePoints = directLine
    }

    /**
     * The end points are chosen in this order. With at least two set points, the first two are
     * used and any extra points are ignored. With exactly one set point, the first two points of
     * the survey's first bound are used. With no set points, the survey's stored directLine start
     * and end are used, or the first two bound points if none is stored. For example, after
     * setDirectLine with three points, points 0 and 1 are used.
     */
    override val directLine: LineString
        get() {
            var p1: ILatLng
            var p2: ILatLng

            if (directLinePoints.isEmpty()) {
                if (surveyLand.extends.directLine == null) {
                    val originallyPoints = surveyLand.bounds!![0].points!!
                    p1 = originallyPoints[0]
                    p2 = originallyPoints[1]
                } else {
                    p1 = surveyLand.extends.directLine!!.start!!
                    p2 = surveyLand.extends.directLine!!.end!!
                }
            } else if (directLinePoints.size < 2) {
                val originallyPoints = surveyLand.bounds!![0].points!!
                p1 = originallyPoints[0]
                p2 = originallyPoints[1]
            } else {
                p1 = directLinePoints[0]
                p2 = directLinePoints[1]
            }
            val point1 = simpleProjection.GeoPoint2Point(p1)
            val point2 = simpleProjection.GeoPoint2Point(p2)
            return geometryFactory.createLineString(
                arrayOf(
                    Coordinate(point1.x, point1.y),
                    Coordinate(point2.x, point2.y)
                )
            )
        }

    override val sprayWidth: Double
        get() = surveyLand.extends.sprayWidth

    override val obstacleSafeDistance: Double
        get() = surveyLand.extends.obstacleBoundSafeDistance

    override val noSpraySafeDistance: Double
        get() = surveyLand.extends.noSprayBoundSafeDistance

    override val isSprayWidthSelfAdjust: Boolean
        get() = surveyLand.extends.isSprayWidthSelfAdjust

    /**
     * True when the survey holds at least one bound cross point.
     */
    override val isCross: Boolean
        get() {
            return surveyLand.boundCrossPoints.size > 0
        }

    /**
     * Builds a polygon with no holes. JTS rejects a ring that is not closed or has fewer than four
     * coordinates, so the input is expected to come from latLngToCoordinate.
     */
    private fun getPolygon(boundCs: Array<Coordinate>): Polygon {
        return Polygon(
            LinearRing(CoordinateArraySequence(boundCs), geometryFactory),
            emptyArray(),
            geometryFactory
        )
    }

    /**
     * Projects each point and appends a copy of the first, giving points.size + 1 coordinates.
     * Four field corners become five coordinates, and three points become the four-coordinate
     * minimum JTS needs for a ring. An empty list throws on points[0].
     */
    private fun latLngToCoordinate(points: List<ILatLng>): Array<Coordinate> {
        val boundCs = Array(points.size + 1) {
            val posPoint: ILatLng
            if (it == points.size) {
                //首尾闭合
                posPoint = points[0]
            } else {
                posPoint = points[it]
            }
            val point = simpleProjection.GeoPoint2Point(posPoint)
            Coordinate(point.x, point.y)
        }
        // Replaces the closing coordinate with the same object as the first, so the ring's start
        // and end compare exactly equal.
        boundCs[boundCs.size - 1] = boundCs[0]
        return boundCs
    }
}
