/*
 * Draws farm land parcels onto an osmdroid map canvas, turning each latitude/longitude through the
 * given Projection into screen pixels. Each public draw method handles one kind of land: a
 * standard land with reference lines, a spiral land with turning points, or a vector land with
 * route sections. Each method draws the boundary, obstacles, no-spray zones, finished route
 * progress and centred labels in its own order. One Paint, TextPaint, Path, Point and RectF are
 * shared by every call, so each step resets the style it needs, and a path or point returned by a
 * helper is only valid until the next helper call. Call init once with a Context first, because
 * dp2px scales by the display density it reads.
 */
package com.ralranix.agri.operation.base.map.osmdroid.overlay.route

import android.content.Context
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.RectF
import android.text.TextPaint
import androidx.annotation.ColorInt
import androidx.core.graphics.ColorUtils
import com.vividsolutions.jts.geom.Coordinate
import com.ralranix.agri.base.util.MapObjectRes
import com.ralranix.agri.operation.base.config.AppConfig
import com.ralranix.agri.operation.base.db.db.personal.entity.ContractLandRouteProgress
import com.ralranix.agri.operation.base.interfaces.land.ILand
import com.ralranix.agri.operation.base.interfaces.land.INoSpray
import com.ralranix.agri.operation.base.interfaces.land.IRefLine
import com.ralranix.agri.operation.base.map.util.DrawUtil
import com.ralranix.agri.operation.base.map.util.MapColor
import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.LatLng
import com.dorravia.support.unit.AreaUnits
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.Projection
import kotlin.math.max
import kotlin.math.min

/**
 * 地块绘制
 */
class LandRenderer {

    companion object {

        const val VISIBLE_ZOOM = 14

        private const val STROKE_WIDTH = 2f

        /**
         * Returns the centre of the bounding box, not the area centroid, or null for a null or
         * empty list; for (30,120), (32,121) and (31,124) it gives lat (30+32)/2 = 31 and lng
         * (120+124)/2 = 122.
         */
        fun calCenter(pos: List<ILatLng>?): ILatLng? {
            if (pos.isNullOrEmpty()) {
                return null
            }
            var minLat = Double.MAX_VALUE
            var minLng = Double.MAX_VALUE
            var maxLat = -Double.MAX_VALUE
            var maxLng = -Double.MAX_VALUE
            for (latLng in pos) {
                val lat = latLng.latitude
                val lng = latLng.longitude
                minLat = min(minLat, lat)
                minLng = min(minLng, lng)
                maxLat = max(maxLat, lat)
                maxLng = max(maxLng, lng)
            }
            return LatLng((minLat + maxLat) / 2, (minLng + maxLng) / 2)
        }
    }

    /**
     * Display flags read by the draw methods when they pick colours, stroke widths and which
     * layers to draw; since one renderer serves many lands, set them before each draw call.
     */
    var selected = false
    var focused = false
    var showText = false
    var showRefLine = false
    /**
     * Scratch objects reused on every frame; getBoundPath, getDoneRefLinesPath and drawRefLine all
     * rewind and refill tempPath, and getScreenPoint overwrites tempPoint by default.
     */
    private val tempPoint = Point()
    private val tempPath = Path()
    private val tempRect = RectF()
    private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val centerTextSize = 12f
    private val centerTextSizeSmall = 10f
    private val centerTextSizeSmallSmall = 8f
    /**
     * Stays at 2 until init reads the real display density, so dp2px gives sizes for a 2x screen
     * before then.
     */
    private var density = 2f

    val refLineColor: Int = MapObjectRes.color.ROUTE

    val refLineCompletedColor: Int = MapColor.COMPLETED_A50

    /**
     * Half of MapObjectRes.dimen.ROUTE_BORDER, converted to Float after the division.
     */
    val refLineWidth: Float = (MapObjectRes.dimen.ROUTE_BORDER / 2).toFloat()
    val boundColor: Int = MapColor.BOUND_BORDER
    val boundSelectedColor: Int = MapColor.BOUND_BORDER_SELECTED

    val obstacleColor = MapColor.OBSTACLE_BORDER

    val ignoreColor = MapColor.IGNORE_BORDER

