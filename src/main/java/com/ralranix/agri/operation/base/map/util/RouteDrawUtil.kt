/*
 * Draws route overlays on an osmdroid map canvas: the dashed take-off leg, the dashed go-home leg,
 * barrier polygons, plain lines and the home marker. Each method turns latitude/longitude into
 * screen pixels through the given Projection, then draws with one shared Paint and Path. Because
 * that Paint and Path are reused, each method sets the style, color and effect it needs, and the
 * dash effect is cleared after use so later draws are solid. Calls on one instance must not
 * overlap.
 */
package com.ralranix.agri.operation.base.map.util

import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.drawable.Drawable

import com.xa.xdk.common.Res
import com.ralranix.agri.base.util.MapObjectRes
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.util.OperationRes
import com.ralranix.agri.operation.component.route.model.Route
import com.ralranix.agri.operation.component.route.model.WayPoint
import com.dorravia.support.geo.ILatLng

import org.osmdroid.util.GeoPoint
import org.osmdroid.views.Projection

class RouteDrawUtil {
    companion object {
        /**
         * Loaded once when the companion object is initialised and shared by all instances;
         * drawHome resets its bounds on every call.
         */
        var DRAWABLE_MAP_HOMEPOINT: Drawable? = OperationRes.getDrawable(R.mipmap.ic_map_homepoint)

        var COLOR_ROUTE_LINE_COMPLETED = 0x6000FF00
    }

    private val ROUTE_WIDTH = MapObjectRes.dimen.ROUTE_BORDER

    private val mTempPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Rewound at the start of each path-drawing method, so no segments carry over between calls.
     */
    private var mTempPath = Path()

    /**
     * drawBarrier uses this for the outline and derives the translucent fill from it.
     */
    private val mBarrierColor = 0xFFAA0000.toInt()

    // 航线的边的断书效果
    val dashEffect = DashPathEffect(floatArrayOf(16f, 8f, 16f, 8f), 1f)

    /**
     * Passing null makes toPixels allocate a new Point on every call.
     */
    fun getScreenPoint(pj: Projection, wp: ILatLng): Point {
        return pj.toPixels(GeoPoint(wp.latitude, wp.longitude), null)
    }

    /**
     * A non-null reuse Point lets callers avoid an allocation per waypoint.
     */
    fun getScreenPoint(pj: Projection, wp: ILatLng, reuse: Point?): Point {
        return pj.toPixels(GeoPoint(wp.latitude, wp.longitude), reuse)
    }

    /**
     * Draws the leg from the take-off position through any leading avoid, guide, start-flag or
     * go-home-flag waypoints, ending at the first waypoint of any other type, which is included.
     */
    fun drawRouteStartPath(
        canvas: Canvas,
        pj: Projection,
        takeOffPosition: ILatLng?,
        route: Route<*>) {
        if (takeOffPosition == null) {
            return
        }

        val wayPoints = route.wayPoints

        // Routes with zero or one waypoint draw nothing.
        if (wayPoints.size <= 1) {
            return
        }
        var start = getScreenPoint(pj, takeOffPosition)
        val paint = mTempPaint
        val path = mTempPath
        path.rewind()

        path.moveTo(start.x.toFloat(), start.y.toFloat())
        for (wp in wayPoints) {
            val sp = getScreenPoint(pj, wp as ILatLng)
            if (wp.isRefType(WayPoint.REF_TYPE_AVOID)
                || wp.isRefType(WayPoint.REF_TYPE_GUIDE)
                || wp
                    .isRefType(WayPoint.REF_TYPE_FLAG_START)
                || wp
                    .isRefType(WayPoint.REF_TYPE_FLAG_GOHOME)) {
                path.lineTo(sp.x.toFloat(), sp.y.toFloat())
            } else {
                path.lineTo(sp.x.toFloat(), sp.y.toFloat())
                // The first waypoint of another type is the endpoint, so the loop stops after
                // adding it.
                break // First work point for Start path.
            }
        }
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = ROUTE_WIDTH
        paint.color = MapObjectRes.color.ROUTE_START
        paint.pathEffect = dashEffect
        canvas.drawPath(path, paint)
        // Cleared so later users of the shared paint don't inherit the dashes.
        paint.pathEffect = null

        // Repeats the same walk to add arrows and guide dots, with start tracking the previous
        // screen point.
        for (wp in wayPoints) {
            val sp = getScreenPoint(pj, wp as ILatLng)
            if (wp.isRefType(WayPoint.REF_TYPE_AVOID)
                || wp
                    .isRefType(WayPoint.REF_TYPE_GUIDE)
                || wp
                    .isRefType(WayPoint.REF_TYPE_FLAG_START)
                || wp
                    .isRefType(WayPoint.REF_TYPE_FLAG_GOHOME)) {
                // Only draw an arrow when the segment is long enough on screen.
                if (Math.sqrt(((start.x - sp.x) * (start.x - sp.x) + (start.y - sp.y) * (start.y - sp.y)).toDouble()) > 100) {
                    DrawUtil.drawArrowOnLine(canvas, start, sp, MapColor.ROUTE_PATH_START, 1.0f)
                }
            } else {
                // Not avoid/guide/start/gohome, then draw arrow and break.
                DrawUtil.drawArrowOnLine(canvas, start, sp, MapColor.ROUTE_PATH_START, 1.0f)
                break // First work point for Start path.
            }

            if (wp
                    .isRefType(WayPoint.REF_TYPE_GUIDE)) {
                // The paint is left in FILL style; the next method sets its own style.
                paint.style = Paint.Style.FILL
                paint.color = MapColor.ROUTE_PATH_START
                canvas.drawCircle(sp.x.toFloat(), sp.y.toFloat(), 8f, paint)
            }

            start = sp
        }
    }

