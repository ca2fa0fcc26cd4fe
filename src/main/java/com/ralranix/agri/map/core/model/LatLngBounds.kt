/*
 * A latitude/longitude box kept as four edge values, built from explicit edges or as the tightest
 * box around a list of points. It answers queries for centre, spans, point containment, a scaled
 * copy, its corner list, and a rectangle padded in projected units through SimpleProjection. Edges
 * are stored exactly as given and never reordered: getActualNorth and getActualSouth take the max
 * and min, while contains, the spans and the centre read the raw fields.
 */
package com.ralranix.agri.map.core.model

import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.LatLng
import com.dorravia.support.geo.SimpleProjection

import java.util.ArrayList
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class LatLngBounds {
    private var mLatNorth: Double = 0.0
    private var mLatSouth: Double = 0.0
    private var mLonEast: Double = 0.0
    private var mLonWest: Double = 0.0
    constructor() {
    }
    constructor(north:Double,east:Double,south :Double,west:Double) : this() {
        set(north,east,south,west)
    }

    companion object {
        /**
         * Only the longitude limits are read, to clamp the centre longitude.
         */
        private const val MinLatitude = -85.05112877980659
        private const val MaxLatitude = 85.05112877980659
        private const val MinLongitude = -180.0
        private const val MaxLongitude = 180.0

        /**
         * For points (1,2) and (3,-1) the result is north 3, east 2, south 1, west -1; an empty
         * list leaves north at -Double.MAX_VALUE and south at Double.MAX_VALUE.
         */
        fun fromPoints(partialPolyLine: List<ILatLng>): LatLngBounds {
            var maxLatitude = -Double.MAX_VALUE
            var minLatitude = Double.MAX_VALUE
            var maxLongitude = -Double.MAX_VALUE
            var minLongitude = Double.MAX_VALUE
            for (p in partialPolyLine) {
                val latitude = p.latitude
                val longitude = p.longitude
                minLatitude = min(minLatitude, latitude)
                minLongitude = min(minLongitude, longitude)
                maxLatitude = max(maxLatitude, latitude)
                maxLongitude = max(maxLongitude, longitude)
            }
            return LatLngBounds(maxLatitude, maxLongitude, minLatitude, minLongitude)
        }

    }

    /**
     * Projects the south-west and north-east corners with a projection anchored at the south-west
     * corner, pushes them apart by bufferSize in projected units, and converts back. The result is
     * ordered left, right, bottom, top.
     */
    fun getExternalRectangle(bufferSize:Double=0.0):List<Double>{
        val  r=   SimpleProjection(getActualSouth(),getLonWest())
        var p= r.GeoPoint2Point(LatLng(getActualSouth(), getLonWest()))
        var p1= r.GeoPoint2Point(LatLng(getActualNorth(), getLonEast()))

        var g1 =  r.Point2GeoPoint(p.x-bufferSize, p.y-bufferSize)
        var g2 =  r.Point2GeoPoint(p1.x+bufferSize, p1.y+bufferSize)

        var left = g1.longitude
        var right = g2.longitude
        var bottom = g1.latitude
        var top = g2.latitude
        return arrayListOf(left, right, bottom, top)

    }

    val center : ILatLng
        get() = LatLng(centerLatitude, centerLongitude)

    private val centerLongitude: Double
        get() {
            return getCenterLongitude(mLonWest, mLonEast)
        }

    // Midpoint of the west/east edges, shifted by 180 degrees when east < west
    private fun getCenterLongitude(pWest: Double, pEast: Double): Double {
        var center = (pEast + pWest) / 2
        // For west 170 and east -170 the average is 0, and east < west adds 180, giving 180.
        if (pEast < pWest) {
            center += 180.0
        }
        // Wraps the centre into -180..180 before the final clamp.
        while (center < -180) {
            center += 360.0
        }
        while (center > 180) {
            center -= 360.0
        }
        return min(max(center, MinLongitude), MaxLongitude)
    }

    private val centerLatitude: Double
        get() = (mLatNorth + mLatSouth) / 2

    operator fun set(
        north: Double,
        east: Double,
        south: Double,
        west: Double
    ) {
        mLatNorth = north
        mLonEast = east
        mLatSouth = south
        mLonWest = west
    }

    fun getActualNorth(): Double {
        // Taking the max and min lets a box built with north and south swapped still report the
        // correct edges.
        return max(mLatNorth, mLatSouth)
    }

    fun getActualSouth(): Double {
        return min(mLatNorth, mLatSouth)
    }

    fun getLonEast(): Double {
        return mLonEast
    }

    fun getLonWest(): Double {
        return mLonWest
    }


    val latitudeSpan: Double
        get() = abs(mLatNorth - mLatSouth)
    val longitudeSpan: Double
        get() = abs(mLonEast - mLonWest)

    operator fun contains(iLatLng: ILatLng): Boolean {
        return contains(iLatLng.latitude,iLatLng.longitude)
    }

    fun contains(aLatitude: Double, aLongitude: Double): Boolean {
        // Bounds are strict, so points exactly on an edge are outside. When east < west, no
        // longitude can pass both checks.
        return (aLatitude < mLatNorth && aLatitude > mLatSouth && aLongitude < mLonEast
                && aLongitude > mLonWest)
    }

    fun increaseByScale(
        boundingBoxPaddingRelativeScale: Float
    ): LatLngBounds {
        // A scale of 1.2 on a 10-degree latitude span around centre 20 gives half-span 6, so north
        // 26 and south 14; scale 1 keeps the size.
        val tempCenter: ILatLng = center
        val latSpanHalf = latitudeSpan * boundingBoxPaddingRelativeScale.toDouble() / 2.0
        val latNorth = tempCenter.latitude + latSpanHalf
        val latSouth = tempCenter.latitude - latSpanHalf
        val lonEast = tempCenter.longitude + longitudeSpan * boundingBoxPaddingRelativeScale.toDouble() / 2.0
        val lonWest = tempCenter.longitude - longitudeSpan * boundingBoxPaddingRelativeScale.toDouble() / 2.0
        return LatLngBounds(
            latNorth,
            lonEast,
            latSouth,
            lonWest
        )
    }

    fun clone(): LatLngBounds {
        return LatLngBounds(mLatNorth, mLonEast, mLatSouth, mLonWest)
    }

    val bound: ArrayList<ILatLng>
        get() {
            val north = mLatNorth
            val south = mLatSouth
            val east = mLonEast
            val west = mLonWest
            // Corners start north-west and run clockwise on a north-up map: NW, NE, SE, SW.
            return arrayListOf<ILatLng>(LatLng(north, west),LatLng(north, east), LatLng(south, east), LatLng(south, west))
        }

    override fun toString(): String {
        return "Bound(latNorth=$mLatNorth, latSouth=$mLatSouth, lngEast=$mLonEast, lngWest=$mLonWest)"
    }

}
