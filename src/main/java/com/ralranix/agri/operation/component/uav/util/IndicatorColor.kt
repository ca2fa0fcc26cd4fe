/*
 * Looks up indicator-light colors and their name resources by index in two parallel arrays that
 * must stay aligned; out-of-range indexes fall back to entry 0.
 */
package com.ralranix.agri.operation.component.uav.util

import com.ralranix.agri.operation.R

/**
 * Description: 指示灯颜色相关
 */
object IndicatorColor {

    /**
     * Opaque ARGB colors sit at indexes 1 to 7; entry 0 is zero.
     */
    private val COLORS = intArrayOf(
        0x00000000,
        0xFFFF0000.toInt(),
        0xFF00FF00.toInt(),
        0xFF0000FF.toInt(),
        0xFFFFFF00.toInt(),
        0xFFFF00FF.toInt(),
        0xFF00FFFF.toInt(),
        0xFFFFFFFF.toInt(),
        )

    /**
     * Entry 0 is zero, not a string resource, so callers must check for it before resolving.
     */
    private val COLOR_STRINGS = intArrayOf(
        0x00000000,
        R.string.uav_indicator_color_1,
        R.string.uav_indicator_color_2,
        R.string.uav_indicator_color_3,
        R.string.uav_indicator_color_4,
        R.string.uav_indicator_color_5,
        R.string.uav_indicator_color_6,
        R.string.uav_indicator_color_7,
        )

    /**
     * 索引越界时返回第 0 项
     */
    fun getColor(colorIndex: Int): Int {
        return if (colorIndex <= 0 || colorIndex >= COLORS.size) {
            COLORS[0]
        } else COLORS[colorIndex]
    }

    /**
     * 索引越界时返回第 0 项
     */
    fun getColorStringResId(colorIndex: Int): Int {
        return if (colorIndex <= 0 || colorIndex >= COLOR_STRINGS.size) {
            COLOR_STRINGS[0]
        } else COLOR_STRINGS[colorIndex]
    }

}
