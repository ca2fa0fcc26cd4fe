/*
 * Draws a debug view of a prescription grid and the UAV's reported spray points on an osmdroid
 * map. A DrawBean supplies the grid corners, the cell size and per-cell weights. Assigning
 * drawBean asks the map to redraw. In init, two UavDataLooper callbacks replace the stored spray
 * list with a copy of each new batch, log the grid cell and weight under each point, and request a
 * redraw. draw() then paints the grid cells and one circle per spray point, using whatever
 * drawBean and spray list are current.
 */
package com.ralranix.agri.operation.component.route.prescription

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.util.Log

import androidx.core.graphics.ColorUtils

import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.operation.component.uav.UavDataLooper
import com.ralranix.agri.prescription.map.OsmdroidOverlay
import com.dorravia.support.geo.LatLng
import com.dorravia.support.geo.SimpleProjection

import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.Projection

import kotlin.math.abs
import kotlin.math.min

class PrescriptionUploadDebugOverLay(val map: IMap?):OsmdroidOverlay(){

    val paint = Paint()
    val strokePaint = Paint()

    /**
     * Replaced as a whole by the looper callbacks and read by draw().
     */
    var prescriptionSpraies : ArrayList<UavDataLooper.PrescriptionSprayData> = ArrayList()
    /**
     * The spray radius most recently passed to either looper callback.
     */
    var radius = 1.0

    /**
     * The custom setter invalidates the map so a newly assigned grid is painted right away.
     */
    var drawBean = null as DrawBean?
        set(value) {
            field = value
            map?.invalidate()
        }


    init{
        paint.style = Paint.Style.FILL
        strokePaint.style = Paint.Style.FILL_AND_STROKE

        paint.color = Color.RED
        strokePaint.color = Color.GRAY
        // Assigning SprayRun replaces any handler already set on UavDataLooper. SprayDone below
        // runs the same steps.
        UavDataLooper.SprayRun = { data, sprayRadius ->
            radius = sprayRadius
            if (UavDataLooper.SparyFilePath.isNullOrEmpty() || data.isEmpty()){
                prescriptionSpraies.clear()
            }
            try {
                // clone() makes a shallow copy of the list. The overlay's list is empty whenever
                // no spray file path is set, so no points are drawn in that case.
                prescriptionSpraies = if (UavDataLooper.SparyFilePath.isNullOrEmpty()) ArrayList() else data.clone() as ArrayList<UavDataLooper.PrescriptionSprayData>
                if (prescriptionSpraies.isNotEmpty() && drawBean!=null){
                    val _db = drawBean!!
                    // The projection puts the grid origin at the plane origin. The end corner's
                    // offset divided by res, truncated, gives the grid size: for example, y = -25
                    // with res 10 gives row = 2.
                    var projection = SimpleProjection(_db.orginLat,_db.orginLng)
                    val point1 = projection.GeoPoint2Point(LatLng(_db.endLat,_db.endLng))
                    var row:Int = abs(point1.y / _db.res).toInt()
                    var cloum:Int = abs(point1.x / _db.res).toInt()
                    Log.i("", "done size:${prescriptionSpraies.size}")
                    prescriptionSpraies.forEach {
                        val point2 = projection.GeoPoint2Point(LatLng(it.lat,it.lng))
                        var plane_x = point2.x
                        var plane_y = point2.y
                        // A point's cell is |offset| / res truncated, plus one when it falls
                        // exactly on a boundary. With res 10, y = 25 gives 2 and y = 20 gives 3.
                        var _row = if (plane_y % _db.res == 0.0)  abs(plane_y/_db.res).toInt() + 1 else abs(plane_y/_db.res).toInt()
                        var _cloum = if (plane_x % _db.res == 0.0)   abs((plane_x / _db.res).toInt()) + 1 else abs((plane_x / _db.res).toInt())
                        // Points outside the grid are only logged. Other points look up their
                        // weight row-major, at index _row * cloum + _cloum.
                        if (_cloum<0 || _row < 0 || _row >= row || _cloum>=cloum ) {
                            Log.i("Up_Prescription", "不在区域")
                        }else {
                            Log.i("Up_Prescription", "[$_row,$_cloum] weights:${_db.weights[_row * cloum + _cloum]} pumn:${it.pumn}")
                        }
                    }
                }
                map?.invalidate()
            }catch (e:Exception){
                // Any exception, such as one from the cast or from the weights index, is logged
                // instead of propagating into the looper.
                Log.i("Up_Prescription", "${e.message?:",,,,,,,,,,"}")
            }
        }

        // Same steps as SprayRun, run when the looper reports the spraying as finished.
        UavDataLooper.SprayDone = { data, sprayRadius ->
            radius = sprayRadius
            if (UavDataLooper.SparyFilePath.isNullOrEmpty() || data.isEmpty()){
                prescriptionSpraies.clear()
            }
            try {
                prescriptionSpraies = if (UavDataLooper.SparyFilePath.isNullOrEmpty()) ArrayList() else data.clone() as ArrayList<UavDataLooper.PrescriptionSprayData>
                if (prescriptionSpraies.isNotEmpty() && drawBean!=null){
                    val _db = drawBean!!
                    var projection = SimpleProjection(_db.orginLat,_db.orginLng)
                    val point1 = projection.GeoPoint2Point(LatLng(_db.endLat,_db.endLng))
                    var row:Int = abs(point1.y / _db.res).toInt()
                    var cloum:Int = abs(point1.x / _db.res).toInt()
                    Log.i("", "done size:${prescriptionSpraies.size}")
                    prescriptionSpraies.forEach {
                        val point2 = projection.GeoPoint2Point(LatLng(it.lat,it.lng))
                        var plane_x = point2.x
                        var plane_y = point2.y
                        var _row = if (plane_y % _db.res == 0.0)  abs(plane_y/_db.res).toInt() + 1 else abs(plane_y/_db.res).toInt()
                        var _cloum = if (plane_x % _db.res == 0.0)   abs((plane_x / _db.res).toInt()) + 1 else abs((plane_x / _db.res).toInt())
                        if (_cloum<0 || _row < 0 || _row >= row || _cloum>=cloum ) {
                            Log.i("Up_Prescription", "不在区域")
                        }else {
                            Log.i("Up_Prescription", "[$_row,$_cloum] weights:${_db.weights[_row * cloum + _cloum]} pumn:${it.pumn}")
                        }
                    }
                }
                map?.invalidate()
            }catch (e:Exception){
                Log.i("Up_Prescription", "${e.message?:",,,,,,,,,,"}")
            }
        }
    }