    /**
     * Only a starting state; drawCenterText sets style, size, stroke and colour again on every
     * call.
     */
    init {
        textPaint.apply {
            style = Paint.Style.FILL_AND_STROKE
            color = boundColor
        }
    }

    /**
     * Draws the boundary, then at zoom 18 and above the done route, reference lines, obstacles and
     * no-spray zones, then labels from zoom 16. Lands with no bounds, or whose first bound has no
     * points, draw nothing.
     */
    fun drawStandardLand(canvas: Canvas, pj: Projection, land: ILand) {
        if (land.bounds.isEmpty()) {
            return
        }
        val bound0 = land.bounds[0]
        val boundPath: Path = getBoundPath(pj, bound0.points) ?: return
        // The label centre must be taken now, while tempPath still holds the boundary, because
        // getDoneRefLinesPath later rewinds the same path.
        boundPath.computeBounds(tempRect, false)
        val centerX = tempRect.centerX()
        val centerY = tempRect.centerY()
        // When zoomed out below 14, only lands whose area reaches 1333.334 still get their
        // outline.
        if (pj.zoomLevel >= 14 || land.area >= 1333.334) {
            drawBound(canvas, boundPath)
        }
        if (pj.zoomLevel >= 18) {
            if (showRefLine) {
                paint.strokeWidth = refLineWidth
                if (pj.zoomLevel > 14) {
                    val refLine = land.refLine
                    val progress = land.progress
                    // Lines whose progress target is done are drawn first with a stroke as wide as
                    // the spray width in pixels, so the thin reference lines drawn next stay
                    // visible on top.
                    val donePath = getDoneRefLinesPath(pj, refLine, progress?.targets)
                    donePath?.let {
                        drawRefLine(
                            canvas,
                            donePath,
                            MapObjectRes.color.ROUTE_DONE,
                            pj.metersToPixels(land.sprayWidth.toFloat()).toFloat()
                        )
                    }
                    drawRefLine(canvas, pj, land.refLine)
                }
            }
            // Debug aid: numbers every reference line point with one running index across all
            // lines, so the second line continues counting where the first stopped.
            if (AppConfig.DEBUG.OVERLAY_POSITION && selected) {
                textPaint.textSize = 8f
                var count = 0
                land.refLine.forEach { line ->
                    line.points.forEach {
                        val point = pj.toPixels(GeoPoint(it.latitude, it.longitude), null)
                        canvas.drawText(
                            count.toString(),
                            point.x.toFloat(),
                            point.y.toFloat(),
                            textPaint
                        )
                        count++
                    }
                }
            }
            // 绘制障碍区域
            if (land.obstacles.isNotEmpty()) {
                // getBoundPath returns the shared tempPath, so each obstacle is filled and stroked
                // before the next one is built.
                for (i in 0 until land.obstacles.size) {
                    drawBarrier(canvas, getBoundPath(pj, land.obstacles[i].points))
                }
            }
            // 绘制非喷洒区域
            drawUnSprayZones(canvas, pj, land.nospray)
        }

        // At zoom 18 and above, three rows are drawn: id 12dp above the centre, name at the centre
        // and formatted area 12dp below. The name row is skipped when the name is empty.
        if (showText && pj.zoomLevel >= 16) {
            if (pj.zoomLevel >= 18) {
                drawCenterText(
                    canvas,
                    centerX,
                    centerY - dp2px(centerTextSize),
                    "#" + land.id,
                    focused,
                    selected
                )
                if (land.name.isNotEmpty()) {
                    drawCenterText(
                        canvas,
                        centerX,
                        centerY,
                        land.name,
                        focused,
                        selected,
                        centerTextSizeSmall
                    )
                }
                drawCenterText(
                    canvas, centerX,
                    centerY + dp2px(centerTextSize),
                    AreaUnits.getDefault().formatFromStandard(land.area),
                    focused,
                    selected,
                    centerTextSizeSmall
                )
            } else {
                // 16.0 * 10000 / 3 is about 53333.3, so at zoom 16 or 17 a land of 40000 gets 8dp
                // rows and one of 60000 gets 10dp rows, spaced by that same size.
                val textSize =
                    if (land.area < 16.0 * 10000 / 3) centerTextSizeSmallSmall else centerTextSizeSmall
                drawCenterText(
                    canvas,
                    centerX,
                    centerY - dp2px(textSize),
                    "#" + land.id,
                    focused,
                    selected,
                    textSize
                )
                if (land.name.isNotEmpty()) {
                    drawCenterText(
                        canvas,
                        centerX,
                        centerY,
                        land.name,
                        focused,
                        selected,
                        textSize
                    )
                }
                drawCenterText(
                    canvas,
                    centerX,
                    centerY + dp2px(textSize),
                    AreaUnits.getDefault().formatFromStandard(land.area),
                    focused,
                    selected,
                    textSize
                )
            }
        }
    }

