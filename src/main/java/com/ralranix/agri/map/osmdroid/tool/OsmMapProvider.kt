package com.ralranix.agri.map.osmdroid.tool

import com.ralranix.agri.map.core.IMap

/**
 * The size and density of the map's view, for drawings fixed to the screen.
 */
class OsmMapProvider(val map: IMap) {
    val width: Int
        get() = map.view.width

    val height: Int
        get() = map.view.height

    val density: Float
        get() = map.view.resources?.displayMetrics?.density ?: 1f
}
