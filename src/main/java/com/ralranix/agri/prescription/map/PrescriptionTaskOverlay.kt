/*
 * Draws a gridded prescription map (one coloured cell per weight, indexed row by row) as a map
 * overlay at zoom 16 and above. Each draw works out which pixel window of the grid is on screen,
 * and a background task paints that window into a RendererCache bitmap. The task is started
 * through a 100 ms Handler debounce. Draws only copy the cache to the canvas once the finished
 * window matches the one last requested. tailoringPrescriptionBean, doneBean and cacheCompleted
 * are shared between the UI draw path and the task and decide whether to copy the cache or
 * schedule a new render.
 */
package com.ralranix.agri.prescription.map

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.os.Handler
import android.util.Log
import com.vividsolutions.jts.geom.Coordinate
import com.vividsolutions.jts.geom.Geometry
import com.ralranix.agri.common.executor.SingleTask
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.osmdroid.util.RendererCache
import com.ralranix.agri.prescription.model.PrescriptionBean
import com.ralranix.agri.prescription.util.stysle.ColorCache
import com.ralranix.agri.prescription.util.stysle.PrescriptionShader
import com.ralranix.agri.prescription.util.stysle.PrescriptionStyle
import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.LatLng
import com.dorravia.support.math.jts.JtsHelper
import java.math.BigDecimal
import org.osmdroid.api.IGeoPoint
import org.osmdroid.util.GeoPoint
import org.osmdroid.util.TileSystem
import org.osmdroid.views.MapView
import org.osmdroid.views.Projection

class PrescriptionTaskOverlay(val map: IMap, val style: PrescriptionStyle) : OsmdroidOverlay() {


    /**
     * Window most recently handed to a render task; set in reStartTask and read by the task when
     * it starts.
     */
    private var tailoringPrescriptionBean: TailoringPrescriptionBean? = null

    private val cache = RendererCache()
    private val regionPaint = Paint()
    private val guildlinePaint = Paint()
    /**
     * Set when new data arrives with colour caching enabled; cleared only after every weight's
     * colour has been cached, so a cancelled fill is redone by the next task.
     */
    private var computeColorSpace = false
    /**
     * The cache is sized from the screen rect once, on the first draw, even if the overlay is
     * hidden.
     */
    private var cacheInited = false
    /**
     * True only between a task finishing its loop and the next task starting or new data being
     * set.
     */
    private var cacheCompleted = false
    var colorCache: ColorCache? = null

    var prescriptionData: PrescriptionBean? = null
        set(value) {
            field = value

            // Resetting doneBean makes the next draw see an unfinished window and schedule a
            // render, even if the visible window has not changed.
            if (colorCache?.cacheEnable == true) computeColorSpace = true
            doneBean = null
            cacheCompleted = false
            invalidate()
        }

    /**
     * Window whose rendering finished last; a draw copies the cache only when this equals
     * tailoringPrescriptionBean.
     */
    private var doneBean: TailoringPrescriptionBean? = null

    init {
        regionPaint.style = Paint.Style.FILL_AND_STROKE
        regionPaint.isAntiAlias = true
        guildlinePaint.style = Paint.Style.STROKE
        guildlinePaint.color = style.guideLineColor

        guildlinePaint.isAntiAlias = true
    }

    var mapView: MapView? = null
    var boundPolygon: Geometry? = null

    var landId = ""

    // Getter renamed so it does not clash with the overlay's own getBounds()
    @get:JvmName("getBounds_2")
    var bounds: MutableList<ILatLng> = ArrayList()

    override fun isVisible(): Boolean {
        return super.isVisible()
    }

    override fun setVisible(visible: Boolean) {
        super.setVisible(visible)
        invalidate()
    }

    override fun invalidate() {
        super.invalidate()
        // Also invalidates the host map so the overlay is redrawn promptly.
        map.invalidate()
    }

    override fun draw(canvas: Canvas, mapView: MapView, pj: Projection) {
        if (!cacheInited) {
            cache.rebuildCache(mapView.getScreenRect(null))
            this.cacheInited = true
        }

        if (!isVisible)
            return

        drawPrescription(canvas, mapView, pj)
    }

    
    fun clearPrescription() {
        this.cache.clear()
        this.callCancleDrawPrescription()
        this.doneBean = null
        this.tailoringPrescriptionBean = null

        // Goes through the property setter, so the flags are reset and drawPrescription returns
        // early from then on.
        this.prescriptionData = null
    }

