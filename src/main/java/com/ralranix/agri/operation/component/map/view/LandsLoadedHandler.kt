/*
 * Puts freshly loaded lands onto the fragment's multi-land overlay, makes it visible and redraws
 * the map; if the overlay is null only the redraw happens.
 */
package com.ralranix.agri.operation.component.map.view

import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.operation.base.interfaces.land.ILand
import com.ralranix.agri.operation.base.map.interfaces.IMultiLandOverlay

class LandsLoadedHandler(
    private val loader: MapFragment.MapLandLoader,
    private val map: IMap
) : (List<ILand>) -> Unit {
    override fun invoke(it: List<ILand>) {
        loader.fragment.multiLandOverlay?.lands = it
        loader.fragment.multiLandOverlay?.setVisible(true)
        map.invalidate()
    }
}
