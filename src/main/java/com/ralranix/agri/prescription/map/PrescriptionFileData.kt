/*
 * Renders a prescription's weight grid into 256-pixel PNG map tiles for one zoom level.
 * getWriteFileTask converts sizes in metres to pixels at the origin latitude and walks every tile.
 * For each tile it fills the overlapping grid cells with the colour PrescriptionShader picks for
 * their weights, then optionally outlines them. Each tile is written to a file and its name is
 * recorded in getFileDoneStatus. The two paints are set up once in init and reused for every cell.
 */
package com.ralranix.agri.prescription.map

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path

import com.ralranix.agri.common.executor.SingleTask
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.prescription.model.PrescriptionBean
import com.ralranix.agri.prescription.util.stysle.PrescriptionShader

import java.io.FileOutputStream

import org.osmdroid.util.TileSystem

class PrescriptionFileData(
    val mapLevel: Int,
    val data: PrescriptionBean,
    val prescriptionShader: PrescriptionShader,
    val showGuideLine: Boolean
) {

    private val prescriptionPaint = Paint()
    private val strokePaint = Paint()

    /**
     * Keyed by tile file name; an entry becomes true after that tile has been written.
     */
    private val getFileDoneStatus = hashMapOf<String, Boolean>()
    private var writeFileTask: SingleTask<Boolean>? = null

    init {
        prescriptionPaint.isAntiAlias = true
        prescriptionPaint.style = Paint.Style.FILL
        strokePaint.isAntiAlias = true
        strokePaint.style = Paint.Style.STROKE
    }

    fun get() {

    }

    private fun getWriteFileTask(): SingleTask<Boolean> {
        return Task.singleTask {
            val weightMin = data.weightMin
            val weightMax = data.weightMax
            val weightNull = data.weightNull

            // Metres per pixel at this latitude and zoom; dividing the cell resolution by it gives
            // the cell size in pixels, e.g. 2 m cells at 0.5 m per pixel are 4 px wide.
            val res = TileSystem.GroundResolution(data.originLat, mapLevel)
            // get weight bitmap size
            var currentCellSize = (data.resolution / res).toFloat()
            //当前实际像素大小！
            var intCellSize = currentCellSize

            // Extent in pixels: a width of 600 m at 0.5 m per pixel is 1200 px, which is 4 full
            // tiles plus 1 partial tile, so x is 5.
            val pWidth = (data.width / res).toInt()
            val pHeight = (data.height / res).toInt()
            val fi = 256 % intCellSize

            // number of 256px tiles needed to cover the prescription area
            val x = pWidth / 256 + (if (pWidth % 256 == 0) 0 else 1)
            val y = pHeight / 256 + (if (pHeight % 256 == 0) 0 else 1)
            // The outline is 1 px wide for cells wider than 20 px, otherwise a tenth of the cell,
            // e.g. 0.6 px for 6 px cells.
            if (intCellSize > 20) {
                strokePaint.strokeWidth = 1f
            } else {
                strokePaint.strokeWidth = intCellSize / 10
            }

            for (i in 0..y) {
                // These are the grid rows that tile row i overlaps, with one row added when the
                // tile edge cuts a cell. With 6 px cells and i = 1, 512/6 leaves a remainder, so
                // rows 42 to 85 are drawn.
                var startTileYIdx = (256 * i / intCellSize).toInt()
                var endTileYIdx = ((256 * (i + 1)) / intCellSize).toInt()
                endTileYIdx += if ((256 * (i + 1)) % intCellSize == 0f) 0 else 1
                // This is how far the first row starts above the tile: 256 % 6 = 4, so row 42
                // begins at y = -4 and the bitmap clips the overflow.
                val tileYOffset = (256 * i) % intCellSize
                val endTileYRemainder = (256 * (i + 1)) % intCellSize
                val endTileYOffset = if (endTileYRemainder == 0f) 0f else intCellSize - endTileYRemainder
                for (j in 0..x) {
                    var startTileXIdx = (256 * j / intCellSize).toInt()
                    var tileXOffset = (256 * j) % intCellSize
                    var endTileXIdx = ((256 * (j + 1)) / intCellSize).toInt() + if ((256 * (j + 1)) % intCellSize == 0f) 0 else 1
                    val endTileXRemainder = (256 * (j + 1)) % intCellSize
                    val endTileXOffset = if (endTileXRemainder == 0f) 0f else intCellSize - endTileXRemainder

                    // The name combines origin, zoom, tile column and tile row. It is used as a
                    // relative path by FileOutputStream.
                    val fileName = "${data.originLat}-${data.originLng}-$mapLevel-$j-$i"
                    val prescriptionBitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888)
                    val canvas = Canvas(prescriptionBitmap)
                    canvas.drawColor(Color.TRANSPARENT)
                    for (tileY in startTileYIdx until endTileYIdx) {
                        val prescriptionTop = (tileY - startTileYIdx) * intCellSize - tileYOffset
                        val prescriptionBottom = prescriptionTop + intCellSize - endTileYOffset
                        for (tileX in startTileXIdx until endTileXIdx) {
                            val prescriptionLeft = (tileX - startTileXIdx) * intCellSize - tileXOffset
                            val prescriptionRight = prescriptionLeft + intCellSize - endTileXOffset
                            // Weights are stored row by row, with data.columns entries per row.
                            // Indices outside the array are skipped, which leaves those cells
                            // transparent.
                            val index = data.columns * tileY + tileX
                            if (index >= 0 && index < data.weights.size) {
                                val value = data.weights[index].toFloat()
                                prescriptionPaint.color = prescriptionShader.getCalculationWeightColor(weightMax, weightMin, weightNull, value)
                                canvas.drawRect(prescriptionLeft, prescriptionTop, prescriptionRight, prescriptionBottom, prescriptionPaint)
                                // The open path traces only the top, left and bottom edges of the
                                // cell.
                                if (showGuideLine && mapLevel > 14) {
                                    val path = Path()
                                    path.moveTo(prescriptionRight, prescriptionTop)
                                    path.lineTo(prescriptionLeft, prescriptionTop)
                                    path.lineTo(prescriptionLeft, prescriptionBottom)
                                    path.lineTo(prescriptionRight, prescriptionBottom)
                                    canvas.drawPath(path, strokePaint)
                                }
                            }
                        }
                    }
                    //写入文件，并使 prescriptionBitmap 可以被 GC 回收
                    FileOutputStream(fileName).use { fileOutputStream ->
                        prescriptionBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)
                        // Recycling here frees the pixel memory as soon as the PNG has been
                        // compressed.
                        prescriptionBitmap.recycle()
                    }
                    getFileDoneStatus[fileName] = true
                }
            }

            return@singleTask true
        }
    }

    fun startWriteFile() {
    }
}
