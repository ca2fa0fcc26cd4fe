/*
 * Callback contract that receives the IMapOverlay concerned and returns nothing.
 */
package com.ralranix.agri.operation.base.map.core

import com.ralranix.agri.map.core.overlay.IMapOverlay

abstract interface OnOverlayLongClickListener {

    fun onLongClick(overlay: IMapOverlay)
}