    /**
     * Draws the boundary of a spiral land and marks completed turning points, then obstacles,
     * no-spray zones and the id label. Nothing is drawn when bounds is empty or the first bound
     * has no points.
     */
    fun drawSpiralLand(canvas: Canvas, pj: Projection, land: ILand) {
        if (land.bounds.isEmpty()) {
            return
        }
        val bound0 = land.bounds[0]
        val boundPath: Path = getBoundPath(pj, bound0.points) ?: return
        drawBound(canvas, boundPath)
        val spiralPoints = land.spiralPoints
        val paint = paint
        if (spiralPoints.isNotEmpty()) {
            for (i in 0 until spiralPoints.size) {
                val lln = spiralPoints[i]
                // ln is the shared tempPoint, so it is used for this point's circle before the
                // next loop pass overwrites it.
                val ln = getScreenPoint(pj, lln)
                // 转折点
                if (showRefLine && (lln.radius >= 0)) {
                    // Completed turning points get a filled circle of 16dp radius, e.g. 32px at
                    // density 2.
                    val strokeWidth = 16f
                    val radius = dp2px(strokeWidth)
                    val progress = land.progress
                    progress?.let {
                        // Only points with radius >= 0 and a progress entry reporting index i as
                        // completed are marked; other points draw nothing.
                        if (it.isItemCompleted(i)) {
                            paint.strokeWidth = refLineWidth
                            paint.color = MapObjectRes.color.ROUTE_DONE
                            paint.style = Paint.Style.FILL
                            drawPoint(canvas, ln, radius, paint)
                        }
                    }
                }
            }
        }
        // 绘制障碍区域
        if (land.obstacles.isNotEmpty()) {
            for (i in 0 until land.obstacles.size) {
                drawBarrier(canvas, getBoundPath(pj, land.obstacles[i].points))
            }
        }
        // 绘制非喷洒区域
        drawUnSprayZones(canvas, pj, land.nospray)
        // The label is centred on the bounding box of the first point list, or of the spiral
        // points when there is none, and shows only the id.
        if (showText) {
            val pos = calCenter(
                if (land.points.isNotEmpty()) {
                    land.points[0].points
                } else {
                    land.spiralPoints
                }
            )
            if (pos != null) {
                val point = getScreenPoint(pj, pos)
                drawCenterText(
                    canvas,
                    point.x.toFloat(),
                    point.y.toFloat(),
                    "#" + land.id,
                    focused,
                    selected
                )
            }
        }
    }

