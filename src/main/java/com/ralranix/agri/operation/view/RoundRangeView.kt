/*
 * Draws a boundary of lat/lng points as a polygon scaled to fit the view and lets the user pick a
 * start and an end vertex by dragging two thumbs, highlighting the edge path between them in
 * green. setBound projects the points to planar coordinates and caches the closed ring with its
 * envelope; onDraw fits that envelope into the view and maps every vertex through getDrawingPoint.
 * Touch handling, checkThumbDown and the start/end setters share the cached ring and the current
 * scale. Index changes from dragging are reported through OnThumbListener, and releasing a dragged
 * thumb reports a touch-up.
 */
package com.ralranix.agri.operation.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import com.vividsolutions.jts.geom.Coordinate
import com.vividsolutions.jts.geom.Polygon
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.util.RouteGeometryUtil
import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.Point
import com.dorravia.support.geo.SimpleProjection
import kotlin.math.abs
import kotlin.math.min

class RoundRangeView : View {

    constructor(context: Context?) : super(context) {
    }

    constructor(
        context: Context?,
        attrs: AttributeSet?
    ) : super(context, attrs) {
    }

    constructor(
        context: Context?,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
    }

    /**
     * Single hit box reused for every vertex test instead of allocating one per check.
     */
    private val mTouchRect = RectF()
    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var mBound: List<ILatLng>? = null
    /**
     * Centre, width and height of the projected polygon's envelope, in projection units; written
     * only by setBound and read when fitting the polygon into the view.
     */
    private val mOriginPolygonCenter = Point()
    private var mOriginPolygonWidth = 0f
    private var mOriginPolygonHeight = 0f
    /**
     * Projection-units-to-pixels factor recomputed in each onDraw; touch hit tests reuse the value
     * from the last draw.
     */
    private var scale = 0f
    private val mPath = Path()
    /**
     * 0 when no thumb is held, otherwise THUMB_START or THUMB_END; a non-zero value also switches
     * the polygon to a lighter fill.
     */
    private var mDownThumb = 0
    /**
     * The inequality check runs before clamping, so an out-of-range value still goes through
     * correctIndex. With 4 vertices and start at 3, assigning 10 stores 3.
     */
    var start = 0
        set(value) {
            if (field != value) {
                field = correctIndex(value)
            }
        }

    var end = 0
        set(value) {
            if (field != value) {
                field = correctIndex(value)
            }
        }
    /**
     * Only read when choosing the drawing direction in onDraw and passed to the listener as its
     * ccw argument.
     */
    var reverse = false
    private var mDownX = 0f
    private var mDownY = 0f
    private val mThumbDrawableStart =
        ContextCompat.getDrawable(context, R.mipmap.ic_route_range_thumb_start)!!
    private val mThumbDrawableEnd =
        ContextCompat.getDrawable(context, R.mipmap.ic_route_range_thumb_end)!!
    private val mThumbDrawableMixed =
        ContextCompat.getDrawable(context, R.mipmap.ic_route_range_thumb_mixed)!!

    private val padding = 40
    /**
     * Half the side of the square hit area around a vertex, so each target is 80 by 80 pixels.
     */
    private val mTouchSize = 40f

    private var mOriginPolygon: Polygon? = null
    /**
     * Closed ring from setBound: for n boundary points it holds n + 1 entries, the last repeating
     * the first.
     */
    private var mOriginPolygonCoordinates: Array<Coordinate>? = null

    private var mOnThumbListener: OnThumbListener? = null

    private var mPj: SimpleProjection? = null

