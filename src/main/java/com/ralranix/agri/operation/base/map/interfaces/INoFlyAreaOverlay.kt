/*
 * Overlay contract that takes a whole NoFlyArea list in a single setter.
 */
package com.ralranix.agri.operation.base.map.interfaces

import com.ralranix.agri.map.core.overlay.IMapOverlay
import com.ralranix.nofly.model.NoFlyArea

interface INoFlyAreaOverlay : IMapOverlay {
    fun setNoFlyAreas(areas: List<NoFlyArea>)
}
