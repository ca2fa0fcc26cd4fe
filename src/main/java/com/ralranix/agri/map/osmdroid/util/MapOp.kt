package com.ralranix.agri.map.osmdroid.util

import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.osmdroid.tilesource.HDLocalTileSource
import com.ralranix.agri.map.osmdroid.tilesource.HDTileSource
import com.ralranix.agri.map.osmdroid.tilesource.SatelliteTileSource
import org.osmdroid.views.MapView

/**
 * Switches the base tiles of a map.
 */
object MapOp {
    @JvmStatic
    fun setTilesOfSatellite(map: IMap) {
        useNetwork(map, true)
        map.setTileSource(SatelliteTileSource())
    }

    @JvmStatic
    fun setTilesOfHD(map: IMap, token: String) {
        useNetwork(map, true)
        map.setTileSource(HDTileSource(token))
    }

    /** The downloaded HD tiles only: the map stops fetching tiles from the network. */
    @JvmStatic
    fun setTilesOfHDLocal(map: IMap) {
        map.setTileSource(HDLocalTileSource())
        useNetwork(map, false)
    }

    private fun useNetwork(map: IMap, use: Boolean) {
        (map.view as? MapView)?.setUseDataConnection(use)
    }
}