    init {
        mPaint.color = Color.RED
        mPaint.strokeWidth = 4f
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (mBound == null || mBound!!.isEmpty()) {
            return
        }

        val coordinates = mOriginPolygonCoordinates!!

        // Fits the envelope into the padded area using the tighter axis. For a 1000 by 800 view
        // with no padding and a 200 by 100 envelope, scaleH is 8 and scaleW is 5, so scale is 5.
        run {
            val pl = paddingLeft
            val pt = paddingTop
            val pr = paddingRight
            val pb = paddingBottom

            val w = width - pl - pr
            val h = height - pt - pb

            val scaleH = h / mOriginPolygonHeight
            val scaleW = w / mOriginPolygonWidth

            scale = min(scaleH, scaleW)
        }

        mPath.rewind()

        val len = coordinates.size

        run {
            val p = getDrawingPoint(coordinates[0])
            mPath.moveTo(p.x, p.y)
        }

        // Index 0 is visited again after moveTo, and the ring's repeated last point closes the
        // outline.
        for (i in 0 until len) {
            val p2 = getDrawingPoint(coordinates[i])
            mPath.lineTo(p2.x, p2.y)
        }

        //polygon
        mPaint.style = Paint.Style.FILL
        // The fill uses a lighter grey while a thumb is dragged, and the later ACTION_UP redraw
        // restores the darker one.
        if (mDownThumb > 0) {
            mPaint.color = 0xfff2f2f2.toInt()
        } else {
            mPaint.color = 0xffe0e0e0.toInt()
        }
        canvas.drawPath(mPath, mPaint)

        // The paint is shared by all passes, so style, width and colour are reset before each one.
        mPaint.style = Paint.Style.STROKE
        mPaint.strokeWidth = 2f
        mPaint.color = -0x666667
        canvas.drawPath(mPath, mPaint)
        val start = start
        val end = end
        //range
        mPath.rewind()
        // With both thumbs on one vertex, the highlight runs the whole ring from that vertex back
        // to itself.
        if (start == end) {
            val p0 = getDrawingPoint(coordinates[start])
            mPath.moveTo(p0.x, p0.y)
            for (i in this.start..this.start + len) {
                val p2 = getDrawingPoint(coordinates[i % len])
                mPath.lineTo(p2.x, p2.y)
            }

        } else if (start < end) {
            val p0 = getDrawingPoint(coordinates[start])
            mPath.moveTo(p0.x, p0.y)
            // Reverse walks backwards from start, wrapping through index 0, down to end. With len
            // 5, start 1 and end 3, i runs 6, 5, 4, 3, giving vertices 1, 0, 4 (the repeat of 0),
            // 3.
            if (reverse) {
                for (i in this.start + len downTo this.end) {
                    val p2 = getDrawingPoint(coordinates[i % len])
                    mPath.lineTo(p2.x, p2.y)
                }
            } else {
                for (i in this.start..this.end) {
                    val p2 = getDrawingPoint(coordinates[i % len])
                    mPath.lineTo(p2.x, p2.y)
                }
            }
        } else if (start > end) {
            val p0 = getDrawingPoint(coordinates[start])
            mPath.moveTo(p0.x, p0.y)
            // Here reverse is the direct backward walk from start to end, while the forward branch
            // below wraps past the ring's end.
            if (reverse) {
                for (i in this.start + len downTo this.end + len) {
                    val p2 = getDrawingPoint(coordinates[i % len])
                    mPath.lineTo(p2.x, p2.y)
                }
            } else {
                // The upper bound equals end + len. With len 5, start 3 and end 1, i runs 3 to 6,
                // visiting 3, 4, 0, 1.
                for (i in this.start..this.start + len - abs(this.start - this.end)) {
                    val p2 = getDrawingPoint(coordinates[i % len])
                    mPath.lineTo(p2.x, p2.y)
                }
            }
        }
        mPaint.style = Paint.Style.STROKE
        mPaint.color = 0xff2c9c47.toInt()
        mPaint.strokeWidth = 4f
        canvas.drawPath(mPath, mPaint)

        //thumb start/end
        if (start == end) {
            val p0 = getDrawingPoint(coordinates[start])
            mThumbDrawableMixed.setBounds(
                (p0.x - mThumbDrawableMixed.intrinsicWidth / 2).toInt(),
                (p0.y - mThumbDrawableMixed.intrinsicHeight / 2).toInt(),
                (p0.x + mThumbDrawableMixed.intrinsicWidth / 2).toInt(),
                (p0.y + mThumbDrawableMixed.intrinsicHeight / 2).toInt()
            )
            mThumbDrawableMixed.draw(canvas)
        } else {
            val p0 = getDrawingPoint(coordinates[start])
            mThumbDrawableStart.setBounds(
                (p0.x - mThumbDrawableStart.intrinsicWidth / 2).toInt(),
                (p0.y - mThumbDrawableStart.intrinsicHeight / 2).toInt(),
                (p0.x + mThumbDrawableStart.intrinsicWidth / 2).toInt(),
                (p0.y + mThumbDrawableStart.intrinsicHeight / 2).toInt()
            )
            mThumbDrawableStart.draw(canvas)

            val p1 = getDrawingPoint(coordinates[end])
            mThumbDrawableEnd.setBounds(
                (p1.x - mThumbDrawableEnd.intrinsicWidth / 2).toInt(),
                (p1.y - mThumbDrawableEnd.intrinsicHeight / 2).toInt(),
                (p1.x + mThumbDrawableEnd.intrinsicWidth / 2).toInt(),
                (p1.y + mThumbDrawableEnd.intrinsicHeight / 2).toInt()
            )
            mThumbDrawableEnd.draw(canvas)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (mBound == null || mBound!!.isEmpty()) {
            return super.onTouchEvent(event)
        }
        val x = event.x
        val y = event.y
        when (event.action) {
            // Returning true only when a thumb is hit keeps this gesture's later events coming to
            // this view. Other touches fall through to the default handling.
            MotionEvent.ACTION_DOWN -> {
                mDownX = x
                mDownY = y
                mDownThumb = checkThumbDown(x, y)
                if (mDownThumb > 0) {
                    when (mDownThumb) {
                        THUMB_START -> {
                            Log.d("DEBUG", "THUMB_START down")
                        }
                        THUMB_END -> {
                            Log.d("DEBUG", "THUMB_END down")
                        }
                    }

                    return true
                }
            }
            // The listener hears a touch-up only if a drag was in progress, and the redraw
            // restores the normal fill.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (mDownThumb > 0) {
                    mOnThumbListener?.onThumbTouchUp()
                }
                mDownThumb = 0
                invalidate()
            }
            MotionEvent.ACTION_MOVE -> {
                // The first vertex whose hit box contains the finger becomes the new index, so the
                // thumb jumps vertex to vertex rather than following the finger freely. The
                // closing duplicate is excluded because the loop covers only mBound's indices.
                for (i in mBound!!.indices) {

                    // Skips the vertex the dragged thumb already sits on, so hovering there
                    // neither re-reports nor redraws.
                    if (mDownThumb == THUMB_START && start == i|| mDownThumb == THUMB_END && end == i) {
                        continue
                    }
                    val p = getDrawingPoint(mOriginPolygonCoordinates!![i])

                    mTouchRect.set(
                        p.x - mTouchSize, p.y - mTouchSize,
                        p.x + mTouchSize, p.y + mTouchSize
                    )
                    if (mTouchRect.contains(x, y)) {//命中顶点
                        when (mDownThumb) {
                            THUMB_START -> {
                                Log.d("DEBUG", "THUMB_START changed to $i")
                                start = i
                                mOnThumbListener?.onThumbChanged(start, end, reverse)
                                invalidate()
                                return true
                            }
                            THUMB_END -> {
                                Log.d("DEBUG", "THUMB_END changed to $i")
                                end = i
                                mOnThumbListener?.onThumbChanged(start, end, reverse)
                                invalidate()
                                return true
                            }
                        }
                    }
                }
            }
        }
        return super.onTouchEvent(event)
    }

    /**
     * End is tested before start, so when both thumbs overlap a press grabs the end thumb. The
     * result is 0 when neither box contains the point.
     */
    private fun checkThumbDown(x: Float, y: Float): Int {
        if (mOriginPolygonCoordinates == null || mOriginPolygonCoordinates!!.isEmpty()) {
            return 0
        }
        if (end < mOriginPolygonCoordinates!!.size && end > -1) {
            val p = getDrawingPoint(mOriginPolygonCoordinates!![end])

            mTouchRect.set(
                p.x - mTouchSize, p.y - mTouchSize,
                p.x + mTouchSize, p.y + mTouchSize
            )
            if (mTouchRect.contains(x, y)) {//命中顶点
                return THUMB_END
            }
        }
        if (start < mOriginPolygonCoordinates!!.size && start > -1) {
            val p = getDrawingPoint(mOriginPolygonCoordinates!![start])

            mTouchRect.set(
                p.x - mTouchSize, p.y - mTouchSize,
                p.x + mTouchSize, p.y + mTouchSize
            )
            if (mTouchRect.contains(x, y)) {//命中顶点
                return THUMB_START
            }
        }
        return 0

    }


    /**
     * Clamps into 0 until the vertex count, and yields 0 when no boundary is set. With 5 vertices,
     * -2 becomes 0 and 7 becomes 4.
     */
    private fun correctIndex(value: Int): Int {
        return if (mBound == null || mBound!!.isEmpty()) {
            0
        } else if (value >= mBound!!.size) {
            mBound!!.size - 1
        } else {
            value.coerceAtLeast(0)
        }
    }

    /**
     * Maps a projected coordinate to pixels around the view centre at 80 percent of scale, leaving
     * a margin, and negates y because screen y grows downward. In the 1000 by 800 example a point
     * 10 units east of the envelope centre lands at x = 500 + 10 * 4 = 540.
     */
    private fun getDrawingPoint(a: Coordinate): PointF {
        val x: Float =
            (width / 2 + (a.x - mOriginPolygonCenter.x) * (scale * 0.8)).toFloat()
        val y: Float =
            (height / 2 + -(a.y - mOriginPolygonCenter.y) * (scale * 0.8)).toFloat()
        return PointF(x, y)
    }

    /**
     * A null or empty list clears the boundary, which makes onDraw draw nothing and touches fall
     * through.
     */
    fun setBound(bound: List<ILatLng>?) {
        if (bound == null || bound.isEmpty()) {
            mBound = null
            mPj = null
        } else {
            mBound = bound
            val first = mBound!![0]
            // The projection is anchored at the first boundary point so the planar coordinates
            // stay near the origin.
            mPj = SimpleProjection(first)
            val coordinates = ArrayList<Coordinate>()
            // The inclusive range runs bound.size + 1 times, and the modulo repeats the first
            // point last, giving the closed ring a polygon needs.
            for (i in 0..bound.size) {
                var p = mPj!!.GeoPoint2Point(bound[i % bound.size])
                coordinates.add(Coordinate(p.x, p.y))
            }
            val factory = RouteGeometryUtil.getGeometryFactory()
            val polygon = factory.createPolygon(coordinates.toTypedArray())
            mOriginPolygon = polygon
            mOriginPolygonCoordinates = polygon.coordinates
            val oEnv = polygon.envelopeInternal
            mOriginPolygonWidth = (oEnv.width).toFloat()
            mOriginPolygonHeight = (oEnv.height).toFloat()
            val cc = oEnv.centre()
            mOriginPolygonCenter.x = cc.x
            mOriginPolygonCenter.y = cc.y
            // Re-clamps indices that may exceed a shorter new boundary.
            start = correctIndex(start)
            end = correctIndex(end)
        }
    }

    /**
     * These steppers wrap around the ring: with 4 vertices, next from 3 gives 0 and prev from 0
     * gives 3. They neither redraw nor notify the listener.
     */
    fun setStartNext() {
        if (mBound == null || mBound!!.isEmpty()) return
        start = (start + 1) % mBound!!.size
    }

    fun setStartPrev() {
        if (mBound == null || mBound!!.isEmpty()) return
        start = (start + mBound!!.size - 1) % mBound!!.size
    }

    fun setEndNext() {
        if (mBound == null || mBound!!.isEmpty()) return
        end = (end + 1) % mBound!!.size
    }

    fun setEndPrev() {
        if (mBound == null || mBound!!.isEmpty()) return
        end = (end + mBound!!.size - 1) % mBound!!.size
    }

    companion object {
        private const val THUMB_START = 1
        private const val THUMB_END = 2
    }

    /**
     * onThumbChanged fires on each jump during a drag with the current start, end and reverse
     * flag; onThumbTouchUp fires once when the drag ends or is cancelled.
     */
    interface OnThumbListener {
        fun onThumbChanged(startIndex: Int, endIndex: Int,ccw:Boolean)
        fun onThumbTouchUp()
    }

    fun setOnThumbListener(onThumbListener: OnThumbListener) {
        mOnThumbListener = onThumbListener
    }
}
