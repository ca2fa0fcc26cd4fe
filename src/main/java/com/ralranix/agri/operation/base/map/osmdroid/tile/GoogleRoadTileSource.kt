package com.ralranix.agri.operation.base.map.osmdroid.tile

import com.ralranix.agri.map.osmdroid.tilesource.XYZTileSource

/**
 * The road layer the operation map lays over the imagery outside Chinese locales: roads and
 * labels on a transparent background, from the tile server that TileServers points at.
 */
class GoogleRoadTileSource : XYZTileSource("GoogleRoad", "road/", ".png", 20)
