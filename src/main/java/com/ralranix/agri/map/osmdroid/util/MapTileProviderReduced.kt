package com.ralranix.agri.map.osmdroid.util

import android.content.Context
import org.osmdroid.tileprovider.MapTileProviderBasic
import org.osmdroid.tileprovider.tilesource.ITileSource

/**
 * The tile provider of a layer drawn over the base map: the usual file cache and download, with a
 * smaller memory cache since the base layer keeps its own.
 */
class MapTileProviderReduced(context: Context, tileSource: ITileSource) :
    MapTileProviderBasic(context, tileSource) {
    init {
        tileCache.protectedTileComputers.clear()
        tileCache.setStressedMemory(true)
    }
}
