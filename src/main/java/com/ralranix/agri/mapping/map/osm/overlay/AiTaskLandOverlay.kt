/*
 * Draws AI-recognized lands on an osmdroid map and turns short taps into land-click callbacks.
 * setData copies the land list. Each draw pass walks that list by index, picks shapes by
 * recognitionType, highlights entries whose index is in the selection list, and then overlays each
 * land's obstacles. All drawing helpers share one Path and one Paint, so each helper sets the
 * paint attributes it needs, and each path builder overwrites the previous path. onTouchEvent
 * records the press position and time. On release, a quick and nearly still touch is hit-tested
 * against land outlines in list order, and the first hit's index goes to the listener.
 */
package com.ralranix.agri.mapping.map.osm.overlay

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.view.MotionEvent

import com.ralranix.agri.base.util.MapObjectRes
import com.ralranix.agri.common.utils.UIHelper
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.core.model.LatLngBounds
import com.ralranix.agri.map.osmdroid.overlay.OsmOverlay
import com.ralranix.agri.mapping.model.AiTaskLand
import com.ralranix.agri.mapping.utils.ColorUtil
import com.dorravia.support.geo.LatLng
import com.dorravia.support.geo.LatLngAlt
import com.dorravia.support.unit.AreaUnits
import com.dorravia.support.unit.LengthUnits
import com.dorravia.support.unit.Unit

import kotlin.math.abs

import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.Projection

class AiTaskLandOverlay(map: IMap) : OsmOverlay(map) {
    /**
     * These hold the screen position and time of the last ACTION_DOWN, which ACTION_UP compares
     * against to tell a tap from a drag.
     */
    private var startX: Float = 0f
    private var startY: Float = 0f
    /**
     * This path is reused for every outline built while drawing and hit-testing. Each builder
     * rewinds it, so a returned path stays valid only until the next builder call.
     */
    private val tempPath: Path = Path()
    private val tempPaint: Paint = Paint()
    private val uiHelper = UIHelper(map.view.context)
    private val areaSizeUnit: Unit = AreaUnits.getDefault()
    private val lengthSizeUnit: Unit = LengthUnits.getDefault()
    private val data = mutableListOf<AiTaskLand>()
    private val taskBound = mutableListOf<LatLng>()
    var onLandClickListener: OnLandClickListener? = null
    /**
     * Holds positions in data, not land ids, and addSelectedLand keeps each position at most once.
     */
    private val selectedLand = arrayListOf<Int>()
    private var startTouchTime: Long

    init {
        tempPaint.isAntiAlias = true
        startTouchTime = System.currentTimeMillis()
    }

    fun addSelectedLand(position: Int) {
        if (!selectedLand.contains(position)) {
            this.selectedLand.add(position)
        }
    }

    fun removeSelectedLand(position: Int) {
        if (selectedLand.contains(position)) {
            // Integer.valueOf forces remove(Object), so the value is removed rather than the
            // element at that index: removing 5 from [2, 5] leaves [2].
            this.selectedLand.remove(Integer.valueOf(position))
        }
    }

    fun clearSelectedLand() {
        selectedLand.clear()
    }

    fun isSelectedLand(position: Int): Boolean {
        return selectedLand.contains(position)
    }

