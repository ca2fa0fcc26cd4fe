package com.xa.xdk.util

import com.dorravia.support.geo.ILatLng

/**
 * Where points and paths lie against a region outline (a closed ring of points, in degrees): a
 * missing outline contains nothing and has nothing outside it.
 */
object RegionCheckTool {
    private const val EPSILON = 1e-9

    /** The point lies inside the outline. */
    fun containsPointCheck(region: List<ILatLng>?, point: ILatLng): Boolean {
        if (region == null || region.size < 3) return false
        var inside = false
        var j = region.size - 1
        for (i in region.indices) {
            val a = region[i]
            val b = region[j]
            if ((a.latitude > point.latitude) != (b.latitude > point.latitude)) {
                val lng = (b.longitude - a.longitude) * (point.latitude - a.latitude) / (b.latitude - a.latitude) + a.longitude
                if (point.longitude < lng) inside = !inside
            }
            j = i
        }
        return inside
    }

    /** The point lies on the outline itself. */
    fun insertPointCheck(region: List<ILatLng>?, point: ILatLng): Boolean {
        if (region == null || region.size < 2) return false
        return edges(region).any { (a, b) -> onSegment(a, b, point) }
    }

    /** Every point of the area lies inside the outline. */
    fun containsRegionCheck(region: List<ILatLng>?, regions: List<ILatLng>): Boolean {
        if (region == null || regions.isEmpty()) return false
        return regions.all { containsPointCheck(region, it) || insertPointCheck(region, it) }
    }

    /** Both ends lie inside and the path crosses no edge of the outline. */
    fun containsPathCheck(region: List<ILatLng>?, start: ILatLng, end: ILatLng): Boolean {
        if (region == null) return false
        return containsPointCheck(region, start) && containsPointCheck(region, end) && !crosses(region, start, end)
    }

    /** The point lies outside the outline. */
    fun outSidePointCheck(region: List<ILatLng>?, point: ILatLng): Boolean {
        if (region == null) return false
        return !containsPointCheck(region, point) && !insertPointCheck(region, point)
    }

    /** Both ends lie outside and the path crosses no edge of the outline. */
    fun outSidePathCheck(region: List<ILatLng>?, start: ILatLng, end: ILatLng): Boolean {
        if (region == null) return false
        return outSidePointCheck(region, start) && outSidePointCheck(region, end) && !crosses(region, start, end)
    }

    /** Every point of the area lies outside and no side of the area crosses the outline. */
    fun outSideRegionCheck(region: List<ILatLng>?, regions: List<ILatLng>): Boolean {
        if (region == null || regions.isEmpty()) return false
        return regions.all { outSidePointCheck(region, it) } &&
                edges(regions).none { (a, b) -> crosses(region, a, b) }
    }

    private fun edges(ring: List<ILatLng>): List<Pair<ILatLng, ILatLng>> =
        ring.indices.map { ring[it] to ring[(it + 1) % ring.size] }

    private fun crosses(region: List<ILatLng>, start: ILatLng, end: ILatLng): Boolean =
        edges(region).any { (a, b) -> intersects(a, b, start, end) }

    private fun cross(o: ILatLng, a: ILatLng, b: ILatLng): Double =
        (a.longitude - o.longitude) * (b.latitude - o.latitude) - (a.latitude - o.latitude) * (b.longitude - o.longitude)

    private fun onSegment(a: ILatLng, b: ILatLng, p: ILatLng): Boolean =
        Math.abs(cross(a, b, p)) < EPSILON &&
                p.longitude >= minOf(a.longitude, b.longitude) - EPSILON && p.longitude <= maxOf(a.longitude, b.longitude) + EPSILON &&
                p.latitude >= minOf(a.latitude, b.latitude) - EPSILON && p.latitude <= maxOf(a.latitude, b.latitude) + EPSILON

    private fun intersects(a: ILatLng, b: ILatLng, c: ILatLng, d: ILatLng): Boolean {
        val d1 = cross(c, d, a)
        val d2 = cross(c, d, b)
        val d3 = cross(a, b, c)
        val d4 = cross(a, b, d)
        if (((d1 > 0 && d2 < 0) || (d1 < 0 && d2 > 0)) && ((d3 > 0 && d4 < 0) || (d3 < 0 && d4 > 0))) return true
        return onSegment(c, d, a) || onSegment(c, d, b) || onSegment(a, b, c) || onSegment(a, b, d)
    }
}
