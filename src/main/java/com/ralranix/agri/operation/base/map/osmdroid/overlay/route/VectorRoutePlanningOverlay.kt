/*
 * Draws the sections of a vector land as thick strokes sized to the spray width, draws the planned
 * route over them, and lets the user toggle which sections are selected by touch. Assigning data
 * recomputes the collision points that are drawn as red dots. draw paints the reference lines
 * first, then the route, its start path, its go-home path and the home marker on top. A press is
 * tracked through downIndex from ACTION_DOWN to ACTION_UP, and a confirmed tap or a double tap
 * goes through onChangeItem, which toggles the selection and notifies the listener. The selection
 * list is kept by reference, so toggles change the list the caller passed in.
 */
package com.ralranix.agri.operation.base.map.osmdroid.overlay.route

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.text.TextPaint
import android.view.MotionEvent

import com.vividsolutions.jts.geom.Coordinate
import com.ralranix.agri.base.util.MapObjectRes
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.operation.base.algorithm.GeometryUtil
import com.ralranix.agri.operation.base.interfaces.land.ILand
import com.ralranix.agri.operation.base.interfaces.land.IVectorSection
import com.ralranix.agri.operation.base.map.interfaces.IVectorRoutePlanningOverlay
import com.ralranix.agri.operation.base.map.osmdroid.overlay.base.OsmdroidOverlay
import com.ralranix.agri.operation.base.map.util.DrawUtil
import com.ralranix.agri.operation.base.map.util.MapColor
import com.ralranix.agri.operation.base.map.util.RouteDrawUtil
import com.ralranix.agri.operation.base.util.RouteGeometryUtil
import com.ralranix.agri.operation.component.route.model.Route
import com.ralranix.agri.operation.component.route.model.VectorRoute
import com.ralranix.agri.operation.component.route.model.WayPoint
import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.LatLng

import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.Projection

import kotlin.math.abs

