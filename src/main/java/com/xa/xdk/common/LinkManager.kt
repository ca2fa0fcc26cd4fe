package com.xa.xdk.common

import android.content.Context

/**
 * Where the app's links to devices point: the WiFi gateway and broadcast addresses, and the mesh
 * channel, address and id of the USB link to the remote controller. loadConfig reads the values
 * saved in the "link_config" preferences over the defaults, so a setting can point the links at
 * another host.
 */
class LinkManager private constructor() {

    val description = Description()

    fun loadConfig(context: Context) {
        val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        description.ip = prefs.getString("ip", description.ip) ?: description.ip
        description.broadcast = prefs.getString("broadcast", description.broadcast) ?: description.broadcast
        description.meshChannel = prefs.getInt("mesh_channel", description.meshChannel)
        description.meshAddress = prefs.getString("mesh_address", description.meshAddress) ?: description.meshAddress
        description.meshId = prefs.getString("mesh_id", description.meshId) ?: description.meshId
    }

    class Description {
        var ip: String = "192.168.43.1"
        var broadcast: String = "192.168.43.255"
        var meshChannel: Int = 0
        var meshAddress: String = "10.0.0.1"
        var meshId: String = "00000000"
    }

    companion object {
        private const val PREF_NAME = "link_config"
        private val instance = LinkManager()

        @JvmStatic
        fun getInstance(): LinkManager = instance
    }
}
