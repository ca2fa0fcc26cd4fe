package com.ralranix.agri.map.core.overlay

/**
 * Something drawn on the map. [id] is the key the overlay manager knows it by when none is given.
 */
interface IMapOverlay {
    var id: String
    var isVisible: Boolean

    fun invalidate()

    /** Called when it is taken off the map. */
    fun remove()

    fun dispose()
}