    override fun draw(canvas: Canvas?, mapView: MapView?, shadow: Boolean) {
        // Drawing stops when the overlay is hidden or when the canvas, map view or projection is
        // missing.
        if (!isVisible) return

        if (canvas == null) return
        if (mapView == null) return

        val pj = mapView.projection ?: return

        data.forEachIndexed { index, land ->

            val isSelected = selectedLand.contains(index)

            // Types other than these three get no outline or label, but their obstacles below are
            // still drawn.
            when (land.recognitionType) {
                "land" -> {
                    val bound = getBound(land.points, pj)
                    drawBound(canvas, bound, isSelected)
                    drawLandInfo(canvas, pj, land, isSelected)
                }
                "teaGarden" -> {
                    // The center-line path has to be drawn before getBound runs, because both
                    // calls return the shared tempPath and getBound rewinds it.
                    val segment = getSegmentPath(land.centerPoints, pj)
                    drawSegment(canvas, segment, isSelected)
                    val bound = getBound(land.points, pj)
                    drawSegmentBound(canvas, bound, isSelected)
                    drawLandInfo(canvas, pj, land, isSelected)
                }
                "tree" -> {
                    val bound = getBound(land.points, pj)
                    drawBound(canvas, bound, isSelected)
                    drawLandInfo(canvas, pj, land, isSelected)
                }
            }
            // 画障碍物信息
            val obstacle = land.obstacle
            if (obstacle.isNotEmpty()) {
                // Obstacles are drawn after the land's own shapes so they appear on top of that
                // land.
                obstacle.forEach {
                    drawObstacle(canvas, getBound(it.points, pj))
                }
            }
        }
    }

    /**
     * Projects each vertex to screen pixels. The first vertex is used for moveTo and again for
     * lineTo, which adds a zero-length segment. Only three or more vertices are closed into a
     * ring, so two vertices give an open line. Empty input returns null and leaves tempPath
     * untouched.
     */
    private fun getBound(points: List<LatLng>, pj: Projection): Path? {
        if (points.isEmpty()) return null
        val path = tempPath
        path.rewind()
        GeoPoint(points[0].latitude, points[0].longitude).let {
            val fp = Point()
            pj.toPixels(it, fp)
            path.moveTo(fp.x.toFloat(), fp.y.toFloat())
        }
        points.forEach {
            val fp = Point()
            pj.toPixels(GeoPoint(it.latitude, it.longitude), fp)
            path.lineTo(fp.x.toFloat(), fp.y.toFloat())
        }
        if (points.size >= 3) path.close()
        return path
    }

    /**
     * Projects the same way as getBound but never closes the path, because the center points form
     * a line rather than an area.
     */
    private fun getSegmentPath(points: List<LatLngAlt>, pj: Projection): Path? {
        if (points.isEmpty()) return null
        val path = tempPath
        path.rewind()
        GeoPoint(points[0].latitude, points[0].longitude).let {
            val fp = Point()
            pj.toPixels(it, fp)
            path.moveTo(fp.x.toFloat(), fp.y.toFloat())
        }
        points.forEach {
            val fp = Point()
            pj.toPixels(GeoPoint(it.latitude, it.longitude), fp)
            path.lineTo(fp.x.toFloat(), fp.y.toFloat())
        }
        return path
    }

    private fun drawTaskBound(canvas: Canvas, path: Path?) {
        if (path == null) {
            return
        }

        val paint = tempPaint

        paint.pathEffect = null
        paint.style = Paint.Style.FILL_AND_STROKE
        paint.color = MapObjectRes.color.BOUND_FILL
        paint.strokeWidth = MapObjectRes.dimen.BOUND_BORDER
        canvas.drawPath(path, paint)

        paint.style = Paint.Style.STROKE
        paint.color = MapObjectRes.color.BOUND
        canvas.drawPath(path, paint)
    }


    /**
     * Stroke only, so the center line gets no fill, and its color follows the selection state.
     */
    private fun drawSegment(canvas: Canvas, path: Path?, isSelected: Boolean) {
        if (path == null) return

        val paint = tempPaint

        paint.color =
            if (isSelected) MapObjectRes.color.AI_OBJECT_ACTIVATED
            else MapObjectRes.color.AI_OBJECT
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = MapObjectRes.dimen.LINE_SIZE_2
        canvas.drawPath(path, paint)
    }