    /**
     * The grid's top-left pixel comes from (orginLat, orginLng). The top edge is taken from
     * pixels2, which uses orginLat, and the left edge from pixels1, which uses orginLng.
     */
    override fun draw(canvas: Canvas, mapView: MapView, pj: Projection) {
        if(drawBean != null){
            val __b = drawBean!!
            val pixels1 = pj.toPixels(GeoPoint(__b.endLat,__b.orginLng),null)
            val pixels2 = pj.toPixels(GeoPoint(__b.orginLat,__b.endLng),null)
            val left = pixels1.x.toFloat()
            val top = pixels2.y.toFloat()
            val bottom = pixels1.y.toFloat()
            val right = pixels2.x.toFloat()
            // The cell edge length in pixels at the current zoom. Cells are laid out as squares of
            // this size.
            val resPiexl = pj.metersToPixels(__b.res.toFloat())
            var rows = __b.rows
            var cloams = __b.cloums

            val start = "起始坐标：Lat:${__b.orginLat},Lng:${__b.orginLng}"
            val end = "结束坐标:Lat:${__b.endLat},Lng:${__b.endLng}"
            val row = "Rows:${rows}"
            val cloam = "Cloumns:$cloams"
            val dateSize = "DataSize:${__b.weights.size}"

            paint.color = Color.WHITE
            var pointRadius = dp2px(8f)
            // If dp2px returns zero or less, the point radius falls back to a quarter of a cell.
            if (pointRadius <=0.0f) pointRadius = resPiexl/4
            // Cells are visited row by row. Node index i * cloams + j matches the weights layout:
            // with cloams = 4, i = 1 and j = 2 give node 6. Nodes beyond the weights size are
            // skipped.
            for (i in 0 until rows){
                for (j in 0 until cloams){
                    val left_ = j*resPiexl + left
                    val right_ = left_+resPiexl
                    val top_ = i*resPiexl + top
                    val bottom_ = top_ + resPiexl
                    var path = Path()
                    path.moveTo(left_,top_)
                    path.lineTo(right_,top_)
                    path.lineTo(right_,bottom_)
                    path.lineTo(left_,bottom_)
                    path.lineTo(left_,top_)
                    path.close()
                    var node = i*cloams + j
                    if (node<__b.weights.size){
                        var color = __b.weights[node]
                        // A cell matching minValue is painted red and one matching maxValue green.
                        // A cell matching neither keeps the paint color left by the cell before
                        // it, which is white until a min or max cell has been drawn.
                        if (color == __b.minValue) paint.color = Color.RED
                        if (color == __b.maxValue) paint.color = Color.GREEN
                        canvas.drawPath(path,paint)
                    }
                }
            }

            var lastPoint = Point()

            if (prescriptionSpraies.isNotEmpty()){
                prescriptionSpraies.forEachIndexed { index,it->
                    val pix = pj.toPixels(GeoPoint(it.lat, it.lng), null)
                    // The first point keeps strokePaint's current color. Each later point is
                    // yellow, with alpha equal to pumn / 3000 clamped to 0..1 and scaled to 255:
                    // pumn 1500 gives 127.
                    if (index!=0){
                        var pumn = Math.max(min(it.pumn/3000f,1f),0f)
                        pumn *= 255f
                        strokePaint.color = ColorUtils.setAlphaComponent(Color.YELLOW,pumn.toInt())
                    }

                    canvas.drawCircle(pix.x.toFloat(),pix.y.toFloat(),pointRadius,strokePaint)
                    lastPoint = pix
                }
            }
        }
    }

    /**
     * Describes the grid. res is the cell edge in meters, as passed to metersToPixels. weights is
     * row-major, with rows * cloums entries expected. nullValue is not read in this file.
     */
    class DrawBean(
        val orginLat:Double = 0.0,
        val orginLng:Double = 0.0,
        val endLat:Double = 0.0,
        val endLng:Double = 0.0,
        val res:Double = 0.0,
        val minValue:Int,
        val maxValue:Int,
        val nullValue:Int,
        val rows: Int,
        val cloums:Int,
        val weights:IntArray =  IntArray(0)
    )
}
