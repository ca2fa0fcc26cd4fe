/*
 * Draws farm land parcels onto an osmdroid map canvas. It converts latitude/longitude lists into
 * screen paths through the map's current projection, then fills and strokes boundaries, obstacles,
 * no-spray zones, reference lines with their completed progress, spiral points and centred labels,
 * adding detail as the zoom level rises. All drawing shares one Paint, one TextPaint, one scratch
 * Path and one scratch Point, so each helper sets style, colour and width before it draws. A path
 * returned by getBoundPath or getDoneRefLinesPath stays valid only until the next call that
 * rewinds tempPath. init should run first; until then dp2px uses a density of 1.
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

class DesignLandDrawUtil {
    /**
     * Default reuse target of getScreenPoint, so a returned Point is overwritten by the next
     * projection that uses it.
     */
    private val tempPoint = Point(0, 0)
    /**
     * Scratch path shared by getBoundPath, getDoneRefLinesPath and the reference-line drawRefLine,
     * and each of them rewinds it before building.
     */
    private val tempPath = Path()
    /**
     * Receives the boundary's pixel bounds in drawLand so the label centre can be taken from it.
     */
    private val tempRect = RectF()

    private val refLineWidth = 1.0f
    /**
     * ARGB value with alpha 0x40 over yellow, so undone reference lines and unfinished spiral
     * circles are drawn faint.
     */
    private val refLineColor = 0x40FFFF00

    private val boundColor = Color.WHITE
    private val boundSelectedColor = 0xFF00FF00.toInt() // #00FF00
    private val barrierColor = 0xFFAA0000.toInt()

    private val unSprayColor = 0xFF000000.toInt() // #000000
    private val refLineCompletedColor: Int = MapColor.COMPLETED_A50

    /**
     * FILL_AND_STROKE lets drawCenterText paint a wide stroked halo first and then the fill on top
     * of it.
     */
    private val textPaint: Paint = TextPaint(Paint.ANTI_ALIAS_FLAG).also {
        it.style = Paint.Style.FILL_AND_STROKE
        it.color = boundColor
    }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Makes init run only once; later calls, even with another Context, keep the first density.
     */
    private var initOK = false
    private var density = 1.0f

    /**
     * These sizes are in dp and are only turned into pixels through dp2px.
     */
    private var centerTextSize = 12f
    private var centerTextSizeSmall = 10f
    private var centerTextSizeSmallSmall = 8f


    fun init(context: Context) {
        if (!initOK) {
            val resources = context.resources
            density = resources.displayMetrics.density
            initOK = true
        }
    }

    /**
     * Draws a white disc of radius 6 with a 4 px stroke, which reaches about 8 px. It then draws
     * an orange fill of radius 6 over it, leaving a white ring about 2 px wide. The optional label
     * goes just below the dot.
     */
    fun drawHomePoint(
        canvas: Canvas,
        mapView: MapView,
        latLng: ILatLng,
        text: String?
    ) {
        val pj = mapView.projection
        // The returned point is the shared tempPoint; it is read before any other projection call
        // can overwrite it.
        val point = getScreenPoint(pj, latLng)

        paint.style = Paint.Style.FILL_AND_STROKE
        paint.strokeWidth = 4f
        paint.color = MapColor.WHITE
        canvas.drawCircle(point.x.toFloat(), point.y.toFloat(), 6f, paint)
        paint.style = Paint.Style.FILL
        paint.color = MapColor.ORANGE
        canvas.drawCircle(point.x.toFloat(), point.y.toFloat(), 6f, paint)

        if (null != text) {
            DrawUtil.drawBottomTextWithBorder(
                canvas, point.x.toFloat(), (point.y + 6).toFloat(), text, 14,
                MapColor.WHITE, MapColor.BLACK
            )
        }
    }


    /**
     * Draws a half-transparent white dot of fixed radius 8 at a point already given in screen
     * pixels.
     */
    fun drawThumbnailPoint(canvas: Canvas, point: Point) {
        paint.style = Paint.Style.FILL
        paint.color = 0x80FFFFFF.toInt()
        canvas.drawCircle(point.x.toFloat(), point.y.toFloat(), 8f, paint)
    }



    /**
     * Draws one land in layers that depend on zoom. The boundary is drawn from zoom 14, or at any
     * zoom for large areas. From zoom 18 it adds reference lines for a focused or selected land,
     * plus obstacles and no-spray zones. From zoom 16 it adds the id, name and area labels.
     */
    fun drawLand(canvas: Canvas, mapView: MapView, land: ILand, isFocus: Boolean, isSelected: Boolean) {
        val pj = mapView.projection
        if (land.bounds.isEmpty()) {
            return
        }

        // Only the first ring of land.bounds is treated as the outer boundary.
        val boundPath = getBoundPath(pj, land.bounds[0].points)
        if (null != boundPath) {
            // The centre must be taken now, because the later helpers rewind tempPath, which is
            // the same object as boundPath.
            boundPath.computeBounds(tempRect, false)

            val cx = tempRect.centerX()
            val cy = tempRect.centerY()

            // Example: at zoom 12 a land with area 2000 is still drawn, while one with area 1000
            // is skipped; from zoom 14 every land is drawn.
            if (pj.zoomLevel >= 14 || land.area >= 1333.334) {
                drawBound( canvas, boundPath, isFocus, isSelected)
            }

            if (pj.zoomLevel >= 18) {
                if (isSelected || isFocus)	{
                    paint.strokeWidth = refLineWidth
                    // 绘制航线段
                    if (pj.zoomLevel > 14)	{
                        val refLine = land.refLine
                        val progress = land.progress
                        // The completed lines are drawn first, with a stroke as wide as the spray
                        // width converted to pixels. The thin reference lines then go on top of
                        // them.
                        val donePath = getDoneRefLinesPath(pj, refLine, progress?.targets)
                        if (null != donePath) {
                            drawRefLine(canvas, donePath, RouteDrawUtil.COLOR_ROUTE_LINE_COMPLETED, pj.metersToPixels(land.sprayWidth.toFloat()))
                        }
                        drawRefLine(canvas, pj, land.refLine)
                    }
                }

                // Debug aid that numbers every reference point in order; the counter keeps running
                // across lines instead of restarting for each one.
                if (AppConfig.DEBUG.OVERLAY_POSITION && isSelected) {
                    textPaint.textSize = 8f
                    var i = 0
                    for (refLine in land.refLine) {
                        for (point in refLine.points) {
                            val pos = GeoPoint(point.latitude, point.longitude)
                            val screen = pj.toPixels(pos, null)
                            canvas.drawText("$i", screen.x.toFloat(), screen.y.toFloat(), textPaint)
                            ++i
                        }
                    }
                }

                // 障碍物
                if (!land.obstacles.isEmpty())	{
                    val nz: Int = land.obstacles.size
                    for (k in 0 until nz) {
                        // An obstacle with no points gives a null path, which drawBarrier ignores.
                        drawBarrier(canvas, getBoundPath(pj, land.obstacles[k].points))
                    }
                }

                // 不可行药区域
                drawUnSprayZones(canvas, pj, land.nospray)
            }		// if (pj.getZoomLevel() >= 18)

            // At zoom 18 or more, the id uses the default size and sits one default text height
            // above centre, while the name and area use the small size. Below 18, all three rows
            // share one size.
            if (pj.zoomLevel >= 16) {
                if (pj.zoomLevel >= 18) {
                    drawCenterText(canvas, cx, cy - dp2px(centerTextSize), "#${land.id}", isFocus, isSelected)

                    if (land.name.isNotEmpty())	{
                        drawCenterText(canvas, cx, cy, land.name, isFocus, isSelected, centerTextSizeSmall)
                    }

                    drawCenterText(canvas, cx, cy + dp2px(centerTextSize), AreaUnits.getDefault().formatFromStandard(land.area),  isFocus, isSelected, centerTextSizeSmall)
                } else {
                    // Example: an area of 40000 gives the 8 dp size and 60000 gives 10 dp. The
                    // rows are spaced one text size apart.
                    val textSize = if (land.area < 53333.333333333336) centerTextSizeSmallSmall else centerTextSizeSmall
                    drawCenterText(canvas, cx, cy - dp2px(textSize), "#${land.id}", isFocus, isSelected, textSize)

                    if (land.name.isNotEmpty())	{
                        drawCenterText(canvas, cx, cy, land.name, isFocus, isSelected, textSize)
                    }

                    drawCenterText(canvas, cx, cy + dp2px(textSize), AreaUnits.getDefault().formatFromStandard(land.area),  isFocus, isSelected, textSize)
                }
            }

        }
    }

    /**
     * Draws a land worked in a spiral. The boundary is drawn at every zoom. For a focused or
     * selected land, each spiral point is drawn as a circle of its radius plus correction in
     * metres: filled when progress marks that index completed, outlined otherwise. Points with a
     * negative radius are skipped. Obstacles, no-spray zones and an id label follow.
     */
    fun drawSpiralLand(canvas: Canvas, mapView: MapView, land: ILand, isFocus: Boolean, isSelected: Boolean) {
        val pj = mapView.projection
        if (land.bounds.isEmpty()) {
            return
        }

        val boundPath = getBoundPath(pj, land.bounds[0].points)
        if (null != boundPath) {
            drawBound( canvas, boundPath, isFocus, isSelected)

            val paint = paint
            if (!land.spiralPoints.isEmpty()) {
                val nz: Int = land.spiralPoints.size
                for (i in 0 until nz) {
                    val point = land.spiralPoints[i]
                    // pos is the shared tempPoint, overwritten on each iteration, so it is used at
                    // once.
                    val pos = getScreenPoint(pj, point)

                    if (isSelected || isFocus) {
                        if (point.radius >= 0)  {
                            // metersToPixels depends on the current zoom, so circle sizes follow
                            // zoom changes.
                            val r = pj.metersToPixels((point.radius + point.radiusCorrectionFactor).toFloat())
                            val progress = land.progress
                            if (progress != null && progress.isItemCompleted(i)) {
                                paint.style = Paint.Style.FILL
                                paint.color = RouteDrawUtil.COLOR_ROUTE_LINE_COMPLETED
                                drawPoint(canvas, pos, r, paint)
                            } else {
                                paint.style = Paint.Style.STROKE
                                paint.strokeWidth = refLineWidth
                                paint.color = refLineColor
                                drawPoint(canvas, pos, r, paint)
                            }
                        }
                    }
                }
            }

            // 障碍物
            if (!land.obstacles.isEmpty())	{
                val nz: Int = land.obstacles.size
                for (k in 0 until nz) {
                    drawBarrier(canvas, getBoundPath(pj, land.obstacles[k].points))
                }
            }

            // 不可行药区域
            drawUnSprayZones(canvas, pj, land.nospray)

            // The label goes at the bounding-box centre from calCenter, using the first point list
            // when present and the spiral points otherwise.
            val latLngs = if (land.points.isNotEmpty()) land.points[0].points else land.spiralPoints
            val center = calCenter(latLngs)
            if (null != center) {
                val pos = getScreenPoint(pj, center)
                drawCenterText(canvas, pos.x.toFloat(), pos.y.toFloat(), "#${land.id}", isFocus, isSelected)
            }
        }
    }

    /**
     * Fills the obstacle with barrierColor at alpha 48, then outlines it in the opaque colour at 2
     * px.
     */
    private fun drawBarrier(canvas: Canvas, path: Path?) {
        if (null != path) {
            val paint = paint
            val col = barrierColor
            val fillCol = ColorUtils.setAlphaComponent(col, 48)
            paint.style = Paint.Style.FILL
            paint.color = fillCol
            canvas.drawPath(path, paint)

            paint.style = Paint.Style.STROKE
            paint.strokeWidth = 2.0f
            paint.color = col
            canvas.drawPath(path, paint)
        }
    }

    /**
     * The fill always uses white at alpha 32, whatever the selection state. The outline is yellow
     * at STROKE_WIDTH when selected and white at 1 px otherwise. Focus adds a 4 px green outline
     * over both.
     */
    private fun drawBound(canvas: Canvas?, boundPath: Path?, isFocus: Boolean, isSelected: Boolean = false) {
        if (canvas != null && boundPath != null) {
            val paint = paint

            val col = if (isSelected) 0xFFFFFF00.toInt() else boundColor
            val colA = DrawUtil.getAlphaColor(boundColor, 32)
            paint.style = Paint.Style.FILL
            paint.color = colA

            canvas.drawPath(boundPath, paint)

            // 边框矢量
            paint.style = Paint.Style.STROKE
            paint.color = col
            paint.strokeWidth = if (isSelected) STROKE_WIDTH else 1f
            canvas.drawPath(boundPath, paint)

            if (isFocus)	{
                paint.style = Paint.Style.STROKE
                paint.color = boundSelectedColor
                paint.strokeWidth = 4f
                canvas.drawPath(boundPath, paint)
            }
        }
    }

    /**
     * Draws the text twice at the same spot: first in half-transparent black with a 2 dp stroke as
     * a halo, then with zero stroke in green or white. The text is centred horizontally by its
     * measured width, and the fixed +9 pixel shift is not scaled by density.
     */
    private fun drawCenterText(canvas: Canvas, x: Float,
                               y: Float,
                               text: String,
                               isFocus: Boolean,
                               isSelected: Boolean,
                               textSize: Float = centerTextSize
    ) {
        val textPaint = textPaint
        val col = if (isSelected || isFocus) boundSelectedColor else boundColor
        textPaint.textSize = dp2px(textSize)
        textPaint.strokeWidth = dp2px(2f)
        textPaint.color = MapColor.BLACK_A50
        val tx = x - (textPaint.measureText(text) / 2)
        val ty = y + 9
        canvas.drawText(text, tx, ty, textPaint)

        textPaint.strokeWidth = 0f
        textPaint.color = col
        canvas.drawText(text, tx, ty, textPaint)
    }

    private fun drawPoint(canvas: Canvas, point: Point, r: Float, paint: Paint) {
        canvas.drawCircle(point.x.toFloat(), point.y.toFloat(), r, paint)
    }

    /**
     * Strokes a path that is already built, for example the completed lines from
     * getDoneRefLinesPath.
     */
    private fun drawRefLine(canvas: Canvas, pathDone: Path, color: Int, width: Float) {
        val paint = paint
        paint.style = Paint.Style.STROKE

        paint.strokeWidth = width
        paint.color = color
        canvas.drawPath(pathDone, paint)
    }

    /**
     * Builds and strokes the reference lines in two passes over the same points. The first point
     * of each line is always a moveTo, so separate lines are never joined. The solid pass draws
     * only the segments that end at a point of type 1; the dashed pass draws the rest. Example:
     * points A, B of type 1, C of type 0 give solid A–B and dashed B–C.
     */
    private fun drawRefLine(canvas: Canvas, pj: Projection, refLines: List<IRefLine>?) {
        if (refLines.isNullOrEmpty())	{
            return
        }

        val paint = paint
        val tempPath = tempPath

        tempPath.rewind()
        for (refLineList in refLines) {
            val refLine = refLineList
            var moved = false
            for (rp in refLine.points) {
                val pos = GeoPoint(rp.latitude, rp.longitude)  // 经纬度坐标
                val screen = pj.toPixels(pos, null)
                if (!moved) {
                    tempPath.moveTo(screen.x.toFloat(), screen.y.toFloat())
                    moved = true
                } else {
                    if (rp.type == 1)	{		// 有效喷施线段
                        tempPath.lineTo(screen.x.toFloat(), screen.y.toFloat())
                    } else {
                        tempPath.moveTo(screen.x.toFloat(), screen.y.toFloat())
                    }
                }
            }
        }

        // 航点连线
        paint.pathEffect = null
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = refLineWidth
        paint.color = refLineColor
        canvas.drawPath(tempPath, paint)

        tempPath.rewind()
        for (refLineList in refLines) {
            val refLine = refLineList
            var moved = false
            for (rp in refLine.points) {
                val pos = GeoPoint(rp.latitude, rp.longitude)  // 经纬度坐标
                val screen = pj.toPixels(pos, null)
                if (!moved) {
                    tempPath.moveTo(screen.x.toFloat(), screen.y.toFloat())
                    moved = true
                } else {
                    if (rp.type != 1) { // 无效喷施线段
                        tempPath.lineTo(screen.x.toFloat(), screen.y.toFloat())
                    } else {
                        tempPath.moveTo(screen.x.toFloat(), screen.y.toFloat())
                    }
                }
            }
        }

        // 8 px dash and 8 px gap, with a phase of 1.
        paint.pathEffect = DashPathEffect(floatArrayOf(8f, 8f), 1f)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = refLineWidth
        paint.color = refLineColor
        canvas.drawPath(tempPath, paint)
        // Removes the dash so later users of the shared paint draw solid lines.
        paint.pathEffect = null
    }

    /**
     * 绘制不可行药区域
     */
    private fun drawUnSprayZones(canvas: Canvas?, pj: Projection?, zones: List<INoSpray>?) {
        // Draws nothing if any argument is null. Each zone gets a black fill at alpha 80 and an
        // opaque 2 px black outline.
        if (canvas != null && pj != null && zones != null) {
            val paint = paint
            val color = unSprayColor
            val alphaColor = DrawUtil.getAlphaColor(color, 144)
            val alphaColor1 = DrawUtil.getAlphaColor(color, 80)
            val zoneBound: Int = zones.size
            for (i in 0 until zoneBound) {
                val path = getBoundPath(pj, zones[i].points)
                if (null != path) {
                    paint.style = Paint.Style.FILL
                    paint.color = alphaColor1
                    canvas.drawPath(path, paint)
                    paint.style = Paint.Style.STROKE
                    paint.strokeWidth = 2.0f
                    paint.color = unSprayColor
                    canvas.drawPath(path, paint)
                }
            }
        }
    }

    /**
     * Projects each point and joins them into a closed polygon in the shared tempPath. An empty
     * list gives null; a single point gives a closed path with no length.
     */
    private fun getBoundPath(pj: Projection, bound: List<ILatLng>): Path? {
        val size: Int = bound.size
        if (size == 0) {
            return null
        }

        val path = tempPath
        val pos0 = bound[0]
        val s = GeoPoint(pos0.latitude, pos0.longitude)
        val p = pj.toPixels(s, null)
        path.rewind()
        path.moveTo(p.x.toFloat(), p.y.toFloat())

        for (i in 1 until size) {
            val pos = bound[i]
            val pos1 = GeoPoint(pos.latitude, pos.longitude)
            val screen1 = pj.toPixels(pos1, null)
            path.lineTo(screen1.x.toFloat(), screen1.y.toFloat())
        }
        path.close()

        return path
    }

    /**
     * 地理坐标转换为屏幕坐标
     * @param pj 投影参数信息
     * @param bound 地理坐标系的多边形框架
     * @return 用于JTS库的屏幕坐标数组(包括闭合点)
     */
    private fun getCoordinates(pj: Projection, bound: List<ILatLng>): Array<Coordinate?> {
        val cs = arrayOfNulls<Coordinate>(bound.size + 1)
        for (i in bound.indices) {
            val pos = bound[i]
            val s = GeoPoint(pos.latitude, pos.longitude)
            val p = pj.toPixels(s, null)
            cs[i] = Coordinate(p.x.toDouble(), p.y.toDouble())
        }

        // 闭合
        cs[bound.size] = cs[0]
        return cs
    }


    /**
     * Pairs reference line i with progress target i by index. A line is included when its target's
     * first item is non-zero, so each target checked must have at least one item. Lines beyond the
     * progress list are ignored. If both lists are non-empty but nothing qualifies, an empty path
     * is returned rather than null.
     */
    private fun getDoneRefLinesPath(pj: Projection, refLines: List<IRefLine>?, progressArray: List<ContractLandRouteProgress.Target>?): Path? {
        if (null == progressArray || progressArray.isEmpty()) {
            return null
        }

        if (null == refLines || refLines.isEmpty()) {
            return null
        }

        val tempPath = tempPath
        tempPath.rewind()
        for (i in refLines.indices) {
            if (i < progressArray.size) {
                if (progressArray[i].items[0].toInt() != 0)	{
                    val refLine = refLines[i]
                    if (refLine.points.isNotEmpty())	{
                        val start = refLine.points[0]
                        val pos = GeoPoint(start.latitude, start.longitude)  // 经纬度坐标
                        val screen = pj.toPixels(pos, null)
                        tempPath.moveTo(screen.x.toFloat(), screen.y.toFloat())
                        for (k in 1 until refLine.points.size) {
                            val rp = refLine.points[k]
                            val pos1 = GeoPoint(rp.latitude, rp.longitude)  // 经纬度坐标
                            val screen1 = pj.toPixels(pos1, null)
                            tempPath.lineTo(screen1.x.toFloat(), screen1.y.toFloat())
                        }
                    }
                }

            }

        }
        return tempPath
    }

    /**
     * With the default argument the result is the shared tempPoint. Passing null makes osmdroid
     * allocate a new Point.
     */
    private fun getScreenPoint(pj: Projection, pos: ILatLng, reuse: Point? = tempPoint): Point {
        return pj.toPixels(GeoPoint(pos.latitude, pos.longitude), reuse)
    }


    /**
     * Multiplies by the density read in init, which is 1 until init runs.
     */
    fun dp2px(dp: Float): Float {
        return dp * density
    }

    /**
     * Inverse of dp2px: divides pixels by the same density.
     */
    fun px2pd(px: Float): Float {
        return px / density
    }

    /**
     * Holds the zoom constant, the selected-boundary stroke width and the centre helper.
     */
    companion object {
        // 可视缩放等级
        const val VISIBLE_ZOOM = 14

        // 边框大小
        private const val STROKE_WIDTH = 2.0f

        /**
         * Returns the middle of the latitude/longitude bounding box, not the polygon's centroid.
         * For example, points (10, 20) and (12, 26) give (11, 23); null or empty input gives null.
         */
        fun calCenter(points: List<ILatLng>?): ILatLng? {
            if (points.isNullOrEmpty()) {
                return null
            }

            var ylat0 = Double.MAX_VALUE
            var ylatR = -Double.MAX_VALUE
            var xlon0 = Double.MAX_VALUE
            var xlonR = -Double.MAX_VALUE
            for (point in points) {
                // 先构造区域外接矩形
                val ylat = point.latitude
                val xlon = point.longitude 
                ylat0 = min(ylat0, ylat)
                xlon0 = min(xlon0, xlon)
                ylatR = max(ylatR, ylat)
                xlonR = max(xlonR, xlon)
            }
            return LatLng((ylat0 + ylatR) / 2.0, (xlon0 + xlonR) / 2.0)
        }
    }
}
