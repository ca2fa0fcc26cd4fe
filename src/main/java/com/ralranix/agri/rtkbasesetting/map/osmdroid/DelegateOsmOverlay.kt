package com.ralranix.agri.rtkbasesetting.map.osmdroid

import android.graphics.Canvas
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.osmdroid.overlay.OsmdroidMapOverlay
import org.osmdroid.views.MapView
import org.osmdroid.views.Projection

/**
 * An osmdroid overlay that draws through the map-independent IMap it was made for, so subclasses
 * use IMap's projection and screen rect.
 */
abstract class DelegateOsmOverlay(val map: IMap) : OsmdroidMapOverlay() {

    abstract fun onDelegateDraw(canvas: Canvas, iMap: IMap)

    override fun draw(canvas: Canvas, mapView: MapView, pj: Projection) {
        onDelegateDraw(canvas, map)
    }
}