    /**
     * Uses the same two-pass fill and border as drawBound, here for tea garden outlines.
     */
    private fun drawSegmentBound(canvas: Canvas, path: Path?, isSelected: Boolean) {
        if (path == null) return

        val paint = tempPaint

        paint.pathEffect = null
        paint.style = Paint.Style.FILL_AND_STROKE
        paint.color =
            if (isSelected) MapObjectRes.color.AI_OBJECT_ACTIVATED_FILL
            else MapObjectRes.color.AI_OBJECT_FILL
        paint.strokeWidth = MapObjectRes.dimen.LINE_SIZE_1
        canvas.drawPath(path, paint)

        paint.style = Paint.Style.STROKE
        paint.color =
            if (isSelected) MapObjectRes.color.AI_OBJECT_ACTIVATED
            else MapObjectRes.color.AI_OBJECT
        canvas.drawPath(path, paint)
    }

    /**
     * Paints the same path twice: first FILL_AND_STROKE in the fill color, then STROKE in the
     * border color, so the border color ends up on the edge.
     */
    private fun drawBound(canvas: Canvas, path: Path?, isSelected: Boolean) {
        if (path == null) return

        val paint = tempPaint

        paint.pathEffect = null
        paint.style = Paint.Style.FILL_AND_STROKE
        paint.color =
            if (isSelected) MapObjectRes.color.AI_OBJECT_ACTIVATED_FILL
            else MapObjectRes.color.AI_OBJECT_FILL
        paint.strokeWidth = MapObjectRes.dimen.LINE_SIZE_1
        canvas.drawPath(path, paint)

        paint.style = Paint.Style.STROKE
        paint.color =
            if (isSelected) MapObjectRes.color.AI_OBJECT_ACTIVATED
            else MapObjectRes.color.AI_OBJECT
        canvas.drawPath(path, paint)
    }

    private fun drawObstacle(canvas: Canvas, path: Path?) {
        if (path == null) return

        val paint = tempPaint

        paint.pathEffect = null
        // The fill uses the obstacle color run through ColorUtil.getAlphaColor with 48, while the
        // border below uses the unmodified color.
        val obstacleColor = MapObjectRes.color.OBSTACLE
        val obstacleFillColor =
            ColorUtil.getAlphaColor(obstacleColor, 48)
        paint.style = Paint.Style.FILL
        paint.color = obstacleFillColor
        paint.strokeWidth = MapObjectRes.dimen.OBSTACLE_BORDER
        canvas.drawPath(path, paint)

        paint.style = Paint.Style.STROKE
        paint.color = obstacleColor
        canvas.drawPath(path, paint)
    }

