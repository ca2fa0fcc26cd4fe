package com.ralranix.agri.map.osmdroid.widget

/**
 * Shows the no-fly areas around the map's view as a layer of the map.
 */
interface INoFlyMapLayerHelper {
    /** Reloads the areas for what the map shows now. */
    fun update()

    fun setVisible(visible: Boolean)
}
