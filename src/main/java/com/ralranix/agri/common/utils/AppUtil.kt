package com.ralranix.agri.common.utils

import android.content.Context
import android.content.pm.PackageManager

object AppUtil {
    /** The app's versionName, or "" when it can't be read. */
    @JvmStatic
    fun getAppVersion(context: Context): String {
        return try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }
    }
}
