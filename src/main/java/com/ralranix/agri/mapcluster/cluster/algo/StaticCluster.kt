/*
 * A cluster whose position is fixed at construction, whatever items are later added or removed;
 * items keep their insertion order, and a duplicate add is ignored and returns false.
 */
package com.ralranix.agri.mapcluster.cluster.algo

import com.ralranix.agri.mapcluster.cluster.Cluster
import com.ralranix.agri.mapcluster.cluster.ClusterItem
import com.ralranix.agri.mapcluster.geometry.LatLng

/**
 * A cluster with a fixed centre.
 */
class StaticCluster<T : ClusterItem>(override val position: LatLng) : Cluster<T> {
    private val mItems = LinkedHashSet<T>()

    /**
     * Returns the live set itself, not a copy.
     */
    override val items: Collection<T>
        get() = mItems

    fun add(item: T): Boolean = mItems.add(item)

    fun remove(item: T): Boolean = mItems.remove(item)

    override fun getSize(): Int = mItems.size

    override fun toString(): String = "StaticCluster(position=$position, size=${mItems.size})"
}
