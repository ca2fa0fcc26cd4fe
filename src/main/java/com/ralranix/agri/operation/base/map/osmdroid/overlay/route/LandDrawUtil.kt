/*
 * Draws farm plots onto an osmdroid map canvas by projecting each latitude/longitude to screen
 * pixels and stroking or filling the resulting shapes. It has three plot styles: boundary with
 * reference lines, spiral points, and vector sections. Each style also draws obstacles, no-spray
 * zones and centre labels. Every call shares one Paint, one TextPaint, one Path, one Point and one
 * RectF, so each step sets style, colour and width itself before drawing. A Path or Point handed
 * back by a helper is only valid until the next helper call reuses it. Call init(context) before
 * drawing so that dp sizes use the display density; until then the density stays 1.
 */
package com.ralranix.agri.operation.base.map.osmdroid.overlay.route

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.RectF
import android.text.TextPaint

import androidx.core.graphics.ColorUtils

import com.vividsolutions.jts.geom.Coordinate
import com.ralranix.agri.operation.base.config.AppConfig
import com.ralranix.agri.operation.base.db.db.personal.entity.ContractLandRouteProgress
import com.ralranix.agri.operation.base.interfaces.land.ILand
import com.ralranix.agri.operation.base.interfaces.land.INoSpray
import com.ralranix.agri.operation.base.interfaces.land.IRefLine
import com.ralranix.agri.operation.base.map.util.DrawUtil
import com.ralranix.agri.operation.base.map.util.MapColor
import com.ralranix.agri.operation.base.map.util.RouteDrawUtil
import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.LatLng
import com.dorravia.support.unit.AreaUnits

import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.Projection

import kotlin.math.max
import kotlin.math.min

/**
 * Calls on one instance must not overlap, because the scratch path, point, rect and both paints
 * are fields shared by every draw method.
 */
class LandDrawUtil {
    /**
     * 绘制边框、参考线、障碍物与不喷区
     * @param canvas Canvas
     * @param mapView MapView
     * @param land ILand
     * @param isFocus Boolean
     * @param isSelected Boolean
     */
    fun drawLand(canvas: Canvas, mapView: MapView, land: ILand, isFocus: Boolean, isSelected: Boolean) {
        val projection = mapView.projection
        // Only the first boundary ring is used, and a land with no bounds draws nothing at all,
        // not even obstacles or labels.
        if (land.bounds.isEmpty()) {
            return
        }

        val bound = land.bounds[0]
        val path = getBoundPath(projection, bound.points) ?: return

        // The bounds are read now because getDoneRefLinesPath and drawRefLine later rewind the
        // same tempPath; cx and cy are the centre of the boundary's screen bounding box and anchor
        // the labels.
        path.computeBounds(tempRect, false)

        val cx = tempRect.centerX()
        val cy = tempRect.centerY()

        // Below zoom 14 the outline is only drawn when the area is at least 1333.334, so zoom 13
        // with area 1000 skips it while area 2000 still draws it.
        if (projection.zoomLevel >= 14 || land.area >= 1333.334) {
            drawBound(canvas, path, isFocus, isSelected)
        }

        // Reference lines, obstacles and no-spray zones appear only from zoom 18, and reference
        // lines only for a focused or selected land.
        if (projection.zoomLevel >= 18) {
            if (isSelected || isFocus) {
                paint.strokeWidth = refLineWidth
                if (projection.zoomLevel > 14) {
                    val pathCommitted = getDoneRefLinesPath(projection, land.refLine, land.progress.targets)
                    if (pathCommitted != null) {
                        drawRefLine(canvas, pathCommitted, RouteDrawUtil.COLOR_ROUTE_LINE_COMPLETED, projection.metersToPixels(land.sprayWidth.toFloat()))
                    }
                    drawRefLine(canvas, projection, land.refLine)
                }
            }

            // The debug counter runs across all reference lines without restarting, so two lines
            // of 3 points are labelled 0 to 5.
            if (AppConfig.DEBUG.OVERLAY_POSITION && isSelected) {
                textPaint.textSize = 8f
                var i = 0
                land.refLine.forEach {
                    it.points.forEach {
                        val geoPoint = GeoPoint(it.latitude, it.longitude)
                        val point = projection.toPixels(geoPoint, null)
                        canvas.drawText(i++.toString(), point.x.toFloat(), point.y.toFloat(), textPaint)
                    }
                }
            }

            if (land.obstacles.isNotEmpty()) {
                for (i in land.obstacles.indices) {
                    drawBarrier(canvas, getBoundPath(projection, land.obstacles[i].points))
                }
            }

            drawUnSprayZones(canvas, projection, land.nospray)
        }

        // At zoom 19 and above the id sits one text height above the centre, the name on the
        // centre and the area below; the id uses centerTextSize (12) while the name and area use
        // 10, all in dp.
        if (showText && projection.zoomLevel >= 18) {
            if (projection.zoomLevel >= 19) {
                drawCenterText(canvas, cx, cy - dp2px(centerTextSize), "#" + land.id, isFocus, isSelected)
                if (land.name.isNotEmpty()) {
                    drawCenterText(canvas, cx, cy, land.name, isFocus, isSelected, centerTextSizeSmall)
                }

                drawCenterText(canvas, cx, cy + dp2px(centerTextSize), AreaUnits.getDefault().formatFromStandard(land.area), isFocus, isSelected, centerTextSizeSmall)
            } else {
                // At zoom 18 lands under 53,333.33 area use 8dp text, larger ones 10dp; the
                // vertical offsets use the same size so the three lines stay one text height
                // apart.
                val textSize = if (land.area < 53_333.333333333336) centerTextSizeSmallSmall else centerTextSizeSmall
                drawCenterText(canvas, cx, cy - dp2px(textSize), "#" + land.id, isFocus, isSelected, textSize)

                if (land.name.isNotEmpty()) {
                    drawCenterText(canvas, cx, cy, land.name, isFocus, isSelected, textSize)
                }

                drawCenterText(canvas, cx, cy + dp2px(textSize), AreaUnits.getDefault().formatFromStandard(land.area), isFocus, isSelected, textSize)
            }
        }
    }

