/*
 * Draws a marker icon and a name label for each base point in list. onDelegateDraw projects each
 * point to pixels and skips any point whose pixel falls outside the visible screen rect. It
 * centres the icon on the point and draws the label below it. The Rect fields and paints are
 * reused on every draw rather than created per frame.
 */
package com.ralranix.agri.rtkbasesetting.map.osmdroid

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.TextPaint
import androidx.core.content.ContextCompat
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.rtkbasesetting.R
import com.ralranix.agri.rtkbasesetting.map.interfaces.IBasePointOverlay

class BasePointOverlay(map: IMap) : DelegateOsmOverlay(map),IBasePointOverlay{
    override var list: MutableList<IBasePointOverlay.BasePoint> = mutableListOf()
    private val mScreenRect = Rect()
    private val mRingRect = Rect()
    private val rect = Rect()
    var ringColor: Int = Color.BLUE

    private val basePointIcon: Drawable = ContextCompat.getDrawable(map.view.context,R.drawable.ic_map_high_basepoint)!!

    private val paint = Paint()
    private val textPaint = TextPaint()

    init {
        textPaint.isAntiAlias = true
        textPaint.textSize = 16f
        textPaint.color = Color.WHITE
    }

    override fun onDelegateDraw(canvas: Canvas, iMap: IMap) {

        for (point in list){
            // A position of exactly 0.0 latitude and 0.0 longitude counts as unset and gets no
            // marker.
            if (point.position.latitude == 0.0 && point.position.longitude == 0.0) continue
            val screen = iMap.projection.toPixels(point.position.latitude, point.position.longitude)
            iMap.getScreenRect(mScreenRect)
            val inScreen  = mScreenRect.contains(screen.x.toInt(), screen.y.toInt())
            if (inScreen){
                val width = basePointIcon.intrinsicWidth
                val height = basePointIcon.intrinsicHeight
                // Centres the icon bounds on the point. For example, a 48x48 icon at pixel (100,
                // 200) gets bounds (76, 176, 124, 224).
                rect.set(
                    (screen.x - width / 2).toInt(),
                    (screen.y - (height / 2)).toInt(),
                    (screen.x + width / 2).toInt(),
                    (screen.y + (height / 2)).toInt()
                )
                basePointIcon.bounds = rect
                basePointIcon.draw(canvas)

                //文字绘制
                var text = point.name
                if (text!=null){
                    val textWidth = textPaint.measureText(text)

                    // Two passes give the label an outline: first a half-transparent black stroke,
                    // then a white fill on top. The baseline sits one text size below the icon's
                    // bottom edge, 200 + 24 + 16 = 240 in the example above.
                    textPaint.style = Paint.Style.FILL_AND_STROKE
                    textPaint.strokeWidth = 2f
                    textPaint.color = 0x80000000.toInt()
                    canvas.drawText(text, (screen.x - textWidth / 2).toFloat(), (screen.y + (height / 2) + (textPaint.textSize)).toFloat(), textPaint)
                    textPaint.color = 0xffffffff.toInt()
                    textPaint.style = Paint.Style.FILL
                    canvas.drawText(text, (screen.x - textWidth / 2).toFloat(), (screen.y + (height / 2) + (textPaint.textSize)).toFloat(), textPaint)
                }


            }

        }
    }


}
