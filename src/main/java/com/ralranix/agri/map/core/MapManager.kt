package com.ralranix.agri.map.core

import android.content.Context
import com.ralranix.agri.map.core.config.MapConfig

/**
 * The map settings the app shares: the saved camera and layers (config) and the token of the HD
 * tiles.
 */
class MapManager private constructor() {
    val config = MapConfig()

    /** Access token for the HD tile server; empty until the signed-in account sets it. */
    var token: String = ""

    /** Reads the saved config. */
    fun init(context: Context) {
        config.load(context)
    }

    companion object {
        @JvmField
        val instance = MapManager()

        @JvmStatic
        fun getInstance(): MapManager = instance
    }
}
