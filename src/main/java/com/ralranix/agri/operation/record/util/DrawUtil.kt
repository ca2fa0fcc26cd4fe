/*
 * Draws direction arrows at the midpoints of line segments on a Canvas, using colors and an arrow
 * drawable read from resources when the object is first used. drawArrowOnLine sizes the shared
 * arrow drawable, measures the segment with Vector, rotates the canvas around the midpoint and
 * draws. Bounds and color filter live on that one drawable, so every call sets them again.
 */
package com.ralranix.agri.operation.record.util

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import com.xa.xdk.common.Res
import com.ralranix.agri.operation.record.R
import com.dorravia.support.geo.IPoint

object DrawUtil {

  private const val WAYPOINT_RADIUS = 5.0f
  var COLOR_GREEN = Res.getColor(R.color.base_color_green)
  var COLOR_YELLOW = Res.getColor(R.color.base_color_yellow_dim)
  var COLOR_ORANGE = Res.getColor(R.color.base_color_orange)
  var COLOR_BLUE = Res.getColor(R.color.base_color_blue)
  var COLOR_WHITE = Res.getColor(R.color.base_color_white)
  var COLOR_CYAN = Color.CYAN
  var COLOR_GREY = Res.getColor(R.color.base_color_gray)

  var DRAWABLE_ARROW: Drawable? = Res.getDrawable(R.drawable.operation_record_ic_map_arrow)
  private val triangleRotateMatrix = Matrix()
  private val tempTextPaint = Paint(Paint.ANTI_ALIAS_FLAG)
  private val tempStrokePaint = Paint(Paint.ANTI_ALIAS_FLAG)

  /**
   * 在线的中间绘制箭头
   */
  fun drawArrowOnLine(
    canvas: Canvas, from: Point, to: Point, color: Int, scale: Float
  ) {
    // The arrow is 0.75 of the drawable's intrinsic size times scale; for example, width 40 at
    // scale 1 gives 30 px, so segments shorter than 90 px get no arrow.
    val arrowWidthPx = DRAWABLE_ARROW!!.intrinsicWidth * 0.75f * scale
    val arrowHeightPx = DRAWABLE_ARROW!!.intrinsicHeight * 0.75f * scale

    val screenPoint = Vector.subtract(
      com.dorravia.support.geo.Point(from.x, from.y),
      com.dorravia.support.geo.Point(to.x + 0, to.y + 0)
    )

    val vector = Vector(0.0, -1.0.toDouble())

    //两点距离相距太近不绘制箭头,保证两个箭头能够完整画出来,中间还有空间
    if (screenPoint.length < arrowWidthPx * 3) {
      return
    }

    val angle = Vector.angleBetween(
      screenPoint,
      vector
    ).toFloat()
    // Integer halving truncates here; from.x 10 and to.x 15 give 12.
    val px = (from.x + (to.x - from.x) / 2).toFloat()
    val py = (from.y + (to.y - from.y) / 2).toFloat()


    canvas.save()
    // Example: when to lies straight above from, screenPoint is (0, d), the angle is 180 and the
    // rotation is 0.
    canvas.rotate(-angle + 180, px, py)
    DRAWABLE_ARROW!!.setBounds(
      (px - arrowWidthPx / 2).toInt(),
      (py - arrowHeightPx / 2).toInt(),
      (px + arrowWidthPx / 2).toInt(),
      (py + arrowHeightPx / 2).toInt()
    )
    DRAWABLE_ARROW!!.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
    DRAWABLE_ARROW!!.draw(canvas)
    canvas.restore()
  }
}
