/*
 * Draws one UAV on an osmdroid map: its heading-rotated icon with a name label, optional home,
 * take-off, target and exception markers, an obstacle-distance radar shape and a dashed planned
 * path. Each draw pass first copies state from the bound Uav into fields through loadUavInfo,
 * rebuilds the screen-edge segments and the centre-to-UAV segment, and projects the position into
 * positionPixels, which later helpers read. foregroundDraw runs separately and marks where the
 * segment from map centre to UAV crosses a screen edge, which happens when the UAV lies off
 * screen. It does nothing until draw has run once. Taps and long presses are hit-tested against
 * the icon bounds, enlarged by 20dp on every side, and passed to the registered listeners. One
 * stroke Paint and one TextPaint are shared by the helpers, so each helper sets the style, colour
 * or effect it needs before drawing.
 */
package com.ralranix.agri.operation.base.map.osmdroid.overlay.uav

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.text.TextPaint
import android.text.TextUtils
import android.view.Gravity
import android.view.MotionEvent

import androidx.core.content.ContextCompat

import com.vividsolutions.jts.geom.Coordinate
import com.vividsolutions.jts.geom.LineSegment
import com.xa.xdk.common.Res
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.core.overlay.IMapForegroundOverlay
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.config.AppConfig
import com.ralranix.agri.operation.base.constant.AppProfileConst
import com.ralranix.agri.operation.base.map.core.OnOverlayClickListener
import com.ralranix.agri.operation.base.map.core.OnOverlayLongClickListener
import com.ralranix.agri.operation.base.map.interfaces.IUavOverlay
import com.ralranix.agri.operation.base.map.osmdroid.overlay.base.OsmdroidOverlay
import com.ralranix.agri.operation.base.map.util.DrawUtil
import com.ralranix.agri.operation.base.map.util.MapColor
import com.ralranix.agri.operation.base.map.util.RouteDrawUtil
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.util.OperationRes
import com.dorravia.support.geo.LatLngAlt

import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.Projection
import org.osmdroid.views.overlay.Overlay

import kotlin.math.absoluteValue
import kotlin.math.max
import kotlin.math.min

