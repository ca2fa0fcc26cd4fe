package com.ralranix.agri.map.core.tile

/**
 * A source of map tiles; each engine's implementation also extends that engine's own tile source.
 */
interface IMapTileSource {
    fun name(): String
}
