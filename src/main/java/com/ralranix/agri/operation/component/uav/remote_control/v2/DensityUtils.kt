/*
 * Converts between dp, sp and pixels using the display metrics of the given context's resources,
 * rounding each result to an integer.
 */
package com.ralranix.agri.operation.component.uav.remote_control.v2

import android.content.Context

/**
 * 像素转换工具类
 */
object DensityUtils {
    /**
     * dp 转 px
     */
    fun dip2px(context: Context, dpValue: Int): Int {
        // The Int input goes through the Double overload, so the same rounding applies.
        return dip2px(context, dpValue.toDouble())
    }

    /**
     * dp 转 px
     */
    fun dip2px(context: Context, dpValue: Double): Int {
        val scale = getDensity(context).toDouble()
        // Adding 0.5 before truncating rounds positive values: at density 2.75, 10 dp gives 27.5 +
        // 0.5 = 28 px.
        return (dpValue * scale + 0.5).toInt()
    }

    /**
     * px 转 dp
     */
    fun px2dip(context: Context, pxValue: Double): Int {
        val scale = getDensity(context).toDouble()
        // Example: 28 px at density 2.75 gives 10.18 + 0.5, which truncates to 10 dp.
        return (pxValue / scale + 0.5).toInt()
    }

    /**
     * sp 转 px
     */
    fun sp2px(context: Context, spValue: Double): Int {
        val scale = getFontDensity(context).toDouble()
        return (spValue * scale + 0.5).toInt()
    }

    /**
     * px 转 sp
     */
    fun px2sp(context: Context, pxValue: Double): Int {
        val scale = getFontDensity(context).toDouble()
        return (pxValue / scale + 0.5).toInt()
    }

    //获取屏幕密度
    fun getDensity(context: Context): Float {
        return context.resources.displayMetrics.density
    }

    fun getFontDensity(context: Context): Float {
        // The scaled density also includes the user's font size setting, so sp values follow it.
        return context.resources.displayMetrics.scaledDensity
    }
}
