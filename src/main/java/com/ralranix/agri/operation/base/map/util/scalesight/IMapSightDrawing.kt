/*
 * Declares a Canvas drawable fed by a swappable map provider that supplies the map center, zoom
 * level and meter-to-pixel conversion.
 */
package com.ralranix.agri.operation.base.map.util.scalesight

import android.graphics.Canvas
import android.graphics.Point

interface IMapSightDrawing {
    interface MapProvider {
        fun getMapCenter(): Point
        fun getZoomLevel(): Double
        fun metersToPixels(meter: Float): Float
    }

    fun draw(canvas: Canvas)
    fun getMapProvider(): MapProvider?
    fun setMapProvider(mapProvider: MapProvider?)
}
