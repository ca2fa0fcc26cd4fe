/*
 * Contract for clustering: items are added, removed or cleared, read back as a collection, and
 * grouped into clusters for a given zoom.
 */
package com.ralranix.agri.mapcluster.cluster.algo

import com.ralranix.agri.mapcluster.cluster.Cluster
import com.ralranix.agri.mapcluster.cluster.ClusterItem

/**
 * Groups items into clusters for a zoom level.
 */
interface Algorithm<T : ClusterItem> {
    fun addItem(item: T)

    fun addItems(items: Collection<T>)

    fun clearItems()

    fun removeItem(item: T)

    fun getItems(): Collection<T>

    fun getClusters(zoom: Double): Set<Cluster<T>>
}
