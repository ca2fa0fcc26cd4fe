package com.ralranix.agri.map.core.overlay

/**
 * The overlays of a map, in drawing order, each under a key. An abstract class rather than an
 * interface so that getOverlay can be asked both plainly and for a given type.
 */
abstract class IMapOverlayManager : Iterable<IMapOverlay> {
    /** Adds it under its id, or under its class's simple name when the id is empty. */
    abstract fun add(overlay: IMapOverlay)

    /** Adds it under key, in place of any overlay that key named. */
    abstract fun add(overlay: IMapOverlay, key: String)

    /** Adds a layer of tiles, drawn above the base tiles and below every other overlay. */
    abstract fun addTileOverlay(overlay: IMapOverlay)

    abstract fun remove(overlay: IMapOverlay)

    abstract fun remove(key: String)

    abstract fun contains(overlay: IMapOverlay): Boolean

    abstract fun overlays(): List<IMapOverlay>

    abstract fun bringToFront(overlay: IMapOverlay)

    abstract fun bringToBack(overlay: IMapOverlay)

    abstract fun clear()

    protected abstract fun findOverlay(key: String): IMapOverlay?

    fun getOverlay(key: String): IMapOverlay? = findOverlay(key)

    /** The overlay under key, as the type the caller asks for; null when it is missing or another type. */
    @JvmName("getOverlayAs")
    @Suppress("UNCHECKED_CAST")
    fun <T> getOverlay(key: String): T? = findOverlay(key) as? T

    override fun iterator(): Iterator<IMapOverlay> = overlays().iterator()
}
