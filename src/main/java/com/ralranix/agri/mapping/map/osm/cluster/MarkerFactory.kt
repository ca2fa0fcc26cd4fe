/*
 * Factory the clustering library calls to create marker views. Each call returns a new
 * ClusterMarker or ClusterItemMarker bound to this factory's map, and the provider argument is
 * ignored.
 */
package com.ralranix.agri.mapping.map.osm.cluster

import android.content.Context

import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.mapcluster.cluster.DefaultClusterItem
import com.ralranix.agri.mapcluster.cluster.IMarkerFactory
import com.ralranix.agri.mapcluster.cluster.view.IClusterMarker
import com.ralranix.agri.mapcluster.cluster.view.IMarker
import com.ralranix.agri.mapcluster.map.IMapProvider

class MarkerFactory(private val context: Context, private val map: IMap) : IMarkerFactory<DefaultClusterItem> {

    override fun getClusterMarker(mMapProvider: IMapProvider): IClusterMarker<DefaultClusterItem> {
        return ClusterMarker(map)
    }

    /**
     * The context is passed only to item markers, which need it to load the marker drawable and
     * convert dp sizes.
     */
    override fun getClusterItemMarker(mapProvider: IMapProvider): IMarker<DefaultClusterItem> {
        return ClusterItemMarker(context, map)
    }
}
