/*
 * Draws spiral routes. drawRoute projects each waypoint to the screen and joins them into one
 * dashed path. Waypoints with a non-negative param1 get a filled circle that grows as the zoom
 * level rises. Above zoom 15 it also draws an arrow from each point to the next. One Paint and one
 * Path are reused across all these steps.
 */
package com.ralranix.agri.operation.base.map.osmdroid.overlay.route

import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.view.MotionEvent

import com.ralranix.agri.base.util.MapObjectRes
import com.ralranix.agri.operation.base.interfaces.land.ILand
import com.ralranix.agri.operation.base.map.util.DrawUtil
import com.ralranix.agri.operation.component.route.model.Route

import org.osmdroid.views.MapView
import org.osmdroid.views.Projection

import kotlin.math.max

class SpiralRouteDrawing : RouteDrawing() {

    private var land: ILand? = null

    /**
     * Reused on every drawRoute call and rewound at its start instead of being allocated for each
     * draw.
     */
    private val tempPath = Path()
    private val routeColor = DrawUtil.COLOR_YELLOW

    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Dash pattern in pixels: 8 on, 4 off, repeated, starting at phase 1.
     */
    private val dashEffect = DashPathEffect(floatArrayOf(8f, 4f, 8f, 4f), 1f)


    private val landRenderer: LandRenderer = LandRenderer()

    init {
        landRenderer.showRefLine = true
    }

    private fun drawPoint(canvas: Canvas, point: Point, radius: Float, paint: Paint) {
        canvas.drawCircle(point.x.toFloat(), point.y.toFloat(), radius, paint)
    }


    fun setLand(land: ILand?) {
        this.land = land
    }

    private fun drawRoute(canvas: Canvas, pj: Projection, route: Route<*>) {
        val size = route.wayPoints.size
        val paint = paint
        val color = routeColor
        val path = tempPath
        // Needs at least one waypoint, or indexing element 0 throws. Because the loop also starts
        // at 0, the first lineTo and arrow go from this point back to itself.
        var lastPoint = drawUtil.getScreenPoint(pj, route.wayPoints[0], null)
        path.rewind()
        path.moveTo(lastPoint.x.toFloat(), lastPoint.y.toFloat())
        for (i in 0 until size) {
            val point = drawUtil.getScreenPoint(pj, route.wayPoints[i], null)
            path.lineTo(point.x.toFloat(), point.y.toFloat())
            if (route.wayPoints[i].param1 >= 0) {
                // Radius is 16 dp divided by (22 minus zoom), with the divisor kept at 1 or more.
                // Zoom 19 gives 16/3, about 5.3 dp, while zoom 21 or higher gives the full 16 dp.
                var pathNodeRadius = dp2px(16f * (1.0 / max((21.0 - pj.zoomLevel + 1), 1.0)).toFloat())
                paint.style = Paint.Style.FILL
                paint.color = MapObjectRes.color.ROUTE_ACTIVATED
                drawPoint(
                    canvas, point, pathNodeRadius, paint
                )
            }
            if (pj.zoomLevel > 15) {
                // Arrow scale is 1 divided by twice (19 minus zoom), with the divisor kept at 1 or
                // more. Zoom 16 gives 1/6, zoom 18 gives 0.5, and zoom 18.5 or higher gives 1.
                val max = max((19.0 - pj.zoomLevel) * 2, 1.0)
                DrawUtil.drawArrowOnLine(canvas, lastPoint, point, color, (1.0 / max).toFloat())
            }
            // Carries this point forward, so the next arrow starts where this one ends.
            lastPoint = point
        }
        paint.strokeWidth = MapObjectRes.dimen.ROUTE_BORDER
        paint.pathEffect = dashEffect
        canvas.drawPath(path, paint)
        // Clears the dash so later circle fills with the shared paint are drawn solid.
        paint.pathEffect = null
    }


    override fun onTouchEvent(event: MotionEvent?, mapView: MapView?): Boolean {
        // Returns false for a missing event or map without asking the base class.
        if (event == null || mapView == null) {
            return false
        }

        return super.onTouchEvent(event, mapView)
    }

    override fun canDraw(): Boolean {
        return false
    }

    override fun onDraw(canvas: Canvas, mapView: MapView) {

    }
}
