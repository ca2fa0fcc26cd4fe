/*
 * Turns lists of map latitude/longitude points into screen pixels through an osmdroid Projection
 * and draws the overlay pieces on a Canvas: filled polygon paths, JTS coordinate rings, waypoint
 * dots, direction arrows, anchored and rotated drawables, and outlined text labels. The shared
 * colors, arrow drawable and density are read from OperationRes once, when the object is first
 * used. The text helpers all mutate one shared tempTextPaint, so any paint setting left by one
 * call carries into the next.
 */
package com.ralranix.agri.operation.base.map.util

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.drawable.Drawable

import com.vividsolutions.jts.geom.Coordinate
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.config.AppConfig
import com.ralranix.agri.operation.base.util.OperationRes
import com.ralranix.agri.operation.component.route.model.Route
import com.ralranix.agri.operation.component.route.model.WayPoint
import com.dorravia.support.geo.ILatLng

import org.osmdroid.util.GeoPoint
import org.osmdroid.views.Projection

object DrawUtil {

    /**
     * Radius in pixels of each waypoint and control-point dot; it is not scaled by density.
     */
    private val WAYPOINT_RADIUS = 5f

    var COLOR_GREEN: Int = OperationRes.getColor(R.color.operation_color_green)
    var COLOR_YELLOW: Int = OperationRes.getColor(R.color.operation_color_yellow)
    var COLOR_ORANGE: Int = OperationRes.getColor(R.color.operation_color_orange)
    var COLOR_BLUE: Int = OperationRes.getColor(R.color.operation_color_blue)
    var COLOR_WHITE: Int = OperationRes.getColor(R.color.operation_color_white)
    var COLOR_CYAN: Int = OperationRes.getColor(R.color.operation_color_cyan)
    var COLOR_GREY: Int = OperationRes.getColor(R.color.operation_color_grey)

    /**
     * Shared by every drawArrowOnLine call, which changes its bounds and color filter each time.
     */
    var DRAWABLE_ARROW: Drawable? = OperationRes.getDrawable(R.mipmap.ic_map_arrow)

    val density = OperationRes.getDensity()

    private val triangleRotateMatrix = Matrix()
    private val tempTextPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val tempStrokePaint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun dp2px(dp: Float): Float {
        // Example: at density 2, 10 dp gives 20 px.
        return dp * DrawUtil.density
    }

    /**
     * Returns null for an empty list; otherwise rewinds reuse (or a new Path) and links the
     * projected points into one closed polygon, so a single point gives a closed path with no
     * length.
     */
    fun getPath(pj: Projection, bound: List<ILatLng>, reuse: Path?): Path? {
        val size = bound.size
        if (size == 0) {
            return null
        }
        val path = reuse ?: Path()

        val p0 = pj.toPixels(GeoPoint(bound[0].latitude, bound[0].longitude), null)
        path.rewind()
        path.moveTo(p0.x.toFloat(), p0.y.toFloat())

        for (i in 1 until size) {
            val p = pj.toPixels(GeoPoint(bound[i].latitude, bound[i].longitude), null)
            path.lineTo(p.x.toFloat(), p.y.toFloat())
        }

        path.close()
        return path
    }

    /**
     * Builds a closed ring with one more slot than points, where the last entry repeats the first
     * as JTS rings need; an empty list gives a one-slot array holding null.
     */
    fun getCoordinates(pj: Projection, latLngs: List<ILatLng>): Array<Coordinate?> {
        val coordinates = arrayOfNulls<Coordinate>(latLngs.size + 1)
        (0 until latLngs.size).forEach { i ->
            getScreenPoint(pj, latLngs[i]).apply {
                coordinates[i] = Coordinate(this.x.toDouble(), this.y.toDouble())
            }
        }
        coordinates[latLngs.size] = coordinates[0]
        return coordinates
    }

    fun getScreenPoint(pj: Projection, wp: ILatLng, reuse: Point? = null): Point {
        return pj.toPixels(GeoPoint(wp.latitude, wp.longitude), reuse)
    }


