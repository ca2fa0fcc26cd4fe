/*
 * Contract for one drawing step on a map canvas, with a draw gate.
 */
package com.ralranix.agri.operation.base.map.osmdroid.overlay.decorator

import android.graphics.Canvas

import org.osmdroid.views.MapView

interface OverlayDecorator {
    fun onDraw(canvas: Canvas, mapView: MapView)
    fun canDraw(): Boolean
}
