/*
 * Draws a measuring tool on an osmdroid map: the filled shape of the measured points, a marker on
 * each point, a length label on each edge, and a dashed closing edge with its own label. The
 * osmdroid draw callback rotates the canvas to follow the map orientation, then calls draw(canvas,
 * map), which turns each point of data into pixels through map.projection. foregroundDraw
 * separately paints the centre cross and, below the shape, a summary line with the total area and
 * distance. One Paint and one Path are shared by the helpers, so each helper sets its own style,
 * colour and stroke before drawing. While data is null, only the cross is drawn.
 */
package com.ralranix.agri.map.osmdroid.overlay

import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path

import com.vividsolutions.jts.algorithm.Angle
import com.vividsolutions.jts.geom.Coordinate
import com.vividsolutions.jts.geom.LineSegment
import com.xa.xdk.R
import com.xa.xdk.common.Res
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.core.overlay.IMapForegroundOverlay
import com.ralranix.agri.map.osmdroid.tool.MeasureData
import com.ralranix.agri.map.osmdroid.tool.OsmMapProvider
import com.ralranix.agri.map.osmdroid.tool.SimpleCrossDrawing
import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.IPoint
import com.dorravia.support.geo.LatLng
import com.dorravia.support.geo.Point

import org.osmdroid.views.MapView

class OsmMeasureToolOverlay(val map: IMap) : OsmOverlay(map), IMapForegroundOverlay {

    var data: MeasureData? = null

    /**
     * Colours are ARGB. The hex literals are Long because they exceed Int.MAX_VALUE, and toInt()
     * keeps the same bit pattern.
     */
    var lineColor = 0xFFFF7F44.toInt()

    var lineStrokeWidth = 2f

    var lineTextSize = 10f

    var lineTextColor = 0xFFFFFFFF.toInt()

    var dotLineColor = 0xFFFFCC44.toInt()

    /**
     * Copied from lineColor once, at construction, so later changes to lineColor do not change the
     * point colour.
     */
    var pointColor = lineColor

    var pointRadius = 2f


    /**
     * When false, the fill and the dashed closing edge are skipped, but the edge lines and their
     * labels still draw.
     */
    var areaVisible = true

    var density = 1f

    private var dp = 1f
    private var sp = 1f

    private val crossDrawing = SimpleCrossDrawing(OsmMapProvider(map))

    /**
     * Scales a dp size by the density read in init. For example, 4dp at density 2.5 gives 10px.
     */
    fun dp2px(dp: Float) = this.dp * dp

    private var pointA = Point() as IPoint
    private var pointB = Point() as IPoint
    /**
     * Reused holders that receive the current edge's endpoints, so each computeDistance call gets
     * a two-item list without new LatLng objects.
     */
    private val tmpLatLngA = LatLng(0.0, 0.0)
    private val tmpLatLngB = LatLng(0.0, 0.0)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val tmpPath = Path()
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    var areaSizePrefix = Res.getString(R.string.xdk_map_area)

    var lengthPrefix = Res.getString(R.string.xdk_map_length)

    init {
        // Falls back to 1 when the view has no context, and dp and sp sizes are then used as raw
        // pixels.
        dp = map.view.context?.resources?.displayMetrics?.density ?: 1f
        sp = map.view.context?.resources?.displayMetrics?.scaledDensity ?: 1f
        textPaint.textSize = sp * 12f
        textPaint.color = lineTextColor
    }

    override fun draw(canvas: Canvas?, mapView: MapView?, shadow: Boolean) {
        if (canvas == null || mapView == null) {
            return
        }
        //支持地图旋转

        val centerPoint = mapView.projection.toPixels(mapView.getMapCenter(), null)
        canvas.save()
        // Rotating by the negative map orientation around the pixel position of the map centre
        // keeps the shapes aligned with a rotated map. save and restore keep this rotation from
        // affecting later drawing.
        canvas.rotate(-mapView.mapOrientation, centerPoint.x.toFloat(), centerPoint.y.toFloat())

        draw(canvas, this.map)
        canvas.restore()
    }

