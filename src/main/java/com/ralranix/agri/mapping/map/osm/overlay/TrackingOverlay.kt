/*
 * Draws a short trail of recent track points as small green dots that grow more opaque toward the
 * newest point. Points enter through addTackPoint, which ignores nulls and near-duplicates and
 * drops the oldest entry once the list is full. Rendering happens in foregroundDraw, which
 * projects the stored list to pixels through the IMap projection each time it runs, while the
 * osmdroid draw callback renders nothing. Visibility maps onto osmdroid's enabled flag, and
 * invalidate and remove delegate to the IMap given at construction.
 */
package com.ralranix.agri.mapping.map.osm.overlay

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint

import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.core.IMapProjection
import com.ralranix.agri.map.core.overlay.IMapForegroundOverlay
import com.ralranix.agri.map.core.overlay.IMapOverlay
import com.dorravia.support.geo.IPoint

import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Overlay

/**
 * 用于绘制采集点和轨迹的图层.
 */
class TrackingOverlay(private val map: IMap) : Overlay(), IMapOverlay,
    IMapForegroundOverlay {
    private val mPointPaint: Paint = Paint()
    /**
     * Ordered oldest first, so list index doubles as age for the alpha ramp in drawPoint;
     * addTackPoint keeps it at no more than 21 entries.
     */
    private val mTrackPoints: MutableList<GeoPoint>

    private var overlayId = ""
    override fun getId(): String = overlayId
    override fun setId(id: String) { overlayId = id }

    init {
        mTrackPoints = ArrayList()
    }

    override fun isVisible(): Boolean {
        return isEnabled
    }

    override fun setVisible(visible: Boolean) {
        isEnabled = visible
    }

    /**
     * Uses the projection of the map passed in here rather than the constructor's map.
     */
    override fun foregroundDraw(canvas: Canvas, map: IMap) {
        drawPoint(canvas, map.projection, mTrackPoints)
    }

    override fun invalidate() {
        map.invalidate()
    }

    override fun remove() {
        map.overlayManager.remove(this)
    }

    override fun dispose() {
    }

    /**
     * All drawing goes through foregroundDraw, so this osmdroid callback leaves the canvas
     * untouched.
     */
    override fun draw(c: Canvas, mapView: MapView, shadow: Boolean) {
        //do nothing
    }

    /**
     * Null when no point has been stored yet, which makes the next added point the first entry.
     */
    private val lastPoint: GeoPoint?
        //获取最后一个点
        private get() {
            var geoPoint: GeoPoint? = null
            if (mTrackPoints.size > 0) {
                geoPoint = mTrackPoints[mTrackPoints.size - 1]
            }
            return geoPoint
        }

    //添加一个轨迹点
    fun addTackPoint(geoPoint: GeoPoint?) {
        if (geoPoint == null) {
            return
        }
        val lastPoint = lastPoint
        if (lastPoint == null) {
            mTrackPoints.add(geoPoint)
        } else {
            // osmdroid measures this distance in meters, so a fix within half a meter of the
            // previous one is discarded and a stationary receiver cannot push older points out of
            // the trail.
            if (geoPoint.distanceToAsDouble(lastPoint) > 0.5) {
                // The check runs before the add, so the list peaks at 21: at 20 entries nothing is
                // removed and the add makes 21, and at 21 the oldest is removed and the new point
                // takes its place.
                if (mTrackPoints.size > 20) {
                    mTrackPoints.removeAt(0)
                }
                mTrackPoints.add(geoPoint)
            }
        }
    }

    //==========私有方法====================================================================================================================
    //绘制轨迹点，绿色，透明度渐变
    private fun drawPoint(canvas: Canvas, projection: IMapProjection, points: List<GeoPoint>) {
        val count = points.size
        mPointPaint.style = Paint.Style.FILL
        val smallPointRadius = 4f
        mPointPaint.strokeWidth = 5f
        for (i in 0 until count) {
            val point: IPoint = projection.toPixels(points[i].latitude, points[i].longitude)
            val color = Color.GREEN
            // Alpha rises 4 per index from 20, so with 21 points the oldest dot has alpha 20 and
            // the newest 100 out of 255.
            mPointPaint.color = getAlphaColor(color, 20 + i * 4)
            canvas.drawCircle(point.x.toFloat(), point.y.toFloat(), smallPointRadius, mPointPaint)
        }
    }

    private fun getAlphaColor(strokeColor: Int, alpha: Int): Int {
        // Puts the low 8 bits of alpha in the top byte and keeps the color's RGB, e.g. GREEN
        // 0xFF00FF00 with alpha 20 gives 0x1400FF00.
        return alpha shl 24 and -0x1000000 or (strokeColor and 0xFFFFFF)
    }
}
