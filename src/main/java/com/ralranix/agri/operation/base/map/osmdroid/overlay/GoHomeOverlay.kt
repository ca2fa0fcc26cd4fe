/*
 * Draws the return-to-home view on an osmdroid map: each frame dims the map, rings and labels
 * every home-point target, fills and outlines each obstacle, and, once drone and home positions
 * are both set, draws an arrowed line from drone to home under the home icon. Callers push state
 * through the setters and the isBomb and obstacle properties, and draw reads it every frame. One
 * Paint serves all steps, so each step sets its own style and color first.
 */
package com.ralranix.agri.operation.base.map.osmdroid.overlay

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point

import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.interfaces.land.IObstacle
import com.ralranix.agri.operation.base.map.interfaces.IGoHomeOverlay
import com.ralranix.agri.operation.base.map.osmdroid.overlay.base.OsmdroidOverlay
import com.ralranix.agri.operation.base.map.util.DrawUtil
import com.ralranix.agri.operation.base.map.util.MapColor
import com.ralranix.agri.operation.base.model.route.HomePointTarget
import com.ralranix.agri.operation.base.util.OperationRes
import com.dorravia.support.geo.ILatLng

import org.osmdroid.views.MapView
import org.osmdroid.views.Projection

/**
 * 返航覆盖层
 */
class GoHomeOverlay : OsmdroidOverlay(), IGoHomeOverlay {

    companion object {
        /**
         * Only the paint's initial stroke width; draw later sets 3f and never restores it.
         */
        var ROUTE_WIDTH = 2f
            private set
    }



    override var isBomb = false

    private var mHome: ILatLng? = null

    private var mUav: ILatLng? = null

    override var obslatcles: List<IObstacle>? = null

    private var mHomePoints: List<HomePointTarget>? = ArrayList()

    var isPathVisible = false

    private val mStrokePaint = Paint()

    private val mHomeDrawable = OperationRes.getDrawable(R.mipmap.ic_map_homepoint)

    private val mTempPath = Path()

    /**
     * Circle radius in screen pixels, also the offset for the label below each target.
     */
    private val RADIUS = 8

    private var point = Point()

    private var homePoint = Point()

    private var uavPoint = Point()

    private var barrierPath: Path? = null

    init {
        mStrokePaint.run {
            isAntiAlias = true
            strokeWidth = ROUTE_WIDTH
            style = Paint.Style.STROKE
            color = MapColor.YELLOW
        }


    }


    override fun draw(canvas: Canvas, mapView: MapView, pj: Projection) {
        // Translucent black wash over the whole map before anything else is drawn.
        canvas.drawColor(0x40000000)

        //绘制航点
        mHomePoints?.apply {
            if (isNotEmpty()) {
                mStrokePaint.style = Paint.Style.STROKE
                forEach {
                    // The returned Point is stored back, so one object is reused for every target
                    // and frame.
                    point = DrawUtil.getScreenPoint(pj, it, point)
                    mStrokePaint.color = MapColor.YELLOW
                    // Each target's name must be non-null, or the label call below throws during
                    // draw.
                    canvas.drawCircle(point.x.toFloat(), point.y.toFloat(), RADIUS.toFloat(), mStrokePaint)

                    //绘制底部文字
                    DrawUtil.drawBottomText(canvas, point.x.toFloat(), (point.y + RADIUS).toFloat(), it.name!!,
                            MapColor.YELLOW, 16f)

                }
            }
        }
        obslatcles?.apply {
            if (!isNullOrEmpty()) {
                for (index in indices) {
                    val obstacle = get(index)
                    if (obstacle.points.isNotEmpty()) {
                        // Passing the previous Path in and keeping the result lets one Path serve
                        // all obstacles; obstacles without points are skipped.
                        barrierPath = DrawUtil.getPath(pj, obstacle.points, barrierPath)
                        drawBarrier(canvas, barrierPath!!, mStrokePaint)

                    }
                }
            }
        }


        // Neither setter clears its value, so once both are set the line is drawn on every later
        // frame.
        if (mUav != null && mHome != null) {
            homePoint = getScreenPoint(pj, mHome!!, homePoint)
            uavPoint = getScreenPoint(pj, mUav!!, uavPoint)
            //绘制线
            mStrokePaint.style = Paint.Style.STROKE
            mStrokePaint.strokeWidth = 3f

            // The arrow below reads the paint color, so isBomb turns both line and arrow red.
            if (isBomb) {
                mStrokePaint.color = Color.RED
            } else {
                mStrokePaint.color = MapColor.WHITE
            }
            canvas.drawLine(uavPoint.x.toFloat(), uavPoint.y.toFloat(), homePoint.x.toFloat(), homePoint.y.toFloat(), mStrokePaint)
            DrawUtil.drawArrowOnLine(canvas, uavPoint, homePoint, mStrokePaint.color, 1f)

            mHomeDrawable!!.run {
                // Centers the icon on home: a 48x48 icon at (100,200) gets bounds 76,176 to
                // 124,224.
                setBounds(homePoint.x - intrinsicWidth / 2, homePoint.y - intrinsicHeight / 2,
                        homePoint.x + intrinsicWidth / 2, homePoint.y + intrinsicHeight / 2)
                draw(canvas)
            }

        }
    }


    override fun setUav(uav: ILatLng) {
        mUav = uav
    }

    override fun setHome(home: ILatLng) {
        mHome = home
    }



    override fun setHomePoints(homePoints: List<HomePointTarget>) {
        mHomePoints = homePoints
    }

    /**
     * Fills the path with the border color at alpha 0x30, then strokes it opaque, leaving the
     * paint in STROKE style.
     */
    private fun drawBarrier(canvas: Canvas, path: Path, paint: Paint) {
        val color = MapColor.OBSTACLE_BORDER
        val alphaColor = DrawUtil.getAlphaColor(color, 0x30)
        paint.apply {
            style = Paint.Style.FILL
            this@apply.color = alphaColor
        }
        canvas.drawPath(path, paint)
        paint.apply {
            style = Paint.Style.STROKE
            this@apply.color = color
        }
        canvas.drawPath(path, paint)
    }



}
