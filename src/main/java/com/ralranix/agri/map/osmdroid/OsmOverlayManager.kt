/*
 * Holds overlays in a LinkedHashMap keyed by id, or by class simple name when the id is empty.
 * Overlays that are also osmdroid Overlays are inserted into, reordered in and removed from the
 * MapView's overlay list, and that list's order is the drawing order. Every change invalidates the
 * view. overlays() reads the order back from that list. After dispose the MapView is dropped, so
 * later changes touch only the map.
 */
package com.ralranix.agri.map.osmdroid

import com.ralranix.agri.map.core.overlay.IMapOverlay
import com.ralranix.agri.map.core.overlay.IMapOverlayManager
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Overlay
import org.osmdroid.views.overlay.TilesOverlay

/**
 * Keeps the map's overlays by key and mirrors their order in the MapView's osmdroid overlay list.
 * Overlays must also be osmdroid Overlays to be drawn.
 */
class OsmOverlayManager(private var mapView: MapView?) : IMapOverlayManager() {
    private val overlays = LinkedHashMap<String, IMapOverlay>()

    /**
     * Two overlays of the same class with empty ids share a key, so adding the second replaces the
     * first.
     */
    private fun keyOf(overlay: IMapOverlay): String =
        overlay.id.ifEmpty { overlay.javaClass.simpleName }

    private val osmOverlays: MutableList<Overlay>?
        get() = mapView?.overlayManager

    override fun add(overlay: IMapOverlay) {
        add(overlay, keyOf(overlay))
    }

    override fun add(overlay: IMapOverlay, key: String) {
        // A different overlay already under the key is removed first: it is taken off the osmdroid
        // list and its remove() is called. Re-adding the same object keeps it in place.
        overlays[key]?.let { if (it !== overlay) remove(key) }
        overlays[key] = overlay
        if (overlay is Overlay) {
            // The contains check keeps an overlay from appearing twice in the osmdroid list.
            osmOverlays?.let { if (!it.contains(overlay)) it.add(overlay) }
        }
        mapView?.invalidate()
    }

    override fun addTileOverlay(overlay: IMapOverlay) {
        val key = keyOf(overlay)
        overlays[key]?.let { if (it !== overlay) remove(key) }
        overlays[key] = overlay
        if (overlay is Overlay) {
            osmOverlays?.let { list ->
                list.remove(overlay)
                // above the tile overlays already there, below everything else
                val index = list.indexOfLast { it is TilesOverlay } + 1
                // For [Tiles, A, B], indexOfLast is 0, so the new layer goes in at 1, giving
                // [Tiles, new, A, B]. With no TilesOverlay, -1 + 1 = 0 puts it first.
                list.add(index, overlay)
            }
        }
        mapView?.invalidate()
    }

    override fun remove(overlay: IMapOverlay) {
        // Matched by identity, not equals. An overlay that was never added is ignored.
        val key = overlays.entries.firstOrNull { it.value === overlay }?.key ?: return
        remove(key)
    }

    override fun remove(key: String) {
        val overlay = overlays.remove(key) ?: return
        if (overlay is Overlay) osmOverlays?.remove(overlay)
        // The overlay's own remove() runs only after it is unlinked from both collections.
        overlay.remove()
        mapView?.invalidate()
    }

    override fun findOverlay(key: String): IMapOverlay? = overlays[key]

    override fun contains(overlay: IMapOverlay): Boolean = overlays.values.any { it === overlay }

    override fun overlays(): List<IMapOverlay> {
        // in drawing order
        val list = osmOverlays ?: return overlays.values.toList()
        // Only list entries still registered here count, so osmdroid overlays added by other code
        // are left out. Overlays that are not osmdroid Overlays follow in insertion order.
        val drawn = list.filterIsInstance<IMapOverlay>().filter { contains(it) }
        return drawn + overlays.values.filter { it !is Overlay }
    }

    override fun bringToFront(overlay: IMapOverlay) {
        if (overlay is Overlay) {
            // Reorders only if the overlay is already in the list. Moving it to the end makes it
            // draw last, on top.
            osmOverlays?.let { if (it.remove(overlay)) it.add(overlay) }
        }
        mapView?.invalidate()
    }

    override fun bringToBack(overlay: IMapOverlay) {
        if (overlay is Overlay) {
            osmOverlays?.let { list ->
                if (list.remove(overlay)) {
                    // Like addTileOverlay, sending an overlay to the back stops just above the
                    // tile layers.
                    val index = list.indexOfLast { it is TilesOverlay } + 1
                    list.add(index, overlay)
                }
            }
        }
        mapView?.invalidate()
    }

    override fun clear() {
        // The keys are copied first because remove(key) changes the map during the loop.
        overlays.keys.toList().forEach { remove(it) }
    }

    fun dispose() {
        // Each overlay's dispose is called. Overlays are not taken off the osmdroid list and their
        // remove() is not called.
        overlays.values.forEach { it.dispose() }
        overlays.clear()
        mapView = null
    }
}
