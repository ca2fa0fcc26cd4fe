/*
 * Drag shadow that draws a fixed image instead of a snapshot of the dragged view, at 204 of 255
 * alpha, about 80% opacity.
 */
package com.ralranix.agri.operation.view

import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Point
import android.view.View

import com.ralranix.agri.operation.R

class UavDragShadowBuilder(v: View) : View.DragShadowBuilder(v) {
    /**
     * Decoded once per builder; its size sets both the shadow size and the touch point.
     */
    private val img = BitmapFactory.decodeResource(v.resources, R.mipmap.ic_uav_drag_shadow)
    var paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        alpha = 204
    }

    override fun onProvideShadowMetrics(size: Point, touch: Point) {
        val width = img.width
        val height = img.height
        size.set(width, height)
        // The touch point is the image centre, so a 96×64 image puts it at (48, 32).
        touch.set(width / 2, height / 2)
    }

    override fun onDrawShadow(canvas: Canvas) {
        canvas.drawBitmap(img, 0F, 0F, paint)
    }
}
