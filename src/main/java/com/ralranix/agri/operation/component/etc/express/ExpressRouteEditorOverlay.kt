/*
 * Draws an editable express path and, optionally, a route on an osmdroid map, and reports taps on
 * the path's first or last point. draw() renders the path first: a solid line, a dot and an
 * altitude label at each point, and rings on the two ends. It then renders the route on top: solid
 * segments that lead into spraying waypoints, dashed segments that lead into non-spraying ones,
 * and red dots for error cross points. One paint, one text paint and one Path are reused by every
 * draw helper, so each helper sets its own style before drawing. Touch handling works only in edit
 * mode: ACTION_DOWN records which end was hit, and ACTION_UP fires the listener only if it hits
 * the same end.
 */
package com.ralranix.agri.operation.component.etc.express

import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.text.TextPaint
import android.view.MotionEvent

import androidx.core.graphics.ColorUtils

import com.ralranix.agri.base.util.MapObjectRes
import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.operation.base.interfaces.land.ILand
import com.ralranix.agri.operation.base.map.osmdroid.overlay.base.OsmdroidOverlay
import com.ralranix.agri.operation.base.map.osmdroid.overlay.route.RouteDrawing
import com.ralranix.agri.operation.base.map.util.DrawUtil
import com.ralranix.agri.operation.base.map.util.MapColor
import com.ralranix.agri.operation.base.map.util.RouteDrawUtil
import com.ralranix.agri.operation.component.route.model.Route
import com.ralranix.agri.operation.component.route.model.WayPoint
import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.IPoint

import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.Projection

import kotlin.math.sqrt