    /**
     * Draws each vector route section as its own polyline coloured by progress, then obstacles,
     * no-spray zones, the boundary and the id label. Sections are drawn even when bounds is empty,
     * because the bounds check comes later.
     */
    fun drawVectorLand(canvas: Canvas, pj: Projection, land: ILand) {
        val paint = paint
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = refLineWidth
        paint.color = refLineColor
        // 绘制矢量航线
        if (land.vectorSection.isNotEmpty()) {
            val tempPath = tempPath
            // Spray width converted from metres to pixels at the current zoom, used as the stroke
            // width of finished sections.
            val spraySpace = pj.metersToPixels(land.sprayWidth.toFloat())

            // 进度
            val progress = land.progress
            val targets = progress?.targets

            for (i in 0 until land.vectorSection.size) {
                // 绘制矢量航线
                tempPath.rewind()
                // 该段矢量航线是否已完成
                val completed = targets?.let {
                    // A section counts as done only when a target exists at its index and the
                    // first value of that target's items equals 1; missing progress or a shorter
                    // target list leaves it undone.
                    if (i < it.size) {
                        val target = it[i]
                        val items = target.items
                        val item0 = items[0]
                        item0.toInt() == 1
                    } else false
                } ?: false
                // The first point starts the path and every later point is joined by a straight
                // segment, so a one-point section draws nothing visible.
                var isFirstPoint = true
                land.vectorSection[i].points.forEach {
                    val screenPoint: Point = getScreenPoint(pj, it)
                    if (isFirstPoint) {
                        tempPath.moveTo(
                            screenPoint.x.toFloat(),
                            screenPoint.y.toFloat()
                        )
                        isFirstPoint = false
                    } else {
                        tempPath.lineTo(
                            screenPoint.x.toFloat(),
                            screenPoint.y.toFloat()
                        )
                    }
                }
                // 绘制线段
                paint.style = Paint.Style.STROKE
                if (completed) {
                    paint.color = refLineCompletedColor
                    // Falls back to 2px when the spray width maps to 0 or less pixels; round caps
                    // smooth the joins between wide finished strokes.
                    paint.strokeWidth = if (spraySpace > 0) spraySpace.toFloat() else 2f
                    paint.strokeCap = Paint.Cap.ROUND
                } else {
                    paint.strokeWidth = 2f
                    paint.color = refLineColor
                }

                canvas.drawPath(tempPath, paint)
            }

        }
        // Unlike drawStandardLand, obstacles and no-spray zones are drawn before the boundary
        // here, so the boundary fill and stroke lie over them.
        if (land.obstacles.isNotEmpty()) {
            for (i in 0 until land.obstacles.size) {
                drawBarrier(canvas, getBoundPath(pj, land.obstacles[i].points))
            }
        }
        // 绘制非喷洒区域
        drawUnSprayZones(canvas, pj, land.nospray)
        if (land.bounds.isEmpty()) {
            return
        }
        val bound0 = land.bounds[0]
        val boundPath: Path = getBoundPath(pj, bound0.points) ?: return
        drawBound(canvas, boundPath)

        if (showText) {
            val pos = calCenter(
                if (land.points.isNotEmpty()) {
                    land.points[0].points
                } else {
                    land.spiralPoints
                }
            )
            if (pos != null) {
                val point = getScreenPoint(pj, pos)
                drawCenterText(
                    canvas,
                    point.x.toFloat(),
                    point.y.toFloat(),
                    "#" + land.id,
                    focused,
                    selected
                )
            }
        }
    }

    /**
     * Fills an obstacle polygon with a translucent tint, then outlines it in the opaque obstacle
     * colour; a null path draws nothing.
     */
    private fun drawBarrier(canvas: Canvas, path: Path?) {
        if (path == null) {
            return
        }
        //绘制障碍区域
        val paint = paint
        val strokeColor = obstacleColor
        // 0xff * 0.19f is 48.45, truncated to alpha 48.
        val fillColor = ColorUtils.setAlphaComponent(strokeColor, (0xff * 0.19f).toInt())
        paint.style = Paint.Style.FILL
        paint.color = fillColor
        canvas.drawPath(path, paint)
        //绘制障碍区域边界
        paint.style = Paint.Style.STROKE
        // STROKE_WIDTH is used here as raw pixels, unlike drawBound and drawCenterText, which
        // scale it with dp2px.
        paint.strokeWidth = STROKE_WIDTH
        paint.color = strokeColor
        canvas.drawPath(path, paint)
    }