    /**
     * Draws the dashed return leg through the go-home-flagged waypoints and then to home, only
     * when go-home is enabled in the route options.
     */
    fun drawRouteGoHomePath(
        canvas: Canvas,
        pj: Projection,
        home: ILatLng?,
        route: Route<*>) {
        // A latitude or longitude of exactly 0.0 is treated as having no home.
        if (home == null || home.latitude == 0.0 || home.longitude == 0.0) {
            return
        }

        if (!route.option.goHomeEnabled) {
            return
        }

        val wayPoints = route.wayPoints

        if (wayPoints.size <= 1) {
            return
        }

        val paint = mTempPaint
        val path = mTempPath
        var bFirstPointOfGoHome = false
        var lastPoint: Point? = null
        path.rewind()
        for (wp in wayPoints) {
            val sp = getScreenPoint(pj, wp as ILatLng)
            if (wp.isRefType(WayPoint.REF_TYPE_FLAG_GOHOME)) {
                if (!bFirstPointOfGoHome) {
                    bFirstPointOfGoHome = true
                    // When a waypoint precedes this one, the second moveTo replaces this one, so
                    // the subpath starts at that preceding waypoint.
                    path.moveTo(sp.x.toFloat(), sp.y.toFloat())
                    if (lastPoint != null) {
                        path.moveTo(lastPoint.x.toFloat(), lastPoint.y.toFloat())
                    }
                } else {
                    path.lineTo(sp.x.toFloat(), sp.y.toFloat())
                }

                if (wp.isRefType(WayPoint.REF_TYPE_GUIDE)) {
                    paint.style = Paint.Style.FILL
                    paint.color = MapColor.ROUTE_PATH_GOHOME
                    canvas.drawCircle(sp.x.toFloat(), sp.y.toFloat(), 8f, paint)
                }

                // lastPoint is updated for every waypoint, so the arrow runs from the immediately
                // preceding waypoint; arrows appear only above zoom level 15.
                if (lastPoint != null && pj.zoomLevel > 15) {
                    paint.style = Paint.Style.STROKE
                    paint.color = MapColor.ROUTE_PATH_GOHOME
                    DrawUtil.drawArrowOnLine(canvas, lastPoint, sp, MapColor.ROUTE_PATH_GOHOME, 1f)
                }
            }
            lastPoint = sp
        }
        val lastWp = wayPoints.last()
        // When the route ends on a work waypoint, a new subpath starts there, so the final segment
        // runs from it to home.
        if (lastWp.isRefType(WayPoint.REF_TYPE_FLAG_WORK)) {
            val sp = getScreenPoint(pj, lastWp as ILatLng)
            path.moveTo(sp.x.toFloat(), sp.y.toFloat())
        }
        val sp = getScreenPoint(pj, home)
        path.lineTo(sp.x.toFloat(), sp.y.toFloat())
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = ROUTE_WIDTH
        paint.color = MapObjectRes.color.ROUTE_GOHOME
        paint.pathEffect = dashEffect
        canvas.drawPath(path, paint)
        paint.pathEffect = null
    }

    fun drawLine(canvas: Canvas, ptA: Point, ptB: Point, color: Int) {
        val paint = mTempPaint
        // Style is not set here, so the line uses whatever style the previous call left on the
        // shared paint.
        paint.strokeWidth = DrawUtil.dp2px(ROUTE_WIDTH)
        paint.color = color
        canvas.drawLine(ptA.x.toFloat(), ptA.y.toFloat(), ptB.x.toFloat(), ptB.y.toFloat(), paint)
    }

    fun drawBarrier(canvas: Canvas, path: Path) {
        val color = mBarrierColor
        // The fill is drawn before the stroke so the solid outline stays on top of the translucent
        // interior.
        val fillColor = DrawUtil.getAlphaColor(color, 48)
        val paint = mTempPaint

        paint.style = Paint.Style.FILL
        paint.color = fillColor
        canvas.drawPath(path, paint)

        paint.style = Paint.Style.STROKE
        paint.color = color
        canvas.drawPath(path, paint)
    }

    fun drawHome(pj: Projection, canvas: Canvas, home: ILatLng) {
        val paint = mTempPaint

        paint.style = Paint.Style.FILL
        paint.color = MapColor.WHITE
        val p = getScreenPoint(pj, home)

        val txt = Res.getString(R.string.map_home)
        // The label is drawn 22 px below the home point's screen position.
        DrawUtil.drawBottomText(
            canvas, p.x + 0f, p.y + 22f, txt,
            MapColor.WHITE, 16f)

        DRAWABLE_MAP_HOMEPOINT?.let {
            // The bounds centre the icon on the home point using half its intrinsic size, with
            // integer division.
            val left = p.x - it.intrinsicWidth / 2
            val top = p.y - it.intrinsicHeight / 2
            val right = p.x + it.intrinsicWidth / 2
            val bottom = p.y + it.intrinsicHeight / 2
            it.setBounds(left, top, right, bottom)
        }

        DRAWABLE_MAP_HOMEPOINT?.draw(canvas)
    }
}
