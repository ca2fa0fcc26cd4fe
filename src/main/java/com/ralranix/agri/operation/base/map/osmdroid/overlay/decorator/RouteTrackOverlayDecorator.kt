/*
 * Draws a translucent green line through every route waypoint that shares the ref_index of the
 * waypoint chosen by setTaskIndex. setRoute must come before setTaskIndex, because the point list
 * is rebuilt only when the index is set, and a later route change does not refresh it. onDraw
 * projects the cached points into one reused Path on every frame.
 */
package com.ralranix.agri.operation.base.map.osmdroid.overlay.decorator

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.util.Log

import com.ralranix.agri.operation.component.route.model.Route
import com.dorravia.support.geo.LatLng

import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView

class RouteTrackOverlayDecorator: OverlayDecorator {

    private var mRoute: Route<*>? = null
    private val mPaint = Paint()
    private var mTaskIndex = -1
    private val mGeoPoints = ArrayList<LatLng>()
    private val mPath = Path()
    private val mReusePoint = Point()

    init {
        // Half-transparent green in ARGB form; toInt wraps this value, which is above
        // Int.MAX_VALUE, into a negative Int.
        mPaint.color = 0x8000FF00.toInt()
        mPaint.strokeWidth = 8F
        mPaint.style = Paint.Style.STROKE
    }

    fun setRoute(route: Route<*>?) {
        this.mRoute = route
    }

    fun setTaskIndex(taskIndex: Int) {
        this.mTaskIndex = taskIndex

        // A taskIndex of 0 or below, or a null route, clears the track; for example,
        // setTaskIndex(0) leaves nothing to draw.
        if(taskIndex > 0 && mRoute != null) {
            // An out-of-range index keeps the current track
            if (taskIndex < mRoute!!.wayPoints.size) {
                mGeoPoints.clear()
                // If this waypoint's ref_index is -1, the list cleared just above stays empty.
                val wayPoint = mRoute!!.wayPoints[mTaskIndex]
                if (wayPoint.ref_index > -1) {
                    // The whole route is scanned, so points keep route order and include the
                    // selected waypoint itself.
                    for (idx in mRoute!!.wayPoints.indices) {
                        val wp = mRoute!!.wayPoints[idx]
                        if (wp.ref_index == wayPoint.ref_index) {
                            mGeoPoints.add(LatLng(wp.latitude, wp.longitude))
                        }
                    }
                }
            }
        } else {
            mGeoPoints.clear()
        }
    }

    override fun onDraw(canvas: Canvas, mapView: MapView) {
        if (mRoute == null) {
            return
        }
        // Matches setTaskIndex: an index at or below 0 never draws.
        if (mTaskIndex <= 0) {
            return
        }
        if (mGeoPoints.size == 0) {
            return
        }
        // rewind empties the path but keeps its storage for reuse on each frame.
        mPath.rewind()
        val projection = mapView.projection
        // The first point starts the subpath, and mReusePoint is filled in place so that no Point
        // is allocated per vertex.
        projection.toPixels(
            GeoPoint(mGeoPoints.get(0).latitude, mGeoPoints.get(0).longitude),
            mReusePoint
        )
        mPath.moveTo(mReusePoint.x.toFloat(), mReusePoint.y.toFloat())
        // With only one point, the path holds just a moveTo and no line segment.
        for (idx in 1 until mGeoPoints.size) {
            projection.toPixels(GeoPoint(mGeoPoints[idx].latitude, mGeoPoints[idx].longitude), mReusePoint)
            mPath.lineTo(mReusePoint.x.toFloat(), mReusePoint.y.toFloat())
        }
        Log.d("DEBUG", "draw path")
        canvas.drawPath(mPath, mPaint)
    }


    /**
     * Always true; the real checks live at the top of onDraw.
     */
    override fun canDraw(): Boolean {
        return true
    }
}
