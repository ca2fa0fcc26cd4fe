/*
 * Draws every AI task as a translucent filled polygon with a white outline, plus a green outline
 * for the task whose taskUuid equals selectedAiTask, and from zoom 18 upward three text lines at
 * the centre of the task's bounding box. setData replaces the list that draw walks on each frame.
 * All helpers share one Path and one Paint. Each path is therefore drawn right after getBound
 * builds it, and each helper sets the paint fields it relies on before drawing.
 */
package com.ralranix.agri.mapping.map.osm.overlay

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import com.ralranix.agri.base.util.MapObjectRes
import com.ralranix.agri.common.utils.UIHelper
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.core.model.LatLngBounds
import com.ralranix.agri.map.osmdroid.overlay.OsmOverlay
import com.ralranix.agri.mapping.model.AiTask
import com.ralranix.agri.mapping.utils.ColorUtil
import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.LatLng
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.Projection

class AiTaskOverlay(map: IMap) : OsmOverlay(map) {
    private val data = mutableListOf<AiTask>()
    private val tempPath = Path()

    private val tempPaint = Paint()

    private val uiHelper = UIHelper(map.view.context)

    private val boundColor = 0xFFFFFFFF.toInt()
    private val boundLineWidth = uiHelper.dp2px(1.5f).toFloat()

    private val selectedBoundColor = 0xFF00FF00.toInt()

    /**
     * Compared in draw with each task's taskUuid to decide which task gets the green outline and
     * the selected text color.
     */
    var selectedAiTask = ""

    init {
        tempPaint.isAntiAlias = true
    }

    /**
     * Swaps the list contents; the new tasks are painted on the next draw pass.
     */
    fun setData(data: List<AiTask>) {
        this.data.clear()
        this.data.addAll(data)
    }

    override fun draw(canvas: Canvas?, mapView: MapView?, shadow: Boolean) {
        if (!isVisible) return
        if (canvas == null || mapView == null) return
        val pj = mapView.projection ?: return
        data.forEach { aiTask ->
            val bounds = aiTask.getBound()
            // The label anchor is the centre of the points' bounding box, not the polygon's
            // centroid.
            val centerPoint = LatLngBounds.fromPoints(bounds).center
            // The returned path is the shared tempPath, so it must be drawn before getBound is
            // called again.
            val path = getBound(bounds, pj)
            val selected = selectedAiTask == aiTask.taskUuid
            drawBound(canvas, path, selected)

            drawLandInfo(canvas, pj, aiTask, centerPoint, selected)
        }
    }

    private fun drawLandInfo(canvas: Canvas, pj: Projection, aiTask: AiTask, center: ILatLng, selected: Boolean) {
        val zoom = pj.zoomLevel
        // Labels are skipped below zoom level 18, so at 17 only the polygons are drawn.
        if (zoom < 18) return

        val point = pj.toPixels(GeoPoint(center.latitude, center.longitude), null)

        tempPaint.apply {
            style = Paint.Style.FILL_AND_STROKE
            color = MapObjectRes.color.TEXT_SHADOW
            strokeWidth = MapObjectRes.dimen.TEXT_SHADOW_SIZE
            textSize = MapObjectRes.dimen.TEXT_SIZE_3
            pathEffect = null
        }

        // 绘制shadow

        val progress =
            "${aiTask.progress * 100f / 100.0f}%"
        val info = aiTask.taskName
        val desc = aiTask.statusDesc
        // Only the name's width is measured, so all three lines share one left edge, half that
        // width left of the centre. They sit one text height above the centre, at it, and one text
        // height below it.
        val textWidth = tempPaint.measureText(info);
        val textHeight = tempPaint.descent() - tempPaint.ascent()

        // Draws name, status and progress as three lines centred on the task
        val runnable = Runnable {
            canvas.drawText(
                "#$info",
                point.x - textWidth / 2f, point.y - textHeight, tempPaint
            )
            canvas.drawText(
                desc,
                point.x - textWidth / 2f, point.y.toFloat(), tempPaint
            )
            canvas.drawText(
                progress,
                point.x - textWidth / 2f, point.y + textHeight, tempPaint
            )
        }
        // The first run paints the text with the thick FILL_AND_STROKE shadow paint. The second
        // run repaints it as plain fill in the text or selected color, so the shadow shows only as
        // a rim.
        runnable.run()

        if (selected) {
            tempPaint.color = MapObjectRes.color.COLOR_SELECTED
        } else {
            tempPaint.color = MapObjectRes.color.TEXT
        }

        tempPaint.style = Paint.Style.FILL

        runnable.run()
    }

    /**
     * Rewinds and reuses tempPath and returns null for an empty list. The first point is moved to
     * and then every point, the first included, is lined to. Only three or more points are closed,
     * so one or two points give a dot or an open line.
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
     * Fills with a translucent white, then strokes the same path in white at 1.5 dp. A selected
     * task gets a green stroke of the same width over the white one.
     */
    private fun drawBound(canvas: Canvas, path: Path?, selected: Boolean) {
        if (path == null) return
        val paint = tempPaint
        paint.pathEffect = null

        // Derived from the white bound color by ColorUtil.getAlphaColor with 48.
        val fillColor = ColorUtil.getAlphaColor(boundColor, 48)

        paint.style = Paint.Style.FILL
        paint.color = fillColor
        paint.strokeWidth = boundLineWidth
        canvas.drawPath(path, paint)

        paint.style = Paint.Style.STROKE
        paint.color = boundColor

        canvas.drawPath(path, paint)
        if (selected) {
            paint.color = selectedBoundColor
            canvas.drawPath(path, paint)
        }

    }


}