    /**
     * anchorX and anchorY are fractions of the intrinsic size that land on (x, y); e.g. a 40x60
     * drawable with anchor (0.5, 1) gets bounds (-20, -60, 20, 0), so its bottom centre sits on
     * the point.
     */
    fun drawDrawableWithAnchor(canvas: Canvas, drawable: Drawable, x: Float, y: Float, anchorX: Float, anchorY: Float, rotationOnScreen: Float) {
        val width = drawable.intrinsicWidth
        val height = drawable.intrinsicHeight
        val offX: Float = width * anchorX
        val offY: Float = height * anchorY
        val rect = Rect(0, 0, width, height)
        rect.offset(-offX.toInt(), -offY.toInt())
        drawable.bounds = rect
        // Without rotation the bounds are moved to screen space and left there; the rotated branch
        // puts the anchor-relative bounds back after drawing.
        if (rotationOnScreen == 0f) {
            drawable.setBounds((rect.left + x).toInt(), (rect.top + y).toInt(), (rect.right + x).toInt(), (rect.bottom + y).toInt())
            drawable.draw(canvas)
        } else {
            canvas.save()
            // Rotates the canvas around the anchor point itself, so the drawable turns in place.
            canvas.rotate(-rotationOnScreen, x, y)
            drawable.copyBounds(rect)
            drawable.setBounds((rect.left + x).toInt(), (rect.top + y).toInt(), (rect.right + x).toInt(), (rect.bottom + y).toInt())
            drawable.draw(canvas)
            drawable.bounds = rect
            canvas.restore()
        }
    }

    /**
     * 绘制喷洒点
     */
    fun drawSprayPoints(canvas: Canvas, pj: Projection, route: Route<*>, paint: Paint, normalColor: Int,sprayColor:Int) {
        paint.style = Paint.Style.FILL
        for (point in route.wayPoints) {
            // Outside debug mode, avoid, guide, start-flag and go-home waypoints get no dot.
            if (!AppConfig.isDebugMode() && (point.isRefType(WayPoint.REF_TYPE_AVOID)
                            || point.isRefType(WayPoint.REF_TYPE_GUIDE)
                            || point.isRefType(WayPoint.REF_TYPE_FLAG_START)
                            || point.isRefType(WayPoint.REF_TYPE_FLAG_GOHOME))) {
                continue
            }
            val p = getScreenPoint(pj, point)
            // Waypoints with spray above zero are drawn in sprayColor, all others in normalColor.
            if (point.spray > 0) {
                paint.style = Paint.Style.FILL
                paint.color = sprayColor
                canvas.drawCircle(p.x.toFloat(), p.y.toFloat(), WAYPOINT_RADIUS, paint)
            } else {
                paint.color = normalColor
                canvas.drawCircle(p.x.toFloat(), p.y.toFloat(), WAYPOINT_RADIUS, paint)
            }
        }
    }

    fun drawArrowOnLine(canvas: Canvas, from: Point, to: Point, i: Int, scale: Float) {
        // The arrow is drawn at three quarters of its intrinsic size times scale.
        val length = 0.75f * DRAWABLE_ARROW!!.intrinsicWidth * scale
        val length2 = 0.75f * DRAWABLE_ARROW!!.intrinsicHeight * scale

        val v1 = Vector.subtract(com.dorravia.support.geo.Point(from.x, from.y), com.dorravia.support.geo.Point(to.x, to.y))
        val v2 = Vector(0.0, -1.0)
        // Example: a 20 px wide arrow at scale 1 gives length 15, so any segment shorter than 45
        // px gets no arrow.
        if (v1.length < length * 3) {
            return
        }
        val rotate = Vector.angleBetween(v1, v2).toFloat()
        val lineCenterX: Float = (from.x + (to.x - from.x) / 2).toFloat()
        val linesCenterY: Float = (from.y + (to.y - from.y) / 2).toFloat()
        canvas.save()
        // The canvas is rotated around the segment midpoint, where the arrow is centred.
        canvas.rotate(-rotate + 180, lineCenterX, linesCenterY)
        DRAWABLE_ARROW!!.setBounds((lineCenterX - length / 2).toInt(), (linesCenterY - length2 / 2).toInt(), (lineCenterX + length / 2).toInt(), (linesCenterY + length2 / 2).toInt())
        // i is a color, not an index: SRC_ATOP tints the arrow's opaque pixels with it.
        DRAWABLE_ARROW!!.setColorFilter(i, PorterDuff.Mode.SRC_ATOP)
        DRAWABLE_ARROW!!.draw(canvas)
        canvas.restore()
    }

