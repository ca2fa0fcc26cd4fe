package com.ralranix.agri.map.osmdroid.overlay

import android.graphics.Canvas
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.core.overlay.IMapForegroundOverlay
import com.ralranix.agri.map.osmdroid.tool.OsmMapProvider
import com.ralranix.agri.map.osmdroid.tool.SimpleCrossDrawing

/**
 * A cross at the centre of the map's view, marking the point the map centre stands for.
 */
open class CrossHairMapOverlay(map: IMap) : OsmOverlay(map), IMapForegroundOverlay {
    private val drawing = SimpleCrossDrawing(OsmMapProvider(map))

    var color: Int
        get() = drawing.color
        set(value) {
            drawing.color = value
        }

    override fun foregroundDraw(canvas: Canvas, map: IMap) {
        if (isVisible()) {
            drawing.draw(canvas)
        }
    }
}
