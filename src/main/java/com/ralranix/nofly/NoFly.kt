package com.ralranix.nofly

import android.content.Context
import java.io.File

/**
 * Entry of the no-fly library. The service URL is the system property "agri.nofly.url" unless set
 * before init.
 */
object NoFly {
    @JvmField
    val manager = NoFlyManager()

    @JvmStatic
    var serviceUrl: String = System.getProperty("agri.nofly.url") ?: "http://localhost:8089/nofly/"

    @JvmStatic
    fun getManager(): NoFlyManager = manager

    /** Points the manager at its files and at the service. */
    @JvmStatic
    fun init(context: Context) {
        manager.setUp(File(context.filesDir, "nofly"), if (serviceUrl.endsWith("/")) serviceUrl else "$serviceUrl/")
    }

    /** Loads the areas and whitelist downloaded before. */
    @JvmStatic
    fun install(context: Context) {
        manager.load()
    }
}
