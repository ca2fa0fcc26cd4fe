package com.ralranix.agri.map.osmdroid.tilesource

/** Satellite imagery. */
class SatelliteTileSource : XYZTileSource("Satellite", "satellite/", ".jpg")