    /**
     * 绘制螺旋点
     * @param canvas Canvas
     * @param mapView MapView
     * @param land ILand
     * @param isFocus Boolean
     * @param isSelected Boolean
     */
    fun drawSpiralLand(canvas: Canvas, mapView: MapView, land: ILand, isFocus: Boolean, isSelected: Boolean) {
        val projection = mapView.projection
        if (land.bounds.isEmpty()) {
            return
        }

        val bound = land.bounds[0]
        val path = getBoundPath(projection, bound.points) ?: return

        drawBound(canvas, path, isFocus, isSelected)

        // This local is the shared paint, so the style and colour set below carry over into
        // drawBarrier and later calls.
        val paint = paint
        if (land.spiralPoints.isNotEmpty()) {
            val progress = land.progress
            // The spiral point index i is also the index checked in progress, so points and
            // progress items must stay in the same order.
            for (i in land.spiralPoints.indices) {
                val point = land.spiralPoints[i]
                val screenPoint = getScreenPoint(projection, point)
                if (isSelected || isFocus) {
                    // Points with a negative radius are skipped; otherwise radius plus correction
                    // factor is turned from metres into pixels at the current zoom, filled when
                    // done and outlined when pending.
                    if (point.radius >= 0) {
                        val radius = projection.metersToPixels((point.radius + point.radiusCorrectionFactor).toFloat())
                        if (progress.isItemCompleted(i)) {
                            paint.style = Paint.Style.FILL
                            paint.color = RouteDrawUtil.COLOR_ROUTE_LINE_COMPLETED
                            drawPoint(canvas, screenPoint, radius, paint)
                        } else {
                            paint.style = Paint.Style.STROKE
                            paint.strokeWidth = refLineWidth
                            paint.color = refLineColor
                            drawPoint(canvas, screenPoint, radius, paint)
                        }
                    }
                }
            }
        }

        if (land.obstacles.isNotEmpty()) {
            for (i in land.obstacles.indices) {
                drawBarrier(canvas, getBoundPath(projection, land.obstacles[i].points))
            }
        }

        drawUnSprayZones(canvas, projection, land.nospray)

        if (showText) {
            // The label goes at the bounding-box centre of the first points ring, or of the spiral
            // points when there is no ring; calCenter returns null for an empty list and then no
            // label is drawn.
            val center = if (land.points.isNotEmpty()) calCenter(land.points[0].points) else calCenter(land.spiralPoints)
            if (center != null) {
                val point = getScreenPoint(projection, center)
                drawCenterText(canvas, point.x.toFloat(), point.y.toFloat(), "#" + land.id, isFocus, isSelected)
            }
        }
    }

