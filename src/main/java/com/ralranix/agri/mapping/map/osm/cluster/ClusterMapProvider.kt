/*
 * Adapts an IMap to the clustering library's map provider by passing zoom, redraw and visibility
 * checks straight through to the map.
 */
package com.ralranix.agri.mapping.map.osm.cluster

import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.mapcluster.geometry.LatLng
import com.ralranix.agri.mapcluster.map.IMapProvider

/**
 * 为聚合提供地图的缩放级别、前景重绘和可见范围判断。
 */
class ClusterMapProvider(private val map: IMap) :
    IMapProvider {

    override fun getZoomLevel(): Double {
        return map.cameraPosition.zoom
    }

    override fun invalidate() {
        map.invalidateForeground()

    }


    /**
     * The cluster LatLng is converted to the geo support LatLng before the bounds test. Any
     * exception from the projection is reported as not visible instead of propagating.
     */
    override fun isVisible(position: LatLng): Boolean {
        return try {
            map.projection.latLngBounds
                .contains(
                    com.dorravia.support.geo.LatLng(
                        position.latitude,
                        position.longitude
                    )
                )
        } catch (ignore: Exception) {
            false
        }
    }
}
