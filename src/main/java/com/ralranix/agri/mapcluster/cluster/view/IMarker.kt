package com.ralranix.agri.mapcluster.cluster.view

import com.ralranix.agri.mapcluster.cluster.Cluster
import com.ralranix.agri.mapcluster.cluster.ClusterItem
import com.ralranix.agri.mapcluster.cluster.OnClusterClickListener
import com.ralranix.agri.mapcluster.geometry.LatLng
import com.ralranix.agri.mapcluster.map.IMapProvider

/**
 * A marker on the map for one cluster, or for one item (whose cluster then holds just that item).
 */
interface IMarker<T : ClusterItem> {
    var cluster: Cluster<T>?

    /** The item's data for an item marker. */
    var data: Any?

    fun getPosition(): LatLng

    fun setPosition(position: LatLng)

    fun setOnClusterClickListener(onClusterClickListener: OnClusterClickListener<T>)

    /** Puts it on the map. */
    fun add(mapProvider: IMapProvider)

    /** Takes it off the map. */
    fun remove(mapProvider: IMapProvider)
}