class ExpressRouteEditorOverlay(
    val map: IMap,
) : OsmdroidOverlay() {

    /**
     * Each helper sets style, color and width before use, so nothing carries over from the
     * previous drawing except pathEffect, which drawRoute clears after its dashed pass.
     */
    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint: Paint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    /**
     * The pattern is 8dp on and 4dp off, repeated, with a phase of 1 pixel.
     */
    private val dashEffect: DashPathEffect =
        DashPathEffect(floatArrayOf(dp2px(8f), dp2px(4f), dp2px(8f), dp2px(4f)), 1f)

    /**
     * This Path is shared by drawPath and drawRoute and rewound before each build, so draw() does
     * not allocate a new Path every frame.
     */
    private val tempPath =
        Path()

    private val TOUCH_SIZE = 16.0f

    private var route: Route<*>? = null
    private var land: ILand? = null

    /**
     * Each entry is drawn as a red dot at the end of drawRoute.
     */
    private val errorCrossPoint: ArrayList<ILatLng> = arrayListOf()

    private val drawUtil: RouteDrawUtil by lazy {
        RouteDrawUtil()
    }

    /**
     * -1 means the last ACTION_DOWN did not land on an end point. ACTION_UP always resets it to
     * -1.
     */
    private var downIndex = -1;
    private var downX = 0f;
    private var downY = 0f;

    private val selectedIndexes = mutableListOf<Int>()
    private var onPointClickListener: OnPointClickListener? = null

    /**
     * Starts empty, so drawPath returns at once until setData supplies points.
     */
    private var path: ExpressPath = ExpressPath()

    /**
     * While this is false, onTouchEvent returns false for every event and does nothing.
     */
    fun setEditMode(enabled: Boolean) {
        this.editMode = enabled
    }

    fun setOnPointClickListener(listener: OnPointClickListener?) {
        this.onPointClickListener = listener
    }

    private var editMode: Boolean = false

    fun setData(path: ExpressPath) {
        this.path = path
    }

    fun setRoute(route: Route<*>){
        this.route = route
    }

    /**
     * The path is drawn before the route, so the route appears above it.
     */
    override fun draw(canvas: Canvas, mapView: MapView, projection: Projection) {
        val route = this.route
        drawPath(canvas, projection, path)
        if(route!=null){
            drawRoute(canvas,projection,route)
        }
    }

    private fun drawPath(canvas: Canvas, projection: Projection, path: ExpressPath) {
        if (path.points.isEmpty()) {
            return
        }
        // rewind clears the previous frame's contours but keeps the Path's internal storage.
        tempPath.rewind()
        val linePath = tempPath
        var moveToPerformed = false
        val summit = path.points

        for (summitItem in summit) {
            val pixel = getScreenPoint(projection, summitItem)
            if(!moveToPerformed){
                linePath.moveTo(pixel.x.toFloat(), pixel.y.toFloat())
                moveToPerformed=true
            }else {
                linePath.lineTo(pixel.x.toFloat(), pixel.y.toFloat())
            }
        }

        paint.style = Paint.Style.STROKE
        paint.color = MapObjectRes.color.ROUTE
        paint.strokeWidth = dp2px(8f)
        canvas.drawPath(linePath, paint)

        paint.style = Paint.Style.FILL
        paint.color = MapObjectRes.color.ROUTE

        // This second pass runs after the stroke, so the dots and labels sit on top of the line.
        for (summitItem in summit) {
            val pixel = getScreenPoint(projection, summitItem)
            canvas.drawCircle(pixel.x.toFloat(), pixel.y.toFloat(), dp2px(8f / 2), paint)

            // The label starts 26dp to the right of the point, and drawAltText moves its baseline
            // down by one font size.
            drawAltText(
                canvas,
                pixel.x.toFloat() + dp2px(18 + 8f),
                pixel.y.toFloat(),
                "海拔 ${FloatFormat.f1(summitItem.altitude)}m",
                fontSize = 8f
            )
        }

        val start = getScreenPoint(projection, path.points.first())
        val end = getScreenPoint(projection, path.points.last())
        // For points A..D, a reversed path puts the start ring on D and the go-home ring and label
        // on A.
        if (path.endPointReversed) {
            drawKeyPoints(canvas,end,start)
        } else {
            drawKeyPoints(canvas, start, end)
        }
    }

    /**
     * Both rings have a 12dp radius and a 2dp stroke. The alpha is forced to 255, so they are
     * opaque whatever the resource color holds. The label is placed 28dp below the end point.
     */
    private fun drawKeyPoints(canvas: Canvas, start: Point, end: Point) {
        //起飞点
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = dp2px(2f)
        paint.color = ColorUtils.setAlphaComponent(MapObjectRes.color.ROUTE_START,255)
        canvas.drawCircle(start.x.toFloat(), start.y.toFloat(), dp2px(12f), paint)

        //返航点
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = dp2px(2f)
        paint.color = ColorUtils.setAlphaComponent(MapObjectRes.color.ROUTE_GOHOME,255)
        canvas.drawCircle(end.x.toFloat(), end.y.toFloat(), dp2px(12f), paint)
        drawBottomText(canvas, end.x.toFloat(), end.y + dp2px(28f), "放餐点")

    }

    /**
     * The checks return false in this order: null event, multi-touch, no MapView projection, edit
     * mode off.
     */
    override fun onTouchEvent(event: MotionEvent?, mapView: MapView?): Boolean {
        if (event == null) {
            return false
        }
        if (event.pointerCount > 1) {
            return false
        }
        val projection = mapView?.projection ?: return false
        if (!editMode) {
            return false
        }
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                val index = hitTestPoint(projection, event)
                // Returning false even on a hit leaves the event unconsumed, so the map still
                // receives the gesture.
                if (index > -1) {
                    downIndex = index
                    downX = event.x
                    downY = event.y
                    map.invalidate()
                    return false
                }
            }
            MotionEvent.ACTION_UP -> {
                // The finally block clears downIndex and invalidates on every ACTION_UP, including
                // the path that returns true.
                try {
                    if (downIndex > -1) {
                        val index = hitTestPoint(projection, event)
                        // For example, a press on the first point (0) that is released near the
                        // last point gives size-1, which differs from 0, so no click is reported.
                        if (index == downIndex) {
                            onPointClickListener?.onPointClick(index)
                            return true
                        }
                    }
                } finally {
                    downIndex = -1
                    map.invalidate()
                }
            }
        }
        // Every event not consumed above goes to the superclass handler.
        return super.onTouchEvent(event, mapView)
    }

    private fun drawPoint(canvas: Canvas, point: com.dorravia.support.geo.Point, radius: Float, paint: Paint) {
        canvas.drawCircle(point.x.toFloat(), point.y.toFloat(), radius, paint)
    }

    /**
     * The text is centered on x with its baseline at y. It is drawn twice: first as a 2dp stroked
     * halo in the shadow color, then filled in the given color.
     */
    private fun drawBottomText(
        canvas: Canvas,
        x: Float,
        y: Float,
        text: String,
        color: Int = MapColor.TEXT,
        fontSize: Float = 12f
    ) {
        val paint = textPaint
        paint.style = Paint.Style.FILL_AND_STROKE
        paint.textSize = dp2px(fontSize)
        paint.strokeWidth = dp2px(2f)
        paint.color = MapColor.TEXT_SHADOW

        val textWidth = paint.measureText(text)

        canvas.drawText(text, x - textWidth / 2, y, textPaint)

        paint.style = Paint.Style.FILL
        paint.strokeWidth = 0f
        paint.color = color
        canvas.drawText(text, x - textWidth / 2, y, textPaint)
    }

    /**
     * Uses the same two-pass halo drawing as drawBottomText, but the text is left-aligned at x and
     * its baseline is one font size below y, so it hangs below the point.
     */
    private fun drawAltText(
        canvas: Canvas,
        x: Float,
        y: Float,
        text: String,
        color: Int = MapColor.TEXT,
        fontSize: Float = 12f
    ) {
        val paint = textPaint
        paint.style = Paint.Style.FILL_AND_STROKE
        paint.textSize = dp2px(fontSize)
        paint.strokeWidth = dp2px(2f)
        paint.color = MapColor.TEXT_SHADOW

        paint.measureText(text)

        canvas.drawText(text, x, dp2px(fontSize) + y, textPaint)

        paint.style = Paint.Style.FILL
        paint.strokeWidth = 0f
        paint.color = color
        canvas.drawText(text, x, y + dp2px(fontSize), textPaint)
    }

    /**
     * Returns the Euclidean distance between two points in screen pixels.
     */
    private fun getDistance(startX: Double, startY: Double, endX: Double, endY: Double): Double {
        val xDifference = startX - endX
        val yDifference = startY - endY
        return sqrt(xDifference * xDifference + yDifference * yDifference)
    }

    /**
     * Because the reuse argument is null, toPixels returns a new pixel Point.
     */
    private fun toPoint(latLng: ILatLng, projection: Projection): IPoint {
        val geo = GeoPoint(latLng.latitude, latLng.longitude)
        val pixel = projection.toPixels(geo, null)
        return com.dorravia.support.geo.Point(pixel.x.toDouble(), pixel.y.toDouble())
    }

    /**
     * 检测点击区域，寻找航点
     */
    private fun hitTestPoint(pj: Projection, event: MotionEvent): Int {
        // Returns 0 for the first point, points.size-1 for the last and -1 otherwise. The first
        // point is tested first, so when both ends lie within 30dp of the touch, index 0 wins. A
        // one-point path always yields 0.
        if (!isVisible) {
            return -1
        }
        //不支持多点触控
        if (event.pointerCount > 1) {
            return -1
        }
        if (path.isEmpty()) {
            return -1
        }

        val start = toPoint(path.points.first(), pj)
        val end = toPoint(path.points.last(), pj)

        val x = event.x.toDouble()
        val y = event.y.toDouble()
        return if (getDistance(x, y, start.x, start.y) < dp2px(30f)) {
            0
        } else if(getDistance(x, y, end.x, end.y) < dp2px(30f)){
            path.points.size - 1
        }else{
            -1
        }
    }

    /**
     * Builds the route in two passes over the same filtered waypoints: solid lines at full border
     * width, then dashed lines at half width.
     */
    private fun drawRoute(canvas: Canvas, projection: Projection, route: Route<*>) {
        //总是绘制路径
        val paint = paint
        val linePath = tempPath
        var last: Point? = null
        linePath.rewind()
        val summit = route.wayPoints
        var moveToPerformed = false
        for (summitItem in summit) {
            // Guide, flag-start and flag-gohome waypoints are skipped in both passes and never
            // take part in the lines or arrows.
            if(summitItem.isRefType(WayPoint.REF_TYPE_GUIDE)
                ||summitItem.isRefType(WayPoint.REF_TYPE_FLAG_START)
                ||summitItem.isRefType(WayPoint.REF_TYPE_FLAG_GOHOME)){
                continue
            }
            val pixel = getScreenPoint(projection, summitItem)
            if(!moveToPerformed){
                linePath.moveTo(pixel.x.toFloat(), pixel.y.toFloat())
                moveToPerformed=true
            }else {
                // A segment is drawn into a point only when that point sprays. With P1 (spray 0),
                // P2 (spray 1) and P3 (spray 0), this draws P1→P2 and then lifts the pen at P3.
                if (summitItem.spray > 0) {
                    linePath.lineTo(pixel.x.toFloat(), pixel.y.toFloat())
                } else {
                    linePath.moveTo(pixel.x.toFloat(), pixel.y.toFloat())
                }
            }
            //Draw arrows
            if (last != null && projection.zoomLevel > 18) {
                DrawUtil.drawArrowOnLine(
                    canvas,
                    last,
                    pixel,
                    MapObjectRes.color.ROUTE_ACTIVATED,
                    1f
                )
            }
            last = pixel
        }
        paint.style = Paint.Style.STROKE
        paint.color = MapObjectRes.color.ROUTE_ACTIVATED
        paint.strokeWidth = MapObjectRes.dimen.ROUTE_BORDER
        canvas.drawPath(linePath, paint)

        // This pass is the inverse of the first. A spraying point starts a new subpath, and a
        // non-spraying point connects to the one before it. With P1, P2 and P3 above, only P2→P3
        // comes out dashed.
        linePath.rewind()
        moveToPerformed = false
        for (summitItem in route.wayPoints) {
            if(summitItem.isRefType(WayPoint.REF_TYPE_GUIDE)
                ||summitItem.isRefType(WayPoint.REF_TYPE_FLAG_START)
                ||summitItem.isRefType(WayPoint.REF_TYPE_FLAG_GOHOME)){
                continue
            }
            val pixel = getScreenPoint(projection, summitItem)
            if (summitItem.spray > 0) {
                linePath.moveTo(pixel.x.toFloat(), pixel.y.toFloat())
                moveToPerformed = true
            } else {
                if (!moveToPerformed) {
                    linePath.moveTo(pixel.x.toFloat(), pixel.y.toFloat())
                    moveToPerformed = true
                } else {
                    linePath.lineTo(pixel.x.toFloat(), pixel.y.toFloat())
                }
            }
        }

        paint.style = Paint.Style.STROKE
        paint.color = MapObjectRes.color.ROUTE_ACTIVATED
        paint.strokeWidth = MapObjectRes.dimen.ROUTE_BORDER /2
        paint.pathEffect = dashEffect
        canvas.drawPath(linePath, paint)
        // Clearing the effect keeps later strokes from this shared paint solid.
        paint.pathEffect = null

        paint.style = Paint.Style.FILL
        // The dots are opaque red. Their radius is 10 raw pixels, not converted from dp.
        paint.color = 0xFFFF0000.toInt()
        for (selectedIndex in errorCrossPoint.indices) {
            val site = RouteDrawing.drawUtil.getScreenPoint(
                projection,
                errorCrossPoint[selectedIndex]
            )
            canvas.drawCircle(
                site.x.toFloat(),
                site.y.toFloat(), 10f,
                paint
            )
        }
    }

    /**
     * Clears only selectedIndexes. The path, route and downIndex are left as they are.
     */
    fun reset() {
        selectedIndexes.clear()
    }

    /**
     * The index passed in is the one hitTestPoint returned, so it is either 0 or points.size-1.
     */
    interface OnPointClickListener {
        fun onPointClick(index: Int)
    }
}
