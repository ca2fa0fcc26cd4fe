/*
 * Draws RTK base stations on an osmdroid map as an icon chosen by station type, with id and name
 * labels beneath it and a ring showing the station's radius. setStationList replaces the list that
 * draw reads. draw loads both icons, fills the screen rectangle and then draws each station, and
 * drawStation relies on that order for the lateinit drawables and mScreenRect.
 */
package com.ralranix.agri.operation.base.map.osmdroid.overlay

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.TextPaint
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.map.interfaces.IRTKStationOverlay
import com.ralranix.agri.operation.base.map.osmdroid.overlay.base.OsmdroidOverlay
import com.ralranix.agri.operation.base.map.util.DrawUtil
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.Projection

/**
 * RTKStationOverlay 只在zoom>=8 的时候显示
 *
 */
class RTKStationOverlay : OsmdroidOverlay(), IRTKStationOverlay {

    companion object {
        /**
         * Type value that selects the fixed-station icon; any other type gets the mobile icon.
         */
        var FIXED = 1
            private set
        var MOBILE = 2
            private set
    }


    class Station {
        var id = 0
        var name: String? = null
        var lat = 0.0
        var lng = 0.0
        var radius = 0.0
        var type = 0
    }

    private val mPaint = Paint()

    private val mTextPaint = TextPaint()

    private val mScreenRect = Rect()

    private val mRingRect = Rect()

    private val mRect = Rect()

    private lateinit var mRTKStationFixedDrawable: Drawable

    private lateinit var mRTKStationMobileDrawable: Drawable

    private var stationList = listOf<Station>()

    init {
        mTextPaint.isAntiAlias = true
        mTextPaint.textSize = 28f
        mTextPaint.setColor(-1)
    }

    override fun setStationList(stationList: List<Station>) {
        this.stationList = stationList
    }

    /**
     * Shared by every drawStation call, so the returned point is overwritten for each station.
     */
    private val reusePoint = Point()

    override fun draw(canvas: Canvas, mapView: MapView, pj: Projection) {
        // Loading happens before the empty and zoom checks, so the lateinit drawables are set
        // before any drawStation call reads them.
        mRTKStationFixedDrawable = mapView.context.resources.getDrawable(R.mipmap.ic_map_station_fixed)
        mRTKStationMobileDrawable = mapView.context.resources.getDrawable(R.mipmap.ic_map_station_mobile)
        if (stationList.isEmpty()) return
        if (mapView.zoomLevel < 8) return
        mapView.getScreenRect(mScreenRect)
        for (station in stationList) {
            drawStation(canvas, pj, station)
        }
    }

    private fun drawStation(canvas: Canvas, pj: Projection, station: Station) {
        // The radius is clamped to at least 1 metre before conversion, so a radius of 0 still
        // draws a small ring.
        val ringRadius = pj.metersToPixels(Math.max(station.radius, 1.0).toFloat())
        val point = pj.toPixels(GeoPoint(station.lat, station.lng), reusePoint)
        if (mScreenRect.contains(point.x, point.y)) {
            val drawable = if (station.type == FIXED) mRTKStationFixedDrawable else mRTKStationMobileDrawable
            val width = drawable.intrinsicWidth
            val height = drawable.intrinsicHeight
            // Centres the icon on the station: at (200,300) a 48×48 icon covers x 176..224 and y
            // 276..324, the id is drawn at y 348 and the name at y 372.
            mRect.set(point.x - width / 2, point.y - height / 2, point.x + width / 2, point.y + height / 2)
            drawable.bounds = mRect
            drawable.draw(canvas)
            DrawUtil.drawText(canvas, station.id.toString(), point.x.toFloat(), (point.y + height).toFloat(), DrawUtil.COLOR_WHITE, mTextPaint.textSize)
            DrawUtil.drawText(canvas, station.name.orEmpty(), point.x.toFloat(), (point.y + height + 24).toFloat(), DrawUtil.COLOR_WHITE, mTextPaint.textSize)
        }
        // The ring is tested separately from the icon, so a ring can show while its centre is off
        // screen.
        mRingRect.set((point.x - ringRadius).toInt(), (point.y - ringRadius).toInt(), (point.x + ringRadius).toInt(), (point.y + ringRadius).toInt())
        if (Rect.intersects(mScreenRect, mRingRect)) {
            mPaint.color = -2145072390
            mPaint.strokeWidth = 1f
            mPaint.style = Paint.Style.STROKE
            canvas.drawCircle(point.x.toFloat(), point.y.toFloat(), ringRadius, mPaint)
        }
    }
}
