/*
 * Callback contract for drawing a LandBean onto an osmdroid map canvas, optionally with selection
 * state.
 */
package com.ralranix.agri.mapping.map.util

import android.graphics.Canvas

import com.ralranix.cloud.agri.model.LandBean

import org.osmdroid.views.MapView

interface Renderer {
    fun onRender(canvas: Canvas, mapView: MapView, land: LandBean)
    fun onRender(canvas: Canvas, mapView: MapView, land: LandBean, isSelected: Boolean)
}
