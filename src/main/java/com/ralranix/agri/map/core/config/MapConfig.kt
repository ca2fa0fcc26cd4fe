/*
 * Holds the map's tile choice, centre, zoom, weather and prescription settings, and saves them to
 * or loads them from the "map" preferences file. Coordinates and zoom are stored as fixed-point
 * longs, so save() and load() must use matching scales. The defaults in load() equal the field
 * initial values.
 */
package com.ralranix.agri.map.core.config

import android.content.Context

open class MapConfig {
    var tile = 1
    var centerLat = 23.123456
    var centerLng = 113.123456
    var zoomLevel = 18.0
    var layerStreet = false
    var layerNoFly = false
    var weather = -1
    var prescription = ""

    fun save(context: Context) {
        // Latitude and longitude are scaled by 1e7 and zoom by 1000, then truncated: 23.123456
        // becomes 231234560, and digits past the seventh decimal are lost.
        context.getSharedPreferences("map", 0)
            .edit()
            .putInt("tile", tile)
            .putLong("center_lat", (centerLat * 10000000).toLong())
            .putLong("center_lng", (centerLng * 10000000).toLong())
            .putLong("zoom", (zoomLevel * 1000.0).toLong())
            .putInt("weather", weather)
            .putString("prescription", prescription)
            .apply()
    }

    fun load(context: Context) {
        context.getSharedPreferences("map", 0).apply {
            tile = getInt("tile", 1)
            centerLat = getLong("center_lat", 231234560) * 1e-7
            centerLng = getLong("center_lng", 1131234560) * 1e-7
            zoomLevel = getLong("zoom", 18000L)* 0.001
            weather = getInt("weather", -1)
            // getString can return null, so it falls back to an empty string.
            prescription = getString("prescription", "") ?: ""
        }
    }

    companion object {
        /**
         * 无地图
         */
        const val TILE_NONE = 0

        /**
         * 谷歌卫星图
         */
        const val TILE_SATELLITE = 1

        /**
         * 自定义网络高清地图
         */
        const val TILE_HD = 2

        /**
         * 自定义本地高清地图
         */
        const val TILE_HD_LOCAL = 4
    }
}
