/*
 * Keeps one BroadcastReceiver per Context in a map and forwards system WiFi broadcasts to a
 * Listener. For a network join, it reads the device's DHCP data to build the addresses. For the
 * hotspot, it reports fixed addresses. Callers pair register with unregister on the same Context,
 * and registering again replaces the earlier receiver.
 */
package com.xa.xdk.common

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.NetworkInfo
import android.net.wifi.WifiManager

/**
 * Tells a screen when the phone joins or leaves a WiFi network, and when its own hotspot is
 * switched on or off, with the addresses a device link needs (gateway and broadcast).
 */
object WiFiMonitor {
    /**
     * The hotspot broadcast and its extra are matched by these names; only the two state values
     * below are acted on, and any other state is ignored.
     */
    private const val WIFI_AP_STATE_CHANGED_ACTION = "android.net.wifi.WIFI_AP_STATE_CHANGED"
    private const val EXTRA_WIFI_AP_STATE = "wifi_state"
    private const val WIFI_AP_STATE_DISABLED = 11
    private const val WIFI_AP_STATE_ENABLED = 13
    /**
     * Hotspot addresses are constants, not read from the device.
     */
    private const val HOTSPOT_IP = "192.168.43.1"
    private const val HOTSPOT_BROADCAST = "192.168.43.255"

    private val receivers = HashMap<Context, BroadcastReceiver>()

    abstract class Listener {
        open fun onWiFiConnected(info: WiFiInfo) {}
        open fun onWiFiDisconnected() {}
        open fun onWiFiAPEnabled(info: WiFiAPInfo) {}
        open fun onWiFiAPDisabled() {}
    }

    class WiFiInfo(val ssid: String, val ip: String, val gateway: String, val broadcast: String)

    class WiFiAPInfo(val ip: String, val broadcast: String)

    @JvmStatic
    fun register(context: Context, listener: Listener) {
        /**
         * Drops any receiver already registered for this context, so a second register replaces
         * the listener instead of adding one.
         */
        unregister(context)
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(c: Context, intent: Intent) {
                when (intent.action) {
                    WifiManager.NETWORK_STATE_CHANGED_ACTION -> {
                        @Suppress("DEPRECATION")
                        val networkInfo = intent.getParcelableExtra<NetworkInfo>(WifiManager.EXTRA_NETWORK_INFO)
                        // Only a connected or a fully disconnected state reaches the listener;
                        // in-between states are ignored.
                        @Suppress("DEPRECATION")
                        if (networkInfo?.isConnected == true) {
                            // When the DHCP data cannot be read, no connect callback is made.
                            readWiFiInfo(c)?.let { listener.onWiFiConnected(it) }
                        } else if (networkInfo?.state == NetworkInfo.State.DISCONNECTED) {
                            listener.onWiFiDisconnected()
                        }
                    }
                    WIFI_AP_STATE_CHANGED_ACTION -> {
                        // A missing extra reads as 0, which matches neither state.
                        when (intent.getIntExtra(EXTRA_WIFI_AP_STATE, 0)) {
                            WIFI_AP_STATE_ENABLED -> listener.onWiFiAPEnabled(WiFiAPInfo(HOTSPOT_IP, HOTSPOT_BROADCAST))
                            WIFI_AP_STATE_DISABLED -> listener.onWiFiAPDisabled()
                        }
                    }
                }
            }
        }
        val filter = IntentFilter().apply {
            addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
            addAction(WIFI_AP_STATE_CHANGED_ACTION)
        }
        context.registerReceiver(receiver, filter)
        receivers[context] = receiver
    }

    @JvmStatic
    fun unregister(context: Context) {
        // Does nothing for a context that has no receiver here.
        receivers.remove(context)?.let { context.unregisterReceiver(it) }
    }

    @Suppress("DEPRECATION")
    private fun readWiFiInfo(context: Context): WiFiInfo? {
        val wifi = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager ?: return null
        val dhcp = wifi.dhcpInfo ?: return null
        // SSIDs come wrapped in quotes, which are stripped; a missing one becomes an empty string.
        val ssid = wifi.connectionInfo?.ssid?.trim('"') ?: ""
        // DHCP addresses are little-endian ints; the broadcast address sets every host bit.
        val broadcast = (dhcp.ipAddress and dhcp.netmask) or dhcp.netmask.inv()
        return WiFiInfo(ssid, toAddress(dhcp.ipAddress), toAddress(dhcp.gateway), toAddress(broadcast))
    }

    private fun toAddress(value: Int): String =
        "${value and 0xFF}.${value shr 8 and 0xFF}.${value shr 16 and 0xFF}.${value shr 24 and 0xFF}"
}
