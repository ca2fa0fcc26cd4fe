/*
 * Adds a NewNoFlyAreaOverlay to the map under KEY when constructed. update fills it with the areas
 * NoFly.manager finds around the current map centre, then redraws. setVisible shows or hides the
 * overlay.
 */
package com.ralranix.nofly

import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.osmdroid.widget.INoFlyMapLayerHelper

/**
 * Keeps a NewNoFlyAreaOverlay on the map with the areas around the map's centre.
 */
class NoFlyMapLayerHelper(private val map: IMap) : INoFlyMapLayerHelper {
    private val overlay = NewNoFlyAreaOverlay(map)

    init {
        map.overlayManager.add(overlay, KEY)
    }

    override fun update() {
        val center = map.center
        overlay.areas = NoFly.manager.findAreas(center.latitude, center.longitude)
        map.invalidate()
    }

    override fun setVisible(visible: Boolean) {
        overlay.isVisible = visible
        // Showing refreshes the areas for the current centre, while hiding only redraws without
        // them.
        if (visible) update() else map.invalidate()
    }

    companion object {
        const val KEY = "NoFlyMapLayerHelper"
    }
}