    @Synchronized private fun drawPrescription(canvas: Canvas, mapView: MapView, pj: Projection) {
        val data = prescriptionData ?: return
        this.mapView = mapView

        val mapLevel = pj.getZoomLevel()
        // Below zoom 16 nothing is drawn and no render task is scheduled.
        if (mapLevel < 16)
            return
        val originPoint: Point = pj.toPixels(GeoPoint(data.originLat, data.originLng) as IGeoPoint, null)
        val xOffset: Int = originPoint.x
        val yOffset: Int = originPoint.y
        val width: Float = pj.metersToPixels(data.width)
        val height: Float = pj.metersToPixels(data.height)

        val sx: Float = xOffset + width
        val sy: Float = yOffset + height


        // The four checks return when the grid lies entirely outside the screen rect, so no task
        // runs for a grid that is off screen.
        val rect = mapView.getScreenRect(null)
        if (sx < rect.left || sy < rect.top)
            return
        if (xOffset > rect.right)
            return
        if (yOffset > rect.bottom)
            return

        var xOffsetFinal = 0
        var yOffsetFinal = 0
        val bwidth: Int
        val hight: Int
        // When the grid starts left of the screen, xOffsetFinal is how many pixels are hidden; for
        // example, with rect.left 0 and xOffset -120 it is 120. The width then runs to the right
        // screen edge or to the grid's far edge.
        if (xOffset < rect.left) {
            xOffsetFinal = Math.abs(Math.abs(rect.left) - Math.abs(xOffset))
            bwidth = if (sx >= rect.right)
                rect.right
            else
                sx.toInt()
        } else {
            bwidth = if (sx >= rect.right)
                rect.right - xOffset
            else
                width.toInt()
        }

        // Same clipping as for x, applied vertically; for example, yOffset -40 with rect.top 0
        // gives yOffsetFinal 40.
        if (yOffset < rect.top) {
            yOffsetFinal = Math.abs(Math.abs(rect.top) - Math.abs(yOffset))
            hight = if (sy >= rect.bottom) rect.bottom else sy.toInt()

        } else {
            hight = if (sy >= rect.bottom) rect.bottom - yOffset else height.toInt()
        }




        // The task later reads its width, hight, bitmap offsets and mapLevel; equality with the
        // last request decides between reuse and a new render.
        val current = TailoringPrescriptionBean(bwidth, hight, xOffsetFinal, yOffsetFinal, mapLevel)
        val cachePre = tailoringPrescriptionBean
        if (cachePre != null) {
            if (cachePre == current) {
                // Same window and already rendered: copy the cache, pinned at the screen edge when
                // the grid origin is off screen.
                if (doneBean == tailoringPrescriptionBean) {
                    if (cacheCompleted) {
                        cache.renderer(canvas, if(originPoint.x <= 0) 0 else originPoint.x, if (originPoint.y > 0) originPoint.y else 0)
                        Log.d("Sync", "draw ok")
                    }
                } else {
                    Log.i("Sync", "unDone")
                    // Same window still rendering: reschedule without cancelling a running task.
                    startTask(current, false)
                }
            } else {
                Log.i("Sync", "unEquest\ncurrent:$current\nlast:$tailoringPrescriptionBean")
                // The visible window changed (pan or zoom): the render is scheduled with
                // cancellation of any running task.
                this.startTask(current, true)
            }
        } else {
            this.startTask(current, true)
        }
    }

    /**
     * Handler() binds to the Looper of the thread that builds the overlay, so reStartTask runs on
     * that thread.
     */
    private val handler = Handler()
    private val delayCallback = DelayRunnable()

    inner class DelayRunnable : Runnable {
        var bean: TailoringPrescriptionBean? = null
        var changeEnable = false

        override fun run() {
            bean?.run {
                this@PrescriptionTaskOverlay.reStartTask(this, changeEnable)
            }
        }
    }

