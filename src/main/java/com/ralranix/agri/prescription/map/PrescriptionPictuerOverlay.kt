/*
 * Draws a picture file over a prescription's geographic rectangle on an osmdroid map, and does the
 * decoding and cropping off the draw path. Each draw projects the rectangle's corners to screen
 * pixels and skips it when it lies wholly off screen. Otherwise it describes the visible part as a
 * TailoringPrescriptionBean holding size, offset into the rectangle and zoom level. If that bean
 * matches the last finished one, the cached rendering is painted. If not, a debounced runnable
 * starts a background task that crops and scales the picture into the cache and then invalidates
 * the map, so the next draw takes the cached path.
 */
package com.ralranix.agri.prescription.map

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Handler
import android.util.Log

import com.ralranix.agri.common.executor.SingleTask
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.osmdroid.util.RendererCache
import com.ralranix.agri.prescription.model.PrescriptionBean
import com.dorravia.support.geo.LatLng
import com.dorravia.support.geo.SimpleProjection

import org.osmdroid.util.GeoPoint
import org.osmdroid.util.TileSystem
import org.osmdroid.views.MapView
import org.osmdroid.views.Projection

import kotlin.math.max
import kotlin.math.min

class PrescriptionPictuerOverlay(val map: IMap,
                                 var data: PrescriptionBean, val maxMapPictureLevel:Int=19) : OsmdroidOverlay() {


    /**
     * Assigning a path cancels the running task and clears both beans. The next draw then finds no
     * drawTargetBean and posts a rebuild with changeEnable true.
     */
    var pictuerFilePath: String = ""
        set(value) {
            Log.i("ypz","setFilePath"+value)
            field = value
            prescriptionBitmapTask?.cancel()
            drawTargetBean = null
            doneTargetBean = null
            map.invalidate()
        }

    private val minSimpleProjection: SimpleProjection = SimpleProjection(data.originLat, data.originLng)
    /**
     * Handler() binds to the looper of the thread that builds the overlay, so the delayed runnable
     * runs there and not on the task's worker.
     */
    private val drwaDelayHanlder = Handler()
    /**
     * One reused runnable. postDelayDrawBitmap overwrites its two fields before reposting it, so
     * only the latest request survives.
     */
    private val drawDelayRunnable = object : Runnable {
        var changeEnable: Boolean = false
        var runnableDrawTarget: TailoringPrescriptionBean? = null

        override fun run() {
            runnableDrawTarget?.let { startDrawPrescriptionBitmapTask(it, changeEnable) }
        }
    }

    /**
     * Debounce delay in milliseconds between the last draw request and the start of the bitmap
     * task.
     */
    var drawDelayTime = 100L

    private val cache = RendererCache()

    private val bitmapPaint = Paint().apply {
        style = Paint.Style.FILL
        isAntiAlias = true
    }

    private var cacheInited = false
    private var cacheCompleted = false
    /**
     * drawTargetBean is the area last requested; doneTargetBean is the area whose pixels the cache
     * currently holds.
     */
    private var drawTargetBean: TailoringPrescriptionBean? = null
    private var doneTargetBean: TailoringPrescriptionBean? = null

    private val rectangleWidth: Int
    private val rectangleHeight: Int

    /**
     * Rectangle extent in the projection's units, from origin to end corner; the task divides it
     * by ground resolution to get the size in map pixels at a zoom level.
     */
    init {
        val point1 = minSimpleProjection.GeoPoint2Point(minSimpleProjection.base)
        val point2 = minSimpleProjection.GeoPoint2Point(LatLng(data.originEndLat, data.originEndLng))
        rectangleWidth = Math.abs(point1.x - point2.x).toInt()
        rectangleHeight = Math.abs(point2.y - point1.y).toInt()
    }


    private var prescriptionBitmapTask: SingleTask<*>? = null


    override fun draw(canvas: Canvas, mapView: MapView, pj: Projection) {
        initCache(mapView)
        calculationDrawBitmapSize(canvas, mapView, pj)
    }

    @Synchronized
    private fun initCache(mapView: MapView) {
        // The cache is sized once, from the screen rectangle at the first draw.
        if (cacheInited) {
            return
        }
        cache.rebuildCache(mapView.getScreenRect(null))
        cacheInited = true
    }

    /**
     * 计算绘制Bitmap的大小
     * @param pj 地图投影
     */
    @Synchronized
    private fun calculationDrawBitmapSize(canvas: Canvas, mapView: MapView, pj: Projection) {
        Log.i("ypz","calculationDrawBitmapSize")
        val level = pj.zoomLevel
        // Pairs origin latitude with end longitude and the reverse; the min and max below order
        // the two pixels whichever corner each lands on.
        val minProjectionPoint = pj.toPixels(GeoPoint(data.originLat, data.originEndLng), null)
        val maxProjectionPoint = pj.toPixels(GeoPoint(data.originEndLat, data.originLng), null)
        val t_minx = min(minProjectionPoint.x, maxProjectionPoint.x)
        var t_miny = min(minProjectionPoint.y, maxProjectionPoint.y)
        val t_maxx = max(maxProjectionPoint.x, minProjectionPoint.x)
        val t_maxy = max(maxProjectionPoint.y, minProjectionPoint.y)
        val screenRect = mapView.getScreenRect(null)
        Log.i("ypz","X:[$t_minx,$t_maxx]")
        Log.i("ypz","Y:[$t_miny,$t_maxy]")
        // Any one of these four tests shows the rectangle lies wholly outside the screen, so
        // nothing is drawn or posted.
        if (t_maxx < screenRect.left) {
            return
        }
        Log.i("ypz","top")
        if (t_maxy < screenRect.top) {
            return
        }
        Log.i("ypz","right")
        if (t_minx > screenRect.right) {
            return
        }

        if (t_miny > screenRect.bottom) {
            return
        }
        Log.i("ypz",",,,,,,,")

        var targetWidth: Int
        var targetHeight: Int
        var targetX: Int
        var targetY: Int
        val targetMaxX: Int = Math.abs(t_minx - t_maxx)
        val targetMaxY: Int = Math.abs(t_miny - t_maxy)

        // With screen left 0 and right 1080, a rectangle from -300 to 600 gives targetX 300
        // (pixels hidden on the left) and targetWidth 600. One from 200 to 1500 gives targetX 0
        // and targetWidth 880.
        if (t_minx < screenRect.left) {
            targetX = Math.abs(Math.abs(screenRect.left) - Math.abs(t_minx))
            targetWidth = if (t_maxx < screenRect.right){
                t_maxx
            } else {
                screenRect.right
            }
        } else {
            targetWidth = if (t_maxx < screenRect.right) {
                targetMaxX
            } else {
                screenRect.right-t_minx
            }

            targetX = 0
        }

        // Same rule on the vertical axis; targetY counts rectangle pixels hidden above the screen
        // top.
        if (t_miny < screenRect.top) {
            targetY = Math.abs(Math.abs(screenRect.top) - Math.abs(t_miny))
            targetHeight = if (t_maxy < screenRect.bottom){
                t_maxy
            }else{
                screenRect.bottom
            }
        } else {
            targetHeight = if (t_maxy < screenRect.bottom){
                targetMaxY
            }else{
                screenRect.bottom-t_miny
            }
            targetY = 0
        }

        // t_minx and t_miny are the rectangle's screen origin, passed so the cached crop can be
        // placed there.
        createDrawPrescriptionBitmap(canvas,t_minx,t_miny, TailoringPrescriptionBean(targetWidth,  targetHeight, targetX, targetY,level))
    }

    @Synchronized
    private fun createDrawPrescriptionBitmap(canvas:Canvas,drawOriginX:Int,drawOriginY:Int, currentBean: TailoringPrescriptionBean) {
        Log.i("ypz","createDrawPrescriptionBitmap")
        // The cache is painted only when the request equals the last requested and last finished
        // beans and the task has flagged completion. A repeated request still pending reposts with
        // changeEnable false, so a running task is kept; a new request reposts with true.
        if (drawTargetBean != null) {
            if (drawTargetBean?.equals(currentBean) == true) {
                if (doneTargetBean == drawTargetBean) {
                    if (cacheCompleted) {
                        // A negative origin means part of the rectangle lies off to the left or
                        // top; the crop already begins at the screen edge, so it is drawn from 0.
                        val drawStartX  = if (drawOriginX<=0) 0 else drawOriginX
                        val drawStartY =  if (drawOriginY<=0) 0 else drawOriginY
                        Log.i("ypz","cacheCompleted draw")
                        cache.renderer(canvas,drawStartX,drawStartY)
                    }
                } else {
                    postDelayDrawBitmap(currentBean, false)
                }
            } else {
                postDelayDrawBitmap(currentBean, true)
            }
        } else {
            postDelayDrawBitmap(currentBean, true)
        }

    }

    /**
     * 延时绘制任务，若已有待执行的任务则先移除
     */
    @Synchronized
    private fun postDelayDrawBitmap(bean: TailoringPrescriptionBean, changeEnable: Boolean) {
        // Removing first makes this a debounce: draws arriving within drawDelayTime keep
        // postponing, and only the last bean reaches startDrawPrescriptionBitmapTask.
        drwaDelayHanlder.removeCallbacks(drawDelayRunnable)
        drawDelayRunnable.apply {
            this.changeEnable = changeEnable
            runnableDrawTarget = bean
            drwaDelayHanlder.postDelayed(this, drawDelayTime)
        }
    }

    /**
     * 启动绘制任务
     */
    @Synchronized
    private fun startDrawPrescriptionBitmapTask(bean: TailoringPrescriptionBean, changeEnable: Boolean) {
        // Recorded even on the early return, so later draws compare against the newest request.
        drawTargetBean = bean
        if (prescriptionBitmapTask?.isRunning == true && !changeEnable) {
            return
        }
        prescriptionBitmapTask?.apply {
            if (isRunning && changeEnable) {
                cancel()
            }
        }
        prescriptionBitmapTask = getBitmapTask().start()

    }


   private fun getBitmapTask():SingleTask<*>{
       return Task.singleTask<Any> {

            // Cleared first, so an empty path leaves the cache blank.
            cache.clear()
            val target = drawTargetBean ?: throw RuntimeException()
            if (pictuerFilePath.isEmpty()) {
                return@singleTask
            }

       val filePath=pictuerFilePath

            var options = BitmapFactory.Options()
            options.inJustDecodeBounds = true

            Log.i("ypz-getBitmapTask", "filePath$filePath")
            val geoPoint = minSimpleProjection.base

            // Ground resolution in metres per pixel at the origin latitude and the target zoom
            // level.
            val screenResoution = TileSystem.GroundResolution(geoPoint.latitude, target.mapLevel) //取纬度,当前等级

            //计算图片真实矩形宽高
            val mapWidthSize = rectangleWidth
            val mapHeightSize = rectangleHeight


            // The visible width and x offset are divided by the width reference, and the height and
            // y offset by this, to give fractions of the
            // whole picture. With a reference of 1000 and a width of 500, half the bitmap width is
            // taken; for a 2000 px bitmap, that is a 1000 px crop.
            val resoutionReference=(mapHeightSize.toDouble()/screenResoution)
            val resoutionWidthReference=(mapWidthSize.toDouble()/screenResoution)

            // Visible size and offset as fractions of the whole rectangle's pixel extent, which
            // scale them onto the picture, whatever its resolution.
            val scaleWidthPer = target.width.toDouble()/resoutionWidthReference  //相对于图片比较
            val scaleHightPer =target.hight.toDouble()/resoutionReference//相对于图片比较

            val scaleBitmapOffserXPer=target.bitmapXOffset/resoutionWidthReference
            val scaleBitmapOffserYPer=target.bitmapYOffset/resoutionReference

            val bitmap = BitmapFactory.decodeFile(filePath)

            var bitmapWidthTailoring = (bitmap.width.toDouble() * scaleWidthPer).toInt()
            var bitmapHightTailoring = (bitmap.height * scaleHightPer).toInt()

            var bitmapOffsetX=(bitmap.width * scaleBitmapOffserXPer).toInt()
            var bitmapOffsetY=(bitmap.height * scaleBitmapOffserYPer).toInt()

            // Clamps keep the crop inside the bitmap: width 2000, offset 1500 and crop 800 becomes
            // 500.
            if (bitmapWidthTailoring+bitmapOffsetX > bitmap.width ){
                bitmapWidthTailoring=bitmap.width-bitmapOffsetX
            }

            if (bitmapWidthTailoring > bitmap.width ){
                bitmapWidthTailoring=  bitmap.width
            }

            if (bitmapHightTailoring+bitmapOffsetY > bitmap.height ){
                bitmapHightTailoring=bitmap.height-bitmapOffsetY
            }

            if (bitmapHightTailoring>bitmap.height){
                bitmapHightTailoring=bitmap.height
            }

            val tailoringPictuer=Bitmap.createBitmap(bitmap, bitmapOffsetX, bitmapOffsetY,bitmapWidthTailoring.toInt(), bitmapHightTailoring)
            Log.i("ypz","scacle mapLevel${target.mapLevel}")
           // Scaled to the visible part's screen size, so the cache maps one to one onto screen
           // pixels.
           val useBitmap= Bitmap.createScaledBitmap(tailoringPictuer, target.width,
                   target.hight, true)

            // Drawn at the cache origin; createDrawPrescriptionBitmap shifts it to the rectangle's
            // screen position.
            cache.canvas.drawBitmap(useBitmap, 0f, 0f, bitmapPaint)
            // Setting doneTargetBean to the target makes the next matching draw take the cached
            // path.
            doneTargetBean = target
            cacheCompleted = true
            catchBitmapRecyler(bitmap)
           catchBitmapRecyler(tailoringPictuer)
           catchBitmapRecyler(useBitmap)

        }.success {
            // The redraw this triggers finds the finished bean and renders the cache.
            map.invalidate()
        }.error {

            // Failures, such as a missing drawTargetBean, are only logged; the cache keeps
            // whatever state the task reached.
            Log.i("ypz-getBitmapTask", "exception "+(it.message?:"xxxxxx"))
        }
    }

    /**
     * 回收Bitmap
     */
    private fun catchBitmapRecyler(bitmap: Bitmap){
        // Exceptions from recycling are swallowed so they cannot fail the task after the cache is
        // already drawn.
        try {
            bitmap?.recycle()
        } catch (e: Exception) {
        }
    }


}
