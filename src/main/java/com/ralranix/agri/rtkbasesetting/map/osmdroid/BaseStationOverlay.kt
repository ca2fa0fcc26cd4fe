/*
 * Draws one base station marker and its name label, taken from the data field. onDelegateDraw
 * returns early when the position is unset or the zoom is low. Otherwise it projects the position
 * to pixels and draws only when that pixel lies inside the visible screen rect.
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
import com.ralranix.agri.rtkbasesetting.map.interfaces.IBaseStationOverlay

class BaseStationOverlay(map: IMap) : DelegateOsmOverlay(map), IBaseStationOverlay {
    override var data: IBaseStationOverlay.Data = IBaseStationOverlay.Data()
    private val mScreenRect = Rect()
    private val mRingRect = Rect()
    private val mRect = Rect()

    private val mDatumDrawable: Drawable = ContextCompat.getDrawable(map.view.context, R.drawable.ic_map_station)!!

    private val mPaint = Paint()
    private val mTextPaint = TextPaint()

    init {
        mTextPaint.isAntiAlias = true
        mTextPaint.textSize = 16f
        mTextPaint.color = Color.WHITE
    }

    override fun onDelegateDraw(canvas: Canvas, iMap: IMap) {
        // If latitude and longitude are both exactly 0.0, there is no station, so nothing is
        // drawn.
        if (data.position.latitude == 0.0 && data.position.longitude == 0.0) return
        // Below zoom level 6 the marker is hidden, even when the station is on screen.
        if (iMap.zoom < 6) return

        val screen = iMap.projection.toPixels(data.position.latitude, data.position.longitude)
        iMap.getScreenRect(mScreenRect)
        val inScreen  = mScreenRect.contains(screen.x.toInt(), screen.y.toInt())
        if (inScreen){
            val width = mDatumDrawable.intrinsicWidth
            val height = mDatumDrawable.intrinsicHeight
            // The icon bounds are centred on the station pixel using half the intrinsic size, and
            // integer division rounds that half down for odd sizes.
            mRect.set(
                (screen.x - width / 2).toInt(),
                (screen.y - (height / 2)).toInt(),
                (screen.x + width / 2).toInt(),
                (screen.y + (height / 2)).toInt()
            )
            mDatumDrawable.bounds = mRect
            mDatumDrawable.draw(canvas)

            //文字绘制
            var text = data.name
            if (text!=null){
                val textWidth = mTextPaint.measureText(text)

                // The stroke pass in half-transparent black comes first, then the fill pass in
                // white, which leaves an outline. Color and style end as a white fill, ready for
                // the next draw.
                mTextPaint.style = Paint.Style.FILL_AND_STROKE
                mTextPaint.strokeWidth = 2f
                mTextPaint.color = 0x80000000.toInt()
                canvas.drawText(text, (screen.x - textWidth / 2).toFloat(), (screen.y + (height / 2) + (mTextPaint.textSize)).toFloat(), mTextPaint)
                mTextPaint.color = 0xffffffff.toInt()
                mTextPaint.style = Paint.Style.FILL
                canvas.drawText(text, (screen.x - textWidth / 2).toFloat(), (screen.y + (height / 2) + (mTextPaint.textSize)).toFloat(), mTextPaint)
            }


        }
    }
}
