package com.ralranix.agri.map.osmdroid.overlay

import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.core.overlay.IMapOverlay
import org.osmdroid.views.overlay.Overlay

/**
 * Base of the osmdroid overlays drawn on an IMap; visibility is osmdroid's enabled flag and
 * invalidate redraws the map.
 */
abstract class OsmOverlay(private val osmMap: IMap) : Overlay(), IMapOverlay {
    private var id: String = ""

    override fun getId(): String = id

    override fun setId(id: String) {
        this.id = id
    }

    override fun isVisible(): Boolean = isEnabled

    override fun setVisible(visible: Boolean) {
        isEnabled = visible
    }

    override fun invalidate() {
        osmMap.invalidate()
    }

    override fun remove() {
    }

    override fun dispose() {
    }
}
