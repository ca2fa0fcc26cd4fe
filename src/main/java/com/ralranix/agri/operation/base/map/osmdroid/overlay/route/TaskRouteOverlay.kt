/*
 * Renders a bound task route on an osmdroid map. It draws the waypoint track as solid spray
 * segments and dashed transit segments, then spray points, spread control points, the take-off and
 * go-home legs, and last any registered decorators. bind stores the UAV and route that draw reads
 * on later frames. One Paint and one Path are shared by every step, so each step sets its own
 * style, width and color, and drawRoute clears its dash effect before later steps reuse the paint.
 */
package com.ralranix.agri.operation.base.map.osmdroid.overlay.route

import android.content.Context
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.RectF

import com.ralranix.agri.base.util.MapObjectRes
import com.ralranix.agri.operation.base.map.interfaces.ITaskRouteOverlay
import com.ralranix.agri.operation.base.map.osmdroid.overlay.base.OsmdroidOverlay
import com.ralranix.agri.operation.base.map.osmdroid.overlay.decorator.OverlayDecorator
import com.ralranix.agri.operation.base.map.util.DrawUtil
import com.ralranix.agri.operation.base.map.util.RouteDrawUtil
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.component.route.model.Route
import com.ralranix.agri.operation.component.route.model.StandardRoute
import com.ralranix.agri.operation.component.route.model.WayPoint

import org.osmdroid.views.MapView
import org.osmdroid.views.Projection

class TaskRouteOverlay(context: Context) : OsmdroidOverlay(), ITaskRouteOverlay {

    /**
     * Reused by drawRoute and drawArea, which each rewind it before building a new outline, so no
     * Path is allocated per frame.
     */
    private val mTempPath = Path()

    /**
     * Starts at 3 and is replaced by bind only when the route's option is a StandardRoute.Option;
     * any other option, or a null route, keeps the previous value.
     */
    private var sprayWidth = 3f
    /**
     * Drawn in insertion order at the end of draw; getDecorator indexes into this list.
     */
    private val decorators = ArrayList<OverlayDecorator>()
    protected override var context: Context = context
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Dash pattern of 8 px on and 4 px off with phase 1, used for the transit segments in
     * drawRoute.
     */
    private val dashPathEffect = DashPathEffect(floatArrayOf(8f, 4f, 8f, 4f), 1f)

    var route: Route<*>? = null
    var uav: Uav? = null

    override fun draw(canvas: Canvas, mapView: MapView, pj: Projection) {
        route?.let {
            drawRoute(canvas, pj, it)
            DrawUtil.drawSprayPoints(
                canvas,
                pj,
                it,
                paint,
                DrawUtil.COLOR_YELLOW,
                DrawUtil.COLOR_GREEN
            )
            // Control points are skipped when the list is empty or the spread distance is zero.
            val controlPoints = it.option.spread.contortPoints
            if (controlPoints.isNotEmpty() && it.option.spread.distance != 0.0) {
                DrawUtil.drawSpreadControlPoint(
                    canvas,
                    pj,
                    controlPoints.map { cp -> com.dorravia.support.geo.LatLng(cp.lat, cp.lng) },
                    paint,
                    DrawUtil.COLOR_GREY
                )
            }

            drawUtil.drawRouteStartPath(
                canvas, pj,
                it.takeOffPoint,
                it
            )

            // A go-home index above zero selects the configured home point; zero or a negative
            // index falls back to the take-off point, so the return leg ends where the flight
            // began.
            val goHomePoint = if (it.option.goHome.index > 0) {
                it.option.goHome.homePoint
            } else it.takeOffPoint
            drawUtil.drawRouteGoHomePath(
                canvas,
                pj,
                goHomePoint,
                it
            )
            // A decorator whose canDraw returns false is skipped for this frame but stays in the
            // list.
            if (decorators.size > 0) {
                decorators.forEach { d ->
                    if (d.canDraw()) {
                        d.onDraw(canvas, mapView)
                    }
                }
            }
        }
    }

    /**
     * Each access constructs a new RouteDrawUtil, so calls in draw and drawRoute each get their
     * own instance.
     */
    private val drawUtil: RouteDrawUtil
        get() = RouteDrawUtil()

    override fun bind(uav: Uav?, route: Route<*>?) {
        this.uav = uav
        // A null route makes draw render nothing on the following frames.
        this.route = route
        route?.let {
            if (it.option is StandardRoute.Option) {
                sprayWidth = (it.option as StandardRoute.Option).sprayWidth.toFloat()
            }
        }
    }