class UavOverlay(context: Context, onlineResId: Int, offlineResId: Int) : OsmdroidOverlay(), IUavOverlay,
    IMapForegroundOverlay {

    private var index = 0
    private var name: String? = null
    /**
     * Must be assigned before the first draw, because draw reads it at once and a lateinit
     * property read before assignment throws UninitializedPropertyAccessException.
     */
    override lateinit var uav: Uav

    private val drawableOnline: Drawable = ContextCompat.getDrawable(context, onlineResId)!!
    private val drawableOffline: Drawable = ContextCompat.getDrawable(context, offlineResId)!!

    private val drawableTarget = ContextCompat.getDrawable(context, R.mipmap.ic_map_target)!!
    private val drawableError = ContextCompat.getDrawable(context, R.mipmap.ic_map_error)!!
    private val xSenseDrawable: Drawable = context.resources.getDrawable(R.mipmap.map_ic_xsense_radar)

    /**
     * Shared by the name label and the outer mark; its size, style, colour and stroke width are
     * changed by the helpers, so drawName and drawOuterMark set the text size again before they
     * measure or draw.
     */
    private val textPaint = TextPaint().apply {
        isAntiAlias = true
        textSize = dp2px(10.0F)
        color = Color.WHITE
    }

    /**
     * Shared by most helpers; style, colour, width and path effect are left as the last helper set
     * them, so each user sets what it relies on first.
     */
    private val strokePaint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.STROKE
        color = Color.GREEN
    }

    private val progressPaint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.STROKE
        strokeWidth = 10.0f
        color = Color.GREEN
    }

    /**
     * The first three are set only through the IUavOverlay setters; isShowExceptionPoint is
     * recomputed by loadUavInfo on every frame.
     */
    private var isShowHome = false
    private var isShowTakeOff = false
    private var isShowTarget = false
    private var isShowExceptionPoint = false

    private val tempScreenRect = Rect()
    private var isInitScreenRect = false
    /**
     * Created by initScreenRect during draw and updated in place by drawOuterMark; it stays null
     * until the first draw, and foregroundDraw returns early while it is null.
     */
    private var centerToUavLine: LineSegment? = null
    /**
     * Reused GeoPoint that setPosition updates in place from the flight-controller data on each
     * frame.
     */
    private val position = GeoPoint(0.0, 0.0)
    /**
     * Replaced with a new GeoPoint whenever an exception is reported; it keeps its last value when
     * none is, but the flag is then false, so it is not drawn.
     */
    private var exceptionGeoPoint = GeoPoint(0.0, 0.0)
    private val takeOffGeo = GeoPoint(0.0, 0.0)
    private val targetGeo = GeoPoint(0.0, 0.0)
    private val homeGeo = GeoPoint(0.0, 0.0)
    private val exceptionPoint = Point()
    private val takeOffPoint = Point()
    private val tempPoint = Point()
    private val homePoint = Point()
    private val centerPoint = Point()
    private val uavPoint = Point()
    /**
     * Filled by initScreenRect in the order left, top, right, bottom; drawOuterMark maps these
     * indexes to Gravity START, TOP, END and BOTTOM.
     */
    private val screenEdges = arrayOfNulls<LineSegment>(4)
    /**
     * When false, foregroundDraw draws no edge marker for an off-screen UAV.
     */
    var isOuterMark = true
    private var targetLineColor: Int = Color.WHITE
    /**
     * Heading copied from fcData.heading; used as the rotation angle for the icon and the radar
     * drawable.
     */
    private var mBearing = 0f
    /**
     * Starts as the offline drawable and is swapped to online or offline on every loadUavInfo
     * call.
     */
    private var icon: Drawable? = drawableOffline
    /**
     * Chooses the rotation formula in drawIcon and drawXSenseDistance; while true, the rotation
     * ignores the map orientation.
     */
    private var mFlat = true

    /**
     * Reused by drawPlanPath, which rewinds it on each call.
     */
    private val path = Path()

    /**
     * Later steps paint over earlier ones, so the icon and the name come last and sit on top. Zoom
     * gates: the target line and the radar need zoom above 17, the exception marker above 15. At
     * zoom 16 only the exception marker of these three is drawn.
     */
    override fun draw(canvas: Canvas, mapView: MapView, pj: Projection) {
        icon ?: return
        val zoom = mapView.zoomLevel
        // Must run first: every later step reads the position, heading, flags and points that it
        // copies from uav.
        loadUavInfo(uav)
        initScreenRect(mapView, pj)
        // Fills positionPixels for this frame; drawTargetLine reads it without projecting again.
        pj.toPixels(position, positionPixels)
        if (isShowTarget && zoom > 17) {
            drawTargetLine(canvas, mapView, pj)
        }

        if (isShowExceptionPoint && zoom > 15) {
            drawBreakPoint(canvas, mapView, pj)
        }

        if (isShowHome) {
            drawHome(pj, canvas)
        }

        if (isShowTakeOff) {
            drawTakeOff(pj, canvas)
        }

        if (zoom > 17) {
            drawXSenseDistance(canvas, mapView, pj)
        }

        // The plan path is drawn only when its timestamp is positive, so a zero or negative
        // timestamp hides it.
        if (uav.xSenseData.planPathInfo.timestamp > 0) {
            drawPlanPath(canvas, pj, uav.xSenseData.planPathInfo.points)
        }

        drawIcon(canvas, mapView, pj)
        drawName(mapView, canvas, name)
    }

    /**
     * Works only with an osmdroid MapView, and relies on draw having built centerToUavLine and
     * screenEdges.
     */
    override fun foregroundDraw(canvas: Canvas, map: IMap) {
        val mapView = map.view
        if (mapView is MapView) {
            val pj = mapView.projection
            if (centerToUavLine == null) {
                return
            }

            // Both coordinates must be more than 1e-7 degrees from zero, so a UAV still at the
            // initial 0,0 position, or on the equator or prime meridian, gets no edge marker.
            if (isOuterMark && position.latitude.absoluteValue > 0.0000001 &&
                position.longitude.absoluteValue > 0.0000001
            ) {
                drawOuterMark(pj, mapView, canvas)
            }

        }

    }

    private val positionPixels = Point()
    /**
     * Sets the icon bounds centred on the origin, for example a 64x64 icon gets (-32,-32,32,32);
     * Overlay.drawAt then translates to the UAV pixel and rotates. hitTest relies on these
     * origin-centred bounds.
     */
    private fun drawIcon(canvas: Canvas, mapView: MapView, pj: Projection) {
        val icon = this.icon ?: return
        pj.toPixels(position, positionPixels)
        //固定北朝上 飞机图标不会随着地图旋转 所以需要偏移角度
        val ori = mapView.mapOrientation
        val width = icon.intrinsicWidth
        val height = icon.intrinsicHeight
        val destRect = Rect(0, 0, width, height)
        destRect.offset(-(width * 0.5f).toInt(), -(height * 0.5f).toInt())
        icon.bounds = destRect

        // With mFlat the rotation is -mBearing; otherwise it is mapOrientation minus bearing, for
        // example bearing 90 and orientation 30 give -60.
        Overlay.drawAt(canvas, icon, positionPixels.x, positionPixels.y, false, if (mFlat) -mBearing else ori - mBearing)
    }

    private fun drawBattery(canvas: Canvas) {
        if (TextUtils.isEmpty(name)) {
            return
        }

        val rect = RectF()

        val point = positionPixels

        val left = 48f

        val top = 4f

        rect.left = point.x - left / 2
        rect.right = rect.left + left
        rect.top = (point.y + 55).toFloat()
        rect.bottom = rect.top + top

        strokePaint.style = Paint.Style.FILL
        strokePaint.color = 0x80000000.toInt()

        canvas.drawRect(rect, strokePaint)

        rect.right = (rect.left + left * uav.batteryData.soc / 100.0).toFloat()
        if (uav.batteryData.soc > 60) {
            strokePaint.color = 0xFF00FF00.toInt()
        } else if (uav.batteryData.soc > 30) {
            strokePaint.color = 0xFFFFFF00.toInt()
        } else {
            strokePaint.color = 0xFFFF0000.toInt()
        }
        canvas.drawRect(rect, strokePaint)

        canvas.restore()
    }

    private fun drawRtk(mapView: MapView, canvas: Canvas) {
        if (TextUtils.isEmpty(name)) {
            return
        }

        textPaint.textSize = dp2px(16f)
        val fcData = uav.fcData
        val text = when {
            fcData.fixMode >= 5 -> "${OperationRes.getFixModeString(fcData.fixMode)}(${fcData.rtkDiffAge})"
            else -> OperationRes.getFixModeString(fcData.fixMode)
        }

        val mapOri = mapView.mapOrientation
        val oldAngle = mBearing
        val point = positionPixels
        val textOffsetX = point.x - textPaint.measureText(text) / 2
        val textOffsetY = 78f

        canvas.save()
        canvas.rotate(-(oldAngle + (mapOri - oldAngle)), point.x.toFloat(), point.y.toFloat())

        textPaint.style = Paint.Style.FILL_AND_STROKE
        textPaint.color = 0xFF000000.toInt()
        textPaint.strokeWidth = 2.0f
        canvas.drawText(text, textOffsetX, point.y + textOffsetY, textPaint)

        textPaint.style = Paint.Style.FILL
        textPaint.color = 0xFFFFFFFF.toInt()
        canvas.drawText(text, point.x - textPaint.measureText(text) / 2, point.y + textOffsetY, textPaint)

    }

    private fun drawOuterMark(
        pj: Projection,
        mapView: MapView,
        canvas: Canvas
    ) {
        // Endpoints are refreshed in place on each foreground pass, but the screen edges are those
        // built by the last draw.
        val centerPixels = pj.toPixels(mapView.mapCenter, centerPoint)
        val uavPixels = pj.toPixels(position, uavPoint)
        centerToUavLine!!.p0.x = centerPixels.x.toDouble()
        centerToUavLine!!.p0.y = centerPixels.y.toDouble()
        centerToUavLine!!.p1.x = uavPixels.x.toDouble()
        centerToUavLine!!.p1.y = uavPixels.y.toDouble()
        var position = -1
        // Edges are tried in the order left, top, right, bottom and the first crossing wins, so a
        // segment through a corner is attributed to left or top. When the UAV is on screen, no
        // edge is crossed, intersection stays null and nothing is drawn.
        var intersection = screenEdges[0]?.intersection(centerToUavLine)
        if (intersection != null) {
            position = Gravity.START
        } else {
            intersection = screenEdges[1]?.intersection(centerToUavLine)
            if (intersection != null) {
                position = Gravity.TOP
            } else {
                intersection = screenEdges[2]?.intersection(centerToUavLine)
                if (intersection != null) {
                    position = Gravity.END
                } else {
                    intersection = screenEdges[3]?.intersection(centerToUavLine)
                    if (intersection != null) {
                        position = Gravity.BOTTOM
                    }
                }
            }
        }

        // Draws a half-transparent green circle with a 30px radius, centred on the crossing point.
        if (intersection != null) {
            strokePaint.style = Paint.Style.FILL
            strokePaint.color = 0x8000FF00.toInt()
            canvas.drawCircle(
                intersection.x.toFloat(),
                intersection.y.toFloat(),
                30.0f,
                strokePaint
            )
            name?.apply {
                // The label width is measured before the size is reset to 10dp, so it uses
                // whatever size the paint last had.
                val len = textPaint.measureText(this)
                textPaint.textSize = dp2px(10.0f)
                var x = intersection.x.toFloat()
                var y = intersection.y.toFloat()
                // Keeps the label inside the screen: on TOP it is centred with its baseline one
                // text size below the edge, on BOTTOM centred and raised half a size, on START it
                // starts at the crossing, and on END it ends there.
                when (position) {
                    Gravity.TOP -> {
                        x = (intersection.x - len / 2).toFloat()
                        y = (intersection.y + textPaint.textSize).toFloat()
                    }
                    Gravity.BOTTOM -> {
                        x = (intersection.x - len / 2).toFloat()
                        y = (intersection.y - textPaint.textSize / 2).toFloat()
                    }
                    Gravity.START -> {
                        x = (intersection.x).toFloat()
                        y = (intersection.y + textPaint.textSize / 2).toFloat()
                    }
                    Gravity.END -> {
                        x = (intersection.x - len.toDouble()).toFloat()
                        y = (intersection.y + textPaint.textSize / 2).toFloat()
                    }
                }
                canvas.drawText(this, x, y, textPaint)
            }
        }
    }

    /**
     * Draws the label in two passes, a black outline with stroke width 2 and then a white fill, so
     * it reads on any map background.
     */
    private fun drawName(mapView: MapView, canvas: Canvas, name: String?) {
        if (name.isNullOrEmpty())
            return

        textPaint.textSize = dp2px(10.0f)

        val mapOri = mapView.mapOrientation
        val oldAngle = mBearing
        val p = positionPixels
        val textOffsetX = p.x - textPaint.measureText(this.name) / 2
        // Places the baseline 4dp plus the full icon height below the UAV pixel, so the label
        // clears the icon's lower half whatever the heading.
        val textOffsetY = dp2px(4.0f) + (icon?.intrinsicHeight ?: 0)

        canvas.save()
        // The angle reduces to -mapOrientation, because the bearing terms cancel; the label is not
        // turned by the UAV heading.
        canvas.rotate(-(oldAngle + (mapOri - oldAngle)), p.x.toFloat(), p.y.toFloat())

        textPaint.style = Paint.Style.FILL_AND_STROKE
        textPaint.color = 0xFF000000.toInt()
        textPaint.strokeWidth = 2.0f
        canvas.drawText(name, textOffsetX, p.y + textOffsetY, textPaint)

        textPaint.style = Paint.Style.FILL
        textPaint.color = 0xFFFFFFFF.toInt()
        // The x is measured again after the style change so the fill lines up with the outline.
        canvas.drawText(name, p.x - textPaint.measureText(name) / 2, p.y + textOffsetY, textPaint)

        canvas.restore()
    }

    private fun drawIndex(mapView: MapView, canvas: Canvas, index: Int) {
        val mapOri = mapView.mapOrientation
        val oldAngle = mBearing
        val p = positionPixels
        val textOffsetX = p.x - textPaint.measureText(index.toString()) / 2
        val textOffsetY = 74.0f

        val textSize = 32f
        textPaint.textSize = textSize

        canvas.save()
        canvas.rotate(-(oldAngle + (mapOri - oldAngle)), p.x.toFloat(), p.y.toFloat())

        textPaint.style = Paint.Style.FILL_AND_STROKE
        textPaint.color = 0xFF000000.toInt()
        textPaint.strokeWidth = 2.0f
        canvas.drawText(index.toString(), textOffsetX - textOffsetY / 2 - 16, p.y + 68f, textPaint)

        textPaint.style = Paint.Style.FILL
        textPaint.color = 0xFFFFFFFF.toInt()
        canvas.drawText(index.toString(), textOffsetX - textOffsetY / 2 - 16, p.y + 68f, textPaint)

        canvas.restore()
    }

    /**
     * Draws a white filled circle of RADIUS pixels at the take-off point, with its caption
     * starting RADIUS pixels below the centre.
     */
    private fun drawTakeOff(pj: Projection, canvas: Canvas) {
        strokePaint.style = Paint.Style.FILL
        strokePaint.color = MapColor.WHITE
        pj.toPixels(takeOffGeo, takeOffPoint)
        canvas.drawCircle(
            takeOffPoint.x.toFloat(),
            takeOffPoint.y.toFloat(),
            RADIUS,
            strokePaint
        )
        DrawUtil.drawBottomText(
            canvas,
            takeOffPoint.x + 0.0f,
            takeOffPoint.y + RADIUS * 1.0f,
            TEXT_TAKEOFF,
            MapColor.WHITE,
            16.0f
        )
    }

    /**
     * Places the home caption RADIUS * 2.75 = 22 pixels below the home point, then centres the
     * home drawable on that point.
     */
    private fun drawHome(pj: Projection, canvas: Canvas) {
        strokePaint.style = Paint.Style.FILL
        strokePaint.color = MapColor.WHITE

        pj.toPixels(homeGeo, homePoint)

        DrawUtil.drawBottomText(
            canvas,
            homePoint.x + 0f,
            homePoint.y + RADIUS * 2.75f,
            TEXT_GOHOME,
            MapColor.WHITE, 16.0f
        )

        // May be null; then only the caption is drawn.
        val mHome = RouteDrawUtil.DRAWABLE_MAP_HOMEPOINT

        mHome?.let {
            val left = homePoint.x - mHome.intrinsicWidth / 2
            val top = homePoint.y - mHome.intrinsicHeight / 2
            val right = homePoint.x + mHome.intrinsicWidth / 2
            val bottom = homePoint.y + mHome.intrinsicHeight / 2
            mHome.setBounds(left, top, right, bottom)
        }
        mHome?.draw(canvas)
    }

    /**
     * Rebuilds all four edge segments and the centre-to-UAV segment with new objects on each draw,
     * so they follow panning, zooming and screen size changes.
     */
    private fun initScreenRect(mapView: MapView, pj: Projection) {
        mapView.getScreenRect(tempScreenRect)
        var edge = tempScreenRect.left.toDouble()
        //left
        screenEdges[0] = LineSegment(
            Coordinate(edge, tempScreenRect.bottom.toDouble()),
            Coordinate(edge, tempScreenRect.top.toDouble())
        )

        edge = tempScreenRect.top.toDouble()
        //top
        screenEdges[1] = LineSegment(
            Coordinate(tempScreenRect.left.toDouble(), edge),
            Coordinate(tempScreenRect.right.toDouble(), edge)
        )

        edge = tempScreenRect.right.toDouble()
        //right
        screenEdges[2] = LineSegment(
            Coordinate(edge, tempScreenRect.top.toDouble()),
            Coordinate(edge, tempScreenRect.bottom.toDouble())
        )
        edge = tempScreenRect.bottom.toDouble()
        //bottom
        screenEdges[3] = LineSegment(
            Coordinate(tempScreenRect.right.toDouble(), edge),
            Coordinate(tempScreenRect.left.toDouble(), edge)
        )

        // Initial centre-to-UAV segment; drawOuterMark later overwrites its coordinates in place.
        val centerPixels = pj.toPixels(mapView.mapCenter, centerPoint)
        val uavPixels = pj.toPixels(position, uavPoint)
        centerToUavLine = LineSegment(
            Coordinate(
                centerPixels.x.toDouble(),
                centerPixels.y.toDouble()
            ),
            Coordinate(uavPixels.x.toDouble(), uavPixels.y.toDouble())
        )
        isInitScreenRect = true
    }

    /**
     * Draws a 2px line from the target to the UAV pixel, then the target drawable at the target
     * point with the map orientation.
     */
    private fun drawTargetLine(canvas: Canvas, mapView: MapView, pj: Projection) {
        val p = strokePaint
        p.strokeWidth = 2.0f
        // Clears the dash effect that drawPlanPath leaves on the shared paint; without this the
        // target line would be drawn dashed on later frames.
        p.pathEffect = null
        p.color = targetLineColor
        val tp = pj.toPixels(targetGeo, tempPoint)
        val uav = positionPixels
        canvas.drawLine(
            tp.x.toFloat(),
            tp.y.toFloat(),
            uav.x.toFloat(),
            uav.y.toFloat(),
            p
        )
        DrawUtil.drawDrawableWithAnchor(
            canvas,
            drawableTarget,
            tp.x.toFloat(),
            tp.y.toFloat(),
            0.5f,
            1.0f,
            mapView.mapOrientation
        )

    }

    /**
     * Draws the error drawable at the exception point, projected fresh on each call.
     */
    private fun drawBreakPoint(canvas: Canvas, mapView: MapView, pj: Projection) {
        val p = strokePaint
        p.strokeWidth = CROSS_STROKE_WIDTH
        p.color = COLOR_RECOVERY_POINT
        pj.toPixels(exceptionGeoPoint, exceptionPoint)
        val ep = exceptionPoint
        DrawUtil.drawDrawableWithAnchor(
            canvas,
            drawableError,
            ep.x.toFloat(),
            ep.y.toFloat(),
            0.5f,
            1.0f,
            mapView.mapOrientation
        )
    }

    /**
     * 绘制xsense雷达数据
     * @param canvas Canvas
     * @param mapView MapView
     * @param pj Projection
     */
    private fun drawXSenseDistance(canvas: Canvas, mapView: MapView, pj: Projection) {
        // A negative obstacle distance means no reading, and nothing is drawn.
        val distance = uav.xSenseData.obstacleDistance.toDouble()
        if (distance < 0) {
            return
        }

        // Clamps the ratio to 0..1; for a distance equal to half the maximum, h becomes half of
        // maxDistancePixels, and any distance beyond the maximum gives full length.
        val distancePercent = max(0.0, min(1.0, distance / AppProfileConst.XSENSE_MAX_DISTANCE))

        pj.toPixels(position, positionPixels)

        val maxDistancePixels = pj.metersToPixels(AppProfileConst.XSENSE_MAX_DISTANCE.toFloat())
        // Scales the width by the same factor that would stretch the drawable's height to the full
        // range, keeping its aspect ratio at full length; a 100x200 drawable with 400px of range
        // gets w = 200.
        val w = (xSenseDrawable.intrinsicWidth * (maxDistancePixels / xSenseDrawable.intrinsicHeight)).toInt()
        val h = (maxDistancePixels * distancePercent).toInt()
        val destRect = Rect(0, 0, w, h)
        // Anchors the bottom centre at the origin, so after drawAt the shape grows from the UAV in
        // the direction of its rotated up axis.
        destRect.offset(-(w * 0.5).toInt(), -h)
        xSenseDrawable.bounds = destRect

        // Tints the drawable half-transparent: green above 15, yellow above 5 up to 15, red from 0
        // to 5.
        when {
            distance > 15 -> xSenseDrawable.setColorFilter(0x8000FF00.toInt(), PorterDuff.Mode.SRC_ATOP)
            distance > 5 -> xSenseDrawable.setColorFilter(0x80FFFF00.toInt(), PorterDuff.Mode.SRC_ATOP)
            distance >= 0 -> xSenseDrawable.setColorFilter(0x80FF0000.toInt(), PorterDuff.Mode.SRC_ATOP)
        }

        //固定北朝上 飞机图标不会随着地图旋转 所以需要偏移角度
        val ori = mapView.mapOrientation

        Overlay.drawAt(canvas, xSenseDrawable, positionPixels.x, positionPixels.y, false, if (mFlat) -mBearing else ori - mBearing)
    }

    /**
     * Joins the plan points in list order into one open path; a null or empty list draws nothing.
     */
    private fun drawPlanPath(canvas: Canvas, pj: Projection, points: List<LatLngAlt>?) {
        points ?: return
        if (points.isEmpty()) return

        val p = strokePaint
        p.style = Paint.Style.STROKE
        p.strokeWidth = 2.0f
        p.color = Color.WHITE
        // Dashes of 8px drawn and 4px gap, with a phase of 1; this effect stays on the shared
        // paint until another helper resets it.
        p.pathEffect = DashPathEffect(floatArrayOf(8.0f, 4.0f, 8.0f, 4.0f), 1f)

        // Rewind keeps the path's memory and clears previous points, so the reused Path starts
        // empty on each call.
        path.rewind()
        var first = true
        for (i in 0 until points.size) {
            val point = points[i]
            val gp = GeoPoint(point.latitude, point.longitude)
            pj.toPixels(gp, tempPoint)
            if (first) {
                path.moveTo(tempPoint.x.toFloat(), tempPoint.y.toFloat())
                first = false
            } else {
                path.lineTo(tempPoint.x.toFloat(), tempPoint.y.toFloat())
            }
        }

        canvas.drawPath(path, p)
    }

    /**
     * 加载uav信息
     * @param uav Uav
     */
    private fun loadUavInfo(uav: Uav) {
        // Runs on every draw, so changes on the Uav object show up on the next frame without a
        // separate update call.
        name = uav.name
        index = uav.index
        icon = if (uav.isOnline()) drawableOnline else drawableOffline

        setPosition(uav.fcData.latitude, uav.fcData.longitude)
        setHeading(uav.fcData.heading)
        homeGeo.latitude = uav.fcData.homeLatitude
        homeGeo.longitude = uav.fcData.homeLongitude
        takeOffGeo.latitude = uav.fcData.takeoffLatitude
        takeOffGeo.longitude = uav.fcData.takeoffLongitude

        // Reset first so the marker disappears once neither spray nor spread data reports an
        // exception.
        isShowExceptionPoint = false
        val sprayData = uav.sprayData
        val spreadData = uav.spreadData
        when {
            // Spray data is checked before spread data; when both report an exception, the spray
            // point is shown.
            sprayData.hasException() -> {
                val breakPoint = sprayData.exception
                isShowExceptionPoint = true
                // The exception coordinates are scaled by 1e-7, so a stored 301234567 becomes
                // 30.1234567 degrees.
                exceptionGeoPoint = GeoPoint(
                    breakPoint.latitude * 1e-7,
                    breakPoint.longitude * 1e-7
                )
            }
            spreadData.hasException() -> {
                val breakPoint = spreadData.exception
                isShowExceptionPoint = true
                exceptionGeoPoint = GeoPoint(
                    breakPoint.latitude * 1e-7,
                    breakPoint.longitude * 1e-7
                )
            }
        }

    }

    private fun setPosition(lat: Double, lng: Double) {
        position.latitude = lat
        position.longitude = lng
    }

    private fun setHeading(heading: Double) {
        mBearing = heading.toFloat()
    }


    override fun setShowHome(showHome: Boolean) {
        isShowHome = showHome
    }

    override fun setShowTakeOff(showTakeOff: Boolean) {
        isShowTakeOff = showTakeOff
    }

    /**
     * Only stores the target; it is drawn when setShowTarget(true) was called and the zoom is
     * above 17.
     */
    override fun setTarget(lat: Double, lng: Double) {
        targetGeo.latitude = lat
        targetGeo.longitude = lng
    }

    /**
     * Used by drawTargetLine on the next draw.
     */
    fun setTargetLineColor(color: Int) {
        this.targetLineColor = color
    }

    override fun setShowTarget(showTarget: Boolean) {
        isShowTarget = showTarget
    }

    private fun drawCross(canvas: Canvas, position: Point, paint: Paint) {
        val left = position.x - CROSS_BOUNDARY_WIDTH / 2
        val right = position.x + CROSS_BOUNDARY_WIDTH / 2
        val top = position.y - CROSS_BOUNDARY_WIDTH / 2
        val bottom = position.y + CROSS_BOUNDARY_WIDTH / 2
        canvas.drawLine(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat(), paint)
        canvas.drawLine(right.toFloat(), top.toFloat(), left.toFloat(), bottom.toFloat(), paint)
    }

    private var overlayClickListener: OnOverlayClickListener? = null
    /**
     * The tap is consumed only when it hits the icon and the listener returns true; with no
     * listener, it returns false and the map keeps handling the tap.
     */
    override fun onSingleTapConfirmed(e: MotionEvent?, mapView: MapView?): Boolean {
        var ret = hitTest(e, mapView)
        if (ret) {
            ret = overlayClickListener?.onClick(this) ?: false
        }
        return ret
    }

    private var overlayLongClickListener: OnOverlayLongClickListener? = null
    /**
     * Returns the hit result whether or not a listener is set, so a long press on the icon is
     * consumed even without a listener.
     */
    override fun onLongPress(event: MotionEvent?, mapView: MapView?): Boolean {
        val ret = hitTest(event, mapView)
        if (ret) {
            overlayLongClickListener?.onLongClick(this)
        }
        return ret
    }

    private var animator: ValueAnimator? = null
    /**
     * In debug mode, every ACTION_UP on the map calls UavUploadCheckManager.hide(); the event is
     * then always passed on to the superclass.
     */
    override fun onTouchEvent(event: MotionEvent?, mapView: MapView?): Boolean {
        val action = event?.action
        if (action == MotionEvent.ACTION_UP && AppConfig.isDebugMode()) {
            UavUploadCheckManager.hide()
        }
        return super.onTouchEvent(event, mapView)
    }

    /**
     * Returns false for a null event or map view, or when there is no icon.
     */
    private fun hitTest(event: MotionEvent?, mapView: MapView?): Boolean {
        event ?: return false
        mapView ?: return false
        val icon = this.icon
        if (icon != null) {
            // Grows the origin-centred bounds by 20dp on every side; with 40px for 20dp, bounds
            // (-32,-32,32,32) become (-72,-72,72,72). The test box is axis-aligned, not turned
            // with the heading.
            val adjustSizePx = dp2px(20.0f).toInt()
            val rectCopy = icon.copyBounds()
            val adjustedRect = Rect(rectCopy.left - adjustSizePx, rectCopy.top - adjustSizePx, rectCopy.right + adjustSizePx, rectCopy.bottom + adjustSizePx)
            icon.bounds = adjustedRect

            val pj = mapView.projection
            if (pj != null) {
                pj.toPixels(position, positionPixels)
                val mapRect = mapView.getIntrinsicScreenRect(null)
                // Converts the touch to coordinates relative to the UAV pixel, matching the
                // origin-centred bounds; a touch 50px right of the UAV gives pixelX = 50.
                val pixelX = -positionPixels.x + mapRect.left + event.x.toInt()
                val pixelY = -positionPixels.y + mapRect.top + event.y.toInt()
                val result = icon.bounds.contains(pixelX, pixelY)
                // Restores the original bounds so the next drawIcon and hit test start from the
                // unenlarged size.
                icon.bounds = rectCopy
                return result
            }
        }
        return false
    }

    override fun setOnOverlayClickListener(listener: OnOverlayClickListener?) {
        this.overlayClickListener = listener
    }

    override fun setOnOverlayLongClickListener(listener: OnOverlayLongClickListener?) {
        this.overlayLongClickListener = listener
    }

    companion object {
        /**
         * Radius in pixels of the take-off circle, also used to offset the take-off and home
         * captions.
         */
        const val RADIUS = 8.0f

        private const val LINE_STROKE_WIDTH = 2.0f
        private const val CROSS_STROKE_WIDTH = 4.0f
        private const val CROSS_BOUNDARY_WIDTH = 30

        private const val COLOR_RECOVERY_POINT = Color.RED

        /**
         * Both captions are read once, when the companion object is initialised, not on each draw.
         */
        val TEXT_GOHOME = Res.getString(R.string.map_home)
        val TEXT_TAKEOFF = Res.getString(R.string.map_takeoff)
    }

}
