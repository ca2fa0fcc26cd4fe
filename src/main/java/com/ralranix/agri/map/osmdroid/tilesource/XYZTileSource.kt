/*
 * Builds osmdroid tile URLs as base + folder + zoom/x/y + extension, reading TileServers.baseUrl
 * afresh on every call, and adds "?" and the subclass's query() only when that query is not empty;
 * tiles are 256 px, from zoom 0 to maxZoom.
 */
package com.ralranix.agri.map.osmdroid.tilesource

import com.ralranix.agri.map.core.tile.IMapTileSource
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase
import org.osmdroid.util.MapTileIndex

/**
 * Tiles at TileServers.baseUrl + folder + "z/x/y" + extension, with an optional query.
 */
abstract class XYZTileSource(
    name: String,
    private val folder: String,
    extension: String,
    maxZoom: Int = 20
) : OnlineTileSourceBase(name, 0, maxZoom, 256, extension, arrayOf(TileServers.baseUrl)), IMapTileSource {

    /** Appended after "?" when not empty. */
    protected open fun query(): String = ""

    override fun getTileURLString(pMapTileIndex: Long): String {
        val url = TileServers.baseUrl + folder + MapTileIndex.getZoom(pMapTileIndex) + "/" +
                MapTileIndex.getX(pMapTileIndex) + "/" + MapTileIndex.getY(pMapTileIndex) + mImageFilenameEnding
        val query = query()
        // For example, folder "hd/", zoom 5, x 3, y 7, extension ".jpg" and query "token=abc" give
        // base + "hd/5/3/7.jpg?token=abc".
        return if (query.isEmpty()) url else "$url?$query"
    }
}
