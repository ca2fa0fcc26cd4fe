package com.ralranix.agri.map.osmdroid.tilesource

/**
 * Where the tile sources fetch their tiles: one base URL, set by the system property
 * "agri.tiles.url" or by the app before the map opens. Each source adds its own folder and
 * "z/x/y" to it.
 */
object TileServers {
    @JvmStatic
    var baseUrl: String = System.getProperty("agri.tiles.url")?.let { if (it.endsWith("/")) it else "$it/" } ?: "http://localhost:8089/tiles/"
        set(value) {
            field = if (value.endsWith("/")) value else "$value/"
        }
}
