/*
 * Draws a prescription route on an osmdroid map. Each segment in the route algorithm's line list
 * is projected to screen pixels and stroked in a spray or no-spray colour. The points of each
 * sprayed segment are drawn as circles coloured by weight. Any point whose four corners are all
 * set also gets a white outline. Drawing happens only when both the algorithm object and the
 * prescription data are set, and the weight colours use the current prescription's minimum,
 * maximum and null weights.
 */
package com.ralranix.agri.prescription.map

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point

import com.ralranix.agri.prescription.model.PrescriptionBean
import com.ralranix.agri.prescription.util.PrescriptionRouteAlgorithm
import com.ralranix.agri.prescription.util.stysle.PrescriptionShader
import com.ralranix.agri.prescription.util.stysle.PrescriptionWayRouterStyle

import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.Projection

/**
 * overlay for displaying prescription way router.
 * Renders the route lines, the spray points coloured by weight and the spray region outlines.
 */
class PrescriptionWayRouteOverlay(val style: PrescriptionWayRouterStyle,
                                  val shader: PrescriptionShader,
                                  var  drawLineEnable:Boolean) :
    OsmdroidOverlay() {

    /**
     * One paint each for segment lines, spray point dots and region outlines, reused across every
     * draw pass; colours are set per item during drawing.
     */
    private val wayRouterlinePaint = Paint()
    private val sprayPointPaint = Paint()
    private val sprayRegionPaint = Paint()


    init {
        wayRouterlinePaint.style = Paint.Style.FILL_AND_STROKE
        wayRouterlinePaint.isAntiAlias = true
        sprayPointPaint.style = Paint.Style.FILL
        sprayPointPaint.isAntiAlias = true
        sprayRegionPaint.style = Paint.Style.FILL
        sprayRegionPaint.isAntiAlias = true
        sprayRegionPaint.color = Color.WHITE
        // This STROKE setting comes after the FILL above and replaces it, so region outlines are
        // 6-pixel white borders with unfilled interiors.
        sprayRegionPaint.style = Paint.Style.STROKE
        sprayRegionPaint.strokeWidth = 6F

    }

    /**
     * Changing the data either passes it to the route algorithm or simply requests a redraw.
     */
    var prescriptionData: PrescriptionBean? = null
        set(value) {
            field = value
            // When both the algorithm and the new data exist, the data goes to resetData and this
            // setter does not invalidate. A null value, or data set before any algorithm, only
            // triggers invalidate.
            if (tools != null && value != null) {
                tools?.resetData(value)
            } else {
                invalidate()
            }
        }

    /**
     * Setting or clearing the algorithm always requests a redraw, because draw depends entirely on
     * it.
     */
    var tools: PrescriptionRouteAlgorithm? = null
        set(value) {
            field = value
            invalidate()
        }



    /**
     * draw this overlay to the specified physical canvas.
     */
    override fun draw(canvas: Canvas, mapView: MapView, pj: Projection) {
        // Until an algorithm is assigned, the overlay draws nothing.
        tools?.let {
            drawTools(canvas, mapView, pj)
        }
    }

    /**
     * Locks on this overlay instance for the whole pass, so the per-item colour and width changes
     * on the shared paints happen within one synchronized call.
     */
    @Synchronized
    private fun drawTools(canvas: Canvas, mapView: MapView, pj: Projection) {
        tools?.let { prescriptionUtils ->
            prescriptionUtils.wayLineDataList?.let { lineDataList ->
                if (lineDataList.isEmpty()) {
                    // An empty segment list ends the pass before any prescription data is read.
                    return
                }
                // Without prescription data there are no weight bounds for colouring, so nothing
                // at all is drawn.
                prescriptionData?.let { prescriptionBean ->
                    val weightMin = prescriptionBean.weightMin
                    val weightMax = prescriptionBean.weightMax
                    val weightNull = prescriptionBean.weightNull
                    prescriptionUtils.wayLineDataList?.forEach {
                        // Reset on every segment, so each line is drawn 10 pixels wide.
                        wayRouterlinePaint.strokeWidth =10F


                        // With line drawing disabled, segments are skipped but their spray points
                        // and outlines are still drawn below.
                        if (drawLineEnable){
                            val start = Point()
                            val end = Point()
                            val startGeoPoint = GeoPoint(it.startLatLng.latitude, it.startLatLng.longitude)
                            val endGeoPoint = GeoPoint(it.endLatLng.latitude, it.endLatLng.longitude)
                            // toPixels writes the screen coordinates into the supplied Point
                            // objects for the current map projection.
                            pj.toPixels(startGeoPoint, start)
                            pj.toPixels(endGeoPoint, end)
                            //设置线段颜色
                            wayRouterlinePaint.color = if (it.isUnSpray) style.unsprayLineColor else style.sprayLineColor
                            canvas.drawLine(
                                start.x.toFloat(),
                                start.y.toFloat(),
                                end.x.toFloat(),
                                end.y.toFloat(),
                                wayRouterlinePaint
                            )
                        }



                        // Only sprayed segments show points; an unsprayed segment contributes at
                        // most its line.
                        if (!it.isUnSpray) {
                            it.sparyPoints?.forEachIndexed { _, taskPoint ->
                                val pixelPoint = Point()
                                pj.toPixels(
                                    GeoPoint(taskPoint.latLng.latitude, taskPoint.latLng.longitude),
                                    pixelPoint
                                )
                                // Arguments go in the order maximum, minimum, null weight, then
                                // the point's own weight, and the returned colour fills this
                                // point's circle.
                                sprayPointPaint.color =
                                    shader.getCalculationWeightColor(
                                        weightMax,
                                        weightMin,
                                        weightNull,
                                        taskPoint.weight
                                    )
                                // The radius is a fixed 10.5 pixels, so dot size does not change
                                // with zoom.
                                canvas.drawCircle(
                                    pixelPoint.x.toFloat(), pixelPoint.y.toFloat(),
                                    10.5f, sprayPointPaint
                                )
                                //添加框线绘制
                                taskPoint.leftTopLatLng?.let { leftTopLatLng ->
                                    taskPoint.rightTopLatLng?.let { rigTopLatLng ->
                                        taskPoint.leftBottomLatLng?.let { leftbottom ->
                                            taskPoint.rightBottomLatLng?.let { rigbottom ->
                                                val leftTopPixel = pj.toPixels(
                                                    GeoPoint(
                                                        leftTopLatLng.latitude,
                                                        leftTopLatLng.longitude
                                                    ),
                                                    null
                                                )
                                                // Passing null for the reuse point makes osmdroid
                                                // allocate a new Point for each corner. The outline
                                                // is drawn only when all four corners are non-null.
                                                val rigTopPixel = pj.toPixels(
                                                    GeoPoint(
                                                        rigTopLatLng.latitude,
                                                        rigTopLatLng.longitude
                                                    ),
                                                    null
                                                )
                                                val leftBottomPixel = pj.toPixels(
                                                    GeoPoint(
                                                        leftbottom.latitude,
                                                        leftbottom.longitude
                                                    ),
                                                    null
                                                )
                                                val rigBottomPixel = pj.toPixels(
                                                    GeoPoint(
                                                        rigbottom.latitude,
                                                        rigbottom.longitude
                                                    ),
                                                    null
                                                )
                                                // Corners are joined in perimeter order (left-top,
                                                // right-top, right-bottom, left-bottom, back to
                                                // left-top), so the outline forms a quadrilateral
                                                // rather than crossing diagonals.
                                                val operatePath = Path()
                                                operatePath.moveTo(
                                                    leftTopPixel.x.toFloat(),
                                                    leftTopPixel.y.toFloat()
                                                )
                                                operatePath.lineTo(
                                                    rigTopPixel.x.toFloat(),
                                                    rigTopPixel.y.toFloat()
                                                )
                                                operatePath.lineTo(
                                                    rigBottomPixel.x.toFloat(),
                                                    rigBottomPixel.y.toFloat()
                                                )
                                                operatePath.lineTo(
                                                    leftBottomPixel.x.toFloat(),
                                                    leftBottomPixel.y.toFloat()
                                                )
                                                operatePath.lineTo(
                                                    leftTopPixel.x.toFloat(),
                                                    leftTopPixel.y.toFloat()
                                                )
                                                operatePath.close()
                                                // Drawn after the circle, so the white border sits
                                                // on top of the weight-coloured dot.
                                                canvas.drawPath(operatePath, sprayRegionPaint)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
