/*
 * Lets the user build a polygon on the map by touch, keeping the vertices in the mutable list
 * `boundPoints`. A quick tap on empty map appends a vertex, a tap on an edge inserts a vertex into
 * that edge, and a tap on a vertex removes it. Holding a vertex for 400ms and then moving drags
 * it, changing that same LatLng object in place. Touch state from ACTION_DOWN is kept in fields
 * and read by the later MOVE and UP events. `foregroundDraw` paints the outline and fill, then the
 * vertex dots, then an area label when the shape is closed; `pickerWarming` holds the same list
 * reference and decides whether the outline turns red.
 */
package com.ralranix.agri.mapping.map.osm.overlay

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.Rect
import android.view.MotionEvent

import com.ralranix.agri.base.util.MapObjectRes
import com.ralranix.agri.common.utils.UIHelper
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.core.IMapProjection
import com.ralranix.agri.map.core.model.LatLngBounds
import com.ralranix.agri.map.core.overlay.IMapForegroundOverlay
import com.ralranix.agri.map.osmdroid.overlay.OsmOverlay
import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.LatLng
import com.dorravia.support.geo.util.SphericalUtil
import com.dorravia.support.unit.AreaUnits

import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView

/**
 * Reports every edit to `onMapPickerAction` after the list has already been changed.
 */
class MapPickerOverlay(map: IMap) : OsmOverlay(map), IMapForegroundOverlay {

    // 是否是拖动的状态
    private var isDrag = false

    // 手指按下的点的位置
    private var startX: Float = 0f
    private var startY: Float = 0f

    private var bounderColor: Int = Color.WHITE
    private var pointColor: Int = MapObjectRes.color.BOUND_POINT
    private var pointBounderColor: Int = MapObjectRes.color.BOUND_POINT_ACTIVATED_BORDER
    private var pointLastColor: Int = MapObjectRes.color.POINT_LAST
    private var fillColor: Int = MapObjectRes.color.BOUND_FILL

    private val tempPath: Path = Path()
    private val reusedPoint = android.graphics.Point()

    private val uiHelper: UIHelper = UIHelper(map.view.context)

    private var bounderWidth: Float = MapObjectRes.dimen.LINE_SIZE_2
    private var pointRadius: Float = MapObjectRes.dimen.POINT_RADIUS_ACTIVATED
    private var pointLastRadius: Float = MapObjectRes.dimen.POINT_RADIUS_LAST

    private val tempPaint = Paint()
    private val areaSizeUnit = AreaUnits.getDefault()

    // 点击边框时  如果边框里面有点  拖动将移动点的坐标
    private var hitBoundPoint = false
    /**
     * Time of the latest ACTION_DOWN, used for both the 400ms long-press threshold and the 300ms
     * tap threshold.
     */
    private var startTouchTime = System.currentTimeMillis()
    /**
     * Side length of the square hit box around each vertex; half of it extends on each side, so at
     * density 3 this is 90px, or ±45px around the vertex.
     */
    private val hitBound = uiHelper.dp2px(30f)
    /**
     * The vertex under the finger, as the same object held in `boundPoints`, so dragging edits the
     * list element directly.
     */
    private var hitBoundLatLng: ILatLng? = null

    // 边界范围
    private var boundPoints: MutableList<LatLng> = ArrayList()

    // 是否闭合的
    private var isClose = true

    /**
     * Index of the hit edge's start vertex, or -1 when no edge was hit.
     */
    private var hitBoundPosition = -1

    // 自动告警处理对象
    var pickerWarming: IPickerWarming = DefaultPickerWarming()
        set(value) {
            // Hands the current list to the new warming object so it checks the live vertices.
            field = value
            value.setPoints(boundPoints)
        }

    // 是否可选
    var isPickable = true

    var onMapPickerAction: OnMapPickerAction? = null

    init {
        tempPaint.isAntiAlias = true
        pickerWarming.setPoints(boundPoints)
    }

    fun setBounderColor(color: Int) {
        bounderColor = color
    }

    fun setPointBounderColor(color: Int) {
        pointBounderColor = color
    }

    fun setPointColor(color: Int) {
        pointColor = color
    }

    fun setPointLastColor(color: Int) {
        pointLastColor = color
    }

    fun setFillColor(color: Int) {
        fillColor = color
    }

    fun setBounderWidth(bounderWidth: Float) {
        this.bounderWidth = bounderWidth
    }

    fun isClose(isClose: Boolean) {
        this.isClose = isClose
    }

    /**
     * Exposes the live list, not a copy; assigning a new list also passes it to `pickerWarming`.
     */
    var points: MutableList<LatLng>
        get() = boundPoints
        set(points) {
            boundPoints = points
            pickerWarming.setPoints(points)
        }

    override fun foregroundDraw(canvas: Canvas, map: IMap) {
        val projection = map.projection
        // Draws the outline first so the vertex dots drawn next sit on top of it.
        drawBound(canvas, getBound(boundPoints, projection), pickerWarming.isWarming())
        drawBoundPoint(canvas, boundPoints, projection)
        if (isClose) {
            drawInfo(canvas, projection)
        }
    }

