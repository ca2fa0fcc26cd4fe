/*
 * Maps latitude/longitude rectangles to tile grid coordinates at a level, ties each tile to a data
 * file and a PNG under the root directory, fetches tile data over a session command, renders
 * images from that data and reads one pixel's altitude. foreachTiles is the shared enumerator:
 * getTiles and getTileFiles build lists from it, and the download and rebuild methods consume
 * getTileFiles. getTileFile alone decides file paths and tile origin. A data file counts as
 * complete only when its length equals getTileImageFileSize, which is a 256-byte header plus 4
 * bytes per pixel.
 */
package com.ralranix.agri.operation.base.util.dsm

import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.agri.operation.session.core.ICommand
import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.xstation.model.XStationDSMTile
import com.ralranix.support.gis.dsm.DSMRenderer
import com.ralranix.support.gis.dsm.DSMTile
import com.ralranix.support.gis.dsm.DSMTileFile
import com.ralranix.support.gis.dsm.DSMTileSystem
import com.ralranix.support.gis.dsm.filter.SimpleDsmImageFilter
import com.dorravia.support.geo.ILatLng

import java.io.File
import java.io.FileInputStream
import java.io.IOException

/**
 * Tile管理器，管理Tile存储，管理Tile下载，管理Tile渲染
 */
class XStationDSMTileManager(rootDir: String = "/dsm") {

    /**
     * Shared by every coordinate conversion, and the source of tileSize for offsets and the
     * expected file size.
     */
    private val tileSystem = DSMTileSystem()
    /**
     * Files are laid out as dir/level/x/y, so with the default root, tile x=3, y=5 at level 10
     * maps to /dsm/data/10/3/5.dsm and /dsm/image/10/3/5.png.
     */
    private val dataDir = "$rootDir/data"
    private val imageDir = "$rootDir/image"

    /**
     * One renderer instance is reused by both rebuildImage and rebuildImages.
     */
    private val renderer = DSMRenderer()

    /**
     * 根据经纬度创建一个Tile实例，不包含数据文件
     */
    fun getTile(lat: Double, lng: Double, level: Int): DSMTile {
        // Only the grid x/y come from the tile system, and z is simply the requested level; no
        // file paths or origin are filled in here.
        val tilePoint = tileSystem.latLngToTile(lat, lng, level)
        val tile = DSMTile()
        tile.x = tilePoint.x
        tile.y = tilePoint.y
        tile.z = level
        return tile
    }

    /**
     * 获取tile列表
     *
     * @param leftBottom  左下经纬度
     * @param rightTop    右上经纬度
     * @param level       等级
     */
    fun getTiles(leftBottom: ILatLng, rightTop: ILatLng, level: Int): List<DSMTile> {
        return getTiles(leftBottom.latitude, leftBottom.longitude, rightTop.latitude, rightTop.longitude, level)
    }

    /**
     * 获取tile列表
     *
     * @param lat1   经纬度1
     * @param lng1   经纬度1
     * @param lat2   经纬度2
     * @param lng2   经纬度2
     * @param level  等级
     */
    fun getTiles(lat1: Double, lng1: Double, lat2: Double, lng2: Double, level: Int): List<DSMTile> {
        val list = ArrayList<DSMTile>()
        // foreachTiles visits rows in the outer loop, so the list is in row-major order, with y
        // ascending and then x ascending.
        foreachTiles(lat1, lng1, lat2, lng2, level) { x, y ->
            val tile = DSMTile()
            tile.x = x
            tile.y = y
            tile.z = level
            list.add(tile)
        }
        return list
    }

    /**
     * 获取Tile文件列表，文件列表包含了存储路径信息
     *
     * @param lat1   经纬度1
     * @param lng1   经纬度1
     * @param lat2   经纬度2
     * @param lng2   经纬度2
     * @param level  等级
     */
    fun getTileFiles(lat1: Double, lng1: Double, lat2: Double, lng2: Double, level: Int): List<DSMTileFile> {
        val list = mutableListOf<DSMTileFile>()
        foreachTiles(lat1, lng1, lat2, lng2, level) { x, y ->
            list.add(getTileFile(x, y, level))
        }
        return list
    }

