/*
 * Holds the state and drawing routines for a vector view of a route on an osmdroid map. Spraying
 * segments appear as solid yellow lines with direction arrows at close zoom, and transit segments
 * as thin dashes. Error-crossing points are shown as red dots. A focused line section is
 * highlighted at its real spray width with a sequence badge. canDraw admits only data whose route
 * has at least two waypoints, and setFocusIndex and setLineSections supply the state that
 * drawFocus reads. Every routine shares one Paint and one Path and sets style, width and color
 * before each use.
 */
package com.ralranix.agri.operation.base.map.osmdroid.overlay.route

import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.RectF
import android.graphics.drawable.Drawable

import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.map.util.DrawUtil
import com.ralranix.agri.operation.base.map.util.Vector
import com.ralranix.agri.operation.base.util.OperationRes
import com.ralranix.agri.operation.component.route.model.Route
import com.ralranix.agri.operation.component.route.model.WayPoint
import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.IPoint
import com.dorravia.support.geo.LatLngAlt

import org.osmdroid.views.MapView
import org.osmdroid.views.Projection

class VectorRouteDrawing : RouteDrawing() {

    private val textPaint = Paint()
    private val paint = Paint()
    private val tempPath = Path()
    private val routeLineWidth = ROUTE_WIDTH
    private val routeColor = DrawUtil.COLOR_YELLOW
    private val errorCrossPoint = ArrayList<ILatLng>()
    /**
     * -1 means no section is focused; drawFocus draws only when the index falls inside
     * lineSections.
     */
    private var focusIndex = -1
    private var lineSections: List<LineSection> = ArrayList()
    private val tempRectF = RectF()
    private val landRenderer = LandRenderer()
    /**
     * Arrow icon loaded once in init and tinted with routeColor each time drawArrow uses it.
     */
    private var drawable: Drawable? = null

    init {
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = routeLineWidth
        paint.isAntiAlias = true
        textPaint.style = Paint.Style.FILL
        textPaint.isAntiAlias = true
        textPaint.textSize = 14f
        landRenderer.showRefLine = true
        drawable = OperationRes.getDrawable(R.mipmap.ic_map_arrow)
    }

    override fun canDraw(): Boolean {
        val data = data
        // Missing data, a missing route, or fewer than two waypoints (not enough for a single
        // segment) all return false.
        return data != null && data.route != null && data.route!!.wayPoints.size >= 2
    }

    override fun onDraw(canvas: Canvas, mapView: MapView) {
    }

    private fun drawFocus(canvas: Canvas, pj: Projection) {
        if (focusIndex > -1 && focusIndex < lineSections.size) {
            val lineSection = lineSections[focusIndex]
            if (lineSection.points.isNotEmpty()) {
                val paint = paint
                val tempPath = tempPath
                // Converts the section's spray width from meters to pixels at the current zoom, so
                // the highlight band covers the sprayed strip on the ground.
                val width = pj.metersToPixels(lineSection.sprayWidth.toFloat())
                tempPath.rewind()
                val count = lineSection.points.size
                var isFirst = true
                for (i in 0 until count) {
                    val point = lineSection.points[i]
                    val scrPoint = drawUtil
                        .getScreenPoint(pj, point as ILatLng)
                    if (isFirst) {
                        isFirst = false
                        tempPath.moveTo(scrPoint.x.toFloat(), scrPoint.y.toFloat())
                    } else {
                        tempPath.lineTo(scrPoint.x.toFloat(), scrPoint.y.toFloat())
                    }
                }
                paint.style = Paint.Style.STROKE
                paint.strokeWidth = width
                // ARGB with alpha 0x40, so the green band stays translucent over the map.
                paint.color = 0x4000FF00
                canvas.drawPath(tempPath, paint)

                val point = drawUtil
                    .getScreenPoint(pj, lineSection.points[0] as ILatLng)
                val fm = textPaint.fontMetricsInt
                val text = lineSection.seq.toString()
                val textWidth = textPaint.measureText(text)
                val textHeight = (fm.bottom - fm.top).toFloat()

                // Places a text-sized box just above and to the left of the path's bounds: right
                // becomes the old left edge and bottom becomes the old top. With bounds left 100
                // and top 50 and text of 20 × 16, the box is 80–100 × 34–50; inset by -8 it grows
                // to 72–108 × 26–58, giving a circle centered at (90, 42) with radius 18.
                val rectF = tempRectF
                tempPath.computeBounds(rectF, false)
                rectF.left = rectF.left - textWidth
                rectF.right = rectF.left + textWidth
                rectF.top = rectF.top - textHeight
                rectF.bottom = rectF.top + textHeight

                rectF.inset(-8f, -8f)
                paint.style = Paint.Style.FILL
                paint.color = -0x80000000
                canvas.drawCircle(rectF.centerX(), rectF.centerY(), rectF.width() / 2f, paint)
                paint.style = Paint.Style.STROKE
                paint.color = -0x7f000001
                paint.strokeWidth = 1f
                canvas.drawLine(rectF.centerX(), rectF.centerY(),
                    point.x.toFloat(), point.y.toFloat(), paint
                )
                // Baseline that centers the glyph box vertically in the rect, since fm.top is
                // negative and fm.bottom is positive.
                val y = (rectF.bottom + rectF.top - fm.bottom - fm.top) / 2
                textPaint.color = -0x1
                textPaint.textAlign = Paint.Align.CENTER
                canvas.drawText(text, rectF.centerX(), y, textPaint)
            }
        }
    }

