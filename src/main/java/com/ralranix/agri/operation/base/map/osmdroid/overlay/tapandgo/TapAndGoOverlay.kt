/*
 * Draws the Tap&Go editing view as a foreground layer over an osmdroid map. It shows a dashed
 * safety circle around the start point and the obstacle polygons. It also draws a line with an
 * arrow and a distance label from the start, either to the target or, while the map is being
 * dragged, to the map center. Callers set the start, target, obstacles, distance, state and
 * safetyRadius; foregroundDraw reads them on each frame and projects them to screen pixels.
 * onTouchEvent sets the moved flag, which chooses between the two line modes, and reports the
 * gesture to the listener.
 */
package com.ralranix.agri.operation.base.map.osmdroid.overlay.tapandgo

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.PorterDuff
import android.view.MotionEvent

import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.ColorUtils

import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.core.overlay.IMapForegroundOverlay
import com.ralranix.agri.map.osmdroid.tool.OsmMapProvider
import com.ralranix.agri.map.osmdroid.tool.SimpleCrossDrawing
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.map.interfaces.ITapAndGoOverlay
import com.ralranix.agri.operation.base.map.osmdroid.overlay.base.OsmdroidOverlay
import com.ralranix.agri.operation.base.map.util.DrawUtil
import com.ralranix.agri.operation.base.map.util.RouteDrawUtil
import com.ralranix.agri.operation.base.map.util.Vector
import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.LatLng

import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.Projection

/**
 * Tap&Go模式的Overlay
 */
class TapAndGoOverlay(val map: IMap, override var context: Context):OsmdroidOverlay(),ITapAndGoOverlay,IMapForegroundOverlay{
    /**
     * Metres shown in the distance label; it is only displayed here, never computed.
     */
    override var distance: Double = 0.0
    override var isEditMode: Boolean = false
    /**
     * Gets onMove on DOWN or MOVE and onUp on UP, only while isEditMode is on.
     */
    private var listener: ITapAndGoOverlay.OnPositionListener? = null
    /**
     * True from a DOWN or MOVE until any other action; it makes foregroundDraw use drawMovedLine
     * instead of drawTargetLine.
     */
    private var moved: Boolean = false
    /**
     * Each inner list is one closed polygon; null or empty means nothing is drawn.
     */
    private var obstacles: List<List<ILatLng>>? = null
    /**
     * Every draw helper shares this Paint, so each one sets its own style, colour and path effect
     * because the previous helper leaves its values behind.
     */
    private val paint = Paint()
    private val drawUtil=RouteDrawUtil()
    /**
     * Changed in place by setStartPoint and setTargetPoint, so drawing reads current values
     * without new allocations; both stay at (0,0) until set.
     */
    val startPoint = LatLng(0.0, 0.0)
    val targetPoint = LatLng(0.0, 0.0)
    /**
     * Radius in metres of the circle around the start point, converted with the current zoom on
     * each draw.
     */
    override var safetyRadius: Float = 20.0f
    /**
     * Starts at OK_SOURCE and is compared with the ITapAndGoModel codes to choose line colours.
     */
    override var state: Int = 1
        set(value) {
            field = value
        }
    /**
     *每次分配内存，而是通过支path.rewind(); clear the path without freeing up any internal storage.
     * 设置复用Path来保证效率
     */
    private val tempPath = Path()
    val crossDrawing = SimpleCrossDrawing(OsmMapProvider(map))

    init {
        paint.isAntiAlias = true
    }

    /**
     * Loaded once at construction; drawArrow tints and rotates it on each call.
     */
    private val arrowDrawable = ResourcesCompat.getDrawable(context.resources, R.mipmap.ic_map_arrow, null)

    /**
     * 绘制前景图层
     */
    override fun foregroundDraw(canvas: Canvas, map: IMap) {
        val view = map.view
        // Nothing is drawn unless the map view is an osmdroid MapView.
        if (view is MapView) {
            val pj = view.projection
            var ptStart = drawUtil.getScreenPoint(pj,startPoint)
            pj.rotateAndScalePoint(ptStart.x, ptStart.y, ptStart)

            var ptTarget = drawUtil.getScreenPoint(pj,targetPoint)
            pj.rotateAndScalePoint(ptTarget.x, ptTarget.y, ptTarget)


            // The map center is the line end while dragging and the end of the correction line in
            // drawTargetLine.
            var ptFocus = pj.toPixels(view.mapCenter, null)
            pj.rotateAndScalePoint(ptFocus.x, ptFocus.y, ptFocus)

            // The call order sets the layering: circle at the bottom, then obstacles, then lines
            // and arrow, with crossDrawing on top.
            drawRangeCircle(canvas, pj, ptStart)
            drawObstacles(canvas, pj, obstacles)
            if (moved) {
                drawMovedLine(canvas, pj, ptStart, ptFocus)
            } else {
                drawTargetLine(canvas, pj, ptStart, ptTarget, ptFocus)
            }
            crossDrawing.draw(canvas)
        }
    }

