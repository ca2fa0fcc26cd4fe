package com.ralranix.agri.map.osmdroid.tilesource

/**
 * The HD tiles already downloaded to this device (the "HD" cache), shown without going online.
 */
class HDLocalTileSource : HDTileSource("")
