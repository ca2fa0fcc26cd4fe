package com.ralranix.agri.operation.base.interfaces

import com.dorravia.support.geo.LatLng

/**
 * desc   : POI兴趣点
 */
interface POI {

    /**
     * @return ID
     */
    val poiId: String

    /**
     * @return 位置
     */
    val POIPosition: LatLng

    /**
     * @return 方位
     */
    val POIBearing: Double

    /**
     * @return 功能
     */
    fun isPositionSupported(): Boolean

    /**
     * @return 功能
     */
    fun isBearingSupported(): Boolean

}
