package com.ralranix.agri.operation.base.interfaces

import com.dorravia.support.geo.LatLng

/**
 * desc   : POI兴趣点
 */
interface POI {

    /**
     * @return ID
     */
    fun getPoiId(): String

    /**
     * @return 位置
     */
    fun getPOIPosition(): LatLng?

    /**
     * @return 方位
     */
    fun getPOIBearing(): Double

    /**
     * @return 功能
     */
    fun isPositionSupported(): Boolean

    /**
     * @return 功能
     */
    fun isBearingSupported(): Boolean

}
