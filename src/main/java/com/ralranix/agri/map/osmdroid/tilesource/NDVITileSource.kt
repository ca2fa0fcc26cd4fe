package com.ralranix.agri.map.osmdroid.tilesource

import org.osmdroid.tileprovider.tilesource.TileSourceFactory

/**
 * Vegetation index (NDVI) tiles of the GIS service, for the prescription tools.
 */
class NDVITileSource : XYZTileSource(NAME, "ndvi/", ".png", 22) {
    companion object {
        const val NAME = "NDVI"

        /** Makes the source known to osmdroid by its name, once. */
        @JvmStatic
        fun init() {
            if (!TileSourceFactory.containsTileSource(NAME)) {
                TileSourceFactory.addTileSource(NDVITileSource())
            }
        }
    }
}
