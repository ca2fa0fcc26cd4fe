package com.ralranix.agri.map.osmdroid.tool

import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.LatLng
import com.dorravia.support.geo.util.SphericalUtil

/**
 * The points of a measurement and its results: the length of the path through them in metres and,
 * from three points on, the area they enclose in square metres. Subclasses show the values in the
 * user's units.
 */
open class MeasureData : Iterable<ILatLng> {
    private val points = ArrayList<ILatLng>()

    var distance: Double = 0.0
        private set

    var areaSize: Double = 0.0
        private set

    fun add(latLng: ILatLng) {
        points.add(LatLng(latLng))
        compute()
    }

    fun removeLast() {
        if (points.isNotEmpty()) {
            points.removeAt(points.size - 1)
            compute()
        }
    }

    fun clear() {
        points.clear()
        compute()
    }

    fun size(): Int = points.size

    fun isEmpty(): Boolean = points.isEmpty()

    operator fun get(index: Int): ILatLng = points[index]

    override fun iterator(): Iterator<ILatLng> = points.iterator()

    /** Length in metres of the path through points. */
    open fun computeDistance(points: List<ILatLng>): Double = SphericalUtil.computeLength(points)

    /** Area in square metres enclosed by points; 0 under three points. */
    open fun computeAreaSize(points: List<ILatLng>): Double =
        if (points.size < 3) 0.0 else SphericalUtil.computeArea(points)

    open fun formatDistance(distance: Double): String = String.format("%.1fm", distance)

    open fun formatAreaSize(areaSize: Double): String = String.format("%.1fm²", areaSize)

    private fun compute() {
        distance = computeDistance(points)
        areaSize = computeAreaSize(points)
    }
}