    /**
     * 绘制航线
     *
     * @param canvas Canvas
     * @param mapView MapView
     * @param land ILand
     * @param isFocus Boolean
     * @param isSelected Boolean
     */
    fun drawVectorLand(canvas: Canvas, mapView: MapView, land: ILand, isFocus: Boolean, isSelected: Boolean) {
        val projection = mapView.projection
        val paint = paint
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = refLineWidth
        paint.color = refLineColor

        if (land.vectorSection.isNotEmpty()) {
            val path = tempPath
            val sprayWidth = projection.metersToPixels(land.sprayWidth.toFloat())
            // Section i counts as committed only when targets[i].items[0] equals exactly 1;
            // sections past the end of the progress list count as not done, and each target needs
            // a non-empty items list whose first element is a Number, or the read throws.
            val progressArray = ArrayList(land.progress.targets)
            var isCommitted: Boolean
            for (i in land.vectorSection.indices) {
                path.rewind()

                isCommitted = if (i < progressArray.size) {
                    val value = progressArray[i].items[0] as Number
                    value.toInt() == 1
                } else {
                    false
                }

                var isFirst = true
                // The first point of each section starts a new subpath and the rest are joined in
                // order; the path is rewound per section, so each section is stroked separately.
                land.vectorSection[i].points.forEach {
                    val screenPoint = getScreenPoint(projection, it)
                    if (isFirst) {
                        path.moveTo(screenPoint.x.toFloat(), screenPoint.y.toFloat())
                        isFirst = false
                    } else {
                        path.lineTo(screenPoint.x.toFloat(), screenPoint.y.toFloat())
                    }
                }

                paint.style = Paint.Style.STROKE
                if (isCommitted) {
                    paint.color = refLineCompletedColor
                    // Committed sections are stroked as wide as the spray width in pixels; if that
                    // rounds to 0 the width falls back to 2px. The ROUND cap stays set on the
                    // shared paint for every later draw.
                    paint.strokeWidth = if (sprayWidth > 0) sprayWidth else STROKE_WIDTH
                    paint.strokeCap = Paint.Cap.ROUND
                } else {
                    paint.strokeWidth = STROKE_WIDTH
                    paint.color = refLineColor
                }
                canvas.drawPath(path, this.paint)
            }
        }

        if (land.obstacles.isNotEmpty()) {
            land.obstacles.forEach {
                drawBarrier(canvas, getBoundPath(projection, it.points))
            }
        }

        drawUnSprayZones(canvas, projection, land.nospray)

        // In this mode sections, obstacles and zones are drawn even when the land has no boundary,
        // and the outline is drawn last so it lies on top.
        if (land.bounds.isEmpty()) {
            return
        }


        val bound = land.bounds[0]
        val path = getBoundPath(projection, bound.points)
        if (path != null) {
            drawBound(canvas, path, isFocus, isSelected)

            if (showText) {
                val center = if (land.points.isNotEmpty()) calCenter(land.points[0].points) else calCenter(land.spiralPoints)
                if (center != null) {
                    val point = getScreenPoint(projection, center)
                    drawCenterText(canvas, point.x.toFloat(), point.y.toFloat(), "#" + land.id, isFocus, isSelected)
                }
            }
        }
    }

    /**
     * A white circle of radius 6 drawn fill-and-stroke with a 4px stroke reaches about 8px, so the
     * orange 6px fill drawn after it leaves a white ring; the optional text is placed 6px below
     * the centre.
     */
    fun drawHomePoint(canvas: Canvas, mapView: MapView, latLng: ILatLng, text: String?) {
        val projection = mapView.projection
        val point = getScreenPoint(projection, latLng)

        paint.style = Paint.Style.FILL_AND_STROKE
        paint.strokeWidth = 4f
        paint.color = MapColor.WHITE
        canvas.drawCircle(point.x.toFloat(), point.y.toFloat(), 6f, paint)

        paint.style = Paint.Style.FILL
        paint.color = MapColor.ORANGE
        canvas.drawCircle(point.x.toFloat(), point.y.toFloat(), 6f, paint)

        if (text != null) {
            DrawUtil.drawBottomTextWithBorder(canvas, point.x.toFloat(), (point.y + 6).toFloat(), text, 14, MapColor.WHITE, MapColor.BLACK)
        }
    }

