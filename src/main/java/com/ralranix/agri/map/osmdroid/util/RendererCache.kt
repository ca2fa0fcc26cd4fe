package com.ralranix.agri.map.osmdroid.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Rect

/**
 * An off-screen bitmap the size of the map's view: drawing goes to [canvas] once and [renderer]
 * copies the result to the screen on the following frames.
 */
class RendererCache {
    private var bitmap: Bitmap? = null

    var canvas: Canvas = Canvas()
        private set

    val isReady: Boolean
        get() = bitmap != null

    /** Makes the bitmap match the size of rect, dropping what it held when the size changes. */
    fun rebuildCache(rect: Rect) {
        val width = rect.width().coerceAtLeast(1)
        val height = rect.height().coerceAtLeast(1)
        val old = bitmap
        if (old != null && old.width == width && old.height == height) return
        val created = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap = created
        canvas = Canvas(created)
        old?.recycle()
    }

    /** Makes the whole bitmap transparent. */
    fun clear() {
        if (bitmap != null) canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
    }

    /** Draws the bitmap on target with its top left corner at (x, y). */
    fun renderer(target: Canvas, x: Int, y: Int) {
        bitmap?.let { target.drawBitmap(it, x.toFloat(), y.toFloat(), null) }
    }

    fun dispose() {
        bitmap?.recycle()
        bitmap = null
        canvas = Canvas()
    }
}