    /**
     * 获取Tile文件，文件包含了存储路径信息
     */
    fun getTileFile(x: Int, y: Int, level: Int): DSMTileFile {
        val dataFile = File("$dataDir/$level/$x/$y.dsm")
        val imageFile = File("$imageDir/$level/$x/$y.png")

        // The origin is found by turning the tile index into its corner pixel and converting that
        // pixel back to latitude/longitude at the same level.
        val point = tileSystem.tileToPixel(x, y)
        val latLng = tileSystem.pixelToLatLng(point.x, point.y, level)

        val tileFile = DSMTileFile()
        tileFile.originLat = latLng.latitude
        tileFile.originlng = latLng.longitude
        tileFile.z = level
        tileFile.x = x
        tileFile.y = y
        tileFile.imageFile = imageFile
        tileFile.dataFile = dataFile

        return tileFile
    }

    /**
     * Tile文件是否存在
     */
    fun isTileFileExist(x: Int, y: Int, level: Int): Boolean {
        val tileFile = getTileFile(x, y, level)
        // This checks existence only, not size, so a truncated file still returns true here even
        // though downloadArea and rebuildImage would treat it as invalid.
        return tileFile.isDataFileExist()
    }

    /**
     * 下载Tile文件
     *
     * @param session     会话
     * @param endPoint    目标地址
     * @param tile        Tile信息
     */
    @Throws(IOException::class)
    fun downloadTile(session: ISession, endPoint: IEndPoint, tile: DSMTile) {
        val tileFile = getTileFile(tile.x, tile.y, tile.z)
        // The timing includes the network call, so the logged rate covers both transfer and write.
        val time = System.currentTimeMillis()
        val dataFile = tileFile.dataFile
        // A missing data path or a null download leaves the file untouched and raises no
        // exception; only I/O errors escape.
        if (dataFile != null) {
            val data = downloadData(session, endPoint, tile)
            if (data != null) {
                if (!dataFile.parentFile.exists()) {
                    dataFile.parentFile.mkdirs()
                }
                // writeBytes replaces any existing content, so an older file is fully overwritten.
                if (!dataFile.exists()) {
                    dataFile.createNewFile()
                }
                dataFile.writeBytes(data)
                val usedTime = System.currentTimeMillis() - time
                // This guard avoids dividing by zero in the rate; a download measured at 0 ms is
                // written but not logged.
                if (usedTime != 0L) {
                    println("download tile $tile - OK: ${data.size}bytes, ${usedTime}ms, rate: ${FloatFormat.f1(data.size * 1000.0 / usedTime / 1024.0)} KB/s")
                }
            }
        }
    }

