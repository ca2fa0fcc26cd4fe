package com.ralranix.agri.operation.component.route.drawer.standard

import com.ralranix.agri.operation.view.IRouteItem

/**
 * One reference line of a standard route in the range picker: its index and whether it is idle,
 * done or locked (IRouteItem.STATE_ flags).
 */
class RouteItem : IRouteItem {
    override var state: Int = IRouteItem.STATE_IDLE
    override var index: Int = 0

    override fun toString(): String = "RouteItem(index=$index, state=$state)"
}
