package com.ralranix.agri.map.core.overlay

import android.graphics.Canvas
import com.ralranix.agri.map.core.IMap

/**
 * An overlay that also draws above every other one, after the map's own pass, in unrotated screen
 * pixels.
 */
interface IMapForegroundOverlay {
    fun foregroundDraw(canvas: Canvas, map: IMap)
}
