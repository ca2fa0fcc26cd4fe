/*
 * Turns a bottom-sheet tap into a route-planning request for the land whose list index equals the
 * tapped item's id.
 */
package com.ralranix.agri.operation.component.map.view

import com.ralranix.agri.operation.base.interfaces.land.ILand
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.view.menu.BottomSheetItem

class LandDragClickListener(
    private val lands: List<ILand>,
    private val uav: Any
) : BottomSheetItem.OnClickListener {
    override fun onClick(item: BottomSheetItem) {
        lands[item.id].run {
            // Any other uav value makes the tap do nothing.
            if (uav is Uav) {
                RoutePlanningManager.requestOpen(uav, guid)
            }
        }
    }
}
