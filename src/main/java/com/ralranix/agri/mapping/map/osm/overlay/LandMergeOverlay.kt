/*
 * Draws the lands given to setLands, each with its obstacles, and then one merge land given to
 * setMergeLand. On each frame a land is filled and outlined in the bound colors and each obstacle
 * gets a translucent obstacle fill and an obstacle outline. The merge land is painted last in the
 * AI object colors, so it covers whatever lies under it. Every shape is built in one shared Path
 * and painted with one shared Paint, so each path is drawn before the next one is built. Every
 * call here passes false for isSelected, so the activated colors stay unused.
 */
package com.ralranix.agri.mapping.map.osm.overlay

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.view.MotionEvent
import com.ralranix.agri.base.util.MapObjectRes
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.osmdroid.overlay.OsmOverlay
import com.ralranix.agri.mapping.model.AiTaskLand
import com.ralranix.agri.mapping.utils.ColorUtil
import com.dorravia.support.geo.LatLng
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.Projection

class LandMergeOverlay(map: IMap) : OsmOverlay(map) {
    private val lands = mutableListOf<AiTaskLand>()
    private var mergeLand: AiTaskLand? = null
    private val tempPath = Path()
    private val tempPaint = Paint()

    init {
        tempPaint.isAntiAlias = true
    }

    /**
     * Replaces the list contents; the new lands show on the next draw pass.
     */
    fun setLands(lands: List<AiTaskLand>) {
        this.lands.clear()
        this.lands.addAll(lands)
    }

    /**
     * Passing null leaves no merge land to draw.
     */
    fun setMergeLand(land: AiTaskLand?) {
        mergeLand = land
    }

    override fun draw(canvas: Canvas?, mapView: MapView?, shadow: Boolean) {
        if (canvas == null || mapView == null) return
        val pj = mapView.projection ?: return

        for (i in lands.indices) {
            val land = lands[i]
            // getBound returns the shared tempPath, so the land is drawn before its obstacles
            // rebuild that path.
            val path = getBound(land.points, pj)
            drawLandBound(canvas, path, false)

            val obstacles = land.obstacle
            if (obstacles.isNotEmpty()) {
                // Each obstacle path is drawn right after it is built, for the same reason.
                obstacles.forEach {
                    val obPath = getBound(it.points, pj)
                    drawObstacle(canvas, obPath)
                }
            }
        }
        // Built after all lands and obstacles, so it is the last shape painted on the frame.
        val mergePath = getMergeLandBoundPath(pj, mergeLand)
        drawBound(canvas, mergePath, false)
    }

    /**
     * Follows the same steps as getBound on the merge land's points. It returns null when there is
     * no merge land or it has no points.
     */
    private fun getMergeLandBoundPath(projection: Projection, mergeLand: AiTaskLand?) :Path? {
        if (mergeLand == null) return null
        val points = mergeLand.points
        if (points.isEmpty()) return null
        val path = tempPath
        path.rewind()
        points[0].run {
            val p = projection.toPixels(GeoPoint(latitude, longitude), null)
            path.moveTo(p.x.toFloat(), p.y.toFloat())
        }

        points.forEach { latlng ->
            projection.toPixels(GeoPoint(latlng.latitude, latlng.longitude), null).run {
                path.lineTo(x.toFloat(), y.toFloat())
            }
        }
        if (points.size >= 3) path.close()
        return path
    }

    /**
     * Rewinds and reuses tempPath and returns null for an empty list. Every point is lined to
     * after a moveTo on the first one, and only three or more points are closed into a polygon.
     */
    private fun getBound(points: List<LatLng>, projection: Projection): Path? {
        if (points.isEmpty()) return null
        val path = tempPath
        path.rewind()
        points[0].run {
            val p = projection.toPixels(GeoPoint(latitude, longitude), null)
            path.moveTo(p.x.toFloat(), p.y.toFloat())
        }

        points.forEach { latlng ->
            projection.toPixels(GeoPoint(latlng.latitude, latlng.longitude), null).run {
                path.lineTo(x.toFloat(), y.toFloat())
            }
        }
        if (points.size >= 3) path.close()
        return path
    }

    /**
     * With FILL_AND_STROKE at BOUND_BORDER width, the fill reaches half that width past the
     * outline. A second pass at the same width then strokes the border in the bound color.
     */
    private fun drawLandBound(canvas: Canvas, path: Path?, isSelected: Boolean) {
        if (path == null) return
        val paint = tempPaint
        paint.pathEffect = null

        paint.style = Paint.Style.FILL_AND_STROKE
        paint.color =
            if (isSelected) MapObjectRes.color.BOUND_ACTIVATED_FILL else MapObjectRes.color.BOUND_FILL
        paint.strokeWidth = MapObjectRes.dimen.BOUND_BORDER
        canvas.drawPath(path, paint)

        paint.style = Paint.Style.STROKE
        paint.color = MapObjectRes.color.BOUND
        canvas.drawPath(path, paint)
    }

    /**
     * Uses the same two passes as drawLandBound, with the AI object colors and LINE_SIZE_1 width.
     */
    private fun drawBound(canvas: Canvas, path: Path?, isSelected: Boolean) {
        if (path == null) return
        val paint = tempPaint
        paint.pathEffect = null

        paint.style = Paint.Style.FILL_AND_STROKE
        paint.color =
            if (isSelected) MapObjectRes.color.AI_OBJECT_ACTIVATED_FILL else MapObjectRes.color.AI_OBJECT_FILL
        paint.strokeWidth = MapObjectRes.dimen.LINE_SIZE_1
        canvas.drawPath(path, paint)

        paint.style = Paint.Style.STROKE
        paint.color = if (isSelected) MapObjectRes.color.AI_OBJECT_ACTIVATED else MapObjectRes.color.AI_OBJECT
        canvas.drawPath(path, paint)
    }

    /**
     * Fills with plain FILL in a color that ColorUtil.getAlphaColor derives from OBSTACLE with 48.
     * The outline comes only from the second pass, at OBSTACLE_BORDER width.
     */
    private fun drawObstacle(canvas: Canvas, path: Path?) {
        if (path == null) return
        val paint = tempPaint
        paint.pathEffect = null

        val color = MapObjectRes.color.OBSTACLE

        val fillColor = ColorUtil.getAlphaColor(color, 48)
        paint.style = Paint.Style.FILL
        paint.color = fillColor
        paint.strokeWidth = MapObjectRes.dimen.OBSTACLE_BORDER
        canvas.drawPath(path, paint)

        paint.style = Paint.Style.STROKE
        paint.color = color
        canvas.drawPath(path, paint)
    }

    /**
     * Passes the event unchanged to OsmOverlay's handling.
     */
    override fun onTouchEvent(event: MotionEvent, mapView: MapView): Boolean {
        return super.onTouchEvent(event, mapView)
    }
}