    /**
     * 缩略图地块添加触摸点样式
     * @param canvas Canvas
     * @param point Point
     */
    fun drawThumbnailPoint(canvas: Canvas, point: Point) {
        paint.style = Paint.Style.FILL
        // White at alpha 0x80, so the map under the touch point stays half visible.
        paint.color = 0x80FFFFFF.toInt()
        canvas.drawCircle(point.x.toFloat(), point.y.toFloat(), 8f, paint)
    }

    /**
     * A null path, which getBoundPath returns for an obstacle with no points, is skipped;
     * otherwise the fill uses barrierColor at alpha 48, and a 2px outline in the full colour is
     * drawn over it.
     */
    private fun drawBarrier(canvas: Canvas, path: Path?) {
        if (path == null) {
            return
        }

        val paint = paint
        val color = barrierColor
        paint.style = Paint.Style.FILL
        paint.color = ColorUtils.setAlphaComponent(color, 48)
        canvas.drawPath(path, paint)

        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 2f
        paint.color = color
        canvas.drawPath(path, paint)
    }

    private fun drawBound(canvas: Canvas?, boundPath: Path?, focus: Boolean, selected: Boolean = false) {
        if (canvas == null || boundPath == null) {
            return
        }

        val paint = paint

        // Selection changes only the outline colour (yellow) and width (1dp instead of 0.5dp); the
        // fill is always boundColor at alpha 32, and focus adds a 4px outline in
        // boundSelectedColor on top.
        val color = if (selected) Color.YELLOW else boundColor

        val colorAlpha = DrawUtil.getAlphaColor(boundColor, 32)
        paint.style = Paint.Style.FILL
        paint.color = colorAlpha
        canvas.drawPath(boundPath, paint)

        paint.style = Paint.Style.STROKE
        paint.color = color
        paint.strokeWidth = dp2px(if (selected) 1f else 0.5f)
        canvas.drawPath(boundPath, paint)

        if (focus) {
            paint.style = Paint.Style.STROKE
            paint.color = boundSelectedColor
            paint.strokeWidth = 4f
            canvas.drawPath(boundPath, paint)
        }
    }

    /**
     * The text is drawn twice at the same spot: first half-transparent black with a 2dp stroke,
     * which forms a halo because textPaint is FILL_AND_STROKE, then with stroke 0 in the label
     * colour. It is centred horizontally on x by its measured width and moved down by a fixed 9px.
     */
    private fun drawCenterText(canvas: Canvas, x: Float, y: Float, text: String, isFocus: Boolean, selected: Boolean, textSize: Float = centerTextSize) {
        val paint = textPaint
        val textColor = if (isFocus || selected) boundSelectedColor else boundColor

        paint.textSize = dp2px(textSize)

        paint.strokeWidth = dp2px(2f)
        paint.color = MapColor.BLACK_A50
        val cx = x - paint.measureText(text) / 2
        canvas.drawText(text, cx, y + 9, textPaint)

        paint.strokeWidth = 0f
        paint.color = textColor
        canvas.drawText(text, cx, y + 9, textPaint)
    }

    private fun drawPoint(canvas: Canvas, point: Point, radius: Float, paint: Paint) {
        canvas.drawCircle(point.x.toFloat(), point.y.toFloat(), radius, paint)
    }

    private fun drawRefLine(canvas: Canvas, path: Path, color: Int, width: Float) {
        val paint = paint
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = width
        paint.color = color
        canvas.drawPath(path, paint)
    }


