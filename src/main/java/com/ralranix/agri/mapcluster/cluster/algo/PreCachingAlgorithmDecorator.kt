/*
 * Wraps another Algorithm and caches its clusters by whole zoom level. Each add, remove or clear
 * is forwarded and then empties the whole cache. getClusters returns the stored set for the level,
 * or computes it once through the wrapped algorithm and stores it.
 */
package com.ralranix.agri.mapcluster.cluster.algo

import com.ralranix.agri.mapcluster.cluster.Cluster
import com.ralranix.agri.mapcluster.cluster.ClusterItem

/**
 * Remembers the clusters of each whole zoom level until the items change.
 */
class PreCachingAlgorithmDecorator<T : ClusterItem>(private val algorithm: Algorithm<T>) : Algorithm<T> {
    private val cache = HashMap<Int, Set<Cluster<T>>>()

    private fun clearCache() {
        synchronized(cache) { cache.clear() }
    }

    override fun addItem(item: T) {
        algorithm.addItem(item)
        clearCache()
    }

    override fun addItems(items: Collection<T>) {
        algorithm.addItems(items)
        clearCache()
    }

    override fun clearItems() {
        algorithm.clearItems()
        clearCache()
    }

    override fun removeItem(item: T) {
        algorithm.removeItem(item)
        clearCache()
    }

    override fun getItems(): Collection<T> = algorithm.getItems()

    override fun getClusters(zoom: Double): Set<Cluster<T>> {
        // Truncation makes zoom 12.2 and 12.9 share level 12 and its cached set.
        val level = zoom.toInt()
        synchronized(cache) { cache[level] }?.let { return it }
        val clusters = algorithm.getClusters(level.toDouble())
        synchronized(cache) { cache[level] = clusters }
        return clusters
    }
}
