package com.ralranix.agri.map.osmdroid.tilesource

/** Roads and place names on a transparent background, drawn over the imagery. */
class StreetTileSource : XYZTileSource("Street", "street/", ".png", 18)
