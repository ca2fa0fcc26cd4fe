/*
 * Sets the status bar colour of an activity's window and switches its icons between dark and light
 * styles.
 */
package com.ralranix.agri.base.util

import android.app.Activity
import android.os.Build
import android.view.View

object StatusBarUtil {
    @JvmStatic
    fun setStatusBarColor(activity: Activity, color: Int) {
        activity.window.statusBarColor = color
    }

    /**
     * dark: dark icons on a light status bar (API 23 and up).
     */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun setStatusBarStyle(activity: Activity, dark: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decor = activity.window.decorView
            val flags = decor.systemUiVisibility
            // OR sets only the light-status-bar bit and AND with its inverse clears only that bit,
            // keeping the other flags; below API 23 nothing changes.
            decor.systemUiVisibility = if (dark) flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            else flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
    }
}