    /**
     * 下载Tile文件
     *
     * @param session     会话
     * @param endPoint    目标地址
     * @param lat1   经纬度1
     * @param lng1   经纬度1
     * @param lat2   经纬度2
     * @param lng2   经纬度2
     * @param level  等级
     */
    fun downloadArea(
        session: ISession,
        endPoint: IEndPoint,
        lat1: Double,
        lng1: Double,
        lat2: Double,
        lng2: Double,
        level: Int,
        downloadIfNotExist: Boolean = true,
        progressAction: (Int, Int) -> Unit
    ) {
        // Counts only bytes actually written, so skipped or failed tiles add nothing to the final
        // rate.
        var total = 0L
        val tiles = getTileFiles(lat1, lng1, lat2, lng2, level)
        val size = tiles.size
        var progress = 0

        val time = System.currentTimeMillis()
        tiles.forEach { tile ->
            val dataFile: File
            val next: Int
            try {
                // Tiles without a data path are skipped before the progress callback runs.
                dataFile = tile.dataFile ?: return@forEach
                // When the flag is false, every tile is fetched again and existing files are
                // overwritten.
                if (downloadIfNotExist) {
                    // 已存在且大小正确的数据文件不再下载
                    if (dataFile.exists() && dataFile.length() == getTileImageFileSize()) {
                        return@forEach
                    }
                    println("download tile $tile - SKIP")
                }
                // The callback gets the count this tile will reach, before its download. If it
                // throws, the first catch logs FAIL and the tile is skipped.
                next = progress + 1
                progressAction.invoke(next, size)
            } catch (e: Exception) {
                println("download tile $tile - FAIL: ${e.message}")
                return@forEach
            }
            // progress advances after a write or an I/O exception, but not when downloadData
            // returns null, so the next tile reports the same number again.
            try {
                val data = downloadData(session, endPoint, tile) ?: return@forEach
                if (!dataFile.parentFile.exists()) {
                    dataFile.parentFile.mkdirs()
                }
                if (!dataFile.exists()) {
                    dataFile.createNewFile()
                }
                dataFile.writeBytes(data)
                total += data.size
                progress = next
            } catch (e: Exception) {
                e.printStackTrace()
                progress = next
            }
        }
        val used = System.currentTimeMillis() - time
        // Bytes per millisecond are scaled to KB/s; for example, 262400 bytes in 1000 ms gives
        // 262400*1000/1000/1024 ≈ 256.3 KB/s.
        println("download tile OK: ${total}bytes, ${used}ms, rate: ${FloatFormat.f1(total * 1000.0 / used / 1024.0)} KB/s")
    }

    /**
     * 下载数据
     */
    private fun downloadData(session: ISession, endPoint: IEndPoint, tile: DSMTile): ByteArray? {
        // The tile is identified to the remote side only by its x, y and z parameters.
        val param = XStationDSMTile()
        param.addParam("x", tile.x)
        param.addParam("y", tile.y)
        param.addParam("z", tile.z)

        val command = CommandManager.xstationCommand.getDSMTile(param)
        // This is a TCP call to the given endpoint with a timeout of 2000. A non-null reply of
        // another type would fail the cast with a ClassCastException.
        val result = session.call(command as ICommand<*>).setTo(endPoint).tcpCall().timeout(2000).execute() as XStationDSMTile?

        if (result == null) {
            println("result is null")
            return null
        } else {
            if (result.data == null) {
                println("data is null")
                return null
            }
            return result.data
        }
    }

    /**
     * 重建Tile图片
     */
    @Throws(Throwable::class)
    fun rebuildImage(t: DSMTile, filter: DSMRenderer.Filter = SimpleDsmImageFilter()): Boolean {
        // Returns false when the data path or image path is absent, the data file is missing, or
        // its size is wrong. Exceptions from the renderer propagate to the caller.
        val tileFile = getTileFile(t.x, t.y, t.z)
        val dataFile = tileFile.dataFile ?: return false
        val imageFile = tileFile.imageFile ?: return false

        if (!dataFile.exists()) return false
        if (dataFile.length() != getTileImageFileSize()) return false

        renderer.saveImage(dataFile, imageFile, filter)
        return true
    }

