/*
 * Draws two thumb icons on a list of lat/lng points, one at the start index and one at the end
 * index, and lets the user drag either one onto another point with a long press. setPoints
 * supplies the points, and draw caches the map projection each frame. The touch handlers return
 * early until that projection exists, so dragging only works after a first draw. onLongPress picks
 * a thumb and sets pressState, moves snap that thumb to a point, and release or cancel reports the
 * final range to the listener. The reversed flag never changes the indices here; it is only passed
 * on to the listener.
 */
package com.ralranix.agri.operation.base.map.osmdroid.overlay

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.Rect
import android.graphics.Region
import android.graphics.drawable.Drawable
import android.view.MotionEvent

import com.vividsolutions.jts.geom.Coordinate
import com.vividsolutions.jts.geom.GeometryFactory
import com.vividsolutions.jts.geom.LineString
import com.xa.kit.util.VibrationUtils
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.algorithm.GeometryUtil
import com.ralranix.agri.operation.base.interfaces.land.IRefLine
import com.ralranix.agri.operation.base.map.interfaces.IRoundThumbOverlay
import com.ralranix.agri.operation.base.map.osmdroid.overlay.base.OsmdroidOverlay
import com.ralranix.agri.operation.base.map.util.MapColor
import com.ralranix.agri.operation.base.util.OperationRes
import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.LatLng
import com.dorravia.support.geo.SimpleProjection

import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.Projection

class StandardLandRoundThumbOverlay(val map: IMap) : OsmdroidOverlay(), IRoundThumbOverlay {
    private var id: String = ""

    private var mapView: MapView? = null
    /**
     * Cached by draw and read by the hit tests; while it is null every touch path returns false.
     */
    private var mapProjection: Projection? = null
    private var gisProjection: SimpleProjection? = null

    /**
     * Set only by onLongPress and cleared on ACTION_UP or ACTION_CANCEL; onTouchEvent ignores all
     * events while it is false.
     */
    private var isLongPress = false // 是否是长按编辑模式

    private var inited = false // 是否已经初始化过投影
    private var nothing = false // 没有任何移动颜色

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var lineWidth = 1.0f
    private var thumbWidth = 5.0f
    private val rangeStartColor = MapColor.ROUTE_PATH_START
    private val rangeEndColor = MapColor.ROUTE_PATH_GOHOME

    private var startDrawable: Drawable? = OperationRes.getDrawable(R.drawable.operation_ic_map_thumb_round_start)
    private var endDrawable: Drawable? = OperationRes.getDrawable(R.drawable.operation_ic_map_thumb_round_end)
    private var startPressedDrawable: Drawable? = OperationRes.getDrawable(R.drawable.operation_ic_map_thumb_round_start_pressed)
    private var endPressedDrawable: Drawable? = OperationRes.getDrawable(R.drawable.operation_ic_map_thumb_round_end_pressed)


    private val tempDrawableRect: Rect = Rect()

    /**
     * Stored as given and only forwarded with every onRangeChanging and onRangeChanged call.
     */
    private var reversed = false // 是否需要颠倒start和end

    companion object {
        private const val HIT_NOTHING = 0
        private const val HIT_THUMB_START = 1
        private const val HIT_THUMB_END = 2
    }

    /**
     * One of the HIT_ constants: chosen by onDown, it decides which index onThumbMoved rewrites
     * and which icon draw shows as pressed.
     */
    private var pressState: Int = HIT_NOTHING

    private val geometryFactory = GeometryFactory()

    private var listener: IRoundThumbOverlay.OnRangeChangedListener? = null

    private val touchAreas = arrayOf(
        Region(),
        Region(),
        Region(),
        Region()
    )

    private val firstPoint: Point = Point()
    private val lastPoint: Point = Point()
    private val reusePoint: Point = Point()

    private var path = Path()
    private val THUMB_ICON_PADDING = 8f

    init {
        paint.strokeWidth = lineWidth
    }

    override fun setId(id: String) {
        this.id = id
    }

    override fun getId(): String {
        return id
    }

    /**
     * Thumb positions are indices into this list, so resetting it does not clamp rangeStart or
     * rangeEnd; draw clamps them through safeRange instead.
     */
    private var roundPoints: List<LatLng>? = ArrayList()

