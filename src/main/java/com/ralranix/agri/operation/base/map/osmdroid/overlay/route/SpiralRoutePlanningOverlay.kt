/*
 * Renders a spiral-type land, its numbered reference points and, when present, the planned route
 * with its start path, go-home path and home marker, and lets the user toggle reference points
 * into a selection by tapping them. draw gets the land through getLand and the route from data,
 * then paints land, points and route in that order so later layers sit on top. Touches are tracked
 * across down, move and up through downIndex, which drawRefPoints also reads to paint the pressed
 * point white. A completed tap or a double tap goes through onChangeItem, which edits
 * selectedIndexes and reports the change to the listener. Point drawing and single-tap handling
 * stay off below TOUCH_ZOOM.
 */
package com.ralranix.agri.operation.base.map.osmdroid.overlay.route

import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.text.TextPaint
import android.view.MotionEvent

import com.ralranix.agri.base.util.MapObjectRes
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.operation.base.interfaces.land.ILand
import com.ralranix.agri.operation.base.interfaces.land.ISpiralPoint
import com.ralranix.agri.operation.base.map.interfaces.ISpiralRoutePlanningOverlay
import com.ralranix.agri.operation.base.map.osmdroid.overlay.base.OsmdroidOverlay
import com.ralranix.agri.operation.base.map.util.DrawUtil
import com.ralranix.agri.operation.base.map.util.MapColor
import com.ralranix.agri.operation.base.map.util.RouteDrawUtil
import com.ralranix.agri.operation.component.route.model.Route

import org.osmdroid.views.MapView
import org.osmdroid.views.Projection

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.sqrt

class SpiralRoutePlanningOverlay(val map: IMap) : OsmdroidOverlay(), ISpiralRoutePlanningOverlay {

    /**
     * Called after every selection toggle; while null, toggles are not reported.
     */
    private var onSpiralSelectedChangedListener: ISpiralRoutePlanningOverlay.OnSpiralSelectedChangedListener? = null

    override fun setOnSpiralSelectedChangedListener(listener: ISpiralRoutePlanningOverlay.OnSpiralSelectedChangedListener?) {
        onSpiralSelectedChangedListener = listener
    }
    override var data = ISpiralRoutePlanningOverlay.Data()

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Holds indexes into the land's spiralPoints. setSelectedIndexes stores the caller's list
     * reference, so toggles and reset change that same list.
     */
    private var selectedIndexes: MutableList<Int> = mutableListOf()

    override fun setSelectedIndexes(indexes: MutableList<Int>) {
        this.selectedIndexes = indexes
    }

    private val landRenderer = LandRenderer()
    init {
        landRenderer.showText = false
    }

    /**
     * Returns before drawing anything, the route included, when there is no spiral land or it has
     * no reference points.
     */
    override fun draw(canvas: Canvas, mapView: MapView, pj: Projection) {
        val land = getLand() ?: return
        val refPoints = land.spiralPoints
        if (refPoints.isEmpty()) { return }
        val route = getRoute()
        landRenderer.drawSpiralLand(canvas,pj,land)
        drawRefPoints(canvas, pj, land, refPoints)
        if (route != null) {
            val takeOff = data.takeOff
            val home = data.home
            // 绘制航线
            drawRoute(canvas, pj, route)
            // draw wp path / home path / home point
            drawUtil.drawRouteStartPath(canvas, pj, takeOff, route)
            drawUtil.drawRouteGoHomePath(canvas, pj, home, route)
            drawUtil.drawHome(pj, canvas, home)
        }
    }

    /**
     * downIndex is the reference point pressed by the current gesture, or -1 when there is none;
     * downX and downY keep the press position for the move threshold.
     */
    private var downIndex = -1
    private var downX = 0f
    private var downY = 0f
    /**
     * TOUCH_SIZE is a marker diameter in dp before zoom scaling; TOUCH_ZOOM is the lowest zoom
     * level at which points are drawn and single taps handled.
     */
    private val TOUCH_SIZE = 32f
    private val TOUCH_ZOOM = 18

