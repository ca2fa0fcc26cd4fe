package com.ralranix.agri.mapcluster.cluster.view

import com.ralranix.agri.mapcluster.cluster.Cluster
import com.ralranix.agri.mapcluster.cluster.ClusterItem
import com.ralranix.agri.mapcluster.cluster.OnClusterClickListener

/**
 * Shows the clusters of a ClusterManager on the map.
 */
interface ClusterRenderer<T : ClusterItem> {
    /** Called on the main thread with the result of each clustering. */
    fun onClustersChanged(clusters: Set<Cluster<T>>)

    fun setOnClusterClickListener(listener: OnClusterClickListener<T>?)

    fun setAnimation(animate: Boolean)

    /** The renderer was attached to its manager. */
    fun onAdd()

    /** The renderer was detached: it takes its markers off the map. */
    fun onRemove()
}