    /**
     * 重建区域内的Tile图片
     */
    @Throws(Throwable::class)
    fun rebuildImages(
        lat1: Double,
        lng1: Double,
        lat2: Double,
        lng2: Double,
        level: Int,
        filter: DSMRenderer.Filter = SimpleDsmImageFilter(),
        action: (Int, Int) -> Unit
    ) {
        // Counts only tiles that rendered successfully, so the final index can stay below size
        // when tiles are skipped or fail.
        var index = 0
        val tiles = getTileFiles(lat1, lng1, lat2, lng2, level)
        val size = tiles.size
        // Inside this lambda, return@forEach moves on to the next tile. The action invoked below
        // is rebuildImages' own parameter, not this named argument. Only Exception is caught;
        // Errors propagate.
        tiles.forEach (
            action = {
                try {
                    val time = System.currentTimeMillis()
                    val dataFile = it.dataFile ?: return@forEach
                    val imageFile = it.imageFile ?: return@forEach
                    if (!dataFile.exists()) {
                        println("renderer tile $it - SKIP: data not found")
                        return@forEach
                    }
                    if (dataFile.length() != getTileImageFileSize()) {
                        println("renderer tile $it - SKIP: ${dataFile.length()} is invalid data size")
                        return@forEach
                    }
                    renderer.saveImage(dataFile, imageFile, filter)
                    val usedTime = System.currentTimeMillis() - time
                    println("renderer tile $it - OK: ${usedTime}ms")
                    index ++;
                    action.invoke(index, size)
                } catch (e: Exception) {
                    println("renderer tile $it - FAIL: ${e.message}")
                }
            }
        )
    }

    /**
     * 遍历Tile
     */
    fun foreachTiles(lat1: Double, lng1: Double, lat2: Double, lng2: Double, level: Int, action: (Int, Int) -> Unit) {
        // The corners may come in any order because each axis is sorted into min and max. For
        // example, tiles (5,2) and (3,4) yield x 3..5 and y 2..4, which is nine tiles.
        val tilePoint1 = tileSystem.latLngToTile(lat1, lng1, level)
        val tilePoint2 = tileSystem.latLngToTile(lat2, lng2, level)
        val minY: Int
        val maxY: Int
        if (tilePoint2.y > tilePoint1.y) {
            maxY = tilePoint2.y
            minY = tilePoint1.y
        } else {
            maxY = tilePoint1.y
            minY = tilePoint2.y
        }
        val minX: Int
        val maxX: Int
        if (tilePoint1.x > tilePoint2.x) {
            maxX = tilePoint1.x
            minX = tilePoint2.x
        } else {
            maxX = tilePoint2.x
            minX = tilePoint1.x
        }

        // The ranges are inclusive, so two corners in the same tile still yield that one tile.
        for (y in minY..maxY) {
            for (x in minX..maxX) {
                action(x, y)
            }
        }
    }

    /**
     * 获取经纬度点的海拔数据
     */
    @Throws(IOException::class)
    fun getAltitude(lat: Double, lng: Double, level: Int): Float {
        val tile = getTile(lat, lng, level)
        val tileFile = getTileFile(tile.x, tile.y, tile.z)

        // This is the pixel position inside the tile, which is used to index the tile's pixel
        // grid.
        val pixelPoint = tileSystem.getPointInTile(lat, lng, level)
        val dataFile = tileFile.dataFile
        if (dataFile != null && dataFile.exists()) {

            val bytes = ByteArray(4)
            FileInputStream(dataFile).use {
                // 跳过256字节文件头，每个像素4字节
                it.skip(((pixelPoint.x + pixelPoint.y * tileSystem.tileSize) * 4 + 256).toLong())
                bytes[0] = it.read().toByte()
                bytes[1] = it.read().toByte()
                bytes[2] = it.read().toByte()
                bytes[3] = it.read().toByte()
            }
            // The four bytes are passed in file order, so the byte order is whatever
            // byteArrayToFloat defines.
            val altitude = tileSystem.byteArrayToFloat(bytes, 0)
            println("get altitude(): lat=${"%.7f".format(lat)}, lng=${"%.7f".format(lng)}, alt=${"%.2f".format(altitude)}, tile=$tile, pixel=$pixelPoint")
            return altitude
        }
        // NaN means no data file is present, so callers must test with isNaN rather than compare
        // values.
        return Float.NaN
    }

    /**
     * Tile文件的大小
     */
    fun getTileImageFileSize(): Long {
        // This is the expected data file size, not a PNG size; for example, a tileSize of 256
        // gives 256*4*256+256 = 262400 bytes.
        return (tileSystem.tileSize * 4 * tileSystem.tileSize + 256).toLong()
    }
}
