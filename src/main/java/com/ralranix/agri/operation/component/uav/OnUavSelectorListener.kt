package com.ralranix.agri.operation.component.uav

import com.ralranix.agri.operation.base.model.uav.Uav

/**
 * Callbacks of the UAV strip: whether a UAV may be dragged, a selection, and a loaded list.
 */
interface OnUavSelectorListener {
    fun canDragUav(uav: Uav): Boolean

    fun onSelectUav(uav: Uav)

    fun onUavLoaded(uav: List<Uav>)
}
