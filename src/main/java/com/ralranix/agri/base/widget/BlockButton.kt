/*
 * Abstract FrameLayout base for block buttons that only adds a layout-editor label: after the
 * children draw, edit mode paints the concrete subclass name and a preview note in the
 * bottom-right corner.
 */
package com.ralranix.agri.base.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.FrameLayout

abstract class BlockButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    override fun dispatchDraw(canvas: Canvas?) {
        super.dispatchDraw(canvas)

        if (isInEditMode && null != canvas) {
            //Designer Mode
            val designText = this.javaClass.simpleName + ", Preview Only"

            // The right-aligned text ends 16 px from the right edge, with its baseline 8 px above
            // the bottom, so a 200x60 view draws it at (184, 52).
            val x = width.toFloat() - 16
            val y = height.toFloat() - 8

            val designPaint = Paint()
            designPaint.color = Color.LTGRAY
            designPaint.textAlign = Paint.Align.RIGHT
            designPaint.textSize = 16f

            canvas.drawText(designText, x, y, designPaint)
        }
    }
}
