/*
 * Draws a square dial made of a ring with 72 tick marks, a knob sitting on the ring and a center
 * arrow, and lets the user drag the knob to pick an angle in degrees measured clockwise from the
 * top. onMeasure fixes the size from Data.width and derives the radius, center and tick offsets
 * that onDraw uses. onDraw places the knob from value and saves its position in touchPoint, which
 * onTouchEvent tests to decide whether a press grabs the knob. While the knob is dragged,
 * calculateAngle turns each finger position into value, the view redraws, and the
 * start/change/stop callbacks report the angle. setAngle sets value from code.
 */
package com.ralranix.thumbboard

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.PointF
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager

import com.xa.kit.util.VibrationUtils
import kotlin.math.acos
import kotlin.math.pow
import kotlin.math.sqrt

class ThumbBoardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet,
    defStyleAttr: Int = 0
) :
    View(context, attrs, defStyleAttr) {
    //最大值
    private val max = 360

    //最小值
    private var min = 0

    //当前值
    private var value = 0f


    //外部圆环粗细
    private val circleRingStroke = 18

    //小刻度高度
    private val smallScaleHigh = 6f

    //小刻度粗细
    private val smallScaleStroke = 2f

    //大刻度高度
    private val largeScaleHigh = 8f

    //大刻度粗细
    private val largeScaleStroke = 4f

    //小绿点半径
    private val smallGreenCircleRadius = 4f

    //小白点半径
    private val smallWhiteCircleRadius = 6f

    //大白点半径
    private val largeWhiteCircleRadius = 16f

    //偏移量
    private var smallScaleOffset = 0f
    /**
     * Like smallScaleOffset, this is the pixel y where a large tick starts at the top of the
     * unrotated canvas; both are set in onMeasure.
     */
    private var largeScaleOffset = 0f

    //padding
    private var padding = 0
    /**
     * Pixel center of the view, set in onMeasure; every angle here is measured around it.
     */
    private val center = Point()

    /**
     * One Paint is shared by every draw step, so each step sets the style, color and width it
     * needs; anything it does not set carries over from the step before.
     */
    private val paint = Paint()
    private var radius = 0
    /**
     * Copied once from the default Data in init; a later setData does not change it.
     */
    private var bgColors = -1
    private var data = Data()
    private val path = Path()
    /**
     * Knob center in pixels, recomputed on each onDraw; onTouchEvent hit-tests against the last
     * drawn position.
     */
    private var touchPoint =
        getCoordinatePoint((radius - circleRingStroke / 2f - padding.toFloat()).toInt(), value.toDouble())
    /**
     * True from an accepted ACTION_DOWN until ACTION_UP or ACTION_CANCEL; while true, onDraw adds
     * an outline around the knob.
     */
    private var isDrawLargeRoundRing = false

    init {
        paint.isAntiAlias = true
        paint.strokeCap = Paint.Cap.SQUARE
        paint.color = Color.WHITE
        bgColors = data.bgColor
    }

    /**
     * The width spec alone decides the size and the view is forced square, so the height spec only
     * reaches super.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        padding = Math.max(Math.max(paddingLeft, paddingTop), Math.max(paddingRight, paddingBottom))
        setPadding(padding, padding, padding, padding)
        // Ticks start inside the ring band and end about 4dp short of its inner edge; the ring
        // spans y = padding to padding + ring width at the top.
        smallScaleOffset = (padding
                + (dp2px(circleRingStroke) - dp2px(smallScaleHigh) - dp2px(4)))
        largeScaleOffset = (padding
                + (dp2px(circleRingStroke) - dp2px(largeScaleHigh) - dp2px(4)))
        // Example: width 300 at density 2 gives 600.5, truncated to 600; with padding 20, the
        // radius is (600 − 40) / 2 = 280.
        val size = View.resolveSize(dp2px(data.width).toInt(), widthMeasureSpec)
        radius = (size - padding * 2) / 2
        setMeasuredDimension(
            size,
            size
        )
        center.x = (measuredWidth / 2f).toInt()
        center.y = (measuredHeight / 2f).toInt()
        paint.textSize = sp2px(data.textSize).toFloat()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawColor(bgColors)

        paint.style = Paint.Style.STROKE
        //画圆环
        paint.color = Color.parseColor(data.circularRingColor)
        paint.strokeWidth = dp2px(circleRingStroke)
        // The stroke is centered on the path, so drawing at radius minus half the stroke keeps the
        // ring's outer edge on the radius.
        canvas.drawCircle(
            center.x.toFloat(),
            center.y.toFloat(),
            radius - dp2px(circleRingStroke) / 2f,
            paint
        )

        // With max 360 and min 0 this gives 72 ticks, rotated 5° apart.
        val times = (max - min) / 5
        val rotate = 360f / times
        //刻度
        paint.color = Color.parseColor(data.scaleColor)
        paint.strokeJoin = Paint.Join.ROUND
        // The save/restore pair keeps the 72 accumulated rotations from leaking into the knob and
        // arrow drawing.
        canvas.save()
        for (i in 0 until times) {
            canvas.rotate(rotate, center.x.toFloat(), center.y.toFloat())
            paint.strokeWidth = largeScaleStroke
            // The canvas rotates before each draw, so tick i sits at (i + 1) · 5°; i = 17 lands at
            // 90°, making every 90° tick large.
            if ((i + 1) % 18 == 0) {
                canvas.drawLine(
                    center.x.toFloat(), largeScaleOffset, center.x.toFloat(), largeScaleOffset + dp2px(
                        largeScaleHigh
                    ), paint
                )
            } else {
                paint.strokeWidth = smallScaleStroke
                canvas.drawLine(
                    center.x.toFloat(), smallScaleOffset, center.x.toFloat(), smallScaleOffset + dp2px(
                        smallScaleHigh
                    ), paint
                )
            }
        }
        canvas.restore()
        canvas.save()
        // Places the knob on the ring's midline at the current angle.
        touchPoint = getCoordinatePoint(
            (radius - dp2px(circleRingStroke) / 2f).toInt(),
            value.toDouble()
        )
        //画大白点
        paint.style = Paint.Style.FILL
        paint.color = Color.parseColor(data.largeCircularColor)
        // Circles are drawn from largest to smallest so each smaller one stays visible on top.
        canvas.drawCircle(
            touchPoint.x.toFloat(),
            touchPoint.y.toFloat(),
            dp2px(largeWhiteCircleRadius),
            paint
        )
        //画中白点
        paint.color = Color.parseColor(data.mediumCircularColor)
        canvas.drawCircle(
            touchPoint.x.toFloat(),
            touchPoint.y.toFloat(),
            dp2px(smallWhiteCircleRadius),
            paint
        )
        //画绿色点
        paint.color = Color.parseColor(data.smallCircularColor)
        canvas.drawCircle(
            touchPoint.x.toFloat(),
            touchPoint.y.toFloat(),
            dp2px(smallGreenCircleRadius),
            paint
        )
        //画大白点边框
        if (isDrawLargeRoundRing) {
            // The outline sits 1dp outside the large knob circle and is drawn only while a drag is
            // in progress.
            paint.color = Color.parseColor(data.largeCircularRingColor)
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = dp2px(1)
            canvas.drawCircle(
                touchPoint.x.toFloat(),
                touchPoint.y.toFloat(),
                dp2px(largeWhiteCircleRadius) + dp2px(1),
                paint
            )
        }
        // Canvas rotation is clockwise in degrees, the same convention as getCoordinatePoint, so
        // the arrow points at the knob.
        canvas.rotate(value, center.x.toFloat(), center.y.toFloat())
        //画箭头
        paint.style = Paint.Style.FILL
        paint.strokeCap = Paint.Cap.SQUARE
        paint.color = Color.parseColor(data.arrowLineColor)
        paint.strokeJoin = Paint.Join.ROUND
        path.reset()
        // The arrowhead tip is 10dp above center, its wings 10dp below and to each side, and the
        // notch 6dp below center.
        path.moveTo(center.x.toFloat(), center.y - dp2px(10))
        path.lineTo(center.x + dp2px(10), center.y + dp2px(10))
        path.lineTo(center.x.toFloat(), center.y + dp2px(6))
        path.lineTo(center.x - dp2px(10), center.y + dp2px(10))
        path.close()
        canvas.drawPath(path, paint)
        val lineLength = (radius - circleRingStroke) * 0.85f
        paint.strokeWidth = dp2px(2)
        // The line runs through the center in both directions along the rotated axis.
        canvas.drawLine(
            center.x.toFloat(),
            center.y - lineLength,
            center.x.toFloat(),
            center.y + lineLength,
            paint
        )
        // Restores the save made before the knob, undoing the arrow rotation.
        canvas.restore()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Distance from the finger to the knob as last drawn.
        val distance = getDistance(touchPoint.x, touchPoint.y, event.x, event.y)
        val offset = dp2px(data.offset)

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // A press counts only within data.offset dp of the knob center.
                if (distance <= offset.toDouble()) {
                    VibrationUtils.vibrate(context)
                    value = calculateAngle(event.x, event.y)
                    isDrawLargeRoundRing = true
                    invalidate()
                    startAction?.invoke(this)
                } else {
                    // Returning false here means this view receives no further events from this
                    // gesture.
                    return false
                }
            }
            MotionEvent.ACTION_MOVE -> {
                // Moves are not hit-tested again, so the knob follows the finger anywhere once it
                // has been grabbed.
                value = calculateAngle(event.x, event.y)
                invalidate()
                changeAction?.invoke(this, value)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                isDrawLargeRoundRing = false
                invalidate()
                stopAction?.invoke(this, value)
            }
        }
        return true

    }

    private fun dp2px(dp: Int): Float {
        val scale = context.resources.displayMetrics.density
        // The 0.5 is added but the result stays a Float; for example, 10dp at density 3 gives
        // 30.5.
        return dp * scale + 0.5f
    }

    private fun dp2px(dp: Float): Float {
        val scale = context.resources.displayMetrics.density
        return dp * scale + 0.5f
    }

    private fun sp2px(sp: Int): Int {
        // This uses the system display metrics, not the view context's.
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP,
            sp.toFloat(),
            Resources.getSystem().displayMetrics
        ).toInt()
    }

    /**
     * 根据角度获取圆上点的坐标
     */
    private fun getCoordinatePoint(radius: Int, angle: Double): Point {
        // The angle runs clockwise from 12 o'clock with screen y pointing down. For example, 30°
        // gives (cx + 0.5r, cy − 0.866r) and 270° gives (cx − r, cy).
        val point = Point()
        val ra = Math.toRadians(angle)
        if (angle < 90) {
            point.x = (center.x + Math.sin(ra) * radius).toInt()
            point.y = (center.y - Math.cos(ra) * radius).toInt()
        } else if (angle == 90.0) {
            point.x = center.x + radius
            point.y = center.y
        } else if (angle > 90 && angle < 180) {
            val pra = (180 - angle) * Math.PI / 180
            point.x = (center.x + Math.sin(pra) * radius).toInt()
            point.y = (center.y + Math.cos(pra) * radius).toInt()
        } else if (angle == 180.0) {
            point.x = center.x
            point.y = center.y + radius
        } else {
            // Angles above 180 are measured back from 360, so sin and cos here give the offset
            // toward the left and up.
            val pra = (360 - angle) * Math.PI / 180
            point.x = (center.x - Math.sin(pra) * radius).toInt()
            point.y = (center.y - Math.cos(pra) * radius).toInt()
        }
        return point
    }

    /**
     * 根据两点位置计算所在角度
     *
     * @param ex     事件终点x
     * @param ey     事件终点y
     */
    private fun calculateAngle(ex: Float, ey: Float): Float {
        // Returns the finger's angle around the center, clockwise from the top, in the same
        // convention as getCoordinatePoint.
        val tran_x = ex
        val tran_y = ey
        var angle = 0f
        val line1y = center.y - tran_y
        val line2x = tran_x - center.x
        val norm = sqrt((line1y * line1y + line2x * line2x).toDouble())
            .toFloat()
        // line1y is positive above the center, so acos gives the angle from straight up, from 0 to
        // 180, whichever side the finger is on.
        val cos = line1y / norm
        val radian = acos(cos.toDouble()).toFloat()
        // On the right half the sign flip and the negation below return acos unchanged. On the
        // left half the result becomes 360 − acos; for example, a touch straight left gives 90,
        // which becomes 270, and straight up gives 360.
        angle = (radian * (if (tran_x > center.x) -1 else 1) / Math.PI * 180).toFloat()
        if (angle < 0) {
            angle = -angle
        } else {
            angle = 180 - angle + 180
        }
        return angle
    }

    private fun getDistance(p1: PointF, p2: PointF): Int {
        return sqrt(
            (p1.x - p2.x).toDouble().pow(2.0) + (p1.y - p2.y).toDouble().pow(2.0)
        ).toInt()
    }

    private fun getDistance(p1x: Int, p1y: Int, p2x: Int, p2y: Int): Double {
        return getDistance(p1x.toFloat(), p1y.toFloat(), p2x.toFloat(), p2y.toFloat())
    }

    private fun getDistance(p1x: Int, p1y: Int, p2x: Float, p2y: Float): Double {
        return getDistance(p1x.toFloat(), p1y.toFloat(), p2x, p2y)
    }

    /**
     * The other distance overloads convert their arguments to Float and end up here.
     */
    private fun getDistance(p1x: Float, p1y: Float, p2x: Float, p2y: Float): Double {
        return sqrt((p1x - p2x).toDouble().pow(2.0) + (p1y - p2y).toDouble().pow(2.0))
    }


    /**
     * Builds a sweep shader around the center, going from fully transparent white to white with
     * alpha 200; the local matrix turns it 1° counterclockwise.
     */
    private fun generateSweepGradient(): SweepGradient {
        val sweepGradient = SweepGradient(
            center.x.toFloat(),
            center.y.toFloat(),
            intArrayOf(
                Color.argb(0, 255, 255, 255),
                Color.argb(200, 255, 255, 255)
            ), floatArrayOf(0f, value)
        )
        val gradientMatrix = Matrix()
        gradientMatrix.setRotate(-1f, center.x.toFloat(), center.y.toFloat())
        sweepGradient.setLocalMatrix(gradientMatrix)
        return sweepGradient
    }

    /**
     * Neither remeasures nor redraws; new values take effect on the next measure or draw pass.
     */
    fun setData(data: Data) {
        this.data = data
    }

    private var startAction: ((View) -> Unit)? = null
    private var stopAction: ((View, Float) -> Unit)? = null
    private var changeAction: ((View, Float) -> Unit)? = null

    /**
     * Each setter returns this so calls can be chained.
     */
    fun setStartAction(start: (View) -> (Unit)): ThumbBoardView {
        this.startAction = start
        return this
    }

    fun setStopAction(stop: (View, Float) -> (Unit)): ThumbBoardView {
        this.stopAction = stop
        return this
    }

    fun setChangeAction(change: (View, Float) -> (Unit)): ThumbBoardView {
        this.changeAction = change
        return this
    }

    /**
     * value is stored unclamped and then redrawn.
     */
    fun setAngle(angle: Float) {
        this.value = angle
        invalidate()
    }

    /**
     * Example: screen width 1080, radius 280, padding 20 and horizontal padding 20 give (1080 −
     * 560 − 40 − 40) · k = 440k, truncated to Int.
     */
    fun getViewOffset(k: Double): Int {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val outMetrics = DisplayMetrics()
        wm.defaultDisplay.getMetrics(outMetrics)
        val width = outMetrics.widthPixels
        val viewWidth = dp2px(data.width)
        val paddingW = Math.max(paddingLeft, paddingRight)
        return ((width - radius.times(2) - padding.times(2) - paddingW.times(2)).times(k).toInt())
    }


    /**
     * Sizes are in dp (textSize in sp) and colors are strings that onDraw parses on every frame.
     */
    inner class Data {
        var width = 300
        var bgColor = Color.parseColor("#00ffffff")
        var textSize = 10
        var offset = 30
        var circularRingColor = "#80000000"
        var scaleColor = "#FFFFFF"
        var largeCircularColor = "#4DFFFFFF"
        var mediumCircularColor = "#FFFFFF"
        var smallCircularColor = "#FF00B405"
        var largeCircularRingColor = "#FFFFFF"
        var arrowLineColor = "#FFFFFF"
    }
}