    private fun drawInfo(canvas: Canvas, projection: IMapProjection) {
        // An area needs at least 3 vertices.
        if (boundPoints.size < 3) {
            return
        }

        // The label goes at the center of the bounding box, not the polygon centroid, so for a
        // concave shape it can fall outside the fill.
        val center = LatLngBounds.fromPoints(boundPoints).center
        val pos = projection.toPixels(center)

        val paint = tempPaint
        val area = SphericalUtil.computeArea(boundPoints)
        val text = areaSizeUnit.formatFromStandard(area)
        // First pass draws the text thick in the shadow color; the second pass, at the same spot,
        // draws it thin in the text color, leaving an outline around the glyphs.
        paint.apply {
            style = Paint.Style.FILL_AND_STROKE
            color = MapObjectRes.color.TEXT_SHADOW
            strokeWidth = MapObjectRes.dimen.TEXT_SHADOW_SIZE
            textSize = MapObjectRes.dimen.TEXT_SIZE_3
            pathEffect = null
        }
        // Centers the text horizontally; y is the baseline, so the text sits just above the center
        // point.
        val measureText = paint.measureText(text.toString())
        canvas.drawText(text, pos.x.toFloat() - measureText / 2, pos.y.toFloat(), paint)
        paint.apply {
            color = MapObjectRes.color.TEXT
            style = Paint.Style.FILL
        }
        canvas.drawText(text, pos.x.toFloat() - measureText / 2, pos.y.toFloat(), paint)
    }

    // 绘制关键点
    private fun drawBoundPoint(
        canvas: Canvas,
        points: List<LatLng>,
        projection: IMapProjection
    ) {
        if (points.size <= 0) return
        val size = points.size
        val paint = tempPaint
        for (i in 0 until size) {
            val p = points[i]
            val pos = projection.toPixels(p)
            // The last vertex gets its own color and radius, marking the end that the next
            // appended tap will join.
            val isLast = i == size - 1
            paint.apply {
                style = Paint.Style.FILL_AND_STROKE
                color = pointBounderColor
                strokeWidth = bounderWidth
            }
            // The border circle is filled and also stroked, so it reaches radius + width/2; the
            // inner fill below covers only the radius, leaving a ring width/2 wide. For example,
            // radius 10 and width 4 give a 2px ring.
            canvas.drawCircle(
                pos.x.toFloat(),
                pos.y.toFloat(),
                if (isLast) pointLastRadius else pointRadius,
                paint
            )

            paint.apply {
                color = if (isLast) pointLastColor else pointColor
                style = Paint.Style.FILL
            }
            canvas.drawCircle(
                pos.x.toFloat(),
                pos.y.toFloat(),
                if (isLast) pointLastRadius else pointRadius,
                paint
            )
        }
    }

    // 绘制边框
    private fun drawBound(canvas: Canvas, path: Path?, warming: Boolean) {
        if (path == null) return
        val paint = tempPaint
        // The paint is shared, so any leftover effect must be cleared before drawing.
        paint.pathEffect = null
        val color = if (warming) Color.RED else bounderColor
        // Only a closed shape is filled; an open one shows just the line.
        if (isClose) {
            paint.apply {
                style = Paint.Style.FILL
                this.color = fillColor
            }
            canvas.drawPath(path, paint)
        }
        paint.apply {
            strokeWidth = bounderWidth
            style = Paint.Style.STROKE
            this.color = color
        }
        canvas.drawPath(path, paint)
    }

    // 获取边框的地理路径
    private fun getBound(points: List<LatLng>, projection: IMapProjection): Path? {
        if (points.isEmpty()) {
            return null
        }
        val path = tempPath
        path.rewind()
        val position = projection.toPixels(points[0])
        path.moveTo(position.x.toFloat(), position.y.toFloat())
        for (lng in points) {
            val position2 = projection.toPixels(lng)
            path.lineTo(position2.x.toFloat(), position2.y.toFloat())
        }

        // With fewer than 3 vertices the path stays open; 2 vertices draw as a single segment.
        if (isClose && points.size >= 3) {
            path.close()
        }
        return path
    }

