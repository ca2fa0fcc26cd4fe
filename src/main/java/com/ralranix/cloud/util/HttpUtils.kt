/*
 * Reads the active network through ConnectivityManager's deprecated NetworkInfo calls.
 */
package com.ralranix.cloud.util

import android.content.Context
import android.net.ConnectivityManager

/**
 * The device's current network, as the web app's JS bridge reports it.
 */
object HttpUtils {

    /**
     * Each state has a fixed numeric type, from 0 for NONE to 3 for OTHER.
     */
    enum class NetworkType(val type: Int) {
        NONE(0), WIFI(1), MOBILE(2), OTHER(3)
    }

    @Suppress("DEPRECATION")
    fun isConnected(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return cm.activeNetworkInfo?.isConnected == true
    }

    @Suppress("DEPRECATION")
    fun getNetWorkType(context: Context): NetworkType {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = cm.activeNetworkInfo
        // A network that is present but not connected counts as NONE, just as having no network
        // does.
        if (info == null || !info.isConnected) return NetworkType.NONE
        // Any other transport, such as Ethernet, falls to OTHER.
        return when (info.type) {
            ConnectivityManager.TYPE_WIFI -> NetworkType.WIFI
            ConnectivityManager.TYPE_MOBILE -> NetworkType.MOBILE
            else -> NetworkType.OTHER
        }
    }
}