    /**
     * Fills the boundary with boundColor at alpha 32, then strokes it. The stroke is yellow at 2dp
     * when selected and boundColor at 1dp otherwise; focused adds a 2dp boundSelectedColor stroke
     * over that.
     */
    private fun drawBound(canvas: Canvas?, boundPath: Path?) {
        if (canvas == null || boundPath == null) {
            return
        }
        val land = selected
        val focusedLand = focused
        val paint = paint
        val strokeColor = if (land) 0xffffff00.toInt() else boundColor
        val fillColor = DrawUtil.getAlphaColor(boundColor, 32)
        paint.style = Paint.Style.FILL
        paint.color = fillColor
        canvas.drawPath(boundPath, paint)
        paint.style = Paint.Style.STROKE
        paint.color = strokeColor
        // With density 2, a selected boundary gets a 4px stroke and an unselected one a 2px
        // stroke.
        paint.strokeWidth = dp2px(if (land) STROKE_WIDTH else 1f)
        canvas.drawPath(boundPath, paint)
        // The focused stroke is drawn last with the same width as the selected one, so it covers
        // the selected yellow or the default outline.
        if (focusedLand) {
            paint.style = Paint.Style.STROKE
            paint.color = boundSelectedColor
            paint.strokeWidth = dp2px(STROKE_WIDTH)
            canvas.drawPath(boundPath, paint)
        }
    }

    /**
     * Draws text centred on x by subtracting half the measured width. A 2dp stroked copy in the
     * shadow colour comes first as a halo, then a plain fill copy in textColor on top.
     */
    private fun drawCenterText(
        canvas: Canvas,
        x: Float,
        y: Float,
        text: String,
        @ColorInt
        textColor: Int = MapColor.TEXT,
        textSize: Float = centerTextSize
    ) {
        val textPaint = textPaint
        textPaint.style = Paint.Style.FILL_AND_STROKE
        textPaint.textSize = dp2px(textSize)
        textPaint.strokeWidth = dp2px(STROKE_WIDTH)
        // 设置阴影
        textPaint.color = MapColor.TEXT_SHADOW
        val widths = textPaint.measureText(text) / 2
        // The 9 added to y is raw pixels, not dp, and shifts the text baseline down to sit near
        // the given centre.
        canvas.drawText(text, x - widths, y + 9, textPaint)
        textPaint.style = Paint.Style.FILL
        textPaint.strokeWidth = 0f
        textPaint.color = textColor
        canvas.drawText(text, x - widths, y + 9, textPaint)
    }

    /**
     * Same halo-then-fill drawing as the other overload, but with a half-transparent black halo
     * and a text colour chosen from the focused and selected flags passed in.
     */
    private fun drawCenterText(
        canvas: Canvas,
        x: Float,
        y: Float,
        text: String,
        focused: Boolean,
        selected: Boolean,
        textSize: Float = centerTextSize
    ) {
        val textPaint = textPaint
        // Either flag switches the text to boundSelectedColor; otherwise it uses boundColor.
        val textColor = if (selected || focused) {
            boundSelectedColor
        } else {
            boundColor
        }
        textPaint.style = Paint.Style.FILL_AND_STROKE
        textPaint.textSize = dp2px(textSize)
        textPaint.strokeWidth = dp2px(STROKE_WIDTH)
        // 设置阴影
        textPaint.color = MapColor.BLACK_A50
        val widths = textPaint.measureText(text) / 2
        canvas.drawText(text, x - widths, y + 9, textPaint)
        textPaint.style = Paint.Style.FILL
        textPaint.strokeWidth = 0f
        textPaint.color = textColor
        canvas.drawText(text, x - widths, y + 9, textPaint)
    }

    private fun drawPoint(canvas: Canvas, ln: Point, radius: Float, paint: Paint) {
        canvas.drawCircle(ln.x.toFloat(), ln.y.toFloat(), radius, paint)
    }

