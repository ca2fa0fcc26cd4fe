package com.ralranix.agri.mapcluster.cluster.algo

import com.ralranix.agri.mapcluster.cluster.Cluster
import com.ralranix.agri.mapcluster.cluster.ClusterItem
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.sin

/**
 * Takes the items in the order they were added: each item not yet taken starts a cluster, which
 * takes every free item within [maxDistanceAtZoom] screen pixels of it (in web-mercator pixels at
 * the zoom asked for). An item within reach of several clusters stays with the nearest one.
 */
class NonHierarchicalDistanceBasedAlgorithm<T : ClusterItem> : Algorithm<T> {
    var maxDistanceAtZoom = 100

    private val mItems = LinkedHashSet<T>()

    override fun addItem(item: T) {
        synchronized(mItems) { mItems.add(item) }
    }

    override fun addItems(items: Collection<T>) {
        synchronized(mItems) { mItems.addAll(items) }
    }

    override fun clearItems() {
        synchronized(mItems) { mItems.clear() }
    }

    override fun removeItem(item: T) {
        synchronized(mItems) { mItems.remove(item) }
    }

    override fun getItems(): Collection<T> = synchronized(mItems) { ArrayList(mItems) }

    override fun getClusters(zoom: Double): Set<Cluster<T>> {
        val items = getItems().toList()
        // world size in pixels at this zoom, for 256 px tiles
        val worldSize = 256.0 * 2.0.pow(zoom.toInt())
        val xs = DoubleArray(items.size)
        val ys = DoubleArray(items.size)
        items.forEachIndexed { i, item ->
            xs[i] = (item.position.longitude / 360.0 + 0.5) * worldSize
            val siny = sin(item.position.latitude * PI / 180).coerceIn(-0.9999, 0.9999)
            ys[i] = (0.5 - ln((1 + siny) / (1 - siny)) / (4 * PI)) * worldSize
        }
        val span = maxDistanceAtZoom.toDouble()
        val owner = IntArray(items.size) { -1 }
        val distance = DoubleArray(items.size) { Double.MAX_VALUE }
        val clusters = ArrayList<StaticCluster<T>>()
        for (i in items.indices) {
            if (owner[i] != -1) continue
            val cluster = StaticCluster<T>(items[i].position)
            val index = clusters.size
            clusters.add(cluster)
            for (j in items.indices) {
                val dx = abs(xs[j] - xs[i])
                val dy = abs(ys[j] - ys[i])
                if (dx > span || dy > span) continue
                val d = dx * dx + dy * dy
                if (owner[j] == -1 || d < distance[j]) {
                    if (owner[j] != -1) clusters[owner[j]].remove(items[j])
                    owner[j] = index
                    distance[j] = d
                    cluster.add(items[j])
                }
            }
        }
        return clusters.filter { it.getSize() > 0 }.toCollection(LinkedHashSet())
    }
}