    /**
     * Draws the text twice, centred on x by its measured width with the baseline 8 px below y:
     * first a thin translucent dark outline (FILL_AND_STROKE, width 3), then the fill in textColor
     * on top.
     */
    fun drawId(cacheCanvas: Canvas, x: Float, y: Float, text: String, textColor: Int, textSize: Int) {
        var paint: Paint
        val textWidth = tempTextPaint.run {
            this.textSize = textSize.toFloat()
            measureText(text)
        }.also {
            paint = tempTextPaint.apply {
                style = Paint.Style.FILL_AND_STROKE
                strokeWidth = 3f
                color = 0x20000000
            }
        }
        cacheCanvas.drawText(text, x - textWidth / 2, y + 8, paint)
        paint.run {
            style = Paint.Style.FILL
            strokeWidth = 0f
            color = textColor
        }.also {
            cacheCanvas.drawText(text, x - textWidth / 2, y + 8, paint)
        }
    }

    /**
     * Same two-pass outline-then-fill as drawId, but takes a float text size.
     */
    fun drawText(canvas: Canvas, text: String, x: Float, y: Float, textColor: Int, textSize: Float) {
        var paint: Paint
        val textWidth = tempTextPaint.run {
            this.textSize = textSize
            measureText(text)
        }.also {
            paint = tempTextPaint.apply {
                style = Paint.Style.FILL_AND_STROKE
                strokeWidth = 3f
                color = 0x20000000
            }
        }
        canvas.drawText(text, x - textWidth / 2, y + 8, paint)
        paint.run {
            style = Paint.Style.FILL
            strokeWidth = 0f
            color = textColor
        }.also {
            canvas.drawText(text, x - textWidth / 2, y + 8, paint)
        }
    }

    /**
     * The baseline sits textSize below y so the label hangs under the point; the style is not set
     * here, so both passes use whatever style the shared paint last had.
     */
    fun drawBottomText(cacheCanvas: Canvas, x: Float, y: Float, text: String, textColor: Int, textSize: Float) {
        var paint: Paint
        val textWidth = tempTextPaint.run {
            this.textSize = textSize
            measureText(text)
        }.also {
            paint = tempTextPaint.apply {
                strokeWidth = 3f
                color = Color.BLACK
            }
        }
        cacheCanvas.drawText(text, x - textWidth / 2, y + textSize, paint)
        paint.run {
            strokeWidth = 0f
            color = textColor
        }.also {
            cacheCanvas.drawText(text, x - textWidth / 2, y + textSize, paint)
        }
    }

    /**
     * The border pass strokes and fills in borderColor with width 2; the second pass fills only,
     * so the border shows as a 1 px rim round textColor glyphs placed 6 px further below than the
     * text size.
     */
    fun drawBottomTextWithBorder(cacheCanvas: Canvas, x: Float, y: Float, text: String, textSize: Int, textColor: Int, borderColor: Int) {
        tempTextPaint.textSize = textSize.toFloat()
        val textWidth = tempTextPaint.measureText(text)
        cacheCanvas.drawText(text, x - textWidth / 2, y + textSize + 6, tempTextPaint.apply {
            style = Paint.Style.FILL_AND_STROKE
            strokeWidth = 2f
            color = borderColor
        })
        cacheCanvas.drawText(text, x - textWidth / 2, y + textSize + 6, tempTextPaint.apply {
            style = Paint.Style.FILL
            color = textColor
        })
    }

    /**
     * 绘制撒布控制点
     */
    fun drawSpreadControlPoint(canvas: Canvas, pj: Projection, controlPoints: List<ILatLng>, paint: Paint, normalColor: Int) {
        // Every control point is drawn as a dot in normalColor; unlike drawSprayPoints, none is
        // filtered out.
        paint.style = Paint.Style.FILL
        for (lng in controlPoints) {
            val p = getScreenPoint(pj, lng)
            paint.color = normalColor
            canvas.drawCircle(p.x.toFloat(), p.y.toFloat(), WAYPOINT_RADIUS, paint)

        }
    }

    /**
     * Keeps the RGB of sourceColor and puts the low 8 bits of alpha in the top byte; the XOR acts
     * as OR since the two parts do not overlap. Example: 0xFF336699 with alpha 0x80 gives
     * 0x80336699.
     */
    fun getAlphaColor(sourceColor: Int, alpha: Int): Int {
        val withoutAlpha = sourceColor and 0x00FFFFFF
        val a = alpha shl 24 and 0xff000000.toInt()
        return a xor withoutAlpha
    }
}
