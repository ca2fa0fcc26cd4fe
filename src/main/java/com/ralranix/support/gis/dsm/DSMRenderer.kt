package com.ralranix.support.gis.dsm

import android.graphics.Bitmap
import java.io.File

/**
 * Renders a DSM tile's elevations into a PNG through a Filter that maps them to colours.
 */
class DSMRenderer(private val tileSize: Int = 256) {

    /** Colours (ARGB, one a sample, row by row) for width x height elevations in metres. */
    interface Filter {
        fun filter(data: FloatArray, width: Int, height: Int): IntArray
    }

    /** The elevations of a tile data file: after the 256-byte header, one little-endian float a pixel. */
    fun readData(dataFile: File): FloatArray {
        val bytes = dataFile.readBytes()
        val system = DSMTileSystem(tileSize)
        val data = FloatArray(tileSize * tileSize)
        for (i in data.indices) {
            val offset = HEADER_SIZE + i * 4
            data[i] = if (offset + 4 <= bytes.size) system.byteArrayToFloat(bytes, offset) else Float.NaN
        }
        return data
    }

    fun saveImage(dataFile: File, imageFile: File, filter: Filter) {
        val colors = filter.filter(readData(dataFile), tileSize, tileSize)
        val bitmap = Bitmap.createBitmap(tileSize, tileSize, Bitmap.Config.ARGB_8888)
        bitmap.setPixels(colors, 0, tileSize, 0, 0, tileSize, tileSize)
        imageFile.parentFile?.mkdirs()
        imageFile.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        bitmap.recycle()
    }

    companion object {
        const val HEADER_SIZE = 256
    }
}
