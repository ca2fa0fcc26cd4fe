/*
 * Draws an RTK base station on an osmdroid map as a centered, flat marker icon labelled with its
 * station id, with a stroked ring of a set radius in meters around it. The station is read on
 * every draw, and each draw also moves the marker position to it, so nothing shows until
 * baseStation is set. Drawing and touch hit testing both stop below zoom level 10, and visibility
 * maps onto the overlay's enabled flag.
 */
package com.ralranix.agri.operation.base.map.osmdroid.overlay

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Point
import android.graphics.Rect
import android.text.TextPaint
import android.view.MotionEvent

import androidx.core.content.ContextCompat

import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.map.interfaces.IBaseStationOverlay
import com.ralranix.agri.operation.base.model.uav.RtkData

import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker

class BaseStationOverlay(val mapView: MapView) : Marker(mapView), IBaseStationOverlay {

    override var baseStation: RtkData? = null

    override fun isVisible(): Boolean = isEnabled

    override fun setVisible(value: Boolean) {
        isEnabled = value
    }

    private val ringPaint = Paint()//绘制圆的画笔

    private val textPaint = TextPaint()
    private val screenRect = Rect()
    private val iconRect = Rect()
    private val ringRect = Rect() // 圆的矩形

    /**
     * Ring radius in meters, converted to pixels with the current projection on every draw.
     */
    var radius: Float = 1500f
    var ringColor: Int = 0xff0000ff.toInt()

    init {
        textPaint.isAntiAlias = true
        textPaint.textSize = 16f
        textPaint.color = 0xFFFFFFFF.toInt()
        icon = ContextCompat.getDrawable(mapView.context, R.mipmap.ic_map_station)
        infoWindow = null
        setAnchor(.5f, .5f)
        isFlat = true
    }

    /**
     * Filled in by toPixels each frame, so drawing does not allocate a new Point.
     */
    private val reusePoint = Point()

    override fun draw(c: Canvas, osmv: MapView, shadow: Boolean) {
        if (shadow) return
        val station = baseStation ?: return
        if (osmv.zoomLevelDouble < 10) return
        val projection = osmv.projection
        val metersToPixels = projection.metersToPixels(radius)
        val latitude = station.latitude
        val longitude = station.longitude
        position = GeoPoint(latitude, longitude)
        val point = projection.toPixels(position, reusePoint)
        osmv.getScreenRect(screenRect)
        // 站点
        if (screenRect.contains(point.x, point.y)) {
            if(icon!=null){
                val intrinsicWidth = icon.intrinsicWidth
                val intrinsicHeight = icon.intrinsicHeight
                super.draw(c,osmv,shadow)
                // The label starts 2 px right of the icon's right edge, with its baseline on the
                // icon's bottom edge given the centered anchor; a 32x32 icon at (100, 200) puts
                // the text at (118, 216).
                c.drawText(station.stationId.toString(), (point.x + intrinsicWidth / 2 + 2).toFloat(), (point.y + intrinsicHeight / 2).toFloat(), textPaint)
            }

        }

        ringRect.set(
            (point.x - metersToPixels).toInt(),
            (point.y - metersToPixels).toInt(),
            (point.x + metersToPixels).toInt(),
            (point.y + metersToPixels).toInt()
        )
        // 圆
        if (screenRect.intersect(ringRect)) {
            ringPaint.color = ringColor
            ringPaint.strokeWidth = 3f
            ringPaint.style = Paint.Style.STROKE
            c.drawCircle(point.x.toFloat(), point.y.toFloat(), metersToPixels, ringPaint)
        }
    }

    override fun hitTest(event: MotionEvent, mapView: MapView?): Boolean {
        // A null map view counts as zoom 0, so it never hits.
        if ((mapView?.zoomLevelDouble ?: 0.0) < 10) return false
        // Grows the icon bounds by 50 px on every side only while super.hitTest runs, enlarging
        // the touch target, then restores the original bounds so drawing is unaffected.
        val bounds = mIcon.copyBounds()
        val newBounds = Rect(
            bounds.left - 50,
            bounds.top - 50,
            bounds.right + 50,
            bounds.bottom + 50
        )
        mIcon.setBounds(newBounds)
        val result = super.hitTest(event, mapView)
        mIcon.setBounds(bounds)
        return result
    }

    override fun remove() {
    }

    override fun invalidate() {
    }

    override fun dispose() {

    }
}
