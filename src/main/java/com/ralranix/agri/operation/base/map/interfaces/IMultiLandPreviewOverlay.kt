package com.ralranix.agri.operation.base.map.interfaces

import com.ralranix.agri.map.core.overlay.IMapOverlay
import com.ralranix.agri.operation.base.interfaces.land.ILand

/**
 * A land overlay is drawn on the map
 */
interface IMultiLandPreviewOverlay : IMapOverlay {

    interface OnClickListener {
        fun onClick(lands: List<ILand>): Boolean
    }

    /**
     * Set the land data list included in the overlay
     *
     * @param lands
     */
    fun setLands(lands: List<ILand>?)

    /**
     * Indexes refer to positions in the list last passed to setLands.
     */
    fun setSelectedIndexes(indexes: List<Int>?)

    fun setOnClickListener(listener: OnClickListener?)
}
