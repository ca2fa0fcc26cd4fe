package com.ralranix.cloud.util

import android.content.Context

/**
 * Network state for screens that have no context at hand; init is called once at module start.
 */
class NetManager private constructor(private val context: Context) {

    val isConnected: Boolean
        get() = HttpUtils.isConnected(context)

    companion object {
        lateinit var instance: NetManager
            private set

        fun init(context: Context) {
            instance = NetManager(context.applicationContext)
        }
    }
}
