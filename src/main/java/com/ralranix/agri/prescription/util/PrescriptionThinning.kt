/*
 * Resamples a prescription weight grid to a coarser resolution. The code copies the source
 * metadata and projects the source end corner to planar offsets from the origin. It pads the width
 * and height up to whole multiples of the new resolution and moves the end corner to match. It
 * then builds a zero-filled, row-major weight list for the padded grid. For each new cell it
 * passes the span of source rows and columns that the cell covers to the supplied
 * PrescriptionThinningType, which decides how those source weights are combined.
 */
package com.ralranix.agri.prescription.util

import android.util.Log
import com.ralranix.agri.prescription.model.PrescriptionBean
import com.dorravia.support.geo.LatLng
import com.dorravia.support.geo.SimpleProjection
import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.math.abs
import kotlin.math.min

class PrescriptionThinning {

    companion object {
        fun thinning(
            source: PrescriptionBean,
            newResolution: Double,
            prescriptionThinningType: PrescriptionThinningType
        ): PrescriptionBean {
            Log.i("ypz", "olderResolution:${source.resolution}、newResolytion:$newResolution")
            // Only coarsening is allowed: a new resolution finer than the source throws
            // IllegalArgumentException, so the ratio computed below is never under 1.
            require(source.resolution <= newResolution) { "New resolution need large than source resolution" }
            val newData = PrescriptionBean()
            newData.apply {
                version = source.version
                originLat = source.originLat
                originLng = source.originLng
                originEndLng = source.originEndLng
                originEndLat = source.originEndLat
                //编辑器坐标转换
                val editorPtl = SimpleProjection(
                    source.originLat, source.originLng
                )
                // originEndLng was just copied from the source, so this projects the source end
                // corner, and its x and y are signed offsets from the origin.
                val pa = editorPtl.GeoPoint2Point(LatLng(source.originEndLat, newData.originEndLng))
                Log.i("ypz", "对比宽高 服务器宽高：[${source.width},${source.height}]")
                newData.width = abs(pa.x.toFloat())
                newData.height = abs(pa.y.toFloat())
                Log.i("ypz", "转化为未抽吸原数据实际计算宽高：[${pa.x},${abs(pa.y.toFloat())}]")
                dataSource = source.dataSource
                dataType = source.dataType
                visualAlgorithmType = source.visualAlgorithmType
                prescriptionType = source.prescriptionType
                date = source.date
                resolution = newResolution
                weightNull = source.weightNull
                weightMin = source.weightMin
                weightMax = source.weightMax
                weightAvg = source.weightAvg
                // Pads each side up to a whole number of new cells; for example, width 10.3 at
                // resolution 2 has remainder 0.3 and becomes 12.
                val remainderX = newData.width % newResolution
                val remainderY = newData.height % newResolution
                if (remainderX != 0.0) {
                    newData.width = newData.width + (newResolution - remainderX).toFloat()
                }
                if (remainderY != 0.0) {
                    newData.height += (newResolution - remainderY).toFloat()
                }
                // Rebuilds the end corner from the padded size, keeping the sign of the original
                // offsets so the grid still extends in the same direction from the origin.
                val ptl = SimpleProjection(newData.originLat, newData.originLng)
                val c = ptl.GeoPoint2Point(ptl.base)
                val p = ptl.Point2GeoPoint(
                    c.x + Math.copySign(newData.width, pa.x.toFloat()),
                    c.y + Math.copySign(newData.height, pa.y.toFloat())
                )
                newData.originEndLat = p.latitude
                newData.originEndLng = p.longitude
            }
            // Source cells per new cell along each axis; for example, 2 / 0.5 gives 4.
            val ratio = newResolution / source.resolution

            val bigDecimalWidth: BigDecimal = BigDecimal(newData.width.toString())
            val bigDecimalHeight: BigDecimal = BigDecimal(newData.height.toString())
            val bigDecimalResolution = BigDecimal(newResolution.toString())
            // Exact decimal division truncated toward zero; after padding the size is normally a
            // whole multiple, so 12 / 2 gives 6 rows.
            val rows: Int = bigDecimalHeight.divide(
                bigDecimalResolution,
                0,
                RoundingMode.DOWN
            ).toInt()
            val columns: Int = bigDecimalWidth.divide(
                bigDecimalResolution,
                0,
                RoundingMode.DOWN
            ).toInt()
            newData.rows = rows
            newData.columns = columns
            val weights = MutableList(rows * columns) { 0.0f }
            newData.weights = weights
            Log.i("ypz", "newData.weights.size:${newData.weights.size}")
            Log.i("ypz", "oldData.weights.size:${source.weights.size}")
            // When the new resolution is not a whole multiple of the source one, each end index is
            // pushed one source cell further so the partly covered cell is included.
            val modX = if (newResolution % source.resolution == 0.0) 0 else 1
            for (rowIndex in 0 until rows) {
                // This is the next row's start in source cells, clamped at rows.
                val posX = min(rowIndex + 1, rows)
                // Source row span for this new row; for example, with ratio 1.5 and rowIndex 1,
                // posY is 1 and endY is 3 + 1 = 4.
                val endY = (posX * ratio).toInt() + modX
                val posY = (rowIndex * ratio).toInt()
                for (colIndex in 0 until columns) {
                    // Row-major index into the new weights list.
                    val posIndex: Int = colIndex + rowIndex * columns
                    newData.weights[posIndex] = prescriptionThinningType.getcalculatedThinning(
                        posY,
                        endY,
                        (colIndex * ratio).toInt(),
                        (Math.min(colIndex + 1, columns) * ratio).toInt() + modX,

                        source
                    )
                }
            }
            return newData
        }
    }
}
