package com.ralranix.agri.mapcluster.cluster

import com.ralranix.agri.mapcluster.geometry.LatLng

/**
 * 聚合点
 * 集合中只包含一个item的话， items里面会返回这个item，
 * 多个item的话 items里面返回所有的item
 */
interface Cluster<T : ClusterItem> {
    /**
     * 获取这个聚合点的中心位置
     * 一般返回所有item的中心位置
     * @return LatLng
     */
    val position: LatLng

    /**
     * item的集合
     * @return Collection
     */
    val items: Collection<T>

    /**
     * 点个数同 items.size()
     * @return Int
     */
    fun getSize(): Int
}