    /**
     * Draws the reference lines in two passes over the same points. Segments ending at a point of
     * type 1 are drawn solid, and all other segments are drawn dashed. Points A, B(type 1), C(type
     * 0), D(type 1) give solid A-B and C-D and dashed B-C. Each line starts a new subpath, so
     * separate lines are never joined.
     */
    private fun drawRefLine(
        canvas: Canvas?,
        pj: Projection?,
        refLines: List<IRefLine>?,
    ) {
        if (refLines.isNullOrEmpty()) {
            return
        }
        val paint = paint
        val tempPath = tempPath
        tempPath.rewind()
        for (i in refLines.indices) {
            val refLine = refLines[i]
            var isFirstPoint = true
            for (pn in refLine.points.indices) {
                val ln = refLine.points[pn]
                val point = pj!!.toPixels(GeoPoint(ln.latitude, ln.longitude), null)
                if (isFirstPoint) {
                    tempPath.moveTo(point.x.toFloat(), point.y.toFloat())
                    isFirstPoint = false
                } else {
                    // A type 1 point gets a solid segment from the previous point; any other type
                    // only moves the pen, leaving a gap for the dashed pass to fill.
                    if (ln.type == 1) {
                        tempPath.lineTo(point.x.toFloat(), point.y.toFloat())
                    } else {
                        tempPath.moveTo(point.x.toFloat(), point.y.toFloat())
                    }
                }
            }
        }
        // 绘制线段
        paint.pathEffect = null
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = refLineWidth
        paint.color = refLineColor
        canvas!!.drawPath(tempPath, paint)

        // 绘制虚线段
        tempPath.rewind()
        for (i in refLines.indices) {
            val refLine = refLines[i]
            var isFirstPoint = true
            for (pn in refLine.points.indices) {
                val ln = refLine.points[pn]
                val point = pj!!.toPixels(GeoPoint(ln.latitude, ln.longitude), null)
                if (isFirstPoint) {
                    tempPath.moveTo(point.x.toFloat(), point.y.toFloat())
                    isFirstPoint = false
                } else {
                    // The dashed pass is the inverse of the solid one: it skips type 1 segments
                    // and draws every other segment.
                    if (ln.type == 1) { // 断开处理
                        tempPath.moveTo(point.x.toFloat(), point.y.toFloat())
                    } else {
                        tempPath.lineTo(point.x.toFloat(), point.y.toFloat())
                    }
                }
            }
        }
        // Dash of 8px on and 8px off, starting 1px into the pattern.
        val unSelectedDashEffect = DashPathEffect(floatArrayOf(8f, 8f), 1f)
        paint.pathEffect = unSelectedDashEffect
        //画连接线
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = refLineWidth
        paint.color = refLineColor
        canvas.drawPath(tempPath, paint)
        // The path effect is cleared because the paint is shared; otherwise later fills and
        // outlines would also be dashed.
        paint.pathEffect = null
    }

    /**
     * Strokes an already built path with the given colour and width, used for the done-route path,
     * whose width is the spray width in pixels.
     */
    private fun drawRefLine(
        canvas: Canvas,
        tempPath: Path,
        @ColorInt
        color: Int,
        strokeWidth: Float
    ) {
        val paint = paint
        paint.apply {
            style = Paint.Style.STROKE
            this.strokeWidth = strokeWidth
            this.color = color
        }
        canvas.drawPath(tempPath, paint)
    }

    /**
     * Draws each no-spray zone as a tinted fill and a 2px outline in ignoreColor. A null canvas,
     * projection or zone list draws nothing, and zones without points are skipped because
     * getBoundPath returns null for them.
     */
    private fun drawUnSprayZones(canvas: Canvas?, pj: Projection?, zones: List<INoSpray>?) {
        if (canvas == null || pj == null || zones == null) {
            return
        }
        val paint = paint
        val unSprayZoneColor = this.ignoreColor
        val fillColor = DrawUtil.getAlphaColor(unSprayZoneColor, 0x90)
        val strokeColor = DrawUtil.getAlphaColor(unSprayZoneColor, 0x50)
        for (i in 0 until zones.size) {
            val boundPath = getBoundPath(pj, zones[i].points)
            if (boundPath != null) {
                paint.style = Paint.Style.FILL
                // The fill uses the ignore colour with alpha 0x50 passed to
                // DrawUtil.getAlphaColor.
                paint.color = strokeColor
                canvas.drawPath(boundPath, paint)
                paint.style = Paint.Style.STROKE
                paint.strokeWidth = 2f
                paint.color = this.ignoreColor
                canvas.drawPath(boundPath, paint)
            }
        }
    }

