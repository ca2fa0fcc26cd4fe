/*
 * Draws a Route on an osmdroid map during the overlay's draw pass: draw() hands off to drawRoute
 * once setRoute has supplied a route. Waypoints with guide, start-flag or go-home reference types
 * are skipped. The rest are projected to screen pixels and traced twice through one reusable Path:
 * a thick solid stroke for legs that end on a spraying waypoint, and a thinner dashed stroke for
 * the legs in between. Direction arrows are added at high zoom, and points held in errorCrossPoint
 * are marked in red. A separate routine draws an ExpressPath with altitude labels and ringed start
 * and end points. The Paint, TextPaint and Path are shared fields, so each drawing step sets the
 * style, colour, width and path effect it needs before it draws.
 */
package com.ralranix.agri.operation.component.etc.express

import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.text.TextPaint

import androidx.core.graphics.ColorUtils

import com.ralranix.agri.base.util.MapObjectRes
import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.operation.base.map.osmdroid.overlay.base.OsmdroidOverlay
import com.ralranix.agri.operation.base.map.osmdroid.overlay.route.RouteDrawing
import com.ralranix.agri.operation.base.map.util.DrawUtil
import com.ralranix.agri.operation.base.map.util.MapColor
import com.ralranix.agri.operation.component.route.model.Route
import com.ralranix.agri.operation.component.route.model.WayPoint
import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.IPoint

import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.Projection

import kotlin.math.sqrt

