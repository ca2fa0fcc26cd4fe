/*
 * Event that carries a layout mode from the companion constants, plus top and bottom values that
 * default to 0; mode can be reassigned after construction.
 */
package com.ralranix.agri.operation.base.event.map

class ChangeMapLayoutEvent(var mode : Int = MODE_DEFAULT, val top : Int = 0, val bottom : Int = 0) {
    companion object {
        const val MODE_DEFAULT = 0
        const val MODE_ROUTE_PLANNING = 1
        const val MODE_FULLSCREEN_MAP = 2
    }
}
