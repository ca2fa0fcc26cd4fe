/*
 * Draws an uploaded prescription as a grid of half-transparent squares, with the top-left corner
 * at the geographic origin held in schama. Both schama and data are shared companion fields, and
 * nothing is drawn until both are set. Each cell's value picks red when it is zero or less and
 * green otherwise.
 */
package com.ralranix.agri.operation.component.debug

import android.graphics.Canvas
import android.graphics.Paint

import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.operation.base.map.osmdroid.overlay.base.OsmdroidOverlay
import com.ralranix.agri.operation.session.protocol.fc.spray.v5.model.SprayPrescriptionBaseData

import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.Projection

class PrescriptionUploadedOverlay(val map : IMap):OsmdroidOverlay() {

    companion object {
        var schama : SprayPrescriptionBaseData? = null;
        var data: IntArray? = null;
    }

    val paint = Paint().apply {
        style = Paint.Style.FILL
    }

    override fun draw(canvas: Canvas, mapView: MapView, pj: Projection) {
        val s = schama
        val d = data
        if(s == null || d == null)return
        // Truncate the origin to 1e-7 degree precision
        val lat = (s.lat.toDouble() * 1E07).toInt() * 1e-07
        val lng = (s.lng.toDouble() * 1E07).toInt() * 1e-07
        val startPos = pj.toPixels(GeoPoint(lat, lng), null)
        // resolution divided by 100 gives meters per cell side, so 50 gives 0.5 m.
        val length = pj.metersToPixels(s.resolution.toFloat()/100)
        for (r in 0 until s.rows){
            for (c in 0 until s.cloumns){
                // Columns grow rightward and rows grow downward in screen pixels from the origin.
                val left1 = startPos.x + c * length
                val top1 = startPos.y + r * length
                val right1 = left1 + length
                val bottom1 = top1 + length
                // Cells are read in row-major order, so row 2, column 3 of a 10-column grid reads
                // d[23].
                val index = c + r * s.cloumns
                // A cell past the end of data keeps whatever color the previous cell set.
                if(index >= 0 && index < d.size){
                    if(d[index] <= 0){
                        paint.color = 0x80ff0000.toInt()
                    }else{
                        paint.color = 0x8000ff00.toInt()
                    }
                }
                canvas.drawRect(left1, top1, right1, bottom1, paint)
            }
        }
    }
}
