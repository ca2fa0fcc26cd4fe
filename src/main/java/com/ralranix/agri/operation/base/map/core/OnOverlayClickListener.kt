package com.ralranix.agri.operation.base.map.core

import com.ralranix.agri.map.core.overlay.IMapOverlay

/**
 * Click callback for a single map overlay; the Boolean result is returned to whoever dispatched
 * the click.
 */
abstract interface OnOverlayClickListener {
    /**
     * Method invoked when the overlay is clicked.
     */
    fun onClick(overlay: IMapOverlay): Boolean
}
