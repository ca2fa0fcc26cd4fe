package com.ralranix.agri.mapcluster.map

import com.ralranix.agri.mapcluster.geometry.LatLng

/**
 * What the clustering needs of a map.
 */
interface IMapProvider {
    fun getZoomLevel(): Double

    /** Redraws the markers. */
    fun invalidate()

    /** Whether position is inside the area the map shows. */
    fun isVisible(position: LatLng): Boolean
}
