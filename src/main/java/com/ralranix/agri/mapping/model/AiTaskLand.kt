/*
 * Turns one recognized parcel, delivered as WKT strings, into point lists once, at construction.
 * The parcel outline fills points, the optional center line fills centerPoints and sets
 * segmentLength, and the enclosing task boundary fills taskBound. Each nested Obstacle parses its
 * own outline the same way. Outlines typed "land" are simplified with Douglas-Peucker before
 * conversion, and parse failures are printed and leave lists empty.
 */
package com.ralranix.agri.mapping.model

import com.vividsolutions.jts.geom.LineString
import com.vividsolutions.jts.simplify.DouglasPeuckerSimplifier
import com.ralranix.agri.mapping.utils.WKTReaderHelper
import com.dorravia.support.geo.LatLng
import com.dorravia.support.geo.LatLngAlt
import com.dorravia.support.geo.util.SphericalUtil

data class AiTaskLand(
    val taskUuid: String,
    val taskName: String,
    val recognitionType: String,
    val aiTaskExtent: String,
    val extent: String,
    val center: String?,
    val id: Int,
    val elevation: Double,
    val obstacle: List<Obstacle>
) {
    /**
     * points is filled once in init from extent; the "land" tolerance here, 0.00005, is ten times
     * the parcel's 0.000005, so obstacle outlines are simplified more coarsely.
     */
    class Obstacle(
        val extent: String,
        val recognitionType: String,
        val id: Int
    ) {
        private val wktReader = WKTReaderHelper.getInstance()
        /**
         * Must stay above the init block: initializers and init blocks run in textual order, so
         * init needs this list to exist already.
         */
        val points: MutableList<LatLng> = mutableListOf()
        fun getAreaSize(): Double {
            return try {
                SphericalUtil.computeArea(points)
            } catch (e: Exception) {
                e.printStackTrace()
                0.0
            }
        }

        init {
            try {
                var geometry = wktReader.read(extent)
                if (recognitionType == "land") {
                    geometry = DouglasPeuckerSimplifier.simplify(geometry, 0.00005)
                }
                geometry.coordinates.forEach {
                    points.add(LatLng(it.y, it.x))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private val wktReader = WKTReaderHelper.getInstance()
    val points: MutableList<LatLng> = mutableListOf()
    val centerPoints: MutableList<LatLngAlt> = mutableListOf()
    private val taskBoundPoints: MutableList<LatLng> = mutableListOf()
    /**
     * Exposes taskBoundPoints as a List; only init adds to it.
     */
    val taskBound: List<LatLng>
        get() {
            return taskBoundPoints
        }

    /**
     * Written only in init; stays 0.0 when no center line was read.
     */
    var segmentLength = 0.0
        get() {
            return field
        }
        private set

    fun getAreaSize(): Double {
        return try {
            SphericalUtil.computeArea(points)
        } catch (e: Exception) {
            e.printStackTrace()
            0.0
        }
    }

    init {
        // One outer try: a failure reading extent skips the center line and task bound as well,
        // leaving all three lists empty.
        try {
            var geometry = wktReader.read(extent)
            if (recognitionType == "land") {
                geometry = DouglasPeuckerSimplifier.simplify(geometry, 0.000005)
            }
            geometry.coordinates.also {
                // An outline with fewer than three coordinates is dropped whole, so points stays
                // empty and no partial polygon is kept.
                if (it.size >= 3) {
                    it.forEach { coordinate ->
                        points.add(LatLng(coordinate.y, coordinate.x))
                    }
                }
            }
            // A center that is not a line string is skipped silently
            var centerLine: LineString? = null
            try {
                // center is nullable; this inner try catches its failure so the task bound below
                // is still parsed.
                centerLine = wktReader.read(center) as? LineString
            } catch (e: Exception) {
                e.printStackTrace()
            }
            if (centerLine != null) {
                // JTS gives a missing Z as NaN; it is replaced by Double.MIN_VALUE, the smallest
                // positive double, not by zero.
                centerLine.coordinates
                    .forEach { coordinate ->
                        centerPoints.add(
                            LatLngAlt(
                                coordinate.y,
                                coordinate.x,
                                coordinate.z.takeUnless { it.isNaN() } ?: Double.MIN_VALUE
                            )
                        )
                    }

                // Length along the center line with altitude dropped; for example, two points give
                // the single segment between them.
                segmentLength = SphericalUtil.computeLength(centerPoints.map {
                    LatLng(it.latitude, it.longitude)
                })
            }

            // Same three-coordinate minimum as the outline, but the task boundary is never
            // simplified.
            wktReader.read(aiTaskExtent).coordinates.also {
                if (it.size >= 3) {
                    val length = it.size

                    for (i in 0 until length) {
                        val latLng = it[i]
                        taskBoundPoints.add(LatLng(latLng.y, latLng.x))
                    }
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