    override fun foregroundDraw(canvas: Canvas, map: IMap) {
        val projection = map.projection
        //draw cross
        crossDrawing.draw(canvas)
        if (data == null) return
        val lastLatLng = map.center
        var centerX = 0.0
        var centerY = -99999999.0
        // Sums x to get a mean, and keeps the largest y, which is the lowest point on screen, so
        // the summary sits below the whole shape.
        for (i in 0 until data!!.size()) {
            val pt = projection.toPixels(data!![i])
            centerX += pt.x
            if (pt.y > centerY) {
                centerY = pt.y.toDouble()
            }
        }
        // Only three or more points enclose an area, so the summary line is drawn only then.
        if (data!!.size() > 2) {
            val pt = projection.toPixels(lastLatLng)
            val sizeStr =
                areaSizePrefix + data!!.formatAreaSize(data!!.areaSize) + "  " + lengthPrefix + data!!.formatDistance(
                    data!!.distance
                )

            val w = textPaint.measureText(sizeStr).toDouble() / 2
            // Centres the text on the mean x. Points at x 100, 200 and 300 with an 80px-wide label
            // give 200 - 40 = 160.
            centerX = centerX / data!!.size() - w
            val xx = centerX.toFloat()
            val yy = centerY.toFloat() + 16 * dp
            // The first pass draws a wide translucent dark stroke as a halo, and the second draws
            // the white text over it.
            textPaint.style = Paint.Style.FILL_AND_STROKE
            textPaint.strokeWidth = sp * 2f
            textPaint.color = 0x40000000
            canvas.drawText(sizeStr, xx, yy, textPaint)
            textPaint.style = Paint.Style.FILL
            textPaint.color = 0xFFFFFFFF.toInt()
            canvas.drawText(sizeStr, xx, yy, textPaint)
        }
    }


    fun draw(canvas: Canvas, map: IMap) {
        val data = this.data ?: return
        val projection = map.projection
        val drawArea = areaVisible && data.size() > 2

        if (drawArea) {
            paint.color = 0x40000000
            paint.style = Paint.Style.FILL
            // rewind clears the previous frame's path but keeps its allocated storage.
            tmpPath.rewind()
            for (i in 0 until data.size()) {
                val pt = projection.toPixels(data[i])
                pointA = pt
                if (i == 0) {
                    tmpPath.moveTo(pt.x.toFloat(), pointA.y.toFloat())
                } else {
                    tmpPath.lineTo(pt.x.toFloat(), pointA.y.toFloat())
                }
            }
            canvas.drawPath(tmpPath, paint)
        }
        //draw point
        if (!data.isEmpty()) {
            data.forEach { latLng ->
                val point = projection.toPixels(latLng)
                drawPoint(canvas, point)
            }
        }
        // lp trails one point behind, so from the second point on, each pass handles the edge from
        // the previous point to this one.
        var lp: ILatLng? = null
        for (index in 0 until data.size()) {
            val latLng = data[index]
            if (lp != null) {
                pointA = projection.toPixels(lp)
                pointB = projection.toPixels(latLng)
                drawLine(canvas, pointA, pointB, paint)

                tmpLatLngA.latitude = lp.latitude
                tmpLatLngA.longitude = lp.longitude
                tmpLatLngB.latitude = latLng.latitude
                tmpLatLngB.longitude = latLng.longitude

                val seg = LineSegment(pointA.x, pointA.y, pointB.x, pointB.y)
                val angleOfLine = Angle.angle(
                    Coordinate(pointA.x, pointA.y), Coordinate(
                        pointB.x, pointB.y
                    )
                )

                // Angle.angle gives the radians of the vector from A to B in screen pixels, where
                // y points down. A(0,0) to B(10,10) gives 45°, which turns the label clockwise to
                // lie along the edge.
                val rotation = Math.toDegrees(angleOfLine)
                val baseLineX: Double = seg.midPoint().x
                val baseLineY: Double = seg.midPoint().y
                val sizeStrFull = data.formatDistance(data.computeDistance(arrayListOf(tmpLatLngA, tmpLatLngB)))
                canvas.save()
                val bx = baseLineX.toFloat()
                val by = baseLineY.toFloat()
                canvas.rotate(rotation.toFloat(), bx, by)
                // The label is centred on the edge midpoint and raised 4dp in the rotated frame,
                // so it sits beside the line instead of on it.
                drawText(
                    canvas,
                    sizeStrFull,
                    bx,
                    by - dp2px(4f)
                )
                canvas.restore()
            }
            lp = latLng
        }

        //draw last line
        if (drawArea) {
            // The closing edge runs from the last point back to the first. Unlike the other edges,
            // it is dashed and its label is not rotated.
            pointA = projection.toPixels(data[data.size() - 1])
            pointB = projection.toPixels(data[0])
            drawDotLine(canvas, pointA, pointB, paint)

            tmpLatLngA.latitude = data[data.size() - 1].latitude
            tmpLatLngA.longitude = data[data.size() - 1].longitude
            tmpLatLngB.latitude = data[0].latitude
            tmpLatLngB.longitude = data[0].longitude

            // pointA - (pointA - pointB) / 2 is the midpoint. For example, x values of 100 and 300
            // give 200.
            val centerX = (pointA.x - (pointA.x - pointB.x) / 2.0).toFloat()
            val centerY = (pointA.y - (pointA.y - pointB.y) / 2.0).toFloat()
            drawText(canvas, data.formatDistance(data.computeDistance(arrayListOf(tmpLatLngA, tmpLatLngB))), centerX, centerY)
        }
    }

