package com.ralranix.agri.mapcluster.cluster

import com.ralranix.agri.mapcluster.cluster.view.IMarker

/**
 * The listener for a click on a cluster.
 */
interface OnClusterClickListener<T : ClusterItem> {
    /**
     * 点击了一个Cluster 集群聚合点的时候执行此方法。
     * @param marker the marker that was clicked
     * @param cluster 被点击的Cluster点的一些信息，比如这个点所包含的所有item信息。
     * @return true if the listener has consumed the event (i.e., the default behavior should not
     * occur); false otherwise (i.e., the default behavior should occur).  The default behavior
     * is for a map to move such that the marker is centered and for an info
     * window to appear.
     */
    fun onClusterClick(marker: IMarker<T>, cluster: Cluster<out T>): Boolean

    /**
     * 只包含一个点，直接返回点信息
     * @param marker 被点击的点
     * @return 事件是否被消费 同onClusterClick
     */
    fun onClusterItemClick(marker: IMarker<T>): Boolean
}
