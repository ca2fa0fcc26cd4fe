/*
 * Draws one field boundary polygon and a list of obstacle polygons, and reports taps on obstacles
 * to a listener. Both kinds of polygon are built into the single tempPath and painted with one
 * shared Paint, so each path must be drawn or hit-tested before the next one is built. Obstacles
 * are identified by their index in the current list. selectedPositions stores those indices, draw
 * thickens the outline of selected obstacles, and a tap reports the index together with the
 * obstacle. Setters only store data and do not redraw, so changes appear on the next draw.
 */
package com.ralranix.agri.mapping.map.osm.overlay

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.view.MotionEvent

import com.ralranix.agri.base.util.MapObjectRes
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.osmdroid.overlay.OsmOverlay
import com.ralranix.agri.mapping.model.RecordPoint
import com.ralranix.agri.mapping.model.SurveyLand

import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.Projection

class RecognitionObstacleOverlay(map: IMap) : OsmOverlay(map) {
    /**
     * Null until setBound is called; while it is null, only the obstacles are drawn.
     */
    private var bound: SurveyLand.Bound? = null
    private var obstacles: List<SurveyLand.Obstacle> = mutableListOf()
    /**
     * Indices into obstacles. setObstacles does not clear them, so they apply to whatever list is
     * current.
     */
    private val selectedPositions = mutableListOf<Int>()
    private val tempPath = Path()
    private val reusedPoint = Point()
    private val tempPaint = Paint()
    private var onObstacleClickListener: OnObstacleClickListener? = null

    init {
        tempPaint.isAntiAlias = true
    }

    fun setBound(bound: SurveyLand.Bound) {
        this.bound = bound
    }

    fun setOnObstacleClickListener(onObstacleClickListener: OnObstacleClickListener) {
        this.onObstacleClickListener = onObstacleClickListener
    }

    fun isSelected(position: Int): Boolean {
        return selectedPositions.contains(position)
    }

    /**
     * Each index is kept at most once, and removing an index that is not present does nothing.
     * remove removes the value, not the element at that position.
     */
    fun setSelected(position: Int, selected: Boolean) {
        if (selected && selectedPositions.contains(position)) {
        } else if (selected) {
            selectedPositions.add(position)
        } else {
            if (selectedPositions.contains(position)) {
                selectedPositions.remove(position)
            }
        }
    }

    /**
     * Returns the live list, so the caller sees later selections and clears.
     */
    fun getSelected(): List<Int> {
        return this.selectedPositions
    }

    fun clearSelected() {
        selectedPositions.clear()
    }

    override fun draw(canvas: Canvas?, osmMapView: MapView?, shadow: Boolean) {
        if (canvas == null) {
            return
        }
        val mapView = osmMapView ?: return
        val projection = mapView.projection ?: return

        // The bound is drawn first, so obstacles paint over it.
        bound?.let {
            val path = getBoundPath(it.points, projection)
            drawBound(canvas, path, true)
        }

        obstacles.forEach {
            val path = getObstaclePath(it.points, projection)
            // The list position, found by indexOf, is what the selection test compares against the
            // indices stored by setSelected.
            val position = obstacles.indexOf(it)
            drawObstacle(canvas, path, selectedPositions.contains(position), true)
        }
    }

    fun setObstacles(obstacles: List<SurveyLand.Obstacle>) {
        this.obstacles = obstacles
    }

    /**
     * Returns the shared tempPath, rewound and refilled, so any earlier result is overwritten; an
     * empty point list gives null. Points are joined in order and closed back to the first. The
     * first point is projected into reusedPoint, and the rest get new Points.
     */
    private fun getBoundPath(points: List<RecordPoint>, pj: Projection): Path? {
        if (points.isEmpty()) {
            return null
        }
        return tempPath.apply {
            rewind()
            val count = points.size
            val startPoint = points[0]
            val startP = pj.toPixels(GeoPoint(startPoint.latitude, startPoint.longitude), reusedPoint)
            moveTo(startP.x.toFloat(), startP.y.toFloat())
            for (i in 1 until count) {
                val point = points[i]
                val p = pj.toPixels(GeoPoint(point.latitude, point.longitude), null)
                lineTo(p.x.toFloat(), p.y.toFloat())
            }
            close()
        }
    }

    /**
     * With isHalfTransparent, the area is filled first and the border is stroked on top. Otherwise
     * only the border is stroked.
     */
    private fun drawBound(canvas: Canvas, path: Path?, isHalfTransparent: Boolean) {
        if (null == path) {
            return
        }
        tempPaint.apply {
            pathEffect = null
            if (isHalfTransparent) {
                style = Paint.Style.FILL
                color = MapObjectRes.color.BOUND_FILL
                strokeWidth = MapObjectRes.dimen.BOUND_BORDER
                canvas.drawPath(path, this)
            }

            style = Paint.Style.STROKE
            color = MapObjectRes.color.BOUND
            canvas.drawPath(path, this)
        }
    }

    /**
     * Builds the polygon the same way as getBoundPath, into the same tempPath.
     */
    private fun getObstaclePath(points: List<RecordPoint>, pj: Projection): Path? {
        if (points.isEmpty()) {
            return null
        }
        return tempPath.apply {
            rewind()
            val count = points.size
            val startPoint = points[0]
            val startP = pj.toPixels(GeoPoint(startPoint.latitude, startPoint.longitude), reusedPoint)
            moveTo(startP.x.toFloat(), startP.y.toFloat())
            for (i in 1 until count) {
                val point = points[i]
                val p = pj.toPixels(GeoPoint(point.latitude, point.longitude), null)
                lineTo(p.x.toFloat(), p.y.toFloat())
            }
            close()
        }
    }

    /**
     * The fill is always drawn; the outline is LINE_SIZE_3 when selected and LINE_SIZE_1
     * otherwise.
     */
    private fun drawObstacle(canvas: Canvas, path: Path?, isSelected: Boolean, isHalfTransparent: Boolean) {
        if (null == path) {
            return
        }
        tempPaint.apply {
            pathEffect = null
            style = Paint.Style.FILL
            color = MapObjectRes.color.OBSTACLE_ACTIVATED_FILL
            canvas.drawPath(path, this)

            style = Paint.Style.STROKE
            strokeWidth = if (isSelected) MapObjectRes.dimen.LINE_SIZE_3 else MapObjectRes.dimen.LINE_SIZE_1
            color = MapObjectRes.color.OBSTACLE
            canvas.drawPath(path, this)
        }
    }

    override fun onSingleTapConfirmed(e: MotionEvent?, mapView: MapView?): Boolean {
        val pj = mapView?.projection ?: return false
        val event = e ?: return false
        //click on obstacles
        for (obstacle in obstacles.asReversed()) {
            val position = obstacles.indexOf(obstacle)
            val path = getObstaclePath(obstacle.points, pj)
            val isTap = contains(path, event)
            if (isTap) {
                onObstacleClickListener?.onObstacleClick(position, obstacle)
                return true
            }
        }
        //default
        return super.onSingleTapConfirmed(e, mapView)
    }

    interface OnObstacleClickListener {
        fun onObstacleClick(position: Int, obstacle: SurveyLand.Obstacle)
    }
}