    private fun drawLine(canvas: Canvas, a: IPoint, b: IPoint, paint: Paint) {
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = dp2px(lineStrokeWidth)
        paint.color = lineColor
        canvas.drawLine(a.x.toFloat(), a.y.toFloat(), b.x.toFloat(), b.y.toFloat(), paint)
    }

    private fun drawDotLine(canvas: Canvas, a: IPoint, b: IPoint, paint: Paint) {
        paint.style = Paint.Style.STROKE
        // The dash intervals are raw pixels (8 on, 4 off) and are not scaled by density. The
        // effect is cleared at the end so that later strokes and fills with the shared paint are
        // solid.
        paint.pathEffect = DashPathEffect(floatArrayOf(8f, 4f, 8f, 4f), 1f)
        paint.strokeWidth = dp2px(lineStrokeWidth)
        paint.color = dotLineColor
        // tmpPath can be reused here because the area fill was already drawn from it.
        tmpPath.rewind()
        tmpPath.moveTo(a.x.toFloat(), a.y.toFloat())
        tmpPath.lineTo(b.x.toFloat(), b.y.toFloat())

        canvas.drawPath(tmpPath, paint)
        paint.pathEffect = null
    }

    private fun drawPoint(canvas: Canvas, point: IPoint) {
        val radius = dp2px(pointRadius)
        // The white disc is both stroked and filled, so it reaches half the stroke width beyond
        // the radius. The coloured fill on top leaves a white ring. For example, a 2dp radius and
        // 2dp stroke give a 3dp white disc around a 2dp dot.
        paint.style = Paint.Style.FILL_AND_STROKE
        paint.color = 0xFFFFFFFF.toInt()
        paint.strokeWidth = dp2px(lineStrokeWidth)
        canvas.drawCircle(point.x.toFloat(), point.y.toFloat(), radius, paint)
        paint.style = Paint.Style.FILL
        paint.color = pointColor
        canvas.drawCircle(point.x.toFloat(), point.y.toFloat(), radius, paint)
    }

    private fun drawText(canvas: Canvas, text: String, x: Float, y: Float) {

        // Edge labels are sized in dp, not sp, so unlike the summary text they ignore the user's
        // font scale.
        paint.textSize = dp2px(lineTextSize)

        val w = paint.measureText(text)

        paint.style = Paint.Style.FILL_AND_STROKE
        paint.strokeWidth = dp2px(3f)
        paint.color = 0x40000000
        // x - w / 2 centres the text horizontally on x, and y is the baseline.
        canvas.drawText(text, x - w / 2, y, paint)

        paint.style = Paint.Style.FILL
        paint.color = lineTextColor

        canvas.drawText(text, x - w / 2, y, paint)
    }

    override fun dispose() {

    }
}