    /**
     * 绘制参考线
     * @param canvas Canvas
     * @param pj Projection
     * @param refLines List<IRefLine>?
     */
    private fun drawRefLine(canvas: Canvas, pj: Projection, refLines: List<IRefLine>?) {
        // Two passes use the same points, and a point's type decides the segment that ends at it:
        // the first pass joins only type-1 points and draws solid, the second joins all other
        // types and draws dashed. For types [a, 1, 2], p0 to p1 is solid and p1 to p2 is dashed.
        if (refLines == null || refLines.isEmpty()) return
        val paint = paint
        val path = tempPath
        path.rewind()
        refLines.forEach {
            var isFirst = true
            it.points.forEach {
                val type = it.type
                val geoPoint = GeoPoint(it.latitude, it.longitude)
                val point = pj.toPixels(geoPoint, null)
                if (isFirst) {
                    isFirst = false
                    path.moveTo(point.x.toFloat(), point.y.toFloat())
                } else {
                    if (type == 1) {
                        path.lineTo(point.x.toFloat(), point.y.toFloat())
                    } else {
                        path.moveTo(point.x.toFloat(), point.y.toFloat())
                    }
                }
            }
        }

        paint.pathEffect = null
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = refLineWidth
        paint.color = refLineColor
        canvas.drawPath(path, paint)

        path.rewind()
        refLines.forEach {
            var isFirst = true
            it.points.forEach {
                val type = it.type
                val geoPoint = GeoPoint(it.latitude, it.longitude)
                val point = pj.toPixels(geoPoint, null)
                if (isFirst) {
                    isFirst = false
                    path.moveTo(point.x.toFloat(), point.y.toFloat())
                } else {
                    if (type != 1) {
                        path.lineTo(point.x.toFloat(), point.y.toFloat())
                    } else {
                        path.moveTo(point.x.toFloat(), point.y.toFloat())
                    }
                }
            }
        }

        // Dashes are 8px on and 8px off; the effect is cleared after the draw so later shapes on
        // the shared paint are not dashed.
        paint.pathEffect = DashPathEffect(floatArrayOf(8f, 8f), 1f)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = refLineWidth
        paint.color = refLineColor
        canvas.drawPath(path, paint)
        paint.pathEffect = null
    }

    /**
     * Each zone is filled with unSprayColor at alpha 0x50 and then outlined at full opacity, 2px
     * wide; zones with no points are skipped.
     */
    private fun drawUnSprayZones(canvas: Canvas?, pj: Projection?, zones: List<INoSpray>?) {
        if (canvas == null || pj == null || zones == null) return

        val paint = paint
        val color = unSprayColor

        DrawUtil.getAlphaColor(color, 0x90)
        val fillColor = DrawUtil.getAlphaColor(color, 0x50)

        for (i in zones.indices) {
            val zone = zones[i]
            val path = getBoundPath(pj, zone.points)
            if (path != null) {
                paint.style = Paint.Style.FILL
                paint.color = fillColor
                canvas.drawPath(path, paint)

                paint.style = Paint.Style.STROKE
                paint.strokeWidth = 2f
                paint.color = unSprayColor
                canvas.drawPath(path, paint)
            }
        }
    }

    /**
     * Builds a closed polygon in tempPath and returns that shared object, so the caller must draw
     * it before the next path is built; an empty list gives null.
     */
    private fun getBoundPath(pj: Projection, bound: List<ILatLng>): Path? {
        val size = bound.size
        if (size == 0) return null
        val path = tempPath
        var geoPoint = GeoPoint(bound[0].latitude, bound[0].longitude)
        var point = pj.toPixels(geoPoint, null)
        path.rewind()
        path.moveTo(point.x.toFloat(), point.y.toFloat())

        for (i in 1 until size) {
            geoPoint = GeoPoint(bound[i].latitude, bound[i].longitude)
            point = pj.toPixels(geoPoint, null)
            path.lineTo(point.x.toFloat(), point.y.toFloat())
        }
        path.close()
        return path
    }

    /**
     * The last slot repeats the first Coordinate object, which closes the ring; with an empty list
     * the array holds a single null.
     */
    private fun getCoordinates(pj: Projection, latLngs: List<ILatLng>): Array<Coordinate?> {
        val coordinates = arrayOfNulls<Coordinate>(latLngs.size + 1)

        for (i in latLngs.indices) {
            val geoPoint = GeoPoint(latLngs[i].latitude, latLngs[i].longitude)
            val point = pj.toPixels(geoPoint, null)
            coordinates[i] = Coordinate(point.x.toDouble(), point.y.toDouble())
        }
        coordinates[latLngs.size] = coordinates[0]

        return coordinates
    }

