/*
 * Tile overlay whose visibility is its isEnabled flag, and whose draw returns early without
 * drawing any tiles while it is disabled. Its id starts as the simple class name of
 * IRoadTileOverlay and can be replaced through setId.
 */
package com.ralranix.agri.operation.base.map.osmdroid.overlay

import android.content.Context
import android.graphics.Canvas
import com.ralranix.agri.operation.base.map.interfaces.IRoadTileOverlay
import org.osmdroid.tileprovider.MapTileProviderBase
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.TilesOverlay

class RoadTileOverlay(aTileProvider: MapTileProviderBase, aContext: Context
) : org.osmdroid.views.overlay.TilesOverlay(aTileProvider, aContext), IRoadTileOverlay {


    private var id: String = IRoadTileOverlay::class.java.simpleName

    override fun getId(): String = id

    override fun setId(id: String) {
        this.id = id
    }

    override fun isVisible() = isEnabled

    override fun setVisible(visible: Boolean) {
        isEnabled = visible
    }

    override fun draw(c: Canvas, osmv: MapView, shadow: Boolean) {
        if (!isVisible()) return
        super.draw(c, osmv, shadow)
    }

    override fun remove() {

    }

    override fun dispose() {

    }

    override fun invalidate() {

    }
}
