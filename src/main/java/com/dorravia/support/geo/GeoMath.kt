package com.dorravia.support.geo

import com.dorravia.support.geo.util.SphericalUtil

object GeoMath {
    /**
     * Length in metres of the path through [points], in order.
     */
    @JvmStatic
    fun getDistances(points: List<ILatLng>): Double = SphericalUtil.computeLength(points)
}
