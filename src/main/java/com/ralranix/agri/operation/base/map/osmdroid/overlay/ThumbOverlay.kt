/*
 * Draws two highlighted reference lines of a standard land on an osmdroid map and lets the user
 * move either one to another reference line by long-pressing and dragging. The lines are chosen by
 * the indices rangeStart and rangeEnd. draw projects each chosen line's end points to screen
 * pixels, paints a translucent band or a white outline for it, and places the start and end icons
 * at its ends. A long press goes through onDown, which records the grabbed thumb in pressState.
 * Later move events go to onThumbMoved, which snaps that thumb to the first reference line under
 * the finger and reports onRangeChanging; release or cancel reports onRangeChanged. Touch handling
 * depends on mapView and mapProjection, which only draw assigns, so nothing can be grabbed before
 * draw has passed its land checks.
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
import com.vividsolutions.jts.algorithm.Angle
import com.vividsolutions.jts.geom.Coordinate
import com.vividsolutions.jts.geom.GeometryFactory
import com.vividsolutions.jts.geom.LineString
import com.vividsolutions.jts.operation.buffer.BufferParameters
import com.xa.kit.util.VibrationUtils
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.algorithm.GeometryUtil
import com.ralranix.agri.operation.base.interfaces.land.ILand
import com.ralranix.agri.operation.base.interfaces.land.IRefLine
import com.ralranix.agri.operation.base.map.interfaces.IThumbOverlay
import com.ralranix.agri.operation.base.map.osmdroid.overlay.base.OsmdroidOverlay
import com.ralranix.agri.operation.base.map.util.DrawUtil
import com.ralranix.agri.operation.base.map.util.MapColor
import com.ralranix.agri.operation.base.util.OperationRes
import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.SimpleProjection
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.Projection

class ThumbOverlay (val map: IMap):  OsmdroidOverlay(), IThumbOverlay {

    companion object {
        /**
         * Values of pressState; the touch handler clears pressState with the literal 0, which
         * equals HIT_NOTHING.
         */
        private val HIT_NOTHING = 0
        private val HIT_THUMB_START = 1
        private val HIT_THUMB_END = 2

    }


    /**
     * Indices into land.refLine. draw skips the frame when either index lies outside 0 until
     * refLine.size, and nothing keeps rangeStart at or below rangeEnd.
     */
    private var rangeStart = 0
    private var rangeEnd = 0

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var lineWidth = 1f
    private var thumbWidth = 5f


    private val rangeStartColor = MapColor.ROUTE_PATH_START
    private val rangeEndColor = MapColor.ROUTE_PATH_GOHOME
    /**
     * Either drawable may be null, and drawThumbIcon then draws nothing for it.
     */
    private var startDrawable: Drawable? = OperationRes.getDrawable(R.drawable.operation_ic_map_button_thumb_start)
    private var endDrawable: Drawable? = OperationRes.getDrawable(R.drawable.operation_ic_map_button_thumb_gohome)
    private var tempDrawableRect = Rect()

    private val geometryFactory = GeometryFactory()
    /**
     * hitTest returns the index of the first region that contains the touch point; onDown maps
     * indices 0 and 1 to the start thumb and 2 and 3 to the end thumb.
     */
    private val touchAreas = arrayOf(Region(), Region(), Region(), Region())
    /**
     * Assigned in draw just before mapProjection, so callers that first check mapProjection for
     * null can read it in hitTestOnThumb.
     */
    private lateinit var mapView: MapView
    private var mapProjection: Projection? = null
    private var gisProjection: SimpleProjection? = null
    private var pressState = 0

    /**
     * Reused as output buffers for Projection.toPixels; getLineString copies their values into
     * doubles, so its results stay valid after the next call.
     */
    private var firstPoint = Point()
    private var lastPoint = Point()
    private var reusePoint = Point()
    private var path = Path()
    /**
     * Hides the overlay while true: true at start and after reset or setLand, false after
     * setRangeStart or setRangeEnd.
     */
    private var nothing = false
    private var land: ILand? = null

    private val THUMB_ICON_PADDING = 8f

    init {
        paint.strokeWidth = lineWidth
        nothing = true
    }
    /**
     * Set by onLongPress and cleared on release or cancel; onTouchEvent returns false for every
     * event while it is false, so plain taps and pans reach the map.
     */
    private var isLongPress = false


    private var listener: IThumbOverlay.OnRangeChangedListener? = null

    fun reset() {
        nothing = true
    }

    /**
     * Whether the projection for the current land has been attempted; setLand clears it so the
     * next draw rebuilds it.
     */
    private var inited = false
    override fun draw(canvas: Canvas, mapView: MapView, pj: Projection) {
        if (nothing) {
            return
        }
        val land = land ?: return
        val refLine = land.refLine

        if (refLine.isEmpty()) {
            return
        }

        //gis projection
        if (!inited) {
            // The projection is centred on the first point of the first reference line; if that
            // line has no points it stays null, and the check below returns on every frame until
            // setLand.
            if (land.refLine.first().points != null && !land.refLine.first().points.isEmpty() ) {
                gisProjection = SimpleProjection(
                    land.refLine.first().points.first())
            }
            inited = true
        }


        if (inited && gisProjection == null) {
            return
        }

        // Stored before the zoom and type checks, so touch handling has a projection even while
        // the lines are hidden at low zoom.
        this.mapView = mapView
        mapProjection = pj

        if (mapView.zoomLevelDouble < 17) {
            return
        }

        if (land.type != ILand.LAND_STANDARD) {
            return
        }

        if (rangeStart < 0 || rangeStart >= refLine.size) {
            return
        }

        if (rangeEnd < 0 || rangeEnd >= refLine.size) {
            return
        }

        // Pixel segments from the first to the last point of each chosen line, extended with
        // distance 0.0; the icons are placed at their end points.
        val startRect = getLineString(pj, refLine[rangeStart], 3, 0.0)
        val endRect = getLineString(pj, refLine[rangeEnd], 3, 0.0)



        drawThumbLine(canvas, pj, refLine[rangeStart], rangeStartColor, pressState == HIT_THUMB_START)
        drawThumbLine(canvas, pj, refLine[rangeEnd], rangeEndColor, pressState == HIT_THUMB_END)


        // When both indices name the same line, its first end gets the start icon and its last end
        // the end icon; otherwise each line carries its own icon at both ends. Adding 180 degrees
        // turns the icon at the far end the other way.
        if (rangeStart == rangeEnd) {
            drawThumbIcon(canvas, startDrawable, startRect.startPoint, Math.toDegrees(Angle.angle(startRect.startPoint.coordinate, startRect.endPoint.coordinate)))
            drawThumbIcon(canvas, endDrawable, endRect.endPoint, Math.toDegrees(Angle.angle(endRect.startPoint.coordinate, endRect.endPoint.coordinate)) + 180)
        } else {
            drawThumbIcon(canvas, startDrawable, startRect.startPoint, Math.toDegrees(Angle.angle(startRect.startPoint.coordinate, startRect.endPoint.coordinate)))
            drawThumbIcon(canvas, startDrawable, startRect.endPoint, Math.toDegrees(Angle.angle(startRect.startPoint.coordinate, startRect.endPoint.coordinate)) + 180)
            drawThumbIcon(canvas, endDrawable, endRect.startPoint, Math.toDegrees(Angle.angle(endRect.startPoint.coordinate, endRect.endPoint.coordinate)))
            drawThumbIcon(canvas, endDrawable, endRect.endPoint, Math.toDegrees(Angle.angle(endRect.startPoint.coordinate, endRect.endPoint.coordinate)) + 180)
        }
    }

    /**
     * Paints the start and end segments with a stroke as wide as the land's spray width in pixels,
     * at half alpha for the pressed thumb; land must be non-null.
     */
    private fun drawRange(canvas: Canvas, pj: Projection, startLine: LineString, endLine: LineString) {
        val land = land!!

        paint.strokeWidth = pj.metersToPixels(land.sprayWidth.toFloat()).toFloat()
        paint.style = Paint.Style.FILL
        paint.strokeCap = Paint.Cap.ROUND
            if (pressState == HIT_THUMB_START) {
            paint.color = DrawUtil.getAlphaColor(rangeStartColor, 128)
        } else {
            paint.color = rangeStartColor
        }
        canvas.drawLine(
            startLine.startPoint.x.toFloat(), startLine.startPoint.y.toFloat(),
            startLine.endPoint.x.toFloat(), startLine.endPoint.y.toFloat(), paint)

            if (pressState == HIT_THUMB_END) {
            paint.color = DrawUtil.getAlphaColor(rangeEndColor, 128)
        } else {
            paint.color = rangeEndColor
        }
        canvas.drawLine(
            endLine.startPoint.x.toFloat(), endLine.startPoint.y.toFloat(),
            endLine.endPoint.x.toFloat(), endLine.endPoint.y.toFloat(), paint)
    }

    private fun drawThumbLine(canvas: Canvas, pj: Projection, line: IRefLine, color: Int, pressed: Boolean) {
        // Projects every point of the line, not only its ends, so bends show in both the outline
        // and the band.
        val points = line.points.map {
            pj.toPixels(GeoPoint(it.latitude, it.longitude), null)
        }.map {
            com.dorravia.support.geo.Point(it.x.toDouble(), it.y.toDouble())
        }

        val string = GeometryUtil.toLineString(points)

        if (pressed) {
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = dp2px(lineWidth) * 2
            paint.color = MapColor.WHITE
            paint.pathEffect = null
            val coords = string.coordinates
            if (coords.size < 2) {
                return
            }
            path.rewind()
            path.moveTo(coords.first().x.toFloat(), coords.first().y.toFloat())
            coords.forEach {
                path.lineTo(it.x.toFloat(), it.y.toFloat())
            }
            canvas.drawPath(path, paint)
        } else {
            // Buffers the pixel line by 3 dp on each side with square caps and zero quadrant
            // segments, giving a polygon whose coordinates trace the band.
            val polygon = string.buffer(dp2px(3f).toDouble(), 0, BufferParameters.CAP_SQUARE)

            val coords = polygon.coordinates
            if (coords.size < 2) {
                return
            }
            path.rewind()
            path.moveTo(coords.first().x.toFloat(), coords.first().y.toFloat())
            coords.forEach {
                path.lineTo(it.x.toFloat(), it.y.toFloat())
            }
            // Closing the path joins the last buffer coordinate back to the first before the fill.
            path.close()
            paint.style = Paint.Style.FILL
            paint.color = DrawUtil.getAlphaColor(MapColor.WHITE, 64)
            canvas.drawPath(path, paint)
        }
    }

    /**
     * Draws with whatever style, colour and width the paint currently holds.
     */
    private fun drawThumbLine(extend: LineString, canvas: Canvas) {
        canvas.drawLine(extend.startPoint.x.toFloat(), extend.startPoint.y.toFloat(),
            extend.endPoint.x.toFloat(), extend.endPoint.y.toFloat(), paint)
    }

    /**
     * Before rotation the icon is centred horizontally on the point and starts THUMB_ICON_PADDING
     * dp below it; rotating the canvas by angle+90 degrees about the point swings that offset
     * along the line. For a line pointing right (angle 0), a rotation of 90 puts the start icon
     * left of the start point, and a rotation of 270 puts the end icon right of the end point,
     * outside both ends. save and restore keep the rotation off later drawing.
     */
    private fun drawThumbIcon(canvas: Canvas, drawable: Drawable?, point: com.vividsolutions.jts.geom.Point, angle: Double) {
        drawable?:return
        val width = drawable.intrinsicWidth
        val height = drawable.intrinsicHeight

        val left = point.x - (width / 2)
        val top = point.y + dp2px(THUMB_ICON_PADDING).toDouble()

        tempDrawableRect.set(left.toInt(), top.toInt(), (left + width).toInt(), (top + height).toInt())

        canvas.save()
        canvas.rotate((angle + 90).toFloat(), point.x.toFloat(), point.y.toFloat())

        drawable.bounds = tempDrawableRect
        drawable.draw(canvas)

        canvas.restore()
    }

    /**
     * Takes only the first and last points, so line.points must not be empty. The result is a
     * two-point pixel line that GeometryUtil.extend lengthens by distance in the mode given by
     * direct; hit testing passes 100.0 where drawing passes 0.0.
     */
    private fun getLineString(pj: Projection, line: IRefLine, direct: Int, distance: Double): LineString {
        val p1 = pj.toPixels(GeoPoint(line.points[0].latitude, line.points[0].longitude), firstPoint)
        val p2 = pj.toPixels(GeoPoint(line.points[line.points.lastIndex].latitude, line.points[line.points.lastIndex].longitude), lastPoint)

        val startLine = GeometryUtil.extend(
            GeometryUtil.toLineString(p1.x.toDouble(), p1.y.toDouble(), p2.x.toDouble(), p2.y.toDouble()),
            direct, distance)

        return startLine
    }

    /**
     * Builds a closed ring of pixel coordinates: n points plus a copy of the first at index n. An
     * empty list gives one default coordinate.
     */
    private fun getCoordinates(pj: Projection, latLngs: List<ILatLng>): Array<Coordinate> {
        val coords = Array(latLngs.size + 1) { Coordinate() }
        latLngs.forEachIndexed { index, latLng ->
            val p = pj.toPixels(GeoPoint(latLng.latitude, latLng.longitude), reusePoint)
            coords[index] = Coordinate(p.x.toDouble(), p.y.toDouble())
        }
        coords[latLngs.size] = coords[0]

        return coords
    }

    /**
     * Marks the gesture as a long press and tests the press position against the thumbs.
     */
    override fun onLongPress(e: MotionEvent, mapView: MapView?): Boolean {
        isLongPress = true

        return onDown(e.x, e.y)
    }

    /**
     * All gates return false, so the event falls through to other overlays and the map.
     */
    override fun onTouchEvent(event: MotionEvent, mapView: MapView): Boolean {
        if (!isVisible()) {
            return false
        }

        if (land?.refLine == null || land?.refLine!!.isEmpty()) {
            return false
        }

        if (land!!.type != ILand.LAND_STANDARD) {
            return false
        }

        if (mapProjection == null) {
            return false
        }

        if (event.pointerCount > 1) {
            return false
        }

        if (!isLongPress) {
            return false
        }

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
            }
            // The final range is reported only on release or cancel and only if a thumb was held.
            // The press state then clears either way.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (isPressed()) {
                    listener?.onRangeChanged(rangeStart, rangeEnd)
                }

                pressState = 0
                isLongPress = false
            }
            MotionEvent.ACTION_MOVE -> {
                // Moves within 500 ms of the down event are ignored, so the finger must rest
                // before a drag changes the range.
                if (event.eventTime - event.downTime < 500) {
                    return false
                }
                if (isPressed()) {
                    return onThumbMoved(event)
                }
                return false
            }
        }

        // ACTION_DOWN and other actions fall through to the base overlay's handling.
        return super.onTouchEvent(event, mapView)
    }

    /**
     * A press in a touch region grabs its thumb directly; otherwise the rectangles around the
     * start line and then the end line are tested. Vibration confirms a grab.
     */
    private fun onDown(downX: Float, downY: Float): Boolean {

        land?:return false
        if (land!!.bounds.isEmpty()) {
            return false
        }

        mapProjection?:return false

        getCoordinates(mapProjection!!, land!!.bounds[0].points)

        val area = hitTest(downX, downY)

        when (area) {
            0, 1 -> {
                VibrationUtils.vibrate(context)
                pressState = HIT_THUMB_START
                return true
            }
            2, 3 -> {
                VibrationUtils.vibrate(context)
                pressState = HIT_THUMB_END
                return true
            }
            else -> {
                // The start thumb is tested first, so when both indices name the same line the
                // start wins.
                if (hitTestOnThumb(downX, downY, rangeStart, land!!.sprayWidth.toFloat())) {
                    pressState = HIT_THUMB_START
                    VibrationUtils.vibrate(context)
                } else if (hitTestOnThumb(downX, downY, rangeEnd, land!!.sprayWidth.toFloat())) {
                    pressState = HIT_THUMB_END
                    VibrationUtils.vibrate(context)
                } else {
                    return false
                }
            }
        }

        return false
    }

    private fun isPressed(): Boolean {
        return isLongPress && (pressState == HIT_THUMB_START || pressState == HIT_THUMB_END)
    }

    /**
     * Returns -1 when no region contains the point.
     */
    private fun hitTest(x: Float, y: Float): Int {
        touchAreas.indices.forEach {
            if (touchAreas[it].contains(x.toInt(), y.toInt())) {
                return it
            }
        }

        return -1
    }

    /**
     * Tests whether the press lies inside a rectangle centred on the extended reference line at
     * visualIndex, whose total width is twice widthInPixels. Lines with fewer than two points
     * never match.
     */
    private fun hitTestOnThumb(pressX: Float, pressY: Float, visualIndex: Int, width: Float): Boolean {
        if (land == null || visualIndex >= land!!.refLine.size) {
            return false
        }


        val line = land!!.refLine[visualIndex]
        if (line.points.size < 2) {
            return false
        }

        val projection = mapProjection ?: return false

        val polypoints = arrayOf(Coordinate(), Coordinate(), Coordinate(), Coordinate(), Coordinate())
        // The touch area widens as the zoom level approaches 17
        val to = 17
        val diff = mapView.zoomLevelDouble - to
        val fact = diff / (mapView.maxZoomLevel - to)
        // Example: with zoom 19 and a maximum zoom of 21, fact is 0.5 and the multiplier 2.5, so a
        // 4 m spray width gives a half-width of 5 m. At zoom 17 the half-width is twice the spray
        // width, at maximum zoom half of it, and below 17 it grows further.
        val widthInPixels = projection.metersToPixels((width * (4 - 3 * fact)).toFloat() / 2).toDouble()
        val lineString = getLineString(projection, line, 3, 100.0)

        val dx = lineString.endPoint.x - lineString.startPoint.x
        val dy = lineString.endPoint.y - lineString.startPoint.y

        // atan2 takes (dx, dy), so sinA = dx/len and cosA = dy/len, making (-hdx, +hdy) a normal
        // of length widthInPixels. For a rightward line (dx=100, dy=0): hdx=0 and
        // hdy=widthInPixels, so the corners lie above and below the line.
        val angle = atan2(dx, dy)
        val sinA = sin(angle)
        val cosA = cos(angle)
        val hdx = widthInPixels * cosA
        val hdy = widthInPixels * sinA

        // Closed rectangle around the extended line
        polypoints[0] = Coordinate(lineString.startPoint.x - hdx, lineString.startPoint.y + hdy)
        polypoints[1] = Coordinate(lineString.endPoint.x - hdx, lineString.endPoint.y + hdy)
        polypoints[2] = Coordinate(lineString.endPoint.x + hdx, lineString.endPoint.y - hdy)
        polypoints[3] = Coordinate(lineString.startPoint.x + hdx, lineString.startPoint.y - hdy)
        // The fifth corner repeats the first so the ring is closed, as JTS polygons need.
        polypoints[4] = Coordinate(lineString.startPoint.x - hdx, lineString.startPoint.y + hdy)

        // Any geometry error counts as a miss. A line whose ends project to one pixel gives a flat
        // polygon that contains nothing.
        try {
            val polygon = geometryFactory.createPolygon(polypoints)
            return polygon.contains(geometryFactory.createPoint(Coordinate(pressX.toDouble(), pressY.toDouble())))
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    /**
     * Snaps the grabbed thumb to the first reference line under the finger, by index order; a move
     * over no line keeps the range.
     */
    private fun onThumbMoved(event: MotionEvent): Boolean {
        val x = event.x
        val y = event.y

        var pressedIndex = 0
        var pressed = false
        for (i in 0 until (land?.refLine?.size?:0)) {
            if (hitTestOnThumb(x, y, i, land!!.sprayWidth.toFloat())) {
                pressedIndex = i
                pressed = true
                break
            }
        }

        if (pressed) {
            if (pressState == HIT_THUMB_START) {
                rangeStart = pressedIndex
            } else if (pressState == HIT_THUMB_END) {
                rangeEnd = pressedIndex
            }
        }

        // Reported and redrawn on every move, whether or not the range changed.
        listener?.onRangeChanging(rangeStart, rangeEnd)
        map.invalidate()
        return true
    }

    /**
     * Keeps the range indices but hides the overlay; a later setRangeStart or setRangeEnd is
     * needed to show it again.
     */
    override fun setLand(land: ILand?) {
        this.land = land
        inited = false
        gisProjection = null

        reset()
    }

    override  fun setOnRangeChangedListener(listener: IThumbOverlay.OnRangeChangedListener?) {
        this.listener = listener
    }

    override fun getRangeStart(): Int {
        return rangeStart
    }

    override fun getRangeEnd(): Int {
        return rangeEnd
    }

    /**
     * No bounds check here; draw skips out-of-range indices, and the call makes the overlay
     * visible.
     */
    override fun setRangeStart(start: Int) {
        rangeStart = start
        nothing = false
    }

    override fun setRangeEnd(end: Int) {
        this.rangeEnd = end
        nothing = false
    }


}