    /**
     * Both passes skip guide, start-flag and go-home-flag points, so those legs never appear here.
     * The first pass draws solid lines into spraying points and the second draws dashed lines into
     * non-spraying ones. Unlike TaskRouteOverlay.drawRoute, the spray test does not check the task
     * reference type.
     */
    private fun drawRoute(canvas: Canvas, pj: Projection, route: Route<*>) {
        val pointsCount = route.wayPoints.size
        val paint = paint
        val color = routeColor
        val path = tempPath
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = ROUTE_WIDTH
        paint.color = color

        var last: android.graphics.Point? = null
        var first = true
        var refWayPoint: WayPoint
        path.rewind()
        for (i in 0 until pointsCount) {
            refWayPoint = route.wayPoints[i]
            if (refWayPoint.isRefType(WayPoint.REF_TYPE_GUIDE)
                || refWayPoint.isRefType(WayPoint.REF_TYPE_FLAG_START)
                || refWayPoint.isRefType(WayPoint.REF_TYPE_FLAG_GOHOME)) {
                continue
            }
            val point = drawUtil
                .getScreenPoint(pj, refWayPoint)
            if (first) {
                first = false
                path.moveTo(point.x.toFloat(), point.y.toFloat())
            } else {
                if (refWayPoint.spray > 0)
                    path.lineTo(point.x.toFloat(), point.y.toFloat())
                else
                    path.moveTo(point.x.toFloat(), point.y.toFloat())
            }
            // last is set only for points that are kept, so an arrow spans from the previous kept
            // point across any skipped reference points.
            if (last != null && pj.zoomLevel > 18) {
                // arrows fade out as the map zooms back towards level 19
                val alpha = (1.0 / Math.max((19.0 - pj.zoomLevel) * 2, 1.0)).toFloat()
                DrawUtil.drawArrowOnLine(
                    canvas, last, point, color, alpha
                )
            }
            last = point
        }


        paint.style = Paint.Style.STROKE
        paint.strokeWidth = ROUTE_WIDTH
        paint.color = color
        canvas.drawPath(path, paint)

        paint.strokeWidth = 1.5f
        // A new dash effect is built on each call and is cleared again before the error points are
        // filled.
        paint.pathEffect = DashPathEffect(floatArrayOf(8f, 4f, 8f, 4f), 1f)
        first = true
        path.rewind()
        for (i in 0 until pointsCount) {
            refWayPoint = route.wayPoints[i]
            if (refWayPoint.isRefType(WayPoint.REF_TYPE_GUIDE)
                    || refWayPoint.isRefType(WayPoint.REF_TYPE_FLAG_START)
                    || refWayPoint.isRefType(WayPoint.REF_TYPE_FLAG_GOHOME)) {
                continue
            }
            val point = drawUtil
                    .getScreenPoint(pj, refWayPoint)

            // Inverse of the first pass: a spraying point only moves the pen, and the next
            // non-spraying point draws the dashed link from it.
            if (refWayPoint.spray > 0) {
                path.moveTo(point.x.toFloat(), point.y.toFloat())
                first = false
            } else {
                if (first) {
                    first = false
                    path.moveTo(point.x.toFloat(), point.y.toFloat())
                } else {
                    path.lineTo(point.x.toFloat(), point.y.toFloat())
                }
            }

        }
        canvas.drawPath(path, paint)

        paint.pathEffect = null

        paint.style = Paint.Style.FILL
        // Opaque red (ARGB 0xFFFF0000), drawn as 10 px dots, one for each entry of
        // errorCrossPoint.
        paint.color = -0x10000

        for (i in errorCrossPoint.indices) {
            val location = errorCrossPoint[i]
            val point =
                drawUtil.getScreenPoint(pj, location)
            canvas.drawCircle(
                point.x.toFloat(), point.y.toFloat(),
                10f, paint
            )
        }
    }

    /**
     * Draws the tinted icon at the segment midpoint, rotated by the angle between the difference
     * vector of the two points and the reference (0, -1). Segments whose difference vector is
     * shorter than 14 are skipped.
     */
    private fun drawArrow(canvas: Canvas, from: android.graphics.Point, to: android.graphics.Point, size: Int) {
        val orig = Vector.subtract(
                com.dorravia.support.geo.Point(from.x
                    , from.y) as IPoint,
            com.dorravia.support.geo.Point(to.x
                    , to.y) as IPoint
        )

        val refer = Vector(0.0, -1.0)
        if (orig.length < 14) {
            return
        }
        val x = (from.x + (to.x - from.x) / 2).toFloat()
        val y = (from.y + (to.y - from.y) / 2).toFloat()
        val degree = Vector.angleBetween(orig, refer).toFloat()
        // save and restore confine the rotation to this icon, so later drawing on the canvas is
        // not rotated.
        canvas.save()
        canvas.rotate(-degree + 180, x, y)
        drawable!!.setBounds(
            (x - 4).toInt(), (y - 8).toInt(),
            (x + 4).toInt(), (y + 8).toInt()
        )
        // SRC_ATOP recolors the icon's visible pixels with routeColor while keeping its alpha.
        drawable!!.setColorFilter(routeColor, PorterDuff.Mode.SRC_ATOP)
        drawable!!.draw(canvas)
        canvas.restore()
    }

    fun setFocusIndex(focusIndex: Int) {
        this.focusIndex = focusIndex
    }

    /**
     * Section data for drawFocus, which reads points, seq as the badge text, and sprayWidth in
     * meters.
     */
    class LineSection {
        var name: String? = null
        var points: List<LatLngAlt> = ArrayList()
        var seq: Int = 0
        var sprayWidth: Double = 0.toDouble()
        var length: Double = 0.toDouble()
        var type: Int = 0
    }

    fun setLineSections(lineSections: List<LineSection>) {
        this.lineSections = lineSections
    }

    companion object {
        const val ROUTE_WIDTH = 3f
    }
}
