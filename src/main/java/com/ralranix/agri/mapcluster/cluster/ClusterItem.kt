package com.ralranix.agri.mapcluster.cluster

import com.ralranix.agri.mapcluster.geometry.LatLng

/**
 * map上的图钉标识点 此类是需要在地图上展示的标识点的数据类
 */
interface ClusterItem {
    /**
     * 这个点的中心坐标
     * @return LatLng
     */
    val position: LatLng

    /**
     * item的data
     * @return Any
     */
    val data: Any?

    /**
     * item的title
     * @return String
     */
    val title: String?

    /**
     * item的 摘要
     * @return String
     */
    val snippet: String?
}
