package com.ralranix.agri.mapcluster.cluster

import android.os.AsyncTask
import com.ralranix.agri.mapcluster.cluster.algo.Algorithm
import com.ralranix.agri.mapcluster.cluster.algo.NonHierarchicalDistanceBasedAlgorithm
import com.ralranix.agri.mapcluster.cluster.algo.PreCachingAlgorithmDecorator
import com.ralranix.agri.mapcluster.cluster.view.ClusterRenderer
import com.ralranix.agri.mapcluster.cluster.view.DefaultClusterRenderer
import com.ralranix.agri.mapcluster.map.IMapProvider
import java.util.concurrent.locks.ReentrantReadWriteLock

class ClusterManager<T : ClusterItem>(mapProvider: IMapProvider, markerFactory: IMarkerFactory<T>, markerManager: MarkerManager<T>) {
    private var onClusterClickListener : OnClusterClickListener<T>? = null

    var mMarkerManager: MarkerManager<T> = markerManager
    /**
     * Both collections belong to the same MarkerManager, so its remove(marker) finds a marker in
     * either one.
     */
    var mMarkers: MarkerManager<T>.Collection = markerManager.newCollection()
    var mClusterMarkers: MarkerManager<T>.Collection = markerManager.newCollection()

    /**
     * Items are stored only inside the algorithm. Cluster tasks read it on a pool thread while
     * callers write to it, so every access takes mAlgorithmLock.
     */
    private var mAlgorithm: Algorithm<T> = PreCachingAlgorithmDecorator(NonHierarchicalDistanceBasedAlgorithm())
    private val mAlgorithmLock = ReentrantReadWriteLock()

    private var mRenderer: ClusterRenderer<T> = DefaultClusterRenderer(
        mapProvider,
        markerFactory,
        this
    )

    private var mMapProvider: IMapProvider = mapProvider

    private var mClusterTask: ClusterTask = ClusterTask()
    private val mClusterTaskLock = ReentrantReadWriteLock()

    /**
     * This constructor builds its own MarkerManager on the same map provider.
     */
    constructor(mapProvider: IMapProvider, markerFactory: IMarkerFactory<T>) : this(mapProvider, markerFactory, MarkerManager<T>(mapProvider))

    fun getMarkerCollection(): MarkerManager<T>.Collection {
        return mMarkers
    }

    fun getClusterMarkerCollection(): MarkerManager<T>.Collection {
        return mClusterMarkers
    }

    fun getMarkerManager(): MarkerManager<T> {
        return mMarkerManager
    }

    fun getRenderer(): ClusterRenderer<T> {
        return mRenderer
    }

    fun getAlgorithm(): Algorithm<T> {
        return mAlgorithm
    }

    /**
     * Sets the cluster click listener and passes it on to the renderer.
     *
     * @param onClusterClickListener The listener for clicks on clusters and cluster items.
     */
    fun setOnClusterClickListener(onClusterClickListener: OnClusterClickListener<T>) {
        this.onClusterClickListener = onClusterClickListener
        mRenderer.setOnClusterClickListener(onClusterClickListener)
    }


    /**
     * Sets a new cluster renderer
     *
     * @param view The new cluster renderer
     */
    fun setRenderer(view: ClusterRenderer<T>) {
        // Both marker collections are emptied before the old renderer is removed. The new renderer
        // starts from an empty map, gets the current listener (which may be null) and then a fresh
        // cluster pass.
        mClusterMarkers.clear()
        mMarkers.clear()
        mRenderer.onRemove()
        mRenderer = view
        mRenderer.onAdd()
        mRenderer.setOnClusterClickListener(onClusterClickListener)
        cluster()
    }

    /**
     * Sets the clustering algorithm .
     *
     * @param algorithm The algorithm to use for clustering.
     * 设置算法
     */
    fun setAlgorithm(algorithm: Algorithm<T>) {
        mAlgorithmLock.writeLock().lock()
        try {
            // Copies the old algorithm's items into the new one before swapping, so changing
            // algorithms keeps every item. Holding the write lock keeps a running task from seeing
            // a half-filled algorithm.
            algorithm.addItems(mAlgorithm.getItems())
            mAlgorithm = PreCachingAlgorithmDecorator(algorithm)
        } finally {
            mAlgorithmLock.writeLock().unlock()
        }
        cluster()
    }

    /**
     * Sets the animation
     *
     * @param animate whether to animate changes to markers or not
     */
    fun setAnimation(animate: Boolean) {
        mRenderer.setAnimation(animate)
    }

    /**
     * Removes all items from the cluster manager. After calling this method you must invoke [.cluster]
     * for the map to be cleared.
     *
     * 清除items。 调用后，需要更新地图
     */
    fun clearItems() {
        // This only changes the stored items. Nothing is redrawn until cluster() is called, and
        // the same applies to addItems, addItem and removeItem.
        mAlgorithmLock.writeLock().lock()
        try {
            mAlgorithm.clearItems()
        } finally {
            mAlgorithmLock.writeLock().unlock()
        }
    }

    /**
     * Adds items to clusters. After adding you must invoke [.cluster] for the update to be rendered.
     *
     * 传入点item，
     */
    fun addItems(items: Collection<T>) {
        mAlgorithmLock.writeLock().lock()
        try {
            mAlgorithm.addItems(items)
        } finally {
            mAlgorithmLock.writeLock().unlock()
        }
    }

    /**
     * Adds an item to clusters. After adding you must invoke [.cluster] for the update to be rendered.
     *
     */
    fun addItem(myItem: T) {
        mAlgorithmLock.writeLock().lock()
        try {
            mAlgorithm.addItem(myItem)
        } finally {
            mAlgorithmLock.writeLock().unlock()
        }
    }

    /**
     * 移除点
     *
     */
    fun removeItem(item: T) {
        mAlgorithmLock.writeLock().lock()
        try {
            mAlgorithm.removeItem(item)
        } finally {
            mAlgorithmLock.writeLock().unlock()
        }
    }


    /**
     * 取消聚合算法
     */
    fun cancelCluster() {
        // cancel(true) may interrupt the background thread. Any exception it throws is printed and
        // swallowed, so cancelling never fails the caller.
        try {
            mClusterTask.cancel(true)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Force a re-cluster.
     * 在你改变Cluster算法的时候可能需要强制使用
     * 此方法重新聚合点
     */
    fun cluster() {
        mClusterTaskLock.writeLock().lock()
        try {

            println("执行聚合算法")

            // Attempt to cancel the in-flight request.
            mClusterTask.cancel(true)
            mClusterTask = ClusterTask()
            // The zoom level is captured here, when cluster() is called, not when the task
            // actually runs.
            mClusterTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mMapProvider.getZoomLevel())
        } finally {
            mClusterTaskLock.writeLock().unlock()
        }
    }

    /**
     * A task that clusters.
     * 聚合任务在AsyncTask中执行
     * 这样就不占用UI线程的时间了
     */
    private inner class ClusterTask : AsyncTask<Double, Void, Set<Cluster<T>>>() {
        override fun doInBackground(vararg zoom: Double?): Set<Cluster<T>> {
            mAlgorithmLock.readLock().lock()
            try {
                // A null zoom falls back to 9.0. The read lock lets several tasks read at once but
                // blocks item changes while the clusters are computed.
                return mAlgorithm.getClusters(zoom[0] ?: 9.0)
            } finally {
                mAlgorithmLock.readLock().unlock()
            }
        }

        override fun onPostExecute(clusters: Set<Cluster<T>>) {
            // Runs on the main thread, where the renderer can update markers.
            mRenderer.onClustersChanged(clusters)
        }
    }
}
