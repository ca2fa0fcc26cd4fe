/*
 * Holds app-wide tuning values and limits in one singleton: spraying routes, guide points, radar
 * ranging and hardware version checks. The top-level values are var, so any code can change them
 * at runtime and every reader sees the change. The nested groups are read-only. Each nested object
 * turns its version strings into Long values once, when it is first used.
 */
package com.ralranix.agri.operation.base.constant

import com.ralranix.agri.common.device.Version

object AppProfileConst {
    var TAP_AND_GO_RADIUS = 50f//动态点半径
    var XSENSE_MAX_DISTANCE = 19.9 //雷达最大测量距离
    var MAX_GUIDE_POINT_COUNT = 2 //最大引导点数量
    /*GNSS云基站半径*/
    var GNSS_CLOUD_BASE_RADIUS = 70000.0
    var XSENSE_DISTANCE_OFFSET = 0.0 //雷达测距偏移
    var ROUTE_STANDARD_SHIFT_SPRAY_ANGLE_THRSHOLD = 60.0//航线偏移喷洒角度阈值
    var ROUTE_STANDARD_SHIFT_SPRAY_DISTANCE_THRSHOLD = 12.0 //航线偏移喷洒距离阈值

    /**
     * Unlike its neighbours this threshold is val, so it cannot be changed at runtime.
     */
    val BATTERY_CYCLE_WARNING_THRESHHOLD = 200//电池循环达到此次数提示
    var SPRAY_MAX_CONTAINER_CAPACITY = 20000.0//药桶最大容量


    /**
     * Heights and speeds come in min/max pairs. The expiry time is 24*60*60*1000 = 86,400,000 ms,
     * computed as Int, which fits, then widened to Long.
     */
    object ROUTE_OPTION{
        /*引导点最大距离（m）*/
        val GUIDEPOINT_MAX_DISTANCE = 300.0
        /*引导点失效半径（m）*/
        val GUIDEPOINT_INVALID_RADIUS = 10.0
        /*引导点最长生效时长（ms）-目前设置为24小时*/
        val GUIDEPOINT_EXPIRED_TIME = (24*60*60*1000).toLong()
        /*RTK飞行高度最小值*/
        val MIN_HEIGHT_RTK = 1.0
        /*RTK飞行高度最大值*/
        val MAX_HEIGHT_RTK = 30.0
        /*最小离地高度限制*/
        val MIN_HEIGHT_RADAR = 1.0
        /*最大离地高度限制*/
        val MAX_HEIGHT_RADAR = 15.0
        /*DSM上方可飞行高度限制*/
        val MIN_HEIGHT_DSM = 1.0
        /*DSM上方可飞行高度限制*/
        val MAX_HEIGHT_DSM = 15.0
        /*航线可设置最大速度（m/s）*/
        val MAX_SPEED = 12.0
        /*避障时航线可设置最大速度（m/s）*/
        val MAX_SPEED_OBSTACLE_AVOID = 6.0
        /*光流时航线可设置最大速度（m/s）*/
        val MAX_SPEED_OPTICAL_FLOW = 2.0
        /*航线可设置最小速度（m/s）*/
        val MIN_SPEED = 1.0
        /*全开模式航线可设置最大速度（m/s）*/
        val MAX_SPEED_OF_SPRAY_ALL_OPEN = 2.0
    }

    /**
     * NO is the 0.0.0 baseline level.
     */
    object HARDWARE {
        val NO = ModuleVersion.toLong("0.0.0")
        val GNSS_V1 = ModuleVersion.toLong("1.1.0")
        val GNSS_V2 = ModuleVersion.toLong("2.0.0")
        val GNSS_V2_1 = ModuleVersion.toLong("2.1.0")
        val GNSS_V3 = ModuleVersion.toLong("3.0.0")
        val GNSS_V6 = ModuleVersion.toLong("6.0.0")
        val FC_78 =  ModuleVersion.toLong("1.78.100")
    }

    object FIRMWARE_REQUIREMENT {
        val NO = ModuleVersion.toLong("0.0.0")
        val FC = ModuleVersion.toLong("1.76.115")
        val SPRAY = ModuleVersion.toLong("5.0.0")
        val SPREAD = ModuleVersion.toLong("1.5.8")
        /**
         * These two entries are built with Version.toLong rather than ModuleVersion.toLong.
         */
        val HDLS2_NAV = Version.toLong("2.0.30")
        val HDLS2_RADAR_OLD = Version.toLong("1.0.278")
    }
}