    private fun drawLandInfo(
        canvas: Canvas,
        pj: Projection,
        land: AiTaskLand,
        selected: Boolean,
    ) {
        // Labels appear only at zoom 18 and above. Tree labels also need zoom above 21, so at zoom
        // 18 through 21 a tree draws no text.
        if (pj.getZoomLevel() < 18) return
        val points = land.points
        if (points.isEmpty()) return

        // Tea garden labels are anchored at the last vertex, and the other types at the center of
        // the bounding box.
        val lastLatLng = points[points.size - 1]
        val center = LatLngBounds.fromPoints(points).center
        val point = pj.toPixels(GeoPoint(center.latitude, center.longitude), null)
        val eptPoint = pj.toPixels(GeoPoint(lastLatLng.latitude, lastLatLng.longitude), null)

        val paint = tempPaint

        val id = land.id
        val areaSize: String = areaSizeUnit.formatFromStandard(land.getAreaSize())

        paint.style = Paint.Style.FILL_AND_STROKE
        paint.color = MapObjectRes.color.TEXT_SHADOW
        paint.strokeWidth = MapObjectRes.dimen.TEXT_SHADOW_SIZE
        // Text size must be set before measureText, descent and ascent, since the label width and
        // line height are both read from this paint.
        paint.textSize = MapObjectRes.dimen.TEXT_SIZE_3
        paint.pathEffect = null
        // The id is measured without the '#'. Both lines start half that width left of the anchor,
        // and the second line sits one text height (descent minus ascent) below the first.
        val idWidth = paint.measureText(id.toString())
        val textHeight = paint.descent() - paint.ascent()
        // Run twice: first pass draws the text shadow, second pass the text itself
        val tempRun = Runnable {
            when (land.recognitionType) {
                "land" -> {
                    canvas.drawText(
                        "#" + id, point.x - idWidth / 2,
                        point.y.toFloat(), paint
                    )
                    canvas.drawText(
                        areaSize, point.x - idWidth / 2,
                        point.y + textHeight, paint
                    )
                }

                "teaGarden" -> {
                    val length: String = lengthSizeUnit.formatFromStandard(land.segmentLength)
                    canvas.drawText(
                        "#" + id, eptPoint.x - idWidth / 2,
                        eptPoint.y.toFloat(), paint
                    )
                    canvas.drawText(
                        length, eptPoint.x - idWidth / 2,
                        eptPoint.y + textHeight, paint
                    )
                }

                "tree" -> {
                    if (pj.zoomLevel > 21) {
                        canvas.drawText(
                            "#" + id, point.x - idWidth / 2,
                            point.y.toFloat(), paint
                        )
                    }
                }
            }
        }
        // The first pass uses a wide FILL_AND_STROKE in the shadow color, which draws an outline
        // behind the glyphs.
        tempRun.run()

        // The second pass repaints the same text with FILL only, in the selected or normal text
        // color, on top of the shadow.
        if (selected) {
            paint.color = MapObjectRes.color.COLOR_SELECTED
        } else {
            paint.color = MapObjectRes.color.TEXT
        }
        paint.style = Paint.Style.FILL
        tempRun.run()
    }


    /**
     * Copies the caller's list, so later changes to that list do not affect drawing. The method
     * does not request a redraw itself.
     */
    fun setData(data: List<AiTaskLand>) {
        this.data.clear()
        this.data.addAll(data)
    }

    override fun onTouchEvent(event: MotionEvent, mapView: MapView): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                startTouchTime = System.currentTimeMillis()
                startX = event.x
                startY = event.y
            }

            MotionEvent.ACTION_UP -> {
                val eventX = event.x
                val eventY = event.y
                // A touch counts as a click only if it is released within 300 ms and has moved
                // less than 2 dp on each axis. For example, a release after 250 ms that is 1 dp
                // away fires onClickEvent, but one after 400 ms does not.
                if ((System.currentTimeMillis() - startTouchTime < 300) &&
                    abs(eventX - startX) < uiHelper.dp2px(2f) &&
                    abs(eventY - startY) < uiHelper.dp2px(2f)
                ) {
                    onClickEvent(event, mapView)
                }
            }
        }
        // The event is always passed on and the superclass result returned, so this overlay never
        // consumes the touch itself.
        return super.onTouchEvent(event, mapView)
    }

    private fun onClickEvent(event: MotionEvent, mapView: MapView) {
        val onLandClickListener = onLandClickListener

        val selectLand: MutableList<Int> = mutableListOf()
        // Lands are tested in list order, and the loop stops at the first outline containing the
        // touch, so overlapping lands report the earlier index. A land with no points is skipped
        // because getBound returns null.
        for (land in data) {
            val points: List<LatLng> = land.points
            val projection = mapView.projection
            val bound = getBound(points, projection)
            if (bound != null) {
                if (contains(bound, event)) {
                    selectLand.add(data.indexOf(land))
                    break
                }
            }
        }

        if (selectLand.isNotEmpty()) {
            val position = selectLand[0]
            onLandClickListener?.onLandClick(position)
        }
    }

    /**
     * Stores a copy of the task boundary, and getTaskBound returns that internal list directly.
     */
    fun setTaskBound(taskBound: List<LatLng>) {
        this.taskBound.clear()
        this.taskBound.addAll(taskBound)
    }

    fun getTaskBound(): List<LatLng> {
        return taskBound
    }

    interface OnLandClickListener {
        fun onLandClick(position: Int)
    }

}
