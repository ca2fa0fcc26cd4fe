/*
 * Draws a prescription weight grid on an osmdroid map, then draws route lines and spray points
 * from a route tool on top of it. On each draw pass, drawPrescription works out which part of the
 * grid is on screen and stores it as a TailoringPrescriptionBean. If the last finished render
 * covers that same rectangle, the cached tempBitmap is drawn. Otherwise a background SingleTask
 * renders the visible cells into a new bitmap, records the rectangle in doneBean, stores the
 * bitmap and invalidates the map so the next pass can draw it. setThinningData swaps in new grid
 * data and clears the cache; setTools supplies the way lines.
 */
package com.ralranix.agri.prescription.map

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.util.Log

import androidx.core.graphics.ColorUtils

import com.ralranix.agri.common.executor.SingleTask
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.prescription.model.PrescriptionBean
import com.ralranix.agri.prescription.util.PrescriptionRouteAlgorithm
import com.ralranix.agri.prescription.util.stysle.PrescriptionShader

import org.osmdroid.util.GeoPoint
import org.osmdroid.util.TileSystem
import org.osmdroid.views.MapView
import org.osmdroid.views.Projection

class PrescriptionFileOverlay(
    val map: IMap,
    val prescriptionShader: PrescriptionShader,
) : OsmdroidOverlay() {
    /**
     * Grid source. When null, drawPrescription draws nothing and drawTools has no weight range, so
     * it draws nothing either.
     */
    var prescriptionData: PrescriptionBean? = null

    /**
     * Created lazily on the first draw pass, and replaced with a fresh task by reStartTask.
     */
    private var prescriptionBitmapTask: SingleTask<Bitmap?>? = null

    /**
     * Rectangle of the last completed render. The task sets it just before returning its bitmap,
     * so the cache is used only while it equals tailoringPrescriptionBean.
     */
    private var doneBean: TailoringPrescriptionBean? = null
    /**
     * Rectangle most recently requested by drawPrescription. The render task reads it when it
     * runs, not when it is created.
     */
    private var tailoringPrescriptionBean: TailoringPrescriptionBean? = null

    /**
     * Last rendered grid bitmap, sized to the visible rectangle. It is recycled before each new
     * render.
     */
    private var tempBitmap: Bitmap? = null

    private var tools: PrescriptionRouteAlgorithm? = null

    private val SPARY_LINE_COLOR = Color.YELLOW
    private val UNSPRAY_LINE_COLOR = Color.GREEN
    private val SPARAY_POINT = Color.CYAN
    /**
     * Colour at the low end of the spray point weight blend; sprayMaxColor is the high end.
     */
    private val sprayMinColor = 0x80008888.toInt()
    private val sprayMaxColor = Color.MAGENTA

    private val paint = Paint()
    /**
     * Outlines grid cells when guide lines are on. Its stroke width is reset at the start of every
     * render to match the cell size.
     */
    private val strokePaint = Paint().apply { style = Paint.Style.STROKE }
    private var countSingleKey = ""
    /**
     * Read only inside the render task, so a change shows after the next render rather than on the
     * cached bitmap.
     */
    var showGuideLine = true

    fun setTools(tools: PrescriptionRouteAlgorithm) {
        this.tools = tools
        invalidate()
    }


    /**
     * Also invalidates the hosting map, so the map view schedules a redraw that reaches draw.
     */
    override fun invalidate() {
        super.invalidate()
        Log.i("ypz", "invalidate")
        map.invalidate()
    }

    /**
     * The grid is drawn first so route lines and spray points stay on top of it.
     */
    override fun draw(canvas: Canvas, mapView: MapView, pj: Projection) {

        drawPrescription(canvas, mapView, pj)
        drawTools(canvas, mapView, pj)

    }

    private fun drawPrescription(canvas: Canvas, mapView: MapView, pj: Projection) {

        Log.i("ypz", "drawPrescription")
        val prescriptionData = this.prescriptionData
        prescriptionData ?: return
        val mapLevel = pj.zoomLevel

        // The grid extends right and down from the origin pixel by its metre size converted to
        // pixels at the current zoom.
        val projectionWestSouth = pj.toPixels(
            GeoPoint(prescriptionData.originLat, prescriptionData.originLng), null
        )

        val sx = projectionWestSouth.x.toFloat()
        val sy = projectionWestSouth.y.toFloat()
        val widthPixels = pj.metersToPixels(prescriptionData.width)
        val heightPixels = pj.metersToPixels(prescriptionData.height)
        val ex = sx + widthPixels
        val ey = sy + heightPixels
        val screenRect = mapView.getScreenRect(null)
        // 地块在屏幕外部时跳过
        if (ex < 0.0) return
        if (ey < 0.0) return
        if (sx > screenRect.right) return
        if (sy > screenRect.bottom) return

        // startXInt and startYInt count grid pixels hidden past the left or top edge, and width
        // and height are the visible span. For example, with sx = -120, ex = 500 and a screen
        // right edge of 1080, the result is startXInt = 120 and width = 500. With sx = 200 and ex
        // = 1500, the result is width = 880.
        var startXInt = 0
        var startYInt = 0
        var width: Int
        var height: Int

        if (sx < 0) {
            startXInt = 0 - sx.toInt()
            width = if (ex >= screenRect.right) screenRect.right else ex.toInt()
        } else {
            width = if (ex >= screenRect.right) screenRect.right - sx.toInt() else widthPixels.toInt()
        }
        if (sy < 0) {
            startYInt = 0 - sy.toInt()
            height = if (ey >= screenRect.bottom) screenRect.bottom else ey.toInt()
        } else {
            height = if (ey >= screenRect.bottom) screenRect.bottom - sy.toInt() else heightPixels.toInt()
        }
        // The zoom level is part of the rectangle, so a zoom change that leaves the same pixel box
        // still triggers a new render.
        val current = TailoringPrescriptionBean(width, height, startXInt, startYInt, mapLevel)

        if (prescriptionBitmapTask == null) {
            prescriptionBitmapTask = getPrescriptionBitmapTask()
        }
        // If the request is unchanged, draw the cache once the render has finished, or start one.
        // If it changed, record it and restart. If nothing was requested before, record it and
        // start.
        tailoringPrescriptionBean?.let {
            if (it == current) {
                if (doneBean == tailoringPrescriptionBean) {
                    Log.i("ypz", "draw" + (tempBitmap == null))
                    val bitmap = tempBitmap ?: return
                    Log.i("ypz", "drawTemBitmap")
                    // The blit is offset by the hidden pixels, so the bitmap lands at the visible
                    // corner of the grid.
                    canvas.drawBitmap(bitmap, projectionWestSouth.x.toFloat() + startXInt, projectionWestSouth.y.toFloat() + startYInt, paint)
                } else {
                    Log.i("ypz", "unDone")
                    // startTask does nothing while a render is running. The next pass retries
                    // because doneBean still won't match.
                    startTask()
                }
            } else {
                Log.i("ypz", "unEquest")
                Log.i("ypz", "current:" + current.toString())
                Log.i("ypz", "last:" + tailoringPrescriptionBean.toString())
                tailoringPrescriptionBean = current
                // If a render is already running, reStartTask skips. That render used the older
                // rectangle, so doneBean won't match and a later pass starts a render for this
                // one.
                reStartTask(current)
            }
        } ?: run {
            tailoringPrescriptionBean = current
            startTask()
        }
    }

    /**
     * Starts the existing task only if none is running, first dropping the cached bitmap so a
     * stale image is never drawn.
     */
    private fun startTask() {
        val task = prescriptionBitmapTask
        if (task == null || !task.isRunning) {
            try {
                tempBitmap?.recycle()
            } catch (e: Exception) {

            }
            tempBitmap = null
            prescriptionBitmapTask?.start()
        }
    }

    /**
     * Builds and starts a new task for the given rectangle when no render is running. The old task
     * is cancelled and the old bitmap recycled first.
     */
    private fun reStartTask(tailoringPrescriptionBean: TailoringPrescriptionBean) {
        val task = prescriptionBitmapTask
        if (task == null || !task.isRunning) {
            prescriptionBitmapTask?.cancel()
            this.tailoringPrescriptionBean = tailoringPrescriptionBean
            tempBitmap?.recycle()
            tempBitmap = null
            prescriptionBitmapTask = getPrescriptionBitmapTask().start()
        }
    }

    /**
     * Blends from sprayMinColor to sprayMaxColor by the weight's position in the range. For
     * example, min 10, max 30 and weight 20 give a fraction of 0.5. A zero range or the null
     * marker weight gives 0, which is sprayMinColor.
     */
    private fun getSparyPointWeightColor(weight: Float, weightMin: Float, weightMax: Float, weightNull: Float): Int {
        val range = weightMax - weightMin
        var f1 = 0f
        if (range != 0f && weight != weightNull) {
            f1 = (weight - weightMin) / range
        }
        return ColorUtils.blendARGB(
            sprayMinColor,
            sprayMaxColor,
            f1
        )
    }

    /**
     * Needs tools with at least one way line plus prescriptionData for the weight range; otherwise
     * it draws nothing.
     */
    private fun drawTools(canvas: Canvas, mapView: MapView, pj: Projection) {
        val tools = this.tools ?: return
        if (tools.wayLineDataList.isNullOrEmpty()) return
        // paint is shared with the bitmap blit, so it is reset before the line settings are
        // applied.
        paint.reset()
        paint.isAntiAlias = true
        prescriptionData?.run {
            val weightMin = this.weightMin
            val weightMax = this.weightMax
            val weightNull = this.weightNull
            val wayLineDataList = tools.wayLineDataList
            if (wayLineDataList != null) {
                for (i in 0 until wayLineDataList.size) {
                    paint.style = Paint.Style.FILL_AND_STROKE
                    paint.strokeWidth = 10f

                    val wayLine = wayLineDataList[i]
                    val sPoint = Point()
                    val ePoint = Point()
                    val startPoint = org.osmdroid.util.GeoPoint(wayLine.startLatLng.latitude, wayLine.startLatLng.longitude)
                    val endPoint = org.osmdroid.util.GeoPoint(wayLine.endLatLng.latitude, wayLine.endLatLng.longitude)
                    pj.toPixels(startPoint, sPoint)
                    pj.toPixels(endPoint, ePoint)
                    // Unsprayed lines are drawn green and have no points. Sprayed lines are drawn
                    // yellow, and their spray points are drawn over them.
                    if (wayLine.isUnSpray) {
                        paint.color = UNSPRAY_LINE_COLOR
                        canvas.drawLine(sPoint.x.toFloat(), sPoint.y.toFloat(), ePoint.x.toFloat(), ePoint.y.toFloat(), paint)
                    } else {
                        paint.color = SPARY_LINE_COLOR
                        canvas.drawLine(sPoint.x.toFloat(), sPoint.y.toFloat(), ePoint.x.toFloat(), ePoint.y.toFloat(), paint)

                        val sparyPoints = wayLine.sparyPoints
                        if (sparyPoints != null) {
                            Log.i("ypz-sparyPointsTools", "---------------")
                            Log.i("ypz-sparyPointsTools", "-------size" + sparyPoints.size + "-----")
                            for (i in 0 until sparyPoints.size) {
                                val sparyPoint = sparyPoints[i]
                                val point = Point()
                                val pointLatLng = org.osmdroid.util.GeoPoint(sparyPoint.latLng.latitude, sparyPoint.latLng.longitude)
                                // get Map Point to pixels
                                pj.toPixels(pointLatLng, point)

                                // Each spray point is a filled circle coloured by its weight.
                                paint.color = getSparyPointWeightColor(sparyPoint.weight, weightMin, weightMax, weightNull)
                                paint.style = Paint.Style.FILL
                                canvas.drawCircle(point.x.toFloat(), point.y.toFloat(), 10.5f, paint)


                                // The cell outline needs all four corners. A missing corner skips
                                // the outline for this point, but its circle is already drawn.
                                var leftTopLatLng = sparyPoint.leftTopLatLng
                                if (leftTopLatLng != null) {
                                    var rightTopLatLng = sparyPoint.rightTopLatLng ?: continue
                                    var leftBottomLatLng = sparyPoint.leftBottomLatLng ?: continue
                                    var rightBottomLatLng = sparyPoint.rightBottomLatLng ?: continue

                                    val p00 = pj.toPixels(
                                        org.osmdroid.util.GeoPoint(leftTopLatLng.latitude, leftTopLatLng.longitude),
                                        null
                                    )
                                    val p10 = pj.toPixels(
                                        org.osmdroid.util.GeoPoint(rightTopLatLng.latitude, rightTopLatLng.longitude),
                                        null
                                    )
                                    val p01 = pj.toPixels(
                                        org.osmdroid.util.GeoPoint(leftBottomLatLng.latitude, leftBottomLatLng.longitude),
                                        null
                                    )
                                    val p11 = pj.toPixels(
                                        org.osmdroid.util.GeoPoint(rightBottomLatLng.latitude, rightBottomLatLng.longitude),
                                        null
                                    )

                                    // draw rect Lines
                                    paint.color = Color.WHITE
                                    paint.style = Paint.Style.STROKE
                                    paint.strokeWidth = 6f
                                    // The corners are joined in the order top-left, top-right,
                                    // bottom-right, bottom-left so the outline traces the
                                    // perimeter without crossing itself.
                                    val path = Path()
                                    path.moveTo(p00.x.toFloat(), p00.y.toFloat())
                                    path.lineTo(p10.x.toFloat(), p10.y.toFloat())
                                    path.lineTo(p11.x.toFloat(), p11.y.toFloat())
                                    path.lineTo(p01.x.toFloat(), p01.y.toFloat())
                                    path.lineTo(p00.x.toFloat(), p00.y.toFloat())
                                    path.close()


                                    Log.i("ypz-sparyPointsTools", "---------------")
                                    Log.i("sparyPointsTools", "index" + i)

                                    Log.i("sparyPointsTools", "喷洒点坐标,X:" + point.x + ";Y:" + point.y)

                                    Log.i("sparyPointsTools", "左上" + p00.x.toFloat() + "，" + p00.y.toFloat())
                                    Log.i("sparyPointsTools", "右上" + p10.x.toFloat() + "，" + p10.y.toFloat())
                                    Log.i("sparyPointsTools", "左下" + p01.x.toFloat() + "，" + p01.y.toFloat())
                                    Log.i("sparyPointsTools", "右上" + p11.x.toFloat() + "，" + p11.y.toFloat())
                                    Log.i("ypz-sparyPointsTools", "---------------")

                                    canvas.drawPath(path, paint)
                                }
                            }
                        }

                    }
                }
            }
        }
    }

    /**
     * Frees the cached bitmap. Nothing is blitted until a new render completes.
     */
    fun callCancleDrawPrescription() {
        try {
            tempBitmap?.recycle()
            tempBitmap = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Clearing doneBean makes the cache check fail even when the rectangle is unchanged, so the
     * next draw pass renders the new data.
     */
    fun setThinningData(netData: PrescriptionBean) {
        callCancleDrawPrescription()
        doneBean = null
        prescriptionData = netData
        map.invalidate()
    }

    /**
     * The task renders only the cells inside the requested rectangle. It returns null when the
     * rectangle or data is missing or the rectangle falls outside the grid.
     */
    fun getPrescriptionBitmapTask(): SingleTask<Bitmap?> {
        return Task.singleTask<Bitmap?> {
            Log.i("ypz", "Task run Time" + System.currentTimeMillis())
            tailoringPrescriptionBean?.let { currentRectBean ->
                prescriptionData?.let { data ->
                    val mapLevel = currentRectBean.mapLevel
                    // GroundResolution is metres per screen pixel at that latitude and zoom, so
                    // resolution becomes pixels per grid cell. For example, 2 m cells at 0.5 m per
                    // pixel give 4 pixels per cell.
                    val groundResolution = TileSystem.GroundResolution(data.originLat, mapLevel)
                    val resolution = ((data.resolution) / (groundResolution)).toFloat()
                    if (resolution == 0f) return@singleTask null
                    // The first visible column is the hidden pixel count divided by pixels per
                    // cell. For example, 120 hidden pixels at 4 pixels per cell give column 30.
                    var bitmapStartXIndex = (currentRectBean.bitmapXOffset / resolution).toInt()
                    if (bitmapStartXIndex < 0) return@singleTask null
                    if (bitmapStartXIndex >= data.columns) return@singleTask null
                    // Despite its name, bitmapWidth holds the column index one past the last
                    // visible column, capped at columns. For example, (120 + 880) / 4 = 250.
                    var bitmapWidth = ((currentRectBean.bitmapXOffset + currentRectBean.width) / resolution).toInt()
                    if (bitmapWidth <= 0) return@singleTask null
                    if (bitmapWidth >= data.columns) bitmapWidth = data.columns

                    // Rows are handled like columns. A start row equal to rows passes this check,
                    // but the loop below then has nothing to draw.
                    var bitmapStartYIndex = (currentRectBean.bitmapYOffset / resolution).toInt()
                    if (bitmapStartYIndex < 0 || bitmapStartYIndex > data.rows) return@singleTask null
                    var bitmapHighest = ((currentRectBean.bitmapYOffset + currentRectBean.hight) / resolution).toInt()
                    if (bitmapHighest < 0) return@singleTask null
                    if (bitmapHighest > data.rows) bitmapHighest = data.rows

                    // The bitmap has the visible size. The translation moves grid coordinates back
                    // by the hidden offsets, so cells can be placed at column × resolution, row ×
                    // resolution.
                    val backResultBitmap: Bitmap = Bitmap.createBitmap(currentRectBean.width, currentRectBean.hight, Bitmap.Config.ARGB_8888)
                    //處方圖畫布
                    val canvas = Canvas(backResultBitmap)
                    canvas.translate(-currentRectBean.bitmapXOffset.toFloat(), -currentRectBean.bitmapYOffset.toFloat())
                    val cellPaint = Paint()
                    val weightMin = data.weightMin
                    val weightMax = data.weightMax
                    val weightNull = data.weightNull

                    // stroke width is 1 when resolution > 20
                    if (resolution > 20) {
                        strokePaint.strokeWidth = 1f
                    } else {
                        // Outlines scale with the cell size; for example, 4-pixel cells get
                        // 0.4-pixel lines.
                        strokePaint.strokeWidth = (resolution / 10).toFloat()
                    }
                    for (i in bitmapStartYIndex until bitmapHighest) {
                        for (j in bitmapStartXIndex until bitmapWidth) {
                            val startWidth = (j * resolution)
                            val endWidth = (j * resolution) + resolution
                            val startHight = (i * resolution)
                            val endHight = (i * resolution) + resolution
                            // Weights are stored row by row, so a cell's index is row × columns +
                            // column.
                            val locationIndex = i * data.columns + j
                            //权重图空缺防止溢出
                            if ((locationIndex in 0 until data.weights.size)) {
                                val flow = data.weights[locationIndex]
                                cellPaint.color = prescriptionShader.getCalculationWeightColor(weightMax, weightMin, weightNull, flow)
                                canvas.drawRect(
                                    startWidth, startHight, endWidth, endHight,
                                    cellPaint
                                )
                                // Outlines are drawn only above zoom 14.
                                if (showGuideLine && currentRectBean.mapLevel > 14) {
                                    canvas.drawRect(
                                        startWidth, startHight, endWidth, endHight,
                                        strokePaint
                                    )
                                }
                            }
                        }
                    }

                    // Set before the bitmap is returned, so that when success invalidates the map,
                    // the draw pass finds doneBean equal to the requested rectangle.
                    doneBean = currentRectBean
                    Log.i("ypz", "done")
                    return@singleTask backResultBitmap
                }
            }
            return@singleTask null
        }.success {
            tempBitmap = it
            Log.i("ypz", "sucesss")
            if (tempBitmap != null) {
                Log.i("ypz", "sucesssData")
                map.invalidate()
            }
        }.error {
            it.printStackTrace()
        }
    }
}
