/*
 * Creates map markers for the clustering code, with separate methods for a lone item and for a
 * group of items.
 */
package com.ralranix.agri.mapcluster.cluster

import com.ralranix.agri.mapcluster.cluster.view.IMarker
import com.ralranix.agri.mapcluster.map.IMapProvider

interface IMarkerFactory<T : ClusterItem> {
    fun getClusterItemMarker(mapProvider: IMapProvider): IMarker<T>
    fun getClusterMarker(mMapProvider: IMapProvider): IMarker<T>
}
