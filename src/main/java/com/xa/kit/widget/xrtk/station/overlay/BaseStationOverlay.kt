/*
 * Draws a single base-station icon, with an optional name label under it, at the station's
 * projected map position. The position comes from the assignable data object. A 0.0/0.0 position,
 * a map zoom below 6, or a pixel outside the current screen rectangle each skip drawing for that
 * frame. The icon is centred on the pixel and the label is painted in two passes with one shared
 * TextPaint, outline first and white fill second.
 */
package com.xa.kit.widget.xrtk.station.overlay

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.text.TextPaint

import androidx.core.content.ContextCompat

import com.xa.kit.widget.xrtk.station.interfaces.IBaseStationOverlay
import com.xa.xdk.R
import com.ralranix.agri.map.core.IMap

class BaseStationOverlay(map: IMap) : DelegateOsmOverlay(map), IBaseStationOverlay {

    /**
     * Replaced as a whole by callers and read on every draw pass.
     */
    override var data: IBaseStationOverlay.Data = IBaseStationOverlay.Data()
    private val mDatumDrawable = ContextCompat.getDrawable(map.view.context, R.drawable.xdk_ic_map_station)!!
    private val mScreenRect = Rect()
    private val mRingRect = Rect()
    private val mRect = Rect()
    private val mPaint = Paint()

    private val mTextPaint = TextPaint().apply {
        isAntiAlias = true
        textSize = 16f
        color = Color.WHITE
    }

    override fun onDelegateDraw(canvas: Canvas, iMap: IMap) {
        val lat = data.position.latitude
        val lng = data.position.longitude
        if (lat == 0.0 && lng == 0.0) {
            return
        }
        // Zoom gate: at zoom 5 the station is hidden, at 6 and above it is drawn.
        if (iMap.zoom < 6) {
            return
        }
        val p = iMap.projection.toPixels(data.position.latitude, data.position.longitude)
        iMap.getScreenRect(mScreenRect)
        if (mScreenRect.contains(p.x.toInt(), p.y.toInt())) {
            val imgW = mDatumDrawable.intrinsicWidth
            val imgH = mDatumDrawable.intrinsicHeight
            // Bounds are centred on the pixel using Int halves of the intrinsic size, so a 31 px
            // icon ends up about 30 px wide.
            mRect[(p.x - imgW / 2).toInt(), (p.y - imgH / 2).toInt(), (p.x + imgW / 2).toInt()] =
                (p.y + imgH / 2).toInt()
            mDatumDrawable.bounds = mRect
            mDatumDrawable.draw(canvas)
            val txt = data.name
            if (txt != null) {
                val txtW = mTextPaint.measureText(txt)
                // The dark translucent fill-and-stroke pass goes first so the white pass drawn at
                // the same spot sits on top of it, leaving an outline.
                mTextPaint.style = Paint.Style.FILL_AND_STROKE
                mTextPaint.strokeWidth = 2f
                mTextPaint.color = 0x80000000.toInt()
                canvas.drawText(
                    txt,
                    (p.x - (txtW / 2.0)).toFloat(),
                    (p.y + (imgH / 2) + mTextPaint.textSize).toFloat(),
                    mTextPaint
                )
                // Reset to white fill so the paint's colour and style are the same at the start of
                // each draw.
                mTextPaint.color = Color.WHITE
                mTextPaint.style = Paint.Style.FILL
                canvas.drawText(
                    txt,
                    (p.x - (txtW / 2.0)).toFloat(),
                    (p.y + (imgH / 2) + mTextPaint.textSize).toFloat(),
                    mTextPaint
                )
            }
        }
    }

}
