/*
 * Turns each clustering result into markers. Both marker collections of the manager are emptied
 * first. A cluster that reaches minClusterSize then gets one cluster marker at the cluster's
 * position, and a smaller cluster gets one item marker per item, carrying that item's data.
 * Markers come from the marker factory and receive the click listener set at that moment, and the
 * map is redrawn once at the end.
 */
package com.ralranix.agri.mapcluster.cluster.view

import com.ralranix.agri.mapcluster.cluster.Cluster
import com.ralranix.agri.mapcluster.cluster.ClusterItem
import com.ralranix.agri.mapcluster.cluster.ClusterManager
import com.ralranix.agri.mapcluster.cluster.IMarkerFactory
import com.ralranix.agri.mapcluster.cluster.OnClusterClickListener
import com.ralranix.agri.mapcluster.cluster.algo.StaticCluster
import com.ralranix.agri.mapcluster.map.IMapProvider

/**
 * Puts one cluster marker for each cluster of at least [minClusterSize] items and one item marker
 * for each item of the smaller ones, replacing the markers of the previous clustering.
 */
class DefaultClusterRenderer<T : ClusterItem>(
    private val mapProvider: IMapProvider,
    private val markerFactory: IMarkerFactory<T>,
    private val clusterManager: ClusterManager<T>
) : ClusterRenderer<T> {

    /**
     * At the default of 2, a one-item cluster is shown as a plain item marker; at 1, every
     * non-empty cluster gets a cluster marker.
     */
    var minClusterSize = 2

    private var listener: OnClusterClickListener<T>? = null
    private var animate = false

    override fun onClustersChanged(clusters: Set<Cluster<T>>) {
        val clusterMarkers = clusterManager.getClusterMarkerCollection()
        val itemMarkers = clusterManager.getMarkerCollection()
        // Each call rebuilds both collections from scratch rather than updating the markers that
        // already exist.
        clusterMarkers.clear()
        itemMarkers.clear()
        for (cluster in clusters) {
            if (cluster.getSize() >= minClusterSize) {
                val marker = markerFactory.getClusterMarker(mapProvider)
                marker.cluster = cluster
                marker.setPosition(cluster.position)
                // A listener set after this call reaches only the markers of the next clustering;
                // when no listener is set, markers get none.
                listener?.let { marker.setOnClusterClickListener(it) }
                clusterMarkers.addMarker(marker)
            } else {
                for (item in cluster.items) {
                    val marker = markerFactory.getClusterItemMarker(mapProvider)
                    // Each item marker still gets a one-item StaticCluster at the item's position,
                    // so a click listener receives a cluster for either kind of marker.
                    marker.cluster = StaticCluster<T>(item.position).apply { add(item) }
                    marker.data = item.data
                    marker.setPosition(item.position)
                    listener?.let { marker.setOnClusterClickListener(it) }
                    itemMarkers.addMarker(marker)
                }
            }
        }
        mapProvider.invalidate()
    }

    override fun setOnClusterClickListener(listener: OnClusterClickListener<T>?) {
        this.listener = listener
    }

    override fun setAnimation(animate: Boolean) {
        // Markers are replaced at once; the flag is kept for renderers that animate.
        this.animate = animate
    }

    override fun onAdd() {
    }

    override fun onRemove() {
        clusterManager.getClusterMarkerCollection().clear()
        clusterManager.getMarkerCollection().clear()
        mapProvider.invalidate()
    }
}