class ExpressRouteOverlay(val map: IMap) : OsmdroidOverlay() {
    private var onPointClickListener: OnPointClickListener? = null
    private var route: Route<*>? = null
    private var editMode = false
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)

    fun setEditMode(enabled: Boolean) {
        editMode = enabled
    }

    fun setOnPointClickListener(listener: OnPointClickListener?) {
        onPointClickListener = listener
    }

    fun setRoute(route: Route<*>) {
        this.route = route
    }

    private fun drawPath(
        canvas: Canvas,
        pj: Projection,
        path: ExpressPath,
    ) {
        // Returning early on an empty list protects the first() and last() calls below, which
        // would throw on an empty list.
        if (path.points.isEmpty()) return

        // 绘制路线
        tempPath.rewind()
        // The first point starts the polyline with moveTo and every later point is joined with
        // lineTo, so a single point gives no line but still gets its dot and label.
        path.points.forEachIndexed { index, latLngAlt ->
            val point = getScreenPoint(pj, latLngAlt)
            if (index == 0) {
                tempPath.moveTo(point.x.toFloat(), point.y.toFloat())
            } else {
                tempPath.lineTo(point.x.toFloat(), point.y.toFloat())
            }
        }
        paint.style = Paint.Style.STROKE
        paint.color = MapObjectRes.color.ROUTE
        paint.strokeWidth = dp2px(8f)
        canvas.drawPath(tempPath, paint)

        paint.style = Paint.Style.FILL
        // 绘制点
        paint.color = MapObjectRes.color.ROUTE
        path.points.forEachIndexed { index, latLngAlt ->
            val point = getScreenPoint(pj, latLngAlt)
            // pointSize is in dp. The dot radius is half of it, the label starts pointSize + 18 dp
            // to the right, and the same value is passed as the label's text size. For example, 8
            // gives a 4dp radius, a 26dp offset and 8dp text.
            val pointSize = 8f
            canvas.drawCircle(point.x.toFloat(), point.y.toFloat(), dp2px(pointSize / 2), paint)
            // 写高度
            drawAltText(
                canvas,
                point.x.toFloat() + dp2px(pointSize + 18f),
                point.y.toFloat(),
                "海拔 ${FloatFormat.f1(latLngAlt.altitude)}m",
                MapColor.TEXT,
                pointSize
            )
        }


        // 绘制首尾点
        val startPoint = getScreenPoint(pj, path.points.first())
        val goHomePoint = getScreenPoint(pj, path.points.last())
        // When endPointReversed is set, the last point gets the start ring and the first point
        // gets the end ring, and the bottom label moves with that swap.
        if (path.endPointReversed) {
            drawKeyPoints(canvas, goHomePoint, startPoint)
        } else {
            drawKeyPoints(canvas, startPoint, goHomePoint)
        }
    }


    private var selectedIndexes = mutableListOf<Int>()

    private var downIndex = -1
    private var downX = 0f
    private var downY = 0f

    /**
     * Only selectedIndexes is cleared; the route, edit mode and listener stay as they were set.
     */
    fun reset() {
        selectedIndexes.clear()
    }

    interface OnPointClickListener {
        fun onPointClick(index: Int)
    }

    /**
     * Nothing is drawn until setRoute has been called, and the whole route is rebuilt and redrawn
     * on every pass.
     */
    override fun draw(canvas: Canvas, mapView: MapView, pj: Projection) {
        route?.let {
            drawRoute(canvas, pj, it)
        }
    }


    private fun drawPoint(
        canvas: Canvas,
        point: com.dorravia.support.geo.Point,
        radius: Float,
        paint: Paint
    ) {
        canvas.drawCircle(point.x.toFloat(), point.y.toFloat(), radius, paint)
    }

    /**
     * 起降点、GoHome
     */
    private fun drawKeyPoints(canvas: Canvas, startPoint: Point, endPoint: Point) {
        // Both rings have a 12dp radius and a 2dp outline. Alpha is forced to 255 so the rings
        // stay opaque whatever alpha the resource colours carry.
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = dp2px(2f)
        paint.color = ColorUtils.setAlphaComponent(MapObjectRes.color.ROUTE_START, 255)
        canvas.drawCircle(startPoint.x.toFloat(), startPoint.y.toFloat(), dp2px(12f), paint)

        paint.style = Paint.Style.STROKE
        paint.strokeWidth = dp2px(2f)
        paint.color = ColorUtils.setAlphaComponent(MapObjectRes.color.ROUTE_GOHOME, 255)
        canvas.drawCircle(endPoint.x.toFloat(), endPoint.y.toFloat(), dp2px(12f), paint)

        // The label is centred on the end ring, with its baseline 28dp below the ring's centre so
        // it clears the 12dp ring.
        drawBottomText(
            canvas,
            endPoint.x.toFloat(),
            endPoint.y + dp2px(28f),
            "放餐点"
        )
    }

    private fun drawBottomText(
        canvas: Canvas,
        x: Float,
        y: Float,
        text: String,
        textColor: Int = MapColor.TEXT,
        textSize: Float = 12f
    ) {
        // Text is drawn in two passes. This pass strokes a 2dp outline in the shadow colour, and
        // the second fills the text in textColor on top, giving a halo over the map.
        textPaint.apply {
            style = Paint.Style.FILL_AND_STROKE
            setTextSize(dp2px(textSize))
            strokeWidth = dp2px(2f)
            color = MapColor.TEXT_SHADOW
        }
        val textWidth = textPaint.measureText(text)
        // Shifting left by half the measured width centres the text on x; y is the baseline.
        val xDrawPoint = x - textWidth / 2
        canvas.drawText(text, xDrawPoint, y, textPaint)
        // Because textPaint is shared, it is switched back to a plain fill with no stroke for the
        // top layer.
        textPaint.apply {
            style = Paint.Style.FILL
            strokeWidth = 0f
            color = textColor
        }
        canvas.drawText(text, xDrawPoint, y, textPaint)
    }


    private fun drawAltText(
        canvas: Canvas,
        x: Float,
        y: Float,
        text: String,
        textColor: Int = MapColor.TEXT,
        textSize: Float = 12f
    ) {
        textPaint.apply {
            style = Paint.Style.FILL_AND_STROKE
            setTextSize(dp2px(textSize))
            strokeWidth = dp2px(2f)
            color = MapColor.TEXT_SHADOW
        }
        val textWidth = textPaint.measureText(text)
        val xDrawPoint = x
        // Unlike drawBottomText, the text starts at x (left-aligned), and the baseline drops by
        // one text size so the label sits beside and just below the point.
        canvas.drawText(text, xDrawPoint, y + dp2px(textSize), textPaint)

        textPaint.apply {
            style = Paint.Style.FILL
            strokeWidth = 0f
            color = textColor
        }
        canvas.drawText(text, xDrawPoint, y + dp2px(textSize), textPaint)
    }


    /**
     * This is plain Euclidean distance; for example, (0,0) to (3,4) gives 5.
     */
    private fun getDistance(ax: Double, ay: Double, bx: Double, by: Double): Double =
        sqrt((ax - bx) * (ax - bx) + (ay - by) * (ay - by))


    private fun toPoint(
        latLng: ILatLng,
        pj: Projection
    ): IPoint {
        // Passing null as the reuse argument makes osmdroid return a new pixel point, whose
        // coordinates are then wrapped in an IPoint.
        val pixels = pj.toPixels(GeoPoint(latLng.latitude, latLng.longitude), null)
        return com.dorravia.support.geo.Point(pixels.x, pixels.y)
    }
    /**
     * The dash pattern draws 8dp, leaves a 4dp gap and repeats, starting 1px into the pattern;
     * drawRoute uses it for the dashed legs.
     */
    private val dashEffect = DashPathEffect(floatArrayOf(dp2px(8f), dp2px(4f), dp2px(8f), dp2px(4f)), 1f)

    private val tempPath = Path()
    private val TOUCH_SIZE = 16f
    /**
     * Despite its name, the mapView parameter is a Projection; it converts waypoints to pixels and
     * supplies the zoom level that gates the arrows.
     */
    private fun drawRoute(canvas: Canvas, mapView: Projection, route: Route<*>) {
        paint.let { paint ->
            tempPath.let { path ->
                var startPoint = false
                var lastPoint: Point? = null
                path.rewind()
                // The first pass builds the solid path. Skipping guide, start-flag and go-home
                // waypoints means neither pass nor the arrows connect through them.
                route.wayPoints.forEach { wayPoint ->
                    if (wayPoint.isRefType(WayPoint.REF_TYPE_GUIDE) ||
                        wayPoint.isRefType(WayPoint.REF_TYPE_FLAG_START) ||
                        wayPoint.isRefType(WayPoint.REF_TYPE_FLAG_GOHOME)
                    ) {
                        return@forEach
                    }

                    val point = getScreenPoint(mapView, wayPoint)
                    if (!startPoint) {
                        path.moveTo(point.x.toFloat(), point.y.toFloat())
                        startPoint = true
                    } else {
                        // 非连续航点直接移动位置
                        if (wayPoint.spray > 0) {
                            // A spraying waypoint is joined from the previous kept point, while a
                            // non-spraying one only moves the pen, leaving that leg to the dashed
                            // pass. For example, kept points A, B (spray), C (no spray), D (spray)
                            // give solid A–B and C–D.
                            path.lineTo(point.x.toFloat(), point.y.toFloat())
                        } else {
                            path.moveTo(point.x.toFloat(), point.y.toFloat())
                        }
                    }

                    // 绘制方向箭头
                    if (lastPoint != null && mapView.zoomLevel > 18) {
                        // Arrows join each pair of consecutive kept points whether or not they
                        // spray, and are drawn only above zoom level 18.
                        DrawUtil.drawArrowOnLine(
                            canvas,
                            lastPoint!!,
                            point,
                            MapObjectRes.color.ROUTE_ACTIVATED,
                            1f
                        )
                    }
                    lastPoint = point
                }

                paint.style = Paint.Style.STROKE
                paint.color = MapObjectRes.color.ROUTE_ACTIVATED
                paint.strokeWidth = MapObjectRes.dimen.ROUTE_BORDER.toFloat()
                canvas.drawPath(path, paint)

                // The second pass reuses tempPath after a rewind. Spraying points only move the
                // pen, so in the example above it draws just the B–C leg, the gap the solid pass
                // left.
                path.rewind()
                var movedStartPoint = false
                route.wayPoints.forEachIndexed { index, wayPoint ->
                    if (wayPoint.isRefType(WayPoint.REF_TYPE_GUIDE) ||
                        wayPoint.isRefType(WayPoint.REF_TYPE_FLAG_START) ||
                        wayPoint.isRefType(WayPoint.REF_TYPE_FLAG_GOHOME)
                    ) {
                        return@forEachIndexed
                    }

                    val point = getScreenPoint(mapView, wayPoint)
                    if (wayPoint.spray > 0) {
                        path.moveTo(point.x.toFloat(), point.y.toFloat())
                        movedStartPoint = true
                        return@forEachIndexed
                    }

                    // Only the first kept point starts a subpath. A non-spraying point after it is
                    // joined from the previous kept point, spraying or not.
                    if (!movedStartPoint) {
                        path.moveTo(point.x.toFloat(), point.y.toFloat())
                        movedStartPoint = true
                    } else {
                        path.lineTo(point.x.toFloat(), point.y.toFloat())
                    }
                }

                paint.style = Paint.Style.STROKE
                paint.color = MapObjectRes.color.ROUTE_ACTIVATED
                // Half the solid border width, so the dashed legs are thinner than the spraying
                // legs.
                paint.strokeWidth = MapObjectRes.dimen.ROUTE_BORDER.toFloat() / 2
                paint.pathEffect = dashEffect
                canvas.drawPath(path, paint)
                // The paint is shared, so the dash effect is cleared here; leaving it set would
                // also apply to every later use of this paint.
                paint.pathEffect = null


                // 绘制相交点
                paint.style = Paint.Style.FILL
                // Opaque red dots with a fixed 10px radius (not scaled by dp) mark each stored
                // crossing position.
                paint.color = 0xFFFF0000.toInt()
                errorCrossPoint.forEach {
                    val screenPoint = RouteDrawing.drawUtil.getScreenPoint(mapView, it)
                    canvas.drawCircle(
                        screenPoint.x.toFloat(),
                        screenPoint.y.toFloat(),
                        10f,
                        paint
                    )
                }
                println("draw route")
            }
        }
    }

    /**
     * These geographic positions are projected and drawn as red dots at the end of drawRoute.
     */
    private val errorCrossPoint = arrayListOf<ILatLng>()
}
