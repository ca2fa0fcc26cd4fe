/*
 * Draws the device-location icon centred on the projected pixel of an assignable position on each
 * draw pass, skipping only when the position is exactly 0.0/0.0. Unlike the two overlays above, it
 * does not test the screen rectangle and draws no label.
 */
package com.xa.kit.widget.xrtk.station.overlay

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect

import androidx.core.content.ContextCompat

import com.xa.kit.widget.xrtk.station.interfaces.IMyLocationOverlay
import com.xa.xdk.R
import com.ralranix.agri.map.core.IMap
import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.LatLng

class MyLocationOverlay(map: IMap) : DelegateOsmOverlay(map), IMyLocationOverlay {

    private val mPaint = Paint()
    private var iconRect = Rect()
    private var iconDrawable = ContextCompat.getDrawable(map.view.context, R.drawable.xdk_ic_map_mobile)!!
    private var directionDrawable =
        ContextCompat.getDrawable(map.view.context, R.drawable.xdk_ic_map_mobile_direction)!!

    /**
     * Read on every draw, so a newly assigned position takes effect from the next draw pass.
     */
    override var position: ILatLng = LatLng()

    override fun onDelegateDraw(canvas: Canvas, iMap: IMap) {
        val lat = position.latitude
        val lng = position.longitude
        if (lat == 0.0 && lng == 0.0) {
            return
        }
        val p = iMap.projection.toPixels(lat, lng)
        val imgW = iconDrawable.intrinsicWidth
        val imgH = iconDrawable.intrinsicHeight
        // Integer halves of the icon size centre it on the pixel: a 40x40 icon at (200.5, 300.2)
        // gets bounds 180,280 to 220,320.
        iconRect[(p.x - imgW / 2).toInt(), (p.y - imgH / 2).toInt(), (p.x + imgW / 2).toInt()] =
            (p.y + imgH / 2).toInt()
        iconDrawable.bounds = iconRect
        iconDrawable.draw(canvas)
    }

}
