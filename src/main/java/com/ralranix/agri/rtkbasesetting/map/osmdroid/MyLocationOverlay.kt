/*
 * Draws a single icon centred on the position field whenever the overlay is drawn, with no
 * screen-bounds or zoom check.
 */
package com.ralranix.agri.rtkbasesetting.map.osmdroid

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.rtkbasesetting.R
import com.ralranix.agri.rtkbasesetting.map.interfaces.IMyLocationOverlay
import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.LatLng

class MyLocationOverlay(map: IMap) : DelegateOsmOverlay(map),IMyLocationOverlay{
    private val mPaint = Paint()

    private var iconRect = Rect()
    private var iconDrawable:Drawable = ContextCompat.getDrawable(map.view.context,R.drawable.ic_map_mobile)!!
    private var directionDrawable:Drawable = ContextCompat.getDrawable(map.view.context,R.drawable.ic_map_mobile_direction)!!

    override var position: ILatLng = LatLng()
    override fun onDelegateDraw(canvas: Canvas, iMap: IMap) {
        // If both coordinates are exactly 0.0, there is no fix yet, so nothing is drawn.
        if (position.latitude == 0.0 && position.longitude == 0.0) return

        val screen = iMap.projection.toPixels(position.latitude, position.longitude)

        val width = iconDrawable.intrinsicWidth
        val height = iconDrawable.intrinsicHeight
        // iconRect is reused on every draw, and its bounds put the icon's centre on the projected
        // pixel. For example, a 40x40 icon at (50, 60) spans (30, 40) to (70, 80).
        iconRect.set(
            (screen.x - width / 2).toInt(),
            (screen.y - (height / 2)).toInt(),
            (screen.x + width / 2).toInt(),
            (screen.y + (height / 2)).toInt()
        )
        iconDrawable.bounds = iconRect
        iconDrawable.draw(canvas)

    }
}
