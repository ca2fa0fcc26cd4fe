/*
 * Overlay contract over DSMTileFile lists, with a clip box given as south, west, north, east, a
 * point-based clip reload and cache clearing.
 */
package com.ralranix.agri.operation.base.map.interfaces

import com.ralranix.agri.map.core.overlay.IMapOverlay
import com.ralranix.support.gis.dsm.DSMTileFile

interface IDSMOverlay : IMapOverlay {

    fun setClipBound(latSouth: Double, lngWest: Double, latNorth: Double, lngEast: Double)

    fun cleanCache()

    fun reloadClip(lat: Double, lng: Double)

    fun setTileBounds(tiles: List<DSMTileFile>)

    fun setTiles(tiles: List<DSMTileFile>)
}