    override fun addDecorator(adapter: OverlayDecorator) {
        decorators.add(adapter)
    }

    override fun getDecorator(index: Int): OverlayDecorator? {
        // Out-of-range indexes, negatives included, return null rather than throwing.
        return if (index >= 0 && index < decorators.size)
            decorators[index] else null
    }

    private inner class RenderPoint(var prj: Point) {
        /**
         * scr starts as the same Point object as prj, so mutating one's coordinates affects the
         * other until scr is reassigned.
         */
        var scr = prj
        var raw: WayPoint? = null
    }

    private val tempRect = RectF()

    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val circlePaint = Paint(Paint.ANTI_ALIAS_FLAG)


    /**
     * Closes a polygon through the screen points and draws it with whatever style the shared paint
     * has at call time; fewer than three points cannot enclose an area, so nothing is drawn.
     */
    private fun drawArea(canvas: Canvas, points: List<RenderPoint>) {

        val size = points.size
        if (size < 3) return
        val paint = this.paint
        val drawPath = mTempPath
        drawPath.rewind()
        var scrPoint = points[0].scr
        drawPath.moveTo(scrPoint.x.toFloat(), scrPoint.y.toFloat())

        for (i in 1 until size) {
            scrPoint = points[i].scr
            drawPath.lineTo(scrPoint.x.toFloat(), scrPoint.y.toFloat())
        }

        drawPath.close()

        canvas.drawPath(drawPath, paint)
    }

    private fun drawPoint(canvas: Canvas, point: Point, radius: Float, paint: Paint) {
        canvas.drawCircle(point.x.toFloat(), point.y.toFloat(), radius, paint)
    }

    /**
     * Makes two passes so that every consecutive segment is drawn exactly once: solid when its end
     * point sprays and is a task point, dashed otherwise. For A, B (spraying task), C (not
     * spraying), D (spraying task), the first pass draws A–B and C–D solid and the second draws
     * only B–C dashed.
     */
    private fun drawRoute(canvas: Canvas?, pj: Projection, route: Route<*>?) {

        if (canvas == null || route == null) {
            return
        }
        //绘制航线
        val points = route.wayPoints
        if (points.isEmpty()) return

        val pointCount = points.size
        val paint = this.paint
        val color = MapObjectRes.color.ROUTE_ACTIVATED
        val path = mTempPath

        var isFirst = true
        var wayPoint: WayPoint? = null
        var scrPj: Point? = null

        path.rewind()

        for (i in 0 until pointCount) {
            wayPoint = points[i]
            scrPj = drawUtil.getScreenPoint(pj, wayPoint)
            if (isFirst) {
                isFirst = false
                path.moveTo(scrPj.x.toFloat(), scrPj.y.toFloat())
            } else {
                // Only a spraying task point is joined to its predecessor; any other point starts
                // a new subpath, leaving a gap for the dashed pass.
                if (wayPoint.spray > 0 && wayPoint.isRefType(WayPoint.REF_TYPE_TASK)) {
                    path.lineTo(scrPj.x.toFloat(), scrPj.y.toFloat())
                } else {
                    path.moveTo(scrPj.x.toFloat(), scrPj.y.toFloat())
                }
            }


        }
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = MapObjectRes.dimen.ROUTE_BORDER
        paint.color = color
        canvas.drawPath(path, paint)


        isFirst = true
        path.rewind()


        for (i in 0 until pointCount) {
            wayPoint = points[i]
            scrPj = drawUtil.getScreenPoint(pj, wayPoint)
            // Inverse rule: a spraying task point only lifts the pen, and the next non-spraying
            // point draws the dashed link back from it.
            if (wayPoint.spray > 0 && wayPoint.isRefType(WayPoint.REF_TYPE_TASK)) {
                path.moveTo(scrPj.x.toFloat(), scrPj.y.toFloat())
                isFirst = false
            } else {
                if (isFirst) {
                    isFirst = false
                    path.moveTo(scrPj.x.toFloat(), scrPj.y.toFloat())
                } else {
                    path.lineTo(scrPj.x.toFloat(), scrPj.y.toFloat())
                }
            }
        }
        //绘制中断点之间的虚线
        paint.strokeWidth = MapObjectRes.dimen.ROUTE_BORDER / 2
        paint.pathEffect = dashPathEffect
        canvas.drawPath(path, paint)
        // Cleared so that drawSprayPoints and the control-point drawing, which receive this same
        // paint, do not inherit the dash.
        paint.pathEffect = null
    }
}