    /**
     * Reuses one runnable, removing it before posting again, so a burst of draws within 100 ms
     * starts only the last requested window.
     */
    private fun startTask(current: TailoringPrescriptionBean, changeEnable: Boolean) {
        delayCallback.bean = current
        delayCallback.changeEnable = changeEnable
        handler.removeCallbacks(delayCallback)
        handler.postDelayed(delayCallback, 100)
    }



    /**
     * Shares the monitor with drawPrescription. It records the window first, so a task started
     * here reads this window.
     */
    @Synchronized private fun reStartTask(current: TailoringPrescriptionBean, changeEnable: Boolean) {
        tailoringPrescriptionBean = current
        if (prescriptionBitmapTask?.isRunning == true) {
            if (!changeEnable)
                return
            prescriptionBitmapTask?.cancel()
        }
        prescriptionBitmapTask = getPrescriptionBitmapTask().start()

    }

    fun callCancleDrawPrescription() {
        prescriptionBitmapTask?.cancel()
    }

    private var prescriptionBitmapTask: SingleTask<*>? = null

    fun getPrescriptionBitmapTask(): SingleTask<*> {
        return Task.singleTask {
            Log.d("Sync", "Task start " + Thread.currentThread())
            cacheCompleted = false
            Log.i("Sync", "Task run Time" + System.currentTimeMillis())
            // Missing shader, window or data ends the task through its error handler.
            val simples: PrescriptionShader = style.shader ?: throw RuntimeException()
            val current = tailoringPrescriptionBean ?: throw RuntimeException()
            val data = prescriptionData ?: throw RuntimeException()
            // Fills the colour cache with one shader colour per weight index, holding the cache
            // lock and checking for cancellation between entries.
            if (computeColorSpace && colorCache?.cacheEnable == true) {
                synchronized(cache) {
                    colorCache?.cacheColor?.clear()
                    for (i in 0 until data.weights.size) {
                        if (it.isCancelled) throw RuntimeException("cancel")
                        colorCache?.setCacheColor(i, simples.render(data, i))


                    }
                    computeColorSpace = false
                }
            } else {
                computeColorSpace = false
            }

            val mapLevel = current.mapLevel
            Log.i("Sync", "mapLevel:$mapLevel")
            // Meters per pixel at the origin latitude for this zoom.
            val mapGroundResolution = TileSystem.GroundResolution(data.originLat, mapLevel)

            // Pixels per cell: for example, a 2 m cell at 0.5 m/px gives 4 px. The BigDecimal is
            // built from the decimal string so the divisions below use that printed value.
            val perWidth = data.resolution / mapGroundResolution
            val big = BigDecimal(perWidth.toString())
            val perW = big.toFloat()

            // A zero cell size would make divideAndRemainder fail.
            if (perW == 0f) throw RuntimeException()


            // The quotient is the first visible row, and the remainder is how many pixels of it
            // are hidden; an offset of 10 px with 4 px cells gives row 2, with 2 px hidden.
            val yDiv = BigDecimal.valueOf(current.bitmapYOffset.toLong()).divideAndRemainder(big)
            val minY = yDiv[1].toFloat()//剩余小数部分
            val bStRow = yDiv[0].toInt()
            if (bStRow < 0) throw RuntimeException()

            if (bStRow >= data.rows) throw RuntimeException()

            val hDiv = BigDecimal.valueOf(current.hight.toLong()).divideAndRemainder(big)
            // Rows needed to cover the visible height, rounded up; 10 px at 4 px per cell gives 3.
            var nYRows = if (hDiv[1].toFloat() > 0) hDiv[0].toInt() + 1 else hDiv[0].toInt()
            if (nYRows <= 0) throw RuntimeException()

            // Turned into an exclusive end row, capped at the grid's row count.
            nYRows += bStRow
            if (nYRows >= data.rows)
                nYRows = data.rows

            val xDiv = BigDecimal.valueOf(current.bitmapXOffset.toLong()).divideAndRemainder(big)
            val minX: Float = xDiv[1].toFloat()
            val bStCol: Int = xDiv[0].toInt()
            // Columns use the same quotient and remainder split as rows.
            if (bStCol < 0 || bStCol > data.columns) throw RuntimeException()


            val wDiv = BigDecimal.valueOf(current.width.toLong()).divideAndRemainder(big)
            var nXCols = if (wDiv[1].toFloat() > 0) wDiv[0].toInt() + 1 else wDiv[0].toInt()
            if (nXCols < 0) throw RuntimeException()
            nXCols += bStCol
            if (nXCols >= data.columns)
                nXCols = data.columns

            cache.clear()
            val canvas = cache.canvas

            // Starting one cell before -minX means the first step below puts the first cell at
            // -minX, so a partly hidden cell hangs off the bitmap edge; with perW 4 and minX 2 it
            // spans -2 to 2.
            var x1 = -perW - minX
            var y1 = -perW - minY
            var x2 = -minX
            var y2 = -minY
            Log.d("xyq", current.toString())

            val projection = map.getProjection()



            // Three or more boundary points are turned into a pixel polygon used to skip cells
            // outside the field.
            if(bounds.size > 2){
                val ol = projection.toPixels( LatLng(data.originLat, data.originLng))
                val p = Paint().apply {
                    this.style = Paint.Style.FILL_AND_STROKE
                    strokeWidth = 20f
                    color = Color.BLACK
                }
                val coordinates = bounds.map { projection.toPixels(LatLng(it.latitude, it.longitude)) }.map {
                    // When no pixels are clipped on that axis, points are shifted by the origin
                    // pixel so they share the cells' frame; otherwise they keep projected
                    // coordinates.
                    val x = if(current.bitmapXOffset <= 0) it.x - ol.x else it.x
                    val y = if(current.bitmapYOffset <= 0) it.y - ol.y else it.y
                    Coordinate(x, y)
                }.toMutableList().also {
                    // JTS polygon rings must be closed, so the first point is repeated.
                    it.add(it.first())
                }
                boundPolygon = JtsHelper.getGeometryFactory().createPolygon(coordinates.toTypedArray())
            } else {
                boundPolygon = null
            }

            var row = bStRow
            var column = bStCol
            while (row < nYRows) {
                y1 += perW
                y2 += perW
                x1 = -perW - minX
                x2 = -minX
                column = bStCol
                while (column < nXCols) {
                    if (it.isCancelled)
                        throw RuntimeException("cancel")
                    x1 += perW
                    x2 += perW
                    // Weights are stored row by row, so the index is row times columns plus
                    // column; indices outside the weights list are skipped.
                    val idx = data.columns*row+column

                    if(idx <0 || idx >= data.weights.size){
                        column++
                        continue
                    } else {
                        if(boundPolygon != null){
                            val rect = JtsHelper.getGeometryFactory().createPolygon(arrayOf(
                                    Coordinate(x1.toDouble(), y1.toDouble()), Coordinate(x2.toDouble(), y1.toDouble()),
                                    Coordinate(x2.toDouble(), y2.toDouble()), Coordinate(x1.toDouble(), y2.toDouble()),
                                    Coordinate(x1.toDouble(), y1.toDouble())))
                            // Cells wholly outside the boundary polygon are left unpainted.
                            if (!rect.intersects(boundPolygon)) {
                                column++
                                continue
                            }
                        }
                        // With caching on, a missing cached colour throws and aborts the whole
                        // render.
                        if (colorCache?.cacheEnable == true)
                            regionPaint.color = (colorCache?.getCacheColor(idx)
                                    ?: throw NullPointerException()).toInt()
                        else
                            regionPaint.color = simples.render(data, idx)

                        canvas.drawRect(x1,y1,x2,y2, regionPaint)
                        // Cell outlines are only drawn from zoom 17 when the style enables them.
                        if(style.guideLineEnabled && current.mapLevel >= 17) {
                            guildlinePaint.strokeWidth = dp2px(0.5f).toFloat()
                            canvas.drawRect(x1, y1, x2, y2, guildlinePaint)
                        }

                    }
                    column++
                }
                row++
            }


            // Published only after every cell is painted, so a cancelled task never marks its
            // window as done.
            doneBean = current
            cacheCompleted = true

        }.success {
            // Triggers another draw, which now finds the window done and copies the cache.
            map.invalidate()
        }.error {
            // Cancellation also arrives here, as the "cancel" RuntimeException thrown inside the
            // loops.
            println("" + it.message)
            it.printStackTrace()
        }
    }
}
