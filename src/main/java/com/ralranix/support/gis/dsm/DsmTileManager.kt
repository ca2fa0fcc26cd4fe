package com.ralranix.support.gis.dsm

import com.ralranix.support.gis.dsm.filter.SimpleDsmImageFilter
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile

/**
 * The DSM tiles of the GIS service kept under rootDir (data/z/x/y.dsm, image/z/x/y.png): where a
 * tile is, its download through DSMService, its image, and the elevation at a point.
 */
class DsmTileManager(rootDir: String = "/dsm") {
    private val tileSystem = DSMTileSystem()
    private val dataDir = "$rootDir/data"
    private val imageDir = "$rootDir/image"
    private val renderer = DSMRenderer(tileSystem.tileSize)

    /** The tile at lat/lng and level, without its files. */
    fun getTile(lat: Double, lng: Double, level: Int): DSMTile {
        val p = tileSystem.latLngToTile(lat, lng, level)
        return DSMTile().apply {
            x = p.x
            y = p.y
            z = level
        }
    }

    fun getTileFile(x: Int, y: Int, level: Int): DSMTileFile {
        val pixel = tileSystem.tileToPixel(x, y)
        val origin = tileSystem.pixelToLatLng(pixel.x, pixel.y, level)
        return DSMTileFile().apply {
            this.x = x
            this.y = y
            z = level
            originLat = origin.latitude
            originlng = origin.longitude
            dataFile = File("$dataDir/$level/$x/$y.dsm")
            imageFile = File("$imageDir/$level/$x/$y.png")
        }
    }

    /** Length of a complete data file: the header and four bytes a pixel. */
    fun getTileDataFileSize(): Long =
        (tileSystem.tileSize * tileSystem.tileSize * 4 + DSMRenderer.HEADER_SIZE).toLong()

    /** Fetches the tile's data from the GIS service into its data file; false when the service has none. */
    @Throws(IOException::class)
    fun downloadTile(tile: DSMTile): Boolean {
        val dataFile = getTileFile(tile.x, tile.y, tile.z).dataFile ?: return false
        val data = DSMService().getData(tile.z, tile.x, tile.y) ?: return false
        dataFile.parentFile?.mkdirs()
        dataFile.writeBytes(data)
        return true
    }

    /** Renders the tile's image from its data; false when the data is missing or incomplete. */
    fun rebuildImage(tile: DSMTile, filter: DSMRenderer.Filter = SimpleDsmImageFilter()): Boolean {
        val tileFile = getTileFile(tile.x, tile.y, tile.z)
        val dataFile = tileFile.dataFile ?: return false
        val imageFile = tileFile.imageFile ?: return false
        if (!dataFile.exists() || dataFile.length() != getTileDataFileSize()) return false
        renderer.saveImage(dataFile, imageFile, filter)
        return true
    }

    /** The elevation in metres at lat/lng from the tile's data file; NaN when the file is missing. */
    @Throws(IOException::class)
    fun getAltitude(lat: Double, lng: Double, level: Int): Float {
        val tile = getTile(lat, lng, level)
        val dataFile = getTileFile(tile.x, tile.y, level).dataFile
        if (dataFile == null || !dataFile.exists()) return Float.NaN
        val p = tileSystem.getPointInTile(lat, lng, level)
        val bytes = ByteArray(4)
        RandomAccessFile(dataFile, "r").use {
            it.seek(((p.x + p.y * tileSystem.tileSize) * 4 + DSMRenderer.HEADER_SIZE).toLong())
            it.readFully(bytes)
        }
        return tileSystem.byteArrayToFloat(bytes, 0)
    }
}