    override fun onTouchEvent(e: MotionEvent, mapView: MapView): Boolean {
        // When picking is off, every event goes straight to the default handling.
        if (!isPickable) {
            return super.onTouchEvent(e, mapView)
        }
        val projection = mapView.projection
        when (e.action) {
            MotionEvent.ACTION_DOWN -> {
                startX = e.x
                startY = e.y

                // 判断是不是点上
                for (latLng in boundPoints) {
                    val lat = latLng.latitude
                    val lng = latLng.longitude
                    val point = projection.toPixels(GeoPoint(lat, lng), reusedPoint)
                    val bound = Rect(
                        point.x - hitBound / 2,
                        point.y - hitBound / 2,
                        point.x + hitBound / 2,
                        point.y + hitBound / 2
                    )
                    if (bound.contains(startX.toInt(), startY.toInt())) {
                        hitBoundPoint = true
                        hitBoundLatLng = latLng
                        break
                    }
                }

                // Edge test covering every edge, including the one from the last vertex back to
                // the first, whether or not the shape is closed; the segment test is given a 10dp
                // tolerance.
                val size = boundPoints.size
                for (i in 0 until size) {
                    val start = boundPoints[i]
                    val end = if (i < size - 1) boundPoints[i + 1] else boundPoints[0]
                    val startPoint =
                        projection.toPixels(GeoPoint(start.latitude, start.longitude), null)
                    val endPoint = projection.toPixels(GeoPoint(end.latitude, end.longitude), null)
                    val isOnSegment = isOnSegment(
                        Point(startX.toInt(), startY.toInt()),
                        startPoint,
                        endPoint,
                        uiHelper.dp2px(10f)
                    )
                    if (isOnSegment) {
                        hitBoundPosition = i
                        break
                    }
                }
                startTouchTime = System.currentTimeMillis()
                mapView.invalidate()
            }

            MotionEvent.ACTION_MOVE -> {
                val time = System.currentTimeMillis()
                val x = e.x
                val y = e.y

                // Dragging starts only when a MOVE arrives more than 400ms after touching down on
                // a vertex; the vibration fires once, on entering drag.
                if (hitBoundPoint && time - startTouchTime > 400) {
                    if (!isDrag) {
                        uiHelper.vibrate()
                    }
                    isDrag = true
                }

                if (isDrag) {
                    // Moves the held vertex to the finger's current map position; the redraw below
                    // shows it at once.
                    val pos = projection.fromPixels(x.toInt(), y.toInt())
                    hitBoundLatLng?.latitude = pos.latitude
                    hitBoundLatLng?.longitude = pos.longitude
                    hitBoundLatLng?.let { onMapPickerAction?.onDragPoint(it) }
                }

                mapView.invalidate()
            }

            // Clears the drag and hit flags without calling `onDragPointEnd`.
            MotionEvent.ACTION_CANCEL -> {
                isDrag = false
                hitBoundPoint = false
                hitBoundPosition = -1
            }

            MotionEvent.ACTION_UP -> {
                val x = e.x
                val y = e.y
                // 移动小于3dp且小于300ms视为点击事件
                if ((System.currentTimeMillis() - startTouchTime) < 300 && !isDrag && Math.abs(x - startX) < uiHelper.dp2px(
                        3f
                    ) &&
                    Math.abs(y - startY) < uiHelper.dp2px(3f)
                ) {
                    if (hitBoundPoint) {
                        val hitBoundLatLng = hitBoundLatLng
                        // Removes by equality, so the first vertex equal to the hit one is
                        // removed.
                        boundPoints.remove(hitBoundLatLng)
                        hitBoundLatLng?.let {
                            onMapPickerAction?.onRemovePoint(it)
                        }
                    } else {
                        if (hitBoundPosition >= 0) {
                            if (hitBoundPosition < boundPoints.size) {
                                val geoPoint = projection.fromPixels(
                                    startX.toInt(),
                                    startY.toInt()
                                )
                                val newPoint = LatLng(geoPoint.latitude, geoPoint.longitude)
                                // Hitting edge i, which runs from i to i+1, inserts the new vertex
                                // at i+1; for the closing edge (i = size-1) it is appended, which
                                // places it between the last and first vertices.
                                boundPoints.add(hitBoundPosition + 1, newPoint)
                                onMapPickerAction?.onPickPoint(newPoint)
                            }
                        } else {
                            // No vertex or edge was hit, so the tap appends a new last vertex at
                            // the touch-down position.
                            val pos = projection.fromPixels(
                                startX.toInt(),
                                startY.toInt()
                            )
                            val newPoint = LatLng(pos.latitude, pos.longitude)
                            boundPoints.add(newPoint)
                            onMapPickerAction?.onPickPoint(newPoint)
                        }
                    }
                }

                // The drag-end callback and the isDrag reset happen only when a vertex is held.
                if (isDrag) {
                    hitBoundLatLng?.let {
                        onMapPickerAction?.onDragPointEnd(it)
                        isDrag = false
                    }
                }
                hitBoundPoint = false
                hitBoundPosition = -1
                mapView.invalidate()
            }
        }
        // Consumes events while dragging so the map does not pan; otherwise the event passes on.
        // On the UP that ends a drag, isDrag is already false, so that event also passes on.
        return if (isDrag) true else super.onTouchEvent(e, mapView)
    }

    /**
     * Assigns a new empty list instead of clearing the old one, so any list obtained earlier
     * through `points` keeps its contents.
     */
    fun reset() {
        isDrag = false
        hitBoundPoint = false
        hitBoundLatLng = null
        startX = 0f
        startY = 0f
        hitBoundPosition = -1
        boundPoints = ArrayList()
        pickerWarming.setPoints(boundPoints)
    }

    interface OnMapPickerAction {
        fun onPickPoint(latLng: ILatLng)
        fun onDragPoint(latLng: ILatLng)
        fun onDragPointEnd(latLng: ILatLng)
        fun onRemovePoint(latLng: ILatLng)
    }
}
