/*
 * Draws a standard route design: every land with its reference lines, then the route through its
 * work way points as solid spraying and dashed non-spraying segments with direction arrows. When
 * zoomed in it adds spray points and spread control points, followed by the start path, go-home
 * path and home marker. update fills mErrorCrossPoint with collision points from the route summary
 * and drawRoute paints them as red dots, so update must run after the route changes for the dots
 * to match it. canDraw requires at least two way points.
 */
package com.ralranix.agri.operation.base.map.osmdroid.overlay.route

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.view.MotionEvent

import com.ralranix.agri.base.util.MapObjectRes
import com.ralranix.agri.operation.base.map.interfaces.IRouteDesignerOverlay
import com.ralranix.agri.operation.base.map.util.DrawUtil
import com.ralranix.agri.operation.component.route.model.Route
import com.ralranix.agri.operation.component.route.model.WayPoint
import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.LatLng

import org.osmdroid.views.MapView
import org.osmdroid.views.Projection

import kotlin.math.max

class StandardRouteDrawing : RouteDrawing() {

    private val mFillPaint: Paint = Paint()
    private val mStrokePaint: Paint = Paint()

    private val solidPath = Path()
    private val dashPath = Path()

    private val landRenderer = LandRenderer()

    init {
        mStrokePaint.style = Paint.Style.STROKE
        mStrokePaint.strokeWidth = 1f
        mStrokePaint.isAntiAlias = true
        mFillPaint.style = Paint.Style.FILL
        mFillPaint.isAntiAlias = true
        // Turns on reference lines for the standard lands drawn in onDraw.
        landRenderer.showRefLine = true
    }

    override fun onDraw(canvas: Canvas, mapView: MapView) {
        val data: IRouteDesignerOverlay.Data? = this.data
        if (data != null) {
            val pj = mapView.projection
            data.lands.forEach { land ->
                landRenderer.drawStandardLand(canvas,pj,land)
            }
            val route = data.route
            if (route != null) {
                val takeOff = data.takeOff
                val home = data.home
                // route path
                drawRoute(canvas, pj, route)
                // spray path / control points
                if (pj.zoomLevel > 18) {
                    DrawUtil.drawSprayPoints(canvas,pj, route, mFillPaint, DrawUtil.COLOR_YELLOW, DrawUtil.COLOR_GREEN)
                    route.option.spread.let {
                        val cpList = it.contortPoints
                        // Control points are skipped when the list is empty or the spread distance
                        // is zero.
                        if (cpList.isNotEmpty() && it.distance != 0.0) {
                            DrawUtil.drawSpreadControlPoint(canvas,pj, cpList.map { cp -> LatLng(cp.lat, cp.lng) }, mFillPaint, DrawUtil.COLOR_GREY)
                        }
                    }

                }
                // draw wp path / home path / home point
                drawUtil.drawRouteStartPath(canvas, pj, takeOff, route)
                drawUtil.drawRouteGoHomePath(canvas, pj, home, route)
                drawUtil.drawHome(pj, canvas, home)
            }
        }
    }

    /**
     * Two way points are the minimum needed for one segment.
     */
    override fun canDraw(): Boolean {
        val route = this.data?.route
        return route != null && route.wayPoints.isNotEmpty() && route.wayPoints.size >= 2
    }

    private val mErrorCrossPoint = ArrayList<ILatLng>()

    /**
     * Rebuilds the collision list only when a route exists, and a valid route leaves it empty. The
     * summary entry is cast to List<ILatLng> without a check, and each point is copied into a new
     * LatLng.
     */
    override fun update() {
        // 更新路线合法性检测
        val data = this.data
        if (data != null) {
            val route = data.route
            if (route != null) {
                mErrorCrossPoint.clear()
                if (!route.isValid) {
                    // check error
                    route.summary["collisions"]?.let {
                        it as List<ILatLng>
                        it.forEach { point ->
                            mErrorCrossPoint.add(LatLng(point.latitude, point.longitude))
                        }
                    }
                }
            }
        }
    }


    override fun onTouchEvent(event: MotionEvent?, mapView: MapView?): Boolean {
        return super.onTouchEvent(event, mapView)
    }

    /**
     * Uses only work way points. The first one opens both paths, and each later point extends
     * exactly one path while moving the other path's pen there. A segment is therefore solid when
     * its end point sprays and dashed otherwise: with A, B (spray > 0) and C (spray 0), A–B is
     * solid and B–C is dashed.
     */
    private fun drawRoute(canvas: Canvas, pj: Projection, route: Route<*>) {
        val colorActivated = MapObjectRes.color.ROUTE_ACTIVATED
        solidPath.rewind()
        dashPath.rewind()
        var prevPoint: Point? = null
        var pathInit = false
        route.wayPoints.forEach { wayPoint ->
            if (wayPoint.isRefType(WayPoint.REF_TYPE_FLAG_WORK)) {
                val point = drawUtil.getScreenPoint(pj, wayPoint)
                val px = point.x.toFloat()
                val py = point.y.toFloat()
                if (!pathInit) {
                    solidPath.moveTo(px, py)
                    dashPath.moveTo(px, py)
                    pathInit = true
                } else if (wayPoint.spray > 0) {
                    // spraying segment: solid line
                    solidPath.lineTo(px, py)
                    dashPath.moveTo(px, py)
                } else {
                    // non-spraying segment: dashed line
                    solidPath.moveTo(px, py)
                    dashPath.lineTo(px, py)
                }
                prevPoint?.let {
                    if (pj.zoomLevel > 15) {
                        // Arrow scale: zoom 16 gives 1/((19-16)*2) = 1/6, zoom 18 gives 1/2, and
                        // from 18.5 upward it is clamped to 1.
                        val scaleV = 1f / max((19f - pj.zoomLevel.toFloat()) * 2, 1f)
                        DrawUtil.drawArrowOnLine(canvas, it, point, colorActivated, scaleV)
                    }
                }
                prevPoint = point
            }
        }
        mStrokePaint.style = Paint.Style.STROKE
        mStrokePaint.strokeWidth = MapObjectRes.dimen.ROUTE_BORDER
        mStrokePaint.color = colorActivated
        canvas.drawPath(solidPath, mStrokePaint)
        // Dashed segments use half the border width.
        mStrokePaint.strokeWidth = (MapObjectRes.dimen.ROUTE_BORDER / 2)
        mStrokePaint.pathEffect = (drawUtil.dashEffect)
        canvas.drawPath(dashPath, mStrokePaint)
        // Width and path effect are reset before the collision dots so those dots are filled
        // without dashes.
        mStrokePaint.strokeWidth = MapObjectRes.dimen.ROUTE_BORDER
        mStrokePaint.pathEffect = null
        mStrokePaint.style = Paint.Style.FILL
        mStrokePaint.color = 0xFFFF0000.toInt()
        for (i in mErrorCrossPoint.indices) {
            val point = drawUtil.getScreenPoint(pj, mErrorCrossPoint[i])
            // Collision dots use a fixed radius of 10 px, not a dp value.
            canvas.drawCircle(point.x.toFloat(), point.y.toFloat(), 10f, mStrokePaint)
        }
    }
}
