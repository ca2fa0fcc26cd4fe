/*
 * Defines an XAException subtype that carries a numeric code together with a message. Its
 * companion object holds the mapping error codes 1000 to 1017. Nothing here ties these codes to
 * the standalone exception classes in this package; a caller picks the code when constructing the
 * exception.
 */
package com.ralranix.agri.mapping.mapping.exception

import com.ralranix.agri.common.exception.XAException

/**
 * The only constructor requires both a code and a message, so every instance carries an explicit
 * code.
 */
class MappingException : XAException {
    constructor(code: Int, message: String) : super(code, message)

    /**
     * The values run consecutively from 1000 to 1017 with no duplicates. Because they are const
     * val, Kotlin inlines them into callers at compile time, so changing a value requires
     * recompiling the code that uses it.
     */
    companion object {
        /**
         * 默认：常见错误码定义
         */
        const val ERROR_CODE_DEFAULT = 1000

        /**
         * 接收机未连接
         */
        const val ERROR_CODE_ROVER_NOT_CONNECTED = 1001

        /**
         * 获取接收机状态失败
         */
        const val ERROR_CODE_GETTING_ROVER_STATUS_FAIL = 1002

        /**
         * 定位模式：无
         */
        const val ERROR_CODE_LOCATION_MODE_NONE = 1003

        /**
         * 定位模式：固定
         */
        const val ERROR_CODE_LOCATION_MODE_FIX = 1004

        /**
         * 定位模式：单点
         */
        const val ERROR_CODE_LOCATION_MODE_SINGLE = 1005

        /**
         * 定位模式：浮点
         */
        const val ERROR_CODE_LOCATION_MODE_FLOAT = 1006

        /**
         * 位置点Lat和Lng均为0
         */
        const val ERROR_CODE_ZERO_LATLNG = 1007

        /**
         * 卫星数量较少
         */
        const val ERROR_CODE_LESS_SATELLITE = 1008

        /**
         * 定位精度较低
         */
        const val ERROR_CODE_LOW_POS_ACCURACY = 1009

        /**
         * 高度精度较低
         */
        const val ERROR_CODE_LOW_HGT_ACCURACY = 1010

        /**
         * 基站已经被搬动
         */
        const val ERROR_CODE_STATION_BEEN_MOVED = 1011

        /**
         * 基站位置异常
         */
        const val ERROR_CODE_REMOTE_STATION_ABNORMAL_LOCATION = 1012

        /**
         * 位于禁飞区域内
         */
        const val ERROR_CODE_NO_FLY_ZOOM = 1013

        /**
         * 与上一个点重复
         */
        const val ERROR_CODE_REPEAT_POINT = 1014

        /**
         * 需要获取HDMap
         */
        const val ERROR_CODE_HDMAP_NEEDED = 1015

        /**
         * 相邻点高度差过大
         */
        const val ERROR_CODE_ALT_DROP = 1016

        /**
         * 请求海拔出错
         */
        const val ERROR_CODE_REQUEST_ALT_FAIL = 1017
    }
}