    /**
     * Returns null when there is no progress or there are no reference lines. Otherwise every
     * completed line becomes its own open subpath, so the result is an empty path, not null, when
     * none are done.
     */
    private fun getDoneRefLinesPath(pj: Projection, refLines: List<IRefLine>?, progressArray: List<ContractLandRouteProgress.Target>?): Path? {
        if (progressArray == null || progressArray.isEmpty()) return null
        if (refLines == null || refLines.isEmpty()) return null

        val path = tempPath
        path.rewind()
        refLines.forEachIndexed { index, it ->
            if (index < progressArray.size) {
                val completed = (progressArray[index].items[0] as Number).toInt() != 0
                if (completed) {
                    if (it.points.isNotEmpty()) {
                        val p = it.points[0]
                        var geoPoint = GeoPoint(p.latitude, p.longitude)
                        var point = pj.toPixels(geoPoint, null)
                        path.moveTo(point.x.toFloat(), point.y.toFloat())

                        for (i in 1 until it.points.size) {
                            geoPoint = GeoPoint(it.points[i].latitude, it.points[i].longitude)
                            point = pj.toPixels(geoPoint, null)
                            path.lineTo(point.x.toFloat(), point.y.toFloat())
                        }
                    }
                }
            }
        }

        return path
    }

    /**
     * By default the result is the shared tempPoint, so its x and y must be read before
     * getScreenPoint is called again.
     */
    private fun getScreenPoint(pj: Projection, pos: ILatLng, reuse: Point = tempPoint): Point {
        return pj.toPixels(GeoPoint(pos.latitude, pos.longitude), reuse)
    }

    private val tempPoint = Point(0, 0)

    private val tempPath = Path()
    private val tempRect = RectF()

    private val refLineWidth = 1f
    /**
     * ARGB value, so the reference lines are a translucent black.
     */
    private val refLineColor = 0x41000000
    private val refLineCompletedColor = MapColor.COMPLETED_A50

    private val boundColor = 0xFFFFFFFF.toInt()
    private val boundSelectedColor = 0xFF00FF00.toInt()
    private val barrierColor = 0xFFAA0000.toInt()
    private val unSprayColor = 0xFF000000.toInt()

    /**
     * Set by init so that only the first context fixes the density.
     */
    private var initOK = false

    private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).also {
        it.style = Paint.Style.FILL_AND_STROKE
        it.color = boundColor
    }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var density = 1f
    /**
     * Public switch; when false no plot labels are drawn in any of the three styles.
     */
    var showText = true

    private var centerTextSize = 12f
    private var centerTextSizeSmall = 10f
    private var centerTextSizeSmallSmall = 8f

    /**
     * Later calls do nothing, even with a context whose density differs.
     */
    fun init(context: Context) {
        if (!initOK) {
            // init density
            val resources = context.resources
            density = resources.displayMetrics.density
            initOK = true
        }
    }

    /**
     * Before init this returns dp unchanged, since density starts at 1.
     */
    fun dp2px(dp: Float): Float = dp * density

    fun px2pd(px: Float): Float = px / density

    companion object {
        private const val STROKE_WIDTH = 2f

        const val VISIBLE_ZOOM = 14

        /**
         * Returns the midpoint of the latitude/longitude bounding box, not the average of the
         * points. For example, (10,20), (12,26) and (11,21) give (11,23). A null or empty list
         * gives null.
         */
        fun calCenter(points: List<ILatLng>?): ILatLng? {
            if (points != null && points.isNotEmpty()) {
                var minLat = Double.MAX_VALUE
                var maxLat = -Double.MAX_VALUE
                var minLng = Double.MAX_VALUE
                var maxLng = -Double.MAX_VALUE
                points.forEach {
                    val y = it.latitude
                    val x = it.longitude
                    minLat = min(minLat, y)
                    minLng = min(minLng, x)
                    maxLat = max(maxLat, y)
                    maxLng = max(maxLng, x)
                }
                return LatLng((minLat + maxLat) / 2, (minLng + maxLng) / 2)
            }
            return null
        }
    }
}
