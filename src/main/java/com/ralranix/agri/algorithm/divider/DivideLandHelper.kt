/*
 * Splits a field outline into parallel strips. The lat/lng bound is projected to a plane around
 * its first point and rotated by the given angle. Fixed-width bands are then cut along the rotated
 * x axis, and each band is rotated back and intersected with the unrotated polygon. Companion
 * helpers read a Land from JSON with Gson and measure a bound's planar area through the same
 * projection. They also turn planar geometry back into lat/lng points, which compute uses for each
 * piece it returns.
 */
package com.ralranix.agri.algorithm.divider

import com.google.gson.Gson
import com.vividsolutions.jts.geom.Coordinate
import com.vividsolutions.jts.geom.Envelope
import com.vividsolutions.jts.geom.Geometry
import com.vividsolutions.jts.geom.MultiPolygon
import com.vividsolutions.jts.geom.util.AffineTransformation
import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.SimpleProjection
import com.dorravia.support.math.jts.JtsHelper
import java.io.Reader

class DivideLandHelper {
    companion object {
        fun read(reader: Reader): Land {
            val gson = Gson()
            return gson.fromJson(gson.newJsonReader(reader), Land::class.java)
        }

        fun computeAreaSize(bound: List<ILatLng>): Double {
            val p = bound[0]
            val pj = SimpleProjection(p.latitude, p.longitude)
            val pg = GeometryUtil.toPolygon(pj, bound)
            return pg.area
        }

        /**
         * Geometry coordinates include each ring's closing point and, for a polygon with holes,
         * the hole rings after the shell, all in one flat list. Points for which the projection
         * returns null are dropped.
         */
        fun toLatLngList(pj: SimpleProjection, subBound: Geometry): List<ILatLng> {
            fun Point2GeoPoint(x: Double, y: Double): ILatLng? {
                return pj.Point2GeoPoint(x, y)
            }

            val list = mutableListOf<ILatLng>()
            subBound.coordinates.forEach {
                Point2GeoPoint(it.x, it.y)?.let { p ->
                    list.add(p)
                }
            }
            return list
        }
    }

    /**
     * Needs a non-empty bound and a positive width, since with width 0 offset never grows and the
     * loop does not end. Example: a rotated envelope with x from 0 to 25 and width 10 gives
     * offsets 0, 10 and 20, so three strips, the last spanning 19.9 to 30.1.
     */
    fun compute(bound: List<ILatLng>, width: Double, angle: Double): List<List<ILatLng>> {
        val radiana = Math.toRadians(angle)
        val p = bound[0]
        val pj = SimpleProjection(p.latitude, p.longitude)
        val pg = GeometryUtil.toPolygon(pj, bound)

        println(pg)

        val transformation = AffineTransformation.rotationInstance(radiana)
        val pgr: Geometry = transformation.transform(pg)

        val reverseTransformation = AffineTransformation.rotationInstance(-radiana)

        val rlist = mutableListOf<List<ILatLng>>()

        val bp = pgr.envelopeInternal

        var offset = 0.0
        while (bp.minX + offset < bp.maxX) {
            // strip of the given width across the rotated bound, padded to overlap neighbours
            val subBound = Envelope(
                bp.minX + offset - 0.1,
                bp.minX + offset + width + 0.1,
                bp.minY - 100, bp.maxY + 100
            )
            val temp = JtsHelper.getGeometryFactory().createPolygon(
                arrayOf(
                    Coordinate(subBound.minX, subBound.minY),
                    Coordinate(subBound.maxX, subBound.minY),
                    Coordinate(subBound.maxX, subBound.maxY),
                    Coordinate(subBound.minX, subBound.maxY),
                    Coordinate(subBound.minX, subBound.minY),
                )
            )
            val tempr: Geometry = reverseTransformation.transform(temp)
            val result = tempr.intersection(pg)

            // A strip crossing a concave bound can cut it into several pieces, and each piece
            // becomes its own point list.
            if (result is MultiPolygon) {
                for (index in 0 until result.numGeometries) {
                    val g = result.getGeometryN(index)
                    rlist.add(Companion.toLatLngList(pj, g))
                }
            } else {
                rlist.add(toLatLngList(pj, result))
            }

            println(result)
            offset += width
        }
        return rlist
    }
}
