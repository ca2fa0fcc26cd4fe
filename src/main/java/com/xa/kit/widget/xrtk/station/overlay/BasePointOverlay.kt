/*
 * Draws a marker icon, with an optional centred name label, for each base point in a list onto the
 * map canvas on every delegate draw pass. Each point's latitude/longitude is projected to screen
 * pixels and kept only if it falls inside the map's current screen rectangle. Its icon is then
 * centred on that pixel. The label is painted twice with one reused TextPaint, a dark translucent
 * outlined pass and then a white fill, so these steps change shared paint state in a fixed order.
 */
package com.xa.kit.widget.xrtk.station.overlay

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.text.TextPaint

import androidx.core.content.ContextCompat

import com.xa.kit.widget.xrtk.station.interfaces.IBasePointOverlay
import com.xa.xdk.R
import com.ralranix.agri.map.core.IMap

class BasePointOverlay(map: IMap) : DelegateOsmOverlay(map), IBasePointOverlay {

    /**
     * Starts empty, so nothing is drawn until the list is assigned; it is read fresh on each draw.
     */
    override var list: List<IBasePointOverlay.BasePoint> = mutableListOf()

    var ringColor = Color.BLUE

    /**
     * One drawable is reused for every point, so its bounds are reset before each draw; the !!
     * throws at construction if the resource lookup returns null.
     */
    private val basePointIcon =
        ContextCompat.getDrawable(map.view.context, R.drawable.xdk_ic_map_high_basepoint)!!

    private val mScreenRect = Rect()
    private val mRingRect = Rect()
    private val rect = Rect()
    private val paint = Paint()

    private val textPaint = TextPaint().apply {
        isAntiAlias = true
        textSize = 16f
        color = Color.WHITE
    }

    override fun onDelegateDraw(canvas: Canvas, iMap: IMap) {
        list.forEach { point ->
            val lat = point.position.latitude
            val lng = point.position.longitude
            // A position of exactly 0.0/0.0 is treated as unset and skipped.
            if (lat == 0.0 && lng == 0.0) {
                return@forEach
            }
            val p = iMap.projection.toPixels(lat, lng)
            iMap.getScreenRect(mScreenRect)
            if (mScreenRect.contains(p.x.toInt(), p.y.toInt())) {
                val imgW = basePointIcon.intrinsicWidth
                val imgH = basePointIcon.intrinsicHeight
                // Int division halves the icon size: with p.x = 100.7 and a 25 px wide icon the
                // bounds span 88 to 112, so odd sizes lose one pixel.
                rect[(p.x - imgW / 2).toInt(), (p.y - imgH / 2).toInt(), (p.x + imgW / 2).toInt()] =
                    (p.y + imgH / 2).toInt()
                basePointIcon.bounds = rect
                basePointIcon.draw(canvas)

                val txt = point.name
                if (txt != null) {
                    val txtW = textPaint.measureText(txt)
                    // First pass is a 2 px stroke in half-transparent black under the text, which
                    // acts as an outline. Its baseline sits one textSize (16) below the icon's
                    // bottom edge, and the x offset centres the measured width on the point.
                    textPaint.style = Paint.Style.FILL_AND_STROKE
                    textPaint.strokeWidth = 2f
                    textPaint.color = 0x80000000.toInt()
                    canvas.drawText(
                        txt,
                        (p.x - (txtW / 2.0)).toFloat(),
                        (p.y + (imgH / 2) + textPaint.textSize).toFloat(),
                        textPaint
                    )
                    // Second pass draws a white fill over the outline; restoring color and style
                    // here leaves the paint white for the next point's measurement and the next
                    // frame.
                    textPaint.color = Color.WHITE
                    textPaint.style = Paint.Style.FILL
                    canvas.drawText(
                        txt,
                        (p.x - (txtW / 2.0)).toFloat(),
                        (p.y + (imgH / 2) + textPaint.textSize).toFloat(),
                        textPaint
                    )
                }
            }
        }
    }
}