    override fun draw(canvas: Canvas, mapView: MapView, pj: Projection) {
        // Painting is skipped while this flag is set, and assigning either range index clears it.
        if (nothing) return
        val roundPoints = roundPoints ?: return
        if (roundPoints.isNullOrEmpty()) return

        // SimpleProjection is built around the first point once per point list, because setPoints
        // clears inited so the next draw builds it again.
        if (!inited) {
            // 设置投影
            gisProjection = SimpleProjection(roundPoints.first())
            inited = true
        }
        if (inited && null == gisProjection) return

        this.mapView = mapView
        this.mapProjection = pj

        // The thumbs are hidden below zoom 17, but the projection is still cached above, so a long
        // press can still pick a thumb hidden at that zoom.
        if (mapView.zoomLevelDouble < 17) {
            return
        }

        if (rangeStart == rangeEnd) {
            // Indices are clamped before the lookup, so a stale index left from a longer point
            // list draws at the last point instead of throwing.
            val startScreenPoint = getScreenPoint(pj, roundPoints[safeRange(rangeStart)])
            val endScreenPoint = getScreenPoint(pj, roundPoints[safeRange(rangeEnd)])

            var startIcon = startDrawable
            var endIcon = endDrawable

            // The pressed icon replaces the normal one only for the thumb named by pressState; the
            // other keeps its normal icon.
            if (pressState == HIT_THUMB_START) {
                startIcon = startPressedDrawable
            }
            if (pressState == HIT_THUMB_END) {
                endIcon = endPressedDrawable
            }

            drawThumbIcon(canvas, startIcon, startScreenPoint, 0.0)
            drawThumbIcon(canvas, endIcon, endScreenPoint, 0.0)
        } else {
            val startScreenPoint = getScreenPoint(pj, roundPoints[safeRange(rangeStart)])
            val endScreenPoint = getScreenPoint(pj, roundPoints[safeRange(rangeEnd)])

            var startIcon = startDrawable
            var endIcon = endDrawable

            if (pressState == HIT_THUMB_START) {
                startIcon = startPressedDrawable
            }
            if (pressState == HIT_THUMB_END) {
                endIcon = endPressedDrawable
            }

            drawThumbIcon(canvas, startIcon, startScreenPoint, 0.0)

            drawThumbIcon(canvas, endIcon, endScreenPoint, 0.0)

        }
    }

    override fun setPoints(points: List<LatLng>) {
        this.roundPoints = points
        inited = false
    }

    /**
     * Clamps into 0..size-1 and returns 0 for a null or empty list; for 5 points, 7 becomes 4 and
     * -2 becomes 0.
     */
    fun safeRange(index: Int): Int {
        val roundPoints = roundPoints ?: return 0
        if (roundPoints.isNullOrEmpty()) return 0
        return Math.max(Math.min(index, roundPoints.size - 1), 0)
    }

    /**
     * The bounds put the icon's right edge on the point and centre it vertically; for a 40x60 icon
     * at (200,300) the rect is (160,270)-(200,330).
     */
    private fun drawThumbIcon(canvas: Canvas, drawable: Drawable?, point: Point, angle: Double) {
        drawable ?: return // 找不到drawable
        val width = drawable.intrinsicWidth
        val height = drawable.intrinsicHeight

        val anchorY = height / 2

        val x1 = point.x - width
        val y1 = point.y - anchorY

        val x2 = width.plus(x1)
        val y2 = height.plus(y1)

        tempDrawableRect.set(x1, y1, x2, y2)

        canvas.save()
        // The extra 90 degrees turns the rect, which lies left of the point, clockwise about the
        // point, so at angle 0 the icon stands above the point, centred on it.
        canvas.rotate(angle.plus(90.0).toFloat(), point.x.toFloat(), point.y.toFloat()) // 竖直向上为0度，地理为正北方向

        drawable.bounds = tempDrawableRect
        drawable.draw(canvas)
        canvas.restore() // 保持canvas完整
    }

    private fun getLineString(pj: Projection, line: IRefLine, direct: Int, distance: Double): LineString {
        pj.toPixels(GeoPoint(line.points[0].latitude, line.points[0].longitude), firstPoint)
        pj.toPixels(GeoPoint(line.points[line.points.lastIndex].latitude, line.points[line.points.lastIndex].longitude), lastPoint)

        val lineString = GeometryUtil.toLineString(firstPoint.x.toDouble(), firstPoint.y.toDouble(), lastPoint.x.toDouble(), lastPoint.y.toDouble())
        return GeometryUtil.extend(lineString, direct, distance)
    }

    private fun getCoordinates(pj: Projection, latLngs: List<ILatLng>): Array<Coordinate?> {
        val coordinates = arrayOfNulls<Coordinate>(latLngs.size + 1)
        latLngs.forEachIndexed { index, latLng ->
            pj.toPixels(GeoPoint(latLng.latitude, latLng.longitude), reusePoint)
            val coordinate = Coordinate(reusePoint.x.toDouble(), reusePoint.y.toDouble())
            coordinates[index] = coordinate
        }
        coordinates[latLngs.size] = coordinates[0] // 首尾闭合
        return coordinates
    }

    /**
     * onDown always returns false, so the long press is never consumed here even when a thumb is
     * hit.
     */
    override fun onLongPress(e: MotionEvent, mapView: MapView?): Boolean {
        isLongPress = true
        return onDown(e.x, e.y)
    }