    private fun drawRangeCircle(canvas: Canvas,pj:Projection,ptStart:Point) {
        // metersToPixels depends on zoom, so the same 20 m radius covers more pixels when zoomed
        // in.
        val radius = pj.metersToPixels(safetyRadius)
        // Two passes over one circle: a low-alpha fill, then a dashed outline in COLOR_WARNING.
        paint.style = Paint.Style.FILL
        paint.color = 0x10000000
        paint.pathEffect = null
        canvas.drawCircle(ptStart.x.toFloat(),ptStart.y.toFloat(),radius,paint)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = dp2px(2f)
        paint.color = COLOR_WARNING
        paint.pathEffect = DashPathEffect(floatArrayOf(8f, 4F, 8F, 4F), 1f)
        canvas.drawCircle( ptStart.x.toFloat(),ptStart.y.toFloat(),radius,paint)
    }

    private fun drawObstacles(canvas: Canvas,pj:Projection,obstacles: List<List<ILatLng>>?){
        if (obstacles.isNullOrEmpty()){
            return
        }
        obstacles.forEach {
            // getBoundPath returns the shared tempPath, so each polygon is fully drawn before the
            // next one overwrites it; polygons with no points are skipped.
            val path = getBoundPath(pj,it) ?: return@forEach
            paint.run {
                style = Paint.Style.FILL
                // The fill uses the warning colour at alpha 0x20 out of 0xFF; the outline then
                // uses it opaque.
                color = ColorUtils.setAlphaComponent(COLOR_WARNING,0x20)

                canvas.drawPath(path,this)
                style = Paint.Style.STROKE
                strokeWidth = LINE_WIDTH
                pathEffect = dashPathEffect

                color = COLOR_WARNING
                canvas.drawPath(path,this)
            }
        }
    }

    /**
     * Built once (8 on, 4 off, phase 1) and shared by the obstacle outlines and both line modes.
     */
    private val dashPathEffect = DashPathEffect(floatArrayOf(8f, 4F, 8F, 4F), 1f)

    private fun drawMovedLine(canvas: Canvas,pj:Projection,ptStart:Point,ptFocus:Point) {
        // The lines, arrow and label appear only in edit mode; the circle and obstacles are drawn
        // either way.
        if (!isEditMode) return

        // While dragging, only ERR_OUT_OF_RANGE turns red; every other state, including the other
        // error codes, uses COLOR_OK.
        val color = if (state == ITapAndGoModel.ERR_OUT_OF_RANGE) {
            COLOR_WARNING
        } else {
            COLOR_OK
        }

        paint.run {
            style = Paint.Style.FILL
            // A band 1.5 m wide at the current zoom, with alpha 0x40, lies under the dashed line.
            strokeWidth = pj.metersToPixels(1.5f)
            this.color = ColorUtils.setAlphaComponent(color,0x40)
            pathEffect = null
            canvas.drawLine(ptStart.x.toFloat(),ptStart.y.toFloat(), ptFocus.x.toFloat(), ptFocus.y.toFloat(),this)
            style = Paint.Style.STROKE
            strokeWidth = dp2px(LINE_WIDTH)
            pathEffect = dashPathEffect
            this.color = color
            canvas.drawLine(ptStart.x.toFloat(), ptStart.y.toFloat(), ptFocus.x.toFloat(), ptFocus.y.toFloat(), this)
        }
        // A 24 px arrow at the focus end, with the label placed 10 px below the focus.
        drawArrow(canvas,ptStart,ptFocus,color,24)
        drawDistance(canvas,ptFocus.x.toFloat(),ptFocus.y.toFloat() + 10 , FloatFormat.f1(distance) + "m")
    }

    private fun drawTargetLine(canvas: Canvas,pj:Projection,ptStart:Point,ptTarget:Point,ptFocus:Point) {
        if (!isEditMode) return

        paint.run {
            style = Paint.Style.STROKE
            strokeWidth = dp2px(LINE_WIDTH)
            pathEffect = dashPathEffect
            // Unlike drag mode, any state other than OK_SOURCE or OK_CORRECTED turns this line
            // red.
            this@run.color = if (state == ITapAndGoModel.OK_SOURCE || state == ITapAndGoModel.OK_CORRECTED) {
                COLOR_OK
            } else {
                COLOR_WARNING
            }
            canvas.drawLine(ptStart.x.toFloat(), ptStart.y.toFloat(), ptTarget.x.toFloat(),ptTarget.y.toFloat(),this)
        }
        // paint.color still holds the colour chosen above, so the arrow matches the line.
        drawArrow(canvas,ptStart,ptTarget,paint.color,24)
        drawDistance(canvas,ptTarget.x.toFloat(), ptTarget.y.toFloat() + 10, FloatFormat.f1(distance) + "m")
        // For a corrected target, a second line joins the target to the map center in the warning
        // colour; it stays dashed because pathEffect is unchanged.
        if (state == ITapAndGoModel.OK_CORRECTED) {
            paint.color = COLOR_WARNING
            canvas.drawLine(ptTarget.x.toFloat(), ptTarget.y.toFloat(), ptFocus.x.toFloat(), ptFocus.y.toFloat(), paint)
        }
    }