    /**
     * Projects each point to screen pixels and joins them into a closed polygon; a three-point
     * list gives a triangle. Returns null for an empty list.
     */
    private fun getBoundPath(pj: Projection, bound: List<ILatLng>): Path? {
        val num = bound.size
        if (num == 0) {
            return null
        }
        val tempPath = tempPath
        val firstPoint = bound[0]
        val screenPoint: Point = pj.toPixels(GeoPoint(firstPoint.latitude, firstPoint.longitude), null)
        tempPath.rewind()
        tempPath.moveTo(screenPoint.x.toFloat(), screenPoint.y.toFloat())
        for (i in 1 until num) {
            val nextPoint = bound[i]
            val nextScreenPoint: Point = pj.toPixels(GeoPoint(nextPoint.latitude, nextPoint.longitude), null)
            tempPath.lineTo(nextScreenPoint.x.toFloat(), nextScreenPoint.y.toFloat())
        }
        tempPath.close()
        // The returned path is the shared tempPath, so callers must draw it before any other call
        // rebuilds that path.
        return tempPath
    }

    /**
     * Builds a ring of screen-pixel coordinates for JTS geometry, with one extra slot at the end.
     */
    private fun getCoordinates(pj: Projection, latLngs: List<ILatLng>): Array<Coordinate?> {
        val coordinates = arrayOfNulls<Coordinate>(latLngs.size + 1)
        for (n in latLngs.indices) {
            val p = latLngs[n]
            val pp = pj.toPixels(GeoPoint(p.latitude, p.longitude), null)
            coordinates[n] = Coordinate(pp.x.toDouble(), pp.y.toDouble())
        }
        // The last slot repeats the first coordinate so the ring is closed; 3 points give 4
        // entries. An empty list gives a one-element array holding null.
        coordinates[latLngs.size] = coordinates[0]
        return coordinates
    }

    /**
     * Collects every completed reference line into one path, each as its own subpath. It returns
     * null when the progress or reference line list is null or empty. If no line qualifies, it
     * returns the rewound, empty path.
     */
    private fun getDoneRefLinesPath(
        pj: Projection,
        refLines: List<IRefLine>?,
        progressArray: List<ContractLandRouteProgress.Target>?,
    ): Path? {
        if (progressArray.isNullOrEmpty()) {
            return null
        }
        if (refLines.isNullOrEmpty()) {
            return null
        }
        val tempPath = tempPath
        tempPath.rewind()
        repeat(refLines.size) { i ->
            if (i < progressArray.size) {
                // Target i belongs to reference line i, and any nonzero first value in its items
                // counts as done. Lines beyond the end of the target list are never drawn as done.
                if (progressArray[i].items[0].toInt() != 0) {
                    //航线完成，画出该航点
                    val refLine = refLines[i]
                    if (refLine.points.isNotEmpty()) {
                        val pLn = refLine.points[0]
                        val position = GeoPoint(pLn.latitude, pLn.longitude)
                        val point = pj.toPixels(position, null)
                        tempPath.moveTo(point.x.toFloat(), point.y.toFloat())

                        for (pn in 1 until refLine.points.size) {
                            val ln = refLine.points[pn]
                            val position = GeoPoint(ln.latitude, ln.longitude)
                            val point = pj.toPixels(position, null)
                            tempPath.lineTo(point.x.toFloat(), point.y.toFloat())
                        }
                    }
                }
            }
        }
        // This is the shared tempPath, drawn by the caller before drawRefLine rebuilds it.
        return tempPath
    }

    /**
     * By default the result is written into the shared tempPoint and returned, so it holds only
     * until the next call. Pass null to get a new Point that can be kept.
     */
    private fun getScreenPoint(pj: Projection, pos: ILatLng, reuse: Point? = tempPoint): Point {
        return pj.toPixels(GeoPoint(pos.latitude, pos.longitude), reuse)
    }

    /**
     * Guards init so the density is read from the first Context only.
     */
    private var initOK = false

    /**
     * Only the first call has any effect; calls with a different Context afterwards keep the first
     * density.
     */
    fun init(context: Context) {
        if (!initOK) {
            val resources = context.resources
            this.density = resources.displayMetrics.density
            initOK = true
        }
    }

    /**
     * Scales density-independent units by the display density; 12dp at density 2.75 gives 33px.
     */
    fun dp2px(dp: Float): Float {
        return dp * density
    }

    /**
     * Inverse of dp2px; 33px at density 2.75 gives 12.
     */
    fun px2pd(px: Float): Float {
        return px / density
    }
}