class VectorRoutePlanningOverlay(val map: IMap) : OsmdroidOverlay(), IVectorRoutePlanningOverlay {
    /**
     * Every assignment clears errorCrossPoint and refills it only when a route is present and not
     * valid. Entries under the "collisions" summary key are copied only if they are ILatLng, and
     * other entries are skipped.
     */
    override var data: IVectorRoutePlanningOverlay.Data = IVectorRoutePlanningOverlay.Data()
        set(value) {
            field = value
            errorCrossPoint.clear()
            val route = value.route
            if (route != null && !route.isValid) {
                // The early return leaves only the setter, after field is already assigned, so a
                // missing "collisions" key leaves the data set and the collision list empty.
                val collisions: List<*> =
                    route.summary["collisions"]?.let { it as List<*> } ?: return
                collisions.forEach {
                    if (it is ILatLng) {
                        errorCrossPoint.add(LatLng(it))
                    }
                }
            }
        }
    private var land: ILand? = null
    private var onSpiralSelectedChangedListener: IVectorRoutePlanningOverlay.OnVectorSelectedChangedListener? = null
    /**
     * Replaced by reference in setSelectedIndexes and changed in place by onChangeItem and reset.
     * Holds positions in the land's vectorSection list.
     */
    private var selectedIndexes: MutableList<Int> = mutableListOf()
    private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)

    /**
     * -1 means no section is pressed. Otherwise it holds the section index hit on ACTION_DOWN,
     * which drawRefLines paints with the pressed paint.
     */
    private var downIndex = -1
    /**
     * Shared by drawRefLines and drawRoute. Each rewinds it before use, and they run one after the
     * other inside draw.
     */
    private val tempPath = Path()

    private var downX: Float = 0f
    private var downY: Float = 0f

    /**
     * Buffer distance in dp, converted to pixels in isLineHitTest, so a touch within this distance
     * of a section line counts as a hit.
     */
    private val TOUCH_SIZE = 16f

    /**
     * Filled by the data setter and drawn as red dots at the end of drawRoute.
     */
    private val errorCrossPoint = arrayListOf<ILatLng>()

    /**
     * Shared by both passes of drawRoute. Its style, colour and path effect are set again before
     * each use.
     */
    private val paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG)
    }

    private val paintObjectBgNormal by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG)
    }
    private val paintObjectBgPressed by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG)
    }
    private val paintObjectBgSelected by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG)
    }

    private val paintObjectBgDone by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG)
    }
    private val paintObjectPath by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG)
    }
    private val paintObjectPathPoint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG)
    }

    private val drawUtil by lazy { RouteDrawUtil() }


    private val landRenderer = LandRenderer().apply {
        showText = false
    }

    /**
     * The four background paints get no stroke width here because drawRefLines sets it for each
     * section from the spray width. The selected and pressed colours carry alpha 0x80, so they are
     * about half transparent.
     */
    init {

        paintObjectBgSelected.apply {
            style = Paint.Style.STROKE
            color = 0x80000000.toInt()
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
        }

        paintObjectBgPressed.apply {
            style = Paint.Style.STROKE
            color = 0x806DD400.toInt()
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
        }

        paintObjectBgNormal.apply {
            style = Paint.Style.STROKE
            color = MapObjectRes.color.COLOR_UNSELECTED
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
        }

        paintObjectBgDone.apply {
            style = Paint.Style.STROKE
            color = MapObjectRes.color.ROUTE_DONE
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
        }

        paintObjectPath.apply {
            style = Paint.Style.STROKE
            color = MapObjectRes.color.ROUTE
            strokeWidth = MapObjectRes.dimen.LINE_SIZE_1
        }
        paintObjectPathPoint.apply {
            style = Paint.Style.FILL
            color = MapObjectRes.color.ROUTE
        }
    }

    /**
     * Nothing is drawn unless the first land is a vector land with at least one section. The route
     * is drawn after the reference lines so that it sits on top of them.
     */
    override fun draw(canvas: Canvas, mapView: MapView, pj: Projection) {
        getLand()?.let { land ->
            val sections = land.vectorSection
            val option = data.option
            if (sections.isEmpty()) {
                return
            }
            drawRefLines(canvas, pj, land, sections, option)
            getRoute()?.let { route ->

                //航线开始与结束绘制
                val takeOff = data.takeOff
                val home = data.home
                drawRoute(canvas, pj, route)
                drawUtil.drawRouteStartPath(canvas, pj, takeOff, route)
                drawUtil.drawRouteGoHomePath(canvas, pj, home, route)
                drawUtil.drawHome(pj, canvas, home)
            }
        } ?: return
    }


    /**
     * Looks only at the first land in data.lands. It returns null when the list is empty or that
     * land is not LAND_VECTOR, which turns off both drawing and hit testing.
     */
    private fun getLand(): ILand? {
        val onlyTarget = data.lands.firstOrNull() ?: return null
        if (onlyTarget.type != ILand.LAND_VECTOR) {
            return null
        }
        return onlyTarget
    }

    private fun getRoute(): Route<*>? = data.route

    /**
     * Draws each section as a wide band under a thin route-coloured centre line, with a dot at
     * both ends. The band's paint is chosen in the order pressed, then selected, then done, then
     * normal. For example, a section that is selected and completed but not pressed gets the
     * selected paint.
     */
    private fun drawRefLines(
        canvas: Canvas,
        pj: Projection,
        land: ILand,
        sections: List<IVectorSection>,
        options: VectorRoute.Option
    ) {
        if (sections.isEmpty()) {
            return
        }

        val zoomLevel = pj.zoomLevel
        val sprayWidth = options.sprayWidth

        val tempPath = this.tempPath
        var index = 0
        sections.forEach { section ->
            val sectionPoints = section.points
            if (sectionPoints.isNullOrEmpty()) {
                // The index is still advanced for a skipped section, so it stays equal to the
                // position used by the hit test, land.progress and selectedIndexes.
                index++
                return@forEach
            }
            val isPressed = downIndex == index
            val progress = land.progress
            val isDone = progress.isItemCompleted(index)
            val isSelected = selectedIndexes.contains(index)
            val pointStart = getScreenPoint(pj, section.points.first())
            val pointEnding = getScreenPoint(pj, section.points.last())
            // Converts the spray width from meters to pixels at the current projection, so the
            // band matches the spray swath at any zoom. abs keeps a negative width from producing
            // a negative stroke.
            val sprayWidthPoint = pj.metersToPixels(abs(sprayWidth.toFloat()))




            // After moveTo the first point, lineTo is called for every point including the first
            // one, which only adds a zero-length first segment.
            tempPath.rewind()
            tempPath.moveTo(pointStart!!.x.toFloat(), pointStart.y.toFloat())
            section.points.forEach {
                val point = getScreenPoint(pj, it)
                tempPath.lineTo(point!!.x.toFloat(), point.y.toFloat())
            }

            val paintObjectBgNormal = this.paintObjectBgNormal
            val paintObjectBgPressed = this.paintObjectBgPressed
            val paintObjectBgSelected = this.paintObjectBgSelected
            val paintObjectBgDone = this.paintObjectBgDone
            val paintObject = when {
                isPressed -> paintObjectBgPressed
                isSelected -> paintObjectBgSelected
                isDone -> paintObjectBgDone
                else -> paintObjectBgNormal
            }
            // The chosen paint is shared by all sections in that state, so its width is set again
            // before every drawPath.
            paintObject.strokeWidth = sprayWidthPoint
            canvas.drawPath(tempPath, paintObject)
            canvas.drawPath(tempPath, this.paintObjectPath)
            canvas.drawCircle(
                pointStart.x.toFloat(),
                pointStart.y.toFloat(),
                MapObjectRes.dimen.POINT_PATH,
                paintObjectPathPoint
            )
            canvas.drawCircle(
                pointEnding.x.toFloat(),
                pointEnding.y.toFloat(),
                MapObjectRes.dimen.POINT_PATH,
                paintObjectPathPoint
            )
            index++
        }
    }

    override fun setOnVectorSelectedChangedListener(listener: IVectorRoutePlanningOverlay.OnVectorSelectedChangedListener?) {
        this.onSpiralSelectedChangedListener = listener
    }

    /**
     * The list is stored rather than copied, so later toggles and reset change the caller's list.
     */
    override fun setSelectedIndexes(indexes: MutableList<Int>) {
        this.selectedIndexes = indexes
    }

    /**
     * Ignores multi-touch. ACTION_DOWN on a section records the press and returns false so the map
     * still receives the gesture for panning. ACTION_MOVE cancels the press once the finger moves
     * more than 30 px on either axis. For example, a down at (100,200) followed by a move to
     * (120,235) gives dy 35 and cancels it. ACTION_UP toggles the section only when the press is
     * still active, lasted over 30 ms, and ends on the same section, and only then is the event
     * consumed.
     */
    override fun onTouchEvent(event: MotionEvent?, mapView: MapView?): Boolean {
        if (event == null) {
            return false
        }
        if (event.pointerCount > 1) {
            return false
        }
        val pj = mapView?.projection ?: return false
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                val index = isLineHitTest(pj, event)
                if (index > -1) {
                    this.downIndex = index
                    this.downX = event.x
                    this.downY = event.y
                    map.invalidate()
                    return false
                }
            }
            MotionEvent.ACTION_MOVE -> {
                if (downIndex > -1) {
                    val absX = abs(event.x - downX)
                    val absY = abs(event.y - downY)
                    if (absX > 30 || absY > 30) {
                        this.downIndex = -1
                    }
                    map.invalidate()
                    return false
                }
            }
            MotionEvent.ACTION_UP -> {
                if (downIndex > -1) {
                    // eventTime and downTime are in milliseconds, so presses of 30 ms or less are
                    // not taken as taps.
                    if (event.eventTime - event.downTime > 30) {
                        val index = isLineHitTest(pj, event)
                        if (index == downIndex) {
                            onChangeItem(index)
                            this.downIndex = -1
                            map.invalidate()
                            return true
                        }
                    }
                }
                // Any other release clears the pressed highlight.
                this.downIndex = -1
                map.invalidate()
            }
        }

        return super.onTouchEvent(event, mapView)
    }

    /**
     * Toggles the section under the second tap directly, without the press tracking used by
     * onTouchEvent, and consumes the event.
     */
    override fun onDoubleTap(event: MotionEvent?, mapView: MapView?): Boolean {
        if (event == null) {
            return false
        }
        val pj = mapView?.projection ?: return false
        val index = isLineHitTest(pj, event)
        if (index > -1) {
            onChangeItem(index)
            map.invalidate()
            return true
        }

        return super.onDoubleTap(event, mapView)
    }

    /**
     * MutableList<Int>.remove(Int) removes by element, not by position. The listener receives the
     * toggled index and the same list instance, already updated.
     */
    private fun onChangeItem(index: Int) {
        if (this.selectedIndexes.contains(index)) {
            this.selectedIndexes.remove(index)
            onSpiralSelectedChangedListener?.onVectorSelected(index, selectedIndexes)
        } else {
            this.selectedIndexes.add(index)
            onSpiralSelectedChangedListener?.onVectorSelected(index, selectedIndexes)
        }
    }

    private fun drawPoint(canvas: Canvas, point: Point, radius: Float, paint: Paint) {
        canvas.drawCircle(point.x.toFloat(), point.y.toFloat(), radius, paint)
    }

    /**
     * Draws the text twice, centred on x with the baseline at y + 9: first as a stroked shadow,
     * then as a plain fill in textColor on top.
     */
    private fun drawText(
        canvas: Canvas,
        x: Float,
        y: Float,
        text: String,
        textColor: Int = MapColor.TEXT,
        textSize: Float = 12f
    ) {
        val p = textPaint
        p.style = Paint.Style.FILL_AND_STROKE
        p.textSize = dp2px(textSize)
        p.strokeWidth = dp2px(2f)
        p.color = MapColor.TEXT_SHADOW
        canvas.drawText(text, x - p.measureText(text) / 2, y + 9f, p)
        p.style = Paint.Style.FILL
        p.strokeWidth = 0f
        p.color = textColor
        canvas.drawText(text, x - p.measureText(text) / 2, y + 9f, p)
    }

    /**
     * Returns the index of the first section whose on-screen polyline, widened by halfSize pixels,
     * contains the touch, or -1. It also returns -1 when the overlay is hidden, several pointers
     * are down, or there is no vector land. Points are projected again on each call, and when
     * sections overlap the earlier one wins.
     */
    private fun isLineHitTest(pj: Projection, event: MotionEvent): Int {
        if (!isVisible) {
            return -1
        }
        if (event.pointerCount > 1) {
            return -1
        }
        val sections = getLand()?.vectorSection ?: return -1
        if (sections.isEmpty()) {
            return -1
        }

        val x = event.x
        val y = event.y
        val halfSize = dp2px(TOUCH_SIZE)
        val factory = RouteGeometryUtil.getGeometryFactory()
        if (sections.isNullOrEmpty()) {
            return -1
        }
        // forEachIndexed keeps the index counting through sections with fewer than two points, so
        // it matches the indexes used by drawRefLines.
        sections.forEachIndexed { index, section ->
            if (section.points.size < 2) {
                return@forEachIndexed
            }
            val list = section.points.map {
                val geoPoint = GeoPoint(it.latitude, it.longitude)
                pj.toPixels(geoPoint, null).let { point ->
                    point.x to point.y
                }.let { point ->
                    com.dorravia.support.geo.Point(
                        point.first.toDouble(),
                        point.second.toDouble()
                    )
                }
            }.toList()
            // Hit when the touch lies within the buffered screen-space polyline
            val isTest = GeometryUtil.toLineString(list).buffer(halfSize.toDouble()).contains(
                factory.createPoint(
                    Coordinate(
                        x.toDouble(),
                        y.toDouble()
                    )
                )
            )
            if (isTest) {
                return index
            }
        }
        return -1
    }

    /**
     * Makes two passes over the waypoints, skipping guide, start-flag and go-home-flag points. The
     * solid pass draws only segments that end at a point with spray > 0. The dashed pass draws
     * only segments between non-spraying points. For example, with A(0) B(1) C(0) D(0) the solid
     * pass draws A–B and the dashed pass draws B–C–D, because B's moveTo starts the dashed run.
     */
    private fun drawRoute(canvas: Canvas, pj: Projection, route: Route<*>) {
        val paint: Paint = paint
        val path: Path = tempPath

        var first = false
        var last: Point? = null
        path.rewind()

        // Solid pass: spraying segments, with direction arrows when zoomed in
        for (p in route.wayPoints) {
            if (p.isRefType(WayPoint.REF_TYPE_GUIDE) || p.isRefType(WayPoint.REF_TYPE_FLAG_START) || p.isRefType(
                    WayPoint.REF_TYPE_FLAG_GOHOME
                )
            ) {
                continue
            }
            val point = getScreenPoint(pj, p)
            if (!first) {
                path.moveTo(point.x.toFloat(), point.y.toFloat())
                first = true
            } else {
                if (p.spray > 0) {
                    path.lineTo(point.x.toFloat(), point.y.toFloat())
                } else {
                    path.moveTo(point.x.toFloat(), point.y.toFloat())
                }

            }

            // Above zoom 18, an arrow is drawn between every pair of consecutive kept points,
            // whether or not they spray.
            if (last != null && pj.zoomLevel > 18) {
                DrawUtil.drawArrowOnLine(
                    canvas,
                    last,
                    point,
                    MapObjectRes.color.ROUTE_ACTIVATED,
                    1.0f
                )
            }
            last = point
        }
        paint.style = Paint.Style.STROKE
        paint.color = MapObjectRes.color.ROUTE_ACTIVATED
        paint.strokeWidth = MapObjectRes.dimen.ROUTE_BORDER
        canvas.drawPath(path, paint)


        // Dashed pass: non-spraying segments
        first = false
        path.rewind()
        for (p in route.wayPoints) {
            if (p.isRefType(WayPoint.REF_TYPE_GUIDE)
                || p.isRefType(WayPoint.REF_TYPE_FLAG_START)
                || p.isRefType(WayPoint.REF_TYPE_FLAG_GOHOME)
            ) {
                continue
            }
            val point = getScreenPoint(pj, p)
            if (p.spray > 0) {
                path.moveTo(point.x.toFloat(), point.y.toFloat())
                first = true
                continue
            }
            if (!first) {
                path.moveTo(point.x.toFloat(), point.y.toFloat())
                first = true
            } else {
                path.lineTo(point.x.toFloat(), point.y.toFloat())
            }

        }

        paint.style = Paint.Style.STROKE
        paint.color = MapObjectRes.color.ROUTE_ACTIVATED
        paint.strokeWidth = MapObjectRes.dimen.ROUTE_BORDER
        paint.pathEffect = drawUtil.dashEffect

        canvas.drawPath(path, paint)

        // The dash effect is removed so the collision dots below, and the solid pass on the next
        // frame, are not dashed.
        paint.pathEffect = null

        paint.style = Paint.Style.FILL
        // Collision points are drawn last as filled red circles with a 10 px radius, so they stay
        // on top of both route passes.
        paint.color = 0xFFFF0000.toInt()
        errorCrossPoint.forEach {
            val point = RouteDrawing.drawUtil.getScreenPoint(pj, it)
            canvas.drawCircle(point.x.toFloat(), point.y.toFloat(), 10.0f, paint)
        }

    }

    /**
     * Clears the selection in place, which also empties the list the caller passed in. It does not
     * redraw or notify the listener.
     */
    fun reset() {
        selectedIndexes.clear()
    }
}
