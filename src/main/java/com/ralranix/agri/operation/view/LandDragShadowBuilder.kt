/*
 * A drag shadow that shows a fixed bitmap resource at 80% opacity instead of the dragged view,
 * sized to the bitmap.
 */
package com.ralranix.agri.operation.view

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Point
import android.view.View
import com.ralranix.agri.operation.R

class LandDragShadowBuilder(v: View) : View.DragShadowBuilder(v) {
    var paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val img: Bitmap = BitmapFactory.decodeResource(v.resources, R.mipmap.bg_map_button_pressed)
    init {
        // 255 * 0.8 gives an alpha of 204.
        paint.alpha = (255 * 0.8).toInt()
    }

    override fun onProvideShadowMetrics(size: Point, touch: Point) {
        val width: Int = img.width
        val height: Int = img.height
        size.set(width, height)
        // Putting the touch point at the bitmap's centre keeps the shadow centred under the
        // finger.
        touch.set(width / 2, height / 2)
    }

    override fun onDrawShadow(canvas: Canvas) {
        canvas.drawBitmap(img, 0f, 0f, paint)
    }
}
