/*
 * Draws a badge in the top-right corner of a canvas, either a filled circle with a centred number
 * or a smaller plain dot, chosen by mode. Settings are plain fields read at draw time, and the
 * single Paint is reused, with its colour and text size reset on each draw.
 */
package com.ralranix.agri.operation.view.badge

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint

class Badge {
    companion object {
        const val NUMBER_BADGE = 1
        const val LITTLE_BADGE = 2
    }

    private val paint = Paint()
    var showBadge: Boolean = false
    var badgeNumber: Int = 0
    var badgeColor = Color.RED

    var badgeSize: Int = 32
    var badgeLittleSize: Int = 20
    var badgeNumberTextSize = 18
    var badgeMargin = 6

    var mode: Int = NUMBER_BADGE

    init {
        paint.style = Paint.Style.FILL
        paint.isAntiAlias = true
    }

    fun drawBadge(canvas: Canvas, width: Float) {
        when (mode) {
            NUMBER_BADGE -> {
                // With badgeSize 32, badgeMargin 6 and width 100, r is 16, cx is 78 and cy is 22,
                // so the circle sits 6 px in from the top and right edges; an odd size such as 33
                // also gives r 16 through integer division.
                val r = (badgeSize / 2).toFloat()
                val m = badgeMargin
                val cx = width - r - m
                val cy = r + m
                paint.color = badgeColor
                canvas.drawCircle(cx, cy, r, paint)
                paint.textSize = badgeNumberTextSize.toFloat()
                paint.color = Color.WHITE
                val fm = paint.fontMetricsInt
                val s = "$badgeNumber"
                canvas.drawText(
                    s,
                    cx - paint.measureText(s) / 2,
                    cy - (fm.descent + fm.top) / 2,
                    paint
                )
            }
            LITTLE_BADGE -> {
                val r = (badgeLittleSize / 2).toFloat()
                val m = badgeMargin
                val cx = width - r - m
                val cy = r + m
                paint.color = badgeColor
                canvas.drawCircle(cx, cy, r, paint)
            }
        }
    }
}
