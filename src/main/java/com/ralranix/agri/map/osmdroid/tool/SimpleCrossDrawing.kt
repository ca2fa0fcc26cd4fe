/*
 * Draws a cross of two stroked lines through the centre of the map's view, turning its dp sizes
 * into pixels with the provider's density on each draw.
 */
package com.ralranix.agri.map.osmdroid.tool

import android.graphics.Canvas
import android.graphics.Paint

/**
 * A cross at the centre of the map's view, where measure points are taken.
 */
class SimpleCrossDrawing(private val provider: OsmMapProvider) {
    var color = 0xFFFFFFFF.toInt()
    var size = 12f
    var strokeWidth = 1.5f

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }

    fun draw(canvas: Canvas) {
        val density = provider.density
        val cx = provider.width / 2f
        val cy = provider.height / 2f
        // half is the length of each arm: size 12 at density 2 gives 24 px, so each line spans 48
        // px.
        val half = size * density
        paint.color = color
        paint.strokeWidth = strokeWidth * density
        canvas.drawLine(cx - half, cy, cx + half, cy, paint)
        canvas.drawLine(cx, cy - half, cx, cy + half, paint)
    }
}
