/*
 * Abstract base for something drawn on an osmdroid map: subclasses report whether they can draw
 * and paint onto the canvas.
 */
package com.ralranix.agri.operation.base.map.osmdroid.overlay.route

import android.graphics.Canvas

import org.osmdroid.views.MapView

abstract class MapDrawing {

    protected abstract fun canDraw(): Boolean

    abstract fun onDraw(canvas: Canvas, mapView: MapView)



}