    override fun onTouchEvent(event: MotionEvent, mapView: MapView): Boolean {
        if (!isVisible()) {
            return false
        }
        val roundPoints = this.roundPoints ?: return false
        if (roundPoints.isNullOrEmpty()) return false
        if (mapProjection == null) return false

        // A second finger ends handling, and pressState is only cleared by an ACTION_UP or
        // ACTION_CANCEL that reaches the code below.
        if (event.pointerCount > 1) return false // 不支持多指触控

        if (!isLongPress) return false

        when (event.action) {
            MotionEvent.ACTION_MOVE -> {
                // Moves that come sooner than 500 ms after the gesture's down time are left
                // unhandled, so they cannot move a thumb right after the long press.
                if (event.eventTime - event.downTime < 500) return false // 小于500ms不做处理
                return when (pressState) {
                    HIT_THUMB_START, HIT_THUMB_END -> {
                        onThumbMoved(event)
                    }
                    else -> false
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // 保存修改
                when (pressState) {
                    HIT_THUMB_START, HIT_THUMB_END -> {
                        // The range is committed only on release or cancel while a thumb is held;
                        // either way the press state is cleared.
                        listener?.onRangeChanged(rangeStart, rangeEnd, reversed)
                    }
                }
                pressState = HIT_NOTHING
                isLongPress = false
            }
        }
        // After a commit, or after a move this overlay did not consume, the event is still passed
        // to the base class.
        return super.onTouchEvent(event, mapView)
    }

    private fun onDown(downX: Float, downY: Float): Boolean {
        val roundPoints = roundPoints ?: return false
        if (roundPoints.isNullOrEmpty()) return false
        if (mapProjection == null) return false

        // The start thumb is tested first, so when both thumbs sit within 30 dp of the touch the
        // start thumb is picked.
        if (hitTestOnThumb(downX, downY, rangeStart, dp2px(30.0f).toFloat())) {
            // 起始端
            // 震动
            VibrationUtils.vibrate(context)
            pressState = HIT_THUMB_START
        } else if (hitTestOnThumb(downX, downY, rangeEnd, dp2px(30.0f).toFloat())) {
            // 终点端
            // 震动
            VibrationUtils.vibrate(context)
            pressState = HIT_THUMB_END
        } else {
            return false
        }

        return false // 让后续操作继续
    }

    private fun isPressed(): Boolean {
        return isLongPress && (pressState == HIT_THUMB_START || pressState == HIT_THUMB_END)
    }

    private fun hitTest(x: Float, y: Float): Int {
        touchAreas.forEachIndexed { index, region ->
            if (region.contains(x.toInt(), y.toInt())) {
                return index
            }
        }
        return -1
    }

    /**
     * Compares the straight-line pixel distance from the press to the point at visualIndex with
     * width; for example a thumb at (100,100) and a press at (130,140) are 50 px apart, a hit if
     * 30 dp comes to 60 px.
     */
    private fun hitTestOnThumb(pressX: Float, pressY: Float, visualIndex: Int, width: Float): Boolean {
        val roundPoints = roundPoints ?: return false
        if (roundPoints.isNullOrEmpty()) return false

        val pj = mapProjection ?: return false
        if (visualIndex < 0) return false
        if (visualIndex >= roundPoints.size) return false

        val screenPoint = getScreenPoint(pj, roundPoints[visualIndex])

        // 计算距离
        val distance = Math.sqrt(((screenPoint.x - pressX) * (screenPoint.x - pressX) + (screenPoint.y - pressY) * (screenPoint.y - pressY)).toDouble())
        if (distance <= width) {
            return true
        }
        return false
    }

    /**
     * Snaps the held thumb to the first point, in list order, within 30 dp of the finger; if none
     * is close enough the range stays as it is, but the listener is still told and the map is
     * redrawn.
     */
    private fun onThumbMoved(e: MotionEvent): Boolean {
        val x = e.x
        val y = e.y

        var hitIndex: Int = -1
        var hit = false

        // 判定当前点是否在线上：
        roundPoints?.indices?.forEach { index ->
            if ((hitIndex == -1) && hitTestOnThumb(x, y, index, dp2px(30.0f).toFloat())) {
                // The hitIndex == -1 check keeps the earliest match, because return@forEach only
                // ends the current lambda call and does not stop the loop.
                hitIndex = index
                hit = true
                return@forEach
            }
        }

        // The start and end thumbs are set on their own, so rangeStart can end up greater than
        // rangeEnd or equal to it.
        if (hit) {
            when (pressState) {
                HIT_THUMB_START -> {
                    rangeStart = hitIndex
                }
                HIT_THUMB_END -> {
                    rangeEnd = hitIndex
                }
            }
        }

        // Called on every handled move with the live indices, while onRangeChanged is left for the
        // release.
        listener?.onRangeChanging(rangeStart, rangeEnd, reversed)
        map.invalidate()

        return true
    }

    fun reset() {
    }

    override fun setOnRangeChangedListener(listener: IRoundThumbOverlay.OnRangeChangedListener?) {
        this.listener = listener
    }

    /**
     * The setter also clears nothing, so a draw suppressed by that flag starts again once either
     * index is assigned.
     */
    override var rangeStart: Int = 0
        set(value) {
            field = value
            nothing = false
        }

    override var rangeEnd: Int = 0
        set(value) {
            field = value
            nothing = false
        }

    override fun setReversed(reverse: Boolean) {
        reversed = reverse
    }
}
