package com.ralranix.agri.map.osmdroid.overlay

import android.content.Context
import android.graphics.Canvas
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.core.overlay.IMapOverlay
import org.osmdroid.tileprovider.MapTileProviderBase
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.TilesOverlay

/**
 * A layer of tiles from its own provider (a street layer over the satellite base, say); hidden
 * means osmdroid's enabled flag is off. Add it with IMapOverlayManager.addTileOverlay.
 */
class OsmTileOverlay(
    private val map: IMap,
    context: Context,
    tileProvider: MapTileProviderBase
) : TilesOverlay(tileProvider, context), IMapOverlay {
    private var id: String = ""

    override fun getId(): String = id

    override fun setId(id: String) {
        this.id = id
    }

    override fun isVisible(): Boolean = isEnabled

    override fun setVisible(visible: Boolean) {
        isEnabled = visible
    }

    override fun draw(c: Canvas, osmv: MapView, shadow: Boolean) {
        if (!isVisible()) return
        super.draw(c, osmv, shadow)
    }

    override fun invalidate() {
        map.invalidate()
    }

    override fun remove() {
    }

    override fun dispose() {
        onDetach(null)
    }
}