    private fun drawDistance(canvas: Canvas,xpx:Float, ypx:Float, txt:String){
        // Opaque white text at 12 dp.
        DrawUtil.drawBottomText(canvas,xpx, ypx,txt,0xffffffff.toInt(),dp2px(12f))
    }

    private fun drawArrow(canvas: Canvas, from: Point, to:Point, color:Int, size:Int){
        val vector = Vector.subtract(com.dorravia.support.geo.Point(from.x,from.y),com.dorravia.support.geo.Point(to.x,to.y))
        val centerVec = Vector(0.0,-1.0)
        // Skips the arrow when the ends are less than 14 px apart, for example when both ends fall
        // on the same pixel.
        if (vector.length < 14) return

        // Integer division: size 24 gives half 12, so the bounds are 12 px wide (±6 around the end
        // x) and 24 px tall, reaching down from the end point before rotation.
        val half = size / 2
        val dx = to.x.toFloat()
        val dy = to.y.toFloat()
        val angle = Vector.angleBetween(vector, centerVec).toFloat()

        canvas.save()
        // Rotates about the end point by 180 minus the angle against the (0,-1) axis; save and
        // restore keep the rotation out of later draws.
        canvas.rotate(-angle + 180, dx, dy)
        arrowDrawable!!.run {
            setBounds((dx - half * 0.5f).toInt(), dy.toInt(), (dx + half * 0.5f).toInt(), (dy + size).toInt())
            // SRC_ATOP tints only the drawable's opaque pixels with the line colour.
            setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
            draw(canvas)
        }
        canvas.restore()
    }

    /**
     * Projects each vertex, applies the map rotation and closes the shape. The result is the
     * shared tempPath, valid only until the next call. Empty input gives null, and a single point
     * gives a path with no area.
     */
    private fun getBoundPath(pj:Projection,bound:List<ILatLng>):Path?{
        val size = bound.size
        if ( size == 0){
            return null
        }
        var temp: Point
        tempPath.run {
            // rewind drops the previous polygon but keeps its storage for reuse.
            rewind()
            this
        }.apply {
            temp = pj.toPixels(GeoPoint(bound[0].latitude, bound[0].longitude), null)
            pj.rotateAndScalePoint(temp.x, temp.y, temp)
            moveTo(temp.x.toFloat(), temp.y.toFloat())
        }
        for (i in 1 until size) {
            temp = pj.toPixels(GeoPoint(bound[i].latitude, bound[i].longitude), null)
            pj.rotateAndScalePoint(temp.x, temp.y,temp)
            tempPath.lineTo(temp.x.toFloat(), temp.y.toFloat())
        }
        tempPath.close()
        return tempPath
    }

    /**
     * Left empty because all drawing happens in foregroundDraw.
     */
    override fun draw(canvas: Canvas, mapView: MapView, pj: Projection) {
    }

    override fun onTouchEvent(event: MotionEvent, mapView: MapView): Boolean {
        // Outside edit mode the touch is not handled here, and moved keeps its last value.
        if (!isEditMode) return false

        if (event.action == MotionEvent.ACTION_MOVE || event.action == MotionEvent.ACTION_DOWN) {
            listener?.onMove()
        } else if (event.action == MotionEvent.ACTION_UP) {
            listener?.onUp()
        }
        // Any other action, such as UP or CANCEL, clears moved, so the next frame shows the target
        // line again.
        moved = (event.action == MotionEvent.ACTION_MOVE || event.action == MotionEvent.ACTION_DOWN)
        return super.onTouchEvent(event, mapView)
    }

    /**
     * Writes into targetPoint in place; the change shows on the next foregroundDraw.
     */
    override fun setTargetPoint(lat: Double, lng: Double) {
        targetPoint.latitude = lat
        targetPoint.longitude = lng
    }

    override fun setStartPoint(lat: Double, lng: Double) {
        startPoint.latitude = lat
        startPoint.longitude = lng
    }

    /**
     * Keeps the reference rather than copying it, so the caller's later list contents are what
     * gets drawn.
     */
    override fun setObstacles(obstacles: List<List<ILatLng>>?) {
        this.obstacles = obstacles
    }

    override fun setListener(listener: ITapAndGoOverlay.OnPositionListener?) {
        this.listener = listener
    }

    companion object {
        const val LINE_WIDTH = 1.0f
        /**
         * Both colours are fully opaque; the draw helpers add alpha where they need a translucent
         * fill.
         */
        const val COLOR_OK = Color.YELLOW
        const val COLOR_WARNING = Color.RED
    }



}
