package com.ralranix.agri.common.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import com.ralranix.cloud.Cloud
import com.ralranix.cloud.gis.XGisApi
import java.net.InetAddress
import java.net.URI

object NetworkUtil {

    @JvmStatic
    @Suppress("DEPRECATION")
    fun isNetworkAvailable(context: Context?): Boolean {
        val cm = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        return cm.activeNetworkInfo?.isConnected == true
    }

    @JvmStatic
    fun checkNetworkAvailable(context: Context?): Boolean = isNetworkAvailable(context)

    /**
     * Whether host resolves; an empty host checks the host of the cloud's map data (GIS) service.
     */
    @JvmStatic
    fun touchDns(host: String): Boolean {
        return try {
            InetAddress.getByName(if (host.isEmpty()) URI(Cloud.baseUrl(XGisApi.config.baseUrl)).host else host) != null
        } catch (e: Exception) {
            false
        }
    }

    /**
     * The phone's WiFi address, or the loopback address when WiFi has none (as on a desktop
     * machine), so that local sessions meet on this machine.
     */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun getWiFiAddress(context: Context?): InetAddress {
        val wifi = context?.applicationContext?.getSystemService(Context.WIFI_SERVICE) as? WifiManager
        val ip = wifi?.connectionInfo?.ipAddress ?: 0
        if (ip == 0) {
            return InetAddress.getByName("127.0.0.1")
        }
        val bytes = byteArrayOf((ip and 0xff).toByte(), (ip shr 8 and 0xff).toByte(), (ip shr 16 and 0xff).toByte(), (ip shr 24 and 0xff).toByte())
        return InetAddress.getByAddress(bytes)
    }
}
