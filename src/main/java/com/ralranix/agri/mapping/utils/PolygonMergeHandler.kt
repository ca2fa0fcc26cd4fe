package com.ralranix.agri.mapping.utils

import com.dorravia.support.math.jts.JtsHelper
import com.vividsolutions.jts.geom.Geometry
import com.vividsolutions.jts.geom.Polygon
import com.vividsolutions.jts.operation.union.CascadedPolygonUnion

object PolygonMergeHandler {

    /**
     * Merges polygons whose gaps are at most distance (plane units) into one outline: each is
     * grown by half the distance, the union is taken and shrunk back by the same amount. The
     * result is the outer ring of that union, holes left out. Polygons that stay apart fail the
     * merge with IllegalArgumentException.
     */
    fun merge(polygons: List<Polygon>, distance: Double): Polygon {
        require(polygons.isNotEmpty()) { "no polygon to merge" }
        val half = distance / 2
        val grown = polygons.map { it.buffer(half) }
        val union: Geometry = CascadedPolygonUnion.union(grown).buffer(-half)
        if (union !is Polygon || union.isEmpty) {
            throw IllegalArgumentException("the polygons do not make one land")
        }
        return JtsHelper.getGeometryFactory().createPolygon(union.exteriorRing.coordinates)
    }
}
