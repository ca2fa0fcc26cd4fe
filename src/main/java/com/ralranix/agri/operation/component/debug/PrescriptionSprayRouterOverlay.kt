/*
 * Loads recorded spray points from a text file at construction and paints each one on the map as a
 * filled circle, sized to the radius in meters and colored by its pumn value. Drawing goes through
 * a cache. On each draw, a key is built from the first point's screen position and the zoom level.
 * When that key changes, a rebuild starts after a 500 ms debounce on the handler. The background
 * task repaints every point into the RendererCache and stores the key it drew for in doneData, and
 * the cache is shown only while the requested key matches that stored key.
 */
package com.ralranix.agri.operation.component.debug

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Handler

import androidx.core.graphics.ColorUtils

import com.ralranix.agri.common.executor.SingleTask
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.osmdroid.util.RendererCache
import com.ralranix.agri.operation.base.map.osmdroid.overlay.base.OsmdroidOverlay
import com.ralranix.agri.operation.component.uav.UavDataLooper

import java.io.BufferedReader
import java.io.File
import java.io.FileReader

import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.Projection

class PrescriptionSprayRouterOverlay(val map : IMap, val fileUrl : String, val radius : Float):OsmdroidOverlay() {

    /**
     * Key for one render: the first point's pixel position plus the zoom truncated to an Int;
     * data-class equality lets draw notice a pan or zoom change.
     */
    data class DrawBean(val startX:Float, val startY: Float, val mapLevel:Int)

    private val paint: Paint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.FILL
        strokeWidth = 10f
    }

    /**
     * Filled only in init and read by draw and by the cache task.
     */
    private var datas = ArrayList<UavDataLooper.PrescriptionSprayData>()

    /**
     * Key of the last finished cache render, set at the end of the task body.
     */
    private var doneData : DrawBean? = null
    /**
     * Key most recently requested by draw.
     */
    private var taskData : DrawBean? = null
    private var pj:Projection? = null
    private val cache = RendererCache()
    private val cacheRunnable = Runnable {
        reStartTask()
    }
    /**
     * Set true on each new key and false when draw sees an unchanged key; reStartTask cancels a
     * running task only while it is true.
     */
    private var changeEnable = true
    private var cacheInited = false
    private val handler = Handler()
    private var drawTask: SingleTask<*>? = null
    init {
        val file = File(fileUrl)
        if(file.exists() && file.canRead()){
            BufferedReader(FileReader(file)).use { reader ->
                var line = reader.readLine()
                // Lines look like "...Time=<time>, lat=<lat>, lng=<lng>, pumn=<pumn>)"; an empty line ends the list
                while(line != null && !line.isEmpty()){
                    println(line)
                    val timeStart = line.indexOf("Time=")
                    val latStart = line.indexOf(", lat=")
                    val lngStart = line.indexOf(", lng=")
                    val pumnStart = line.indexOf(", pumn=")
                    // Each value lies between the end of its label and the start of the next
                    // label; "Time=" is 5 characters long, so timeStart + 5 is the first digit of
                    // the time.
                    val time = line.substring(timeStart + 5, latStart).toLong()
                    val lat = line.substring(latStart + 6, lngStart).toDouble()
                    val lng = line.substring(lngStart + 6, pumnStart).toDouble()
                    // The first ")" in the line ends pumn, so no ")" may appear earlier in the
                    // line.
                    val pumnEnd = line.indexOf(")")
                    val pumn = line.substring(pumnStart + 7, pumnEnd).toInt()
                    val data = UavDataLooper.PrescriptionSprayData(time, lat, lng, pumn)
                    datas.add(data)
                    line = reader.readLine()
                }
            }
        }
    }

    override fun draw(canvas: Canvas, mapView: MapView, pj: Projection) {
        if(!cacheInited){
            // Sized to the screen rect once, on the first draw.
            cache.rebuildCache(mapView.getScreenRect(null))
            cacheInited = true
        }
        if(datas.isEmpty())return
        val pos = pj.toPixels(GeoPoint(datas[0].lat, datas[0].lng),null)
        // A first point at pixel (120, 340) at zoom 17.6 gives DrawBean(120f, 340f, 17).
        val draw = DrawBean(pos.x.toFloat(), pos.y.toFloat(), pj.zoomLevel.toInt())
        if(draw == taskData){
            changeEnable = false
            // Paints the cache only when the finished render was drawn for this same key, so a
            // render from an older position or zoom is not shown.
            if(taskData == doneData) {
                println("draw cache")
                cache.renderer(canvas, 0, 0)
            }
            return
        }
        taskData = draw
        this.pj = pj
        changeEnable = true
        startDrawCache()
    }


    private fun startDrawCache(){
        // Each key change restarts the 500 ms timer, so while the map keeps moving no rebuild
        // begins until it settles.
        handler.removeCallbacks(cacheRunnable)
        handler.postDelayed(cacheRunnable,500)
    }

    @Synchronized
    private fun reStartTask(){
        if(drawTask != null && drawTask?.isRunning == true){
            if(changeEnable) {
                drawTask?.cancel()
            }
        }
        drawTask = getDrawCacheTask().start()
    }

    private fun getDrawCacheTask():SingleTask<*>{
        return Task.singleTask {
            cache.clear()
            // datas[0] below cannot fail for an empty list, because draw returns before scheduling
            // when datas is empty.
            val pj = this.pj ?: throw RuntimeException()
            val firstPos = pj.toPixels(GeoPoint(datas[0].lat, datas[0].lng),null)
            datas.forEach {
                val pos = pj.toPixels(GeoPoint(it.lat, it.lng),null)
                val pumn = it.pumn - 0
                // pumn 0 paints half-transparent white; otherwise pumn/1000 blends green toward
                // yellow, so 250 lands a quarter of the way to yellow.
                if(pumn == 0){
                    paint.color = 0x80ffffff.toInt()
                }else{
                    paint.color = ColorUtils.blendARGB(Color.GREEN, Color.YELLOW, pumn / 1000f)
                }
                println("drawCircle ,lat:${it.lat}, lng:${it.lng}, x:${pos.x} ,y:${pos.y}")
                cache.canvas.drawCircle(pos.x.toFloat(), pos.y.toFloat(), pj.metersToPixels(radius), paint)
            }
            // Set only after every point is painted, so draw shows the cache only for a complete
            // render.
            doneData = DrawBean(firstPos.x.toFloat(), firstPos.y.toFloat(), pj.zoomLevel.toInt())
        }.success {
            println("draw task sucess")
            // The redraw finds taskData equal to doneData for an unchanged view and paints the
            // cache.
            invalidate()
        }.error {
            cache.clear()
        }
    }
}