    /**
     * Returns false for multi-touch, a null projection or a zoom below TOUCH_ZOOM, leaving the
     * event to the map. Only a release over the same point that was pressed consumes the event and
     * toggles that point.
     */
    override fun onTouchEvent(event: MotionEvent?, mapView: MapView?): Boolean {
        if (event == null) {
            return false
        }
        if (event.pointerCount > 1) {
            return false
        }
        mapView?.projection?.let { pj ->
            if (pj.zoomLevel < TOUCH_ZOOM) {
                return false
            }
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    val index = isPointHitTest(pj, event)
                    if (index > -1) {
                        downIndex = index
                        downX = event.x
                        downY = event.y
                        map.invalidate()
                        // The press is not consumed, so the map still receives the gesture.
                        return false
                    }
                }

                MotionEvent.ACTION_UP -> {
                    // A release over another point or over no point, or one after the move
                    // threshold reset downIndex, ends the press without toggling.
                    if(downIndex > -1){
                        val index = isPointHitTest(pj, event)
                        if (index == downIndex) {
                            onChangeItem(index)
                            downIndex = -1
                            map.invalidate()
                            return true
                        }
                    }
                    downIndex = -1
                    map.invalidate()
                }

                MotionEvent.ACTION_MOVE -> {
                    if (downIndex > -1) {
                        // 移动超过20像素，取消点击
                        if (abs(event.x - downX) > 20 || abs(event.y - downY) > 20) {
                            downIndex = -1
                        }
                        map.invalidate()
                        return false
                    }
                }
            }
            return super.onTouchEvent(event, mapView)
        }
        return false
    }

    /**
     * Only the first land in data is considered; any further lands are ignored.
     */
    private fun getLand() : ILand? {
        if (data.lands.isEmpty()) { return null }
        // only a land of type 2 is handled by this overlay
        return data.lands.first().takeIf { it.type == ILand.LAND_SPIRAL }
    }

    private fun getRoute() = data.route

    private fun drawRefPoints(canvas: Canvas, pj: Projection, land: ILand, points: List<ISpiralPoint>) {
        if (points.isEmpty()) { return }
        val zoom = pj.zoomLevel
        // Shrinks markers as the map zooms out: zoom 20 gives 1/(21-20+1) = 0.5, zoom 18 gives
        // 0.25, and zoom 21 or more is clamped to 1.
        val scale = 1 / max(21 - zoom + 1, 1.0)
        val landProgress = land.progress
        System.out.println("land.progress = $landProgress")
        for (index in points.indices) {
            val point = points[index]
            val screenPoint = getScreenPoint(pj, point)
            val isDone = landProgress.isItemCompleted(index)
            val isDownFlag = (downIndex == index)
            val isSelected = selectedIndexes.contains(index)
            if (zoom < TOUCH_ZOOM) {
                continue
            }
            val size = when {
                // At zoom 20 the radius is dp2px(32 / 2 * 0.5) = dp2px(8).
                zoom >= TOUCH_ZOOM -> dp2px(TOUCH_SIZE / 2 * scale.toFloat())
                else -> pj.metersToPixels(point.radius.toFloat())
            }
            paint.style = Paint.Style.FILL
            // Pressed takes precedence over selected, and selected over completed.
            paint.color = when {
                isDownFlag -> MapColor.WHITE
                isSelected -> MapObjectRes.color.COLOR_SELECTED_2
                isDone -> MapObjectRes.color.ROUTE_DONE
                else -> MapObjectRes.color.COLOR_UNSELECTED
            }
            canvas.drawCircle(screenPoint.x.toFloat(), screenPoint.y.toFloat(), size, paint)
            // 绘制已完成的点的边框
            if (isDone) {
                paint.style = Paint.Style.STROKE
                paint.color = MapObjectRes.color.ROUTE_DONE_BORDER
                paint.strokeWidth = MapObjectRes.dimen.ROUTE_BORDER
                // The border circle sits 1 dp outside the filled circle.
                canvas.drawCircle(screenPoint.x.toFloat(), screenPoint.y.toFloat(), size + dp2px(1f), paint)
            }
            // Labels appear only at zoom 20 and above; their size is scaled too, so at zoom 20 the
            // text is 6 dp.
            if (zoom >= 20) {
                drawText(canvas = canvas,
                    x = screenPoint.x.toFloat(),
                    y = screenPoint.y.toFloat(),
                    text = point.id.toString(),
                    textSize = (12 * scale).toFloat())
            }
        }
    }

    /**
     * Repeats an 8 dp dash followed by a 4 dp gap, with a phase of 1.
     */
    private val dashEffect = DashPathEffect(floatArrayOf(dp2px(8f), dp2px(4f), dp2px(8f), dp2px(4f)), 1f)
    private val tempPath = Path()

    /**
     * Expects at least one way point, since the path starts at wayPoints[0]. Builds one path
     * through all way points while drawing an arrow for each step, then strokes the path dashed.
     */
    private fun drawRoute(canvas: Canvas, pj: Projection, route: Route<*>) {
        var prevPoint = getScreenPoint(pj, route.wayPoints[0])
        tempPath.rewind()
        tempPath.moveTo(prevPoint.x.toFloat(), prevPoint.y.toFloat())
        route.wayPoints.forEach { wayPoint ->
            val point = getScreenPoint(pj, wayPoint)
            tempPath.lineTo(point.x.toFloat(), point.y.toFloat())
            DrawUtil.drawArrowOnLine(canvas, prevPoint, point, MapObjectRes.color.ROUTE_ACTIVATED, 1f)
            prevPoint = point
        }
        // 设置画笔：样式+颜色
        paint.style = Paint.Style.STROKE
        paint.color = MapObjectRes.color.ROUTE_ACTIVATED
        paint.strokeWidth = MapObjectRes.dimen.ROUTE_BORDER
        paint.pathEffect = dashEffect
        // 绘制路径
        canvas.drawPath(tempPath, paint)
        // paint is shared with drawRefPoints, so the dash effect is cleared here; otherwise the
        // point circles would be drawn dashed.
        paint.pathEffect = null
    }

    private val textPaint : Paint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Draws the text twice at the same spot: first a stroked copy in the shadow colour as an
     * outline, then the filled text in textColor on top. It is centred horizontally on x by its
     * measured width, with the baseline 9 px below y.
     */
    private fun drawText(canvas: Canvas, x: Float, y: Float, text: String, textColor: Int = MapColor.TEXT , textSize:Float = 12f) {
        textPaint.style = Paint.Style.FILL_AND_STROKE
        textPaint.textSize = dp2px(textSize)
        textPaint.strokeWidth = dp2px(2f)
        textPaint.color = MapColor.TEXT_SHADOW
        val offsetX = x - textPaint.measureText(text) / 2
        val offsetY = y + 9
        canvas.drawText(text, offsetX, offsetY, textPaint)
        textPaint.style = Paint.Style.FILL
        textPaint.strokeWidth = 0f
        textPaint.color = textColor
        canvas.drawText(text, offsetX, offsetY, textPaint)
    }

    /**
     * Toggles a hit point directly, without the zoom check that onTouchEvent applies; a miss falls
     * through to the base handler.
     */
    override fun onDoubleTap(event: MotionEvent?, mapView: MapView?): Boolean {
        if (event == null) {
            return false
        }
        mapView?.projection?.let { pj ->
            val index = isPointHitTest(pj, event)
            if (index > -1) {
                onChangeItem(index)
                map.invalidate()
                return true
            }
            return super.onDoubleTap(event, mapView)
        }
        return false
    }

    /**
     * remove takes the element value here, not a position, because the list holds Int elements.
     * The listener gets the toggled index and the list after the change.
     */
    private fun onChangeItem(index: Int) {
        if (selectedIndexes.contains(index)) {
            // 取消选中
            selectedIndexes.remove(index)
            onSpiralSelectedChangedListener?.onSpiralSelected(index, selectedIndexes)
        } else {
            // 选中
            selectedIndexes.add(index)
            onSpiralSelectedChangedListener?.onSpiralSelected(index, selectedIndexes)
        }
    }

    /**
     * Clears the selection without notifying the listener or invalidating the map.
     */
    fun reset() {
        selectedIndexes.clear()
    }

    /**
     * Returns the first point in list order whose screen position lies within dp2px(16) of the
     * touch, or -1. This radius is fixed and does not follow the zoom-scaled size drawn by
     * drawRefPoints.
     */
    private fun isPointHitTest(pj: Projection, event: MotionEvent): Int {
        if (!this.isVisible()) return -1
        if (event.pointerCount > 1) { return -1 }
        val land = getLand() ?: return -1
        val refPoints = land.spiralPoints
        if (refPoints.isEmpty()) { return -1 }
        val x = event.x
        val y = event.y
        val size = dp2px(16f)
        for (index in refPoints.indices) {
            val point = refPoints[index]
            val p = getScreenPoint(pj, point)
            // Straight-line distance in screen pixels between the point and the touch.
            val distance = sqrt(((p.x - x) * (p.x - x) + (p.y - y) * (p.y - y)).toDouble()).toFloat()
            if (distance <= size) {
                return index
            }
        }
        return -1
    }

    private val drawUtil by lazy { RouteDrawUtil() }
}
