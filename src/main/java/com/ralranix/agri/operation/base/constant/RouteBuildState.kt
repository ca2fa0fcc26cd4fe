/*
 * Integer results of route building, plus a minimum guide height and a debug switch.
 */
package com.ralranix.agri.operation.base.constant

object RouteBuildState {
    val BUILD_STATE_OK = 0
    val BUILD_STATE_FAIL_IMPOSSIBLE = 1
    val BUILD_STATE_FAIL_COLLISION = 2
    val BUILD_STATE_FAIL_EMPTY_BUILD = 4
    val MIN_GUIDE_HEIGHT = 3 //最小引导高度
    val DEBUG = false
}
