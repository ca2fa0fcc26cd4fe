/*
 * Builds a terrain height file for a route from DSM tiles and renders DSM grids to PNG images.
 * buildHeightGO collects the route's waypoints and the UAV position, buffers their bounding box
 * and downloads or reuses the covering tiles. It stitches the tiles into one float mosaic, crops
 * it to the buffered box and writes that as dsm.bin. It then feeds the grid and waypoints to
 * AltitudeInterpolator, writes the resulting tables to H.GO with a CRC16 trailer, and copies the
 * heights back onto the route's waypoints. The companion holds the shared paths, tile level, tile
 * system and the last H.GO checksum.
 */
package com.ralranix.agri.operation.base.util.dsm

import android.graphics.Bitmap
import android.os.Environment
import android.util.Log
import com.ralranix.agri.operation.base.algorithm.GeometryUtil
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.util.Stopwatch
import com.ralranix.agri.operation.base.util.dev.RouteFileUtil
import com.ralranix.agri.operation.component.route.model.Route
import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.support.algorithm.route.AltitudeInterpolator
import com.ralranix.support.algorithm.route.model.InterpolationInfo
import com.ralranix.support.algorithm.route.model.RouteConfig
import com.ralranix.support.algorithm.route.model.WayPoint
import com.ralranix.support.algorithm.route.util.BitConvert
import com.ralranix.support.algorithm.route.util.CRC
import com.ralranix.support.gis.dsm.DSMRenderer
import com.ralranix.support.gis.dsm.DSMTileSystem
import com.ralranix.support.gis.dsm.DsmTileManager
import com.ralranix.support.gis.dsm.filter.SimpleDsmImageFilter
import com.dorravia.support.geo.LatLng
import com.dorravia.support.geo.SimpleProjection
import java.io.Closeable
import java.io.File
import java.io.FileOutputStream
import org.osmdroid.util.BoundingBox
import org.osmdroid.util.GeoPoint

class DSMUtil {
    var deviceSession: ISession? = null
    var deviceEndPoint: IEndPoint? = null
    var useLocalDevice = false;

    /**
     * Reads a raw grid of width × height samples, each stored as 4 bytes in row-major order; close
     * does nothing because readAll opens and closes its own stream.
     */
    class ClipMapDSMFileReader(val file: File, val width: Int, val height: Int) : Closeable {
        private var dataSize: Int = 0

        /**
         * Loads the whole file into memory and decodes each sample, so the file must hold at least
         * width × height × 4 bytes; for example width 3 and height 2 need 24 bytes, and a shorter
         * file throws at the first sample whose offset is past the end.
         */
        fun readAll(): FloatArray {
            val steam = file.inputStream()
            val bytes = steam.use { it.readBytes() }
            dataSize = bytes.size

            val alts = FloatArray(width * height)
            for (y in 0 until height) {
                for (x in 0 until width) {
                    // Byte offset of sample (x, y): for width 3, sample (1, 1) starts at (3 × 1 +
                    // 1) × 4 = 16.
                    val pos = (width * y + x) * 4
                    if (pos < dataSize) {
                        val alt = byteArrayToFloat(bytes, pos)
                        alts[width * y + x] = alt
                    } else {
                        throw IllegalArgumentException("out of range")
                    }
                }

            }
            return alts
        }


        override fun close() {

        }

        /**
         * Assembles four bytes as a little-endian int, least significant byte first; each mask
         * clears the sign extension left by the Byte-to-Int conversion before the next byte is
         * ORed in, then the bits are read as an IEEE float.
         */
        fun byteArrayToFloat(src: ByteArray, offset: Int): Float {
            val b0 = src[offset].toInt() and 0xFF
            val b1 = (b0 or (src[offset + 1].toInt() shl 8)) and 0xFFFF
            val b2 = (b1 or (src[offset + 2].toInt() shl 16)) and 0xFFFFFF
            val intBits = b2 or (src[offset + 3].toInt() shl 24)
            return java.lang.Float.intBitsToFloat(intBits)
        }
    }

    /**
     * Decodes the raw grid, lets the filter turn the altitudes into one ARGB int per sample, and
     * writes the bitmap to output as PNG; the reader's dimensions are reused so the pixel array
     * and the bitmap agree.
     */
    fun saveClipMapImage(source: File, width: Int, height: Int, output: File, filter: DSMRenderer.Filter) {
        System.currentTimeMillis()
        ClipMapDSMFileReader(source, width, height).use {
            val data = it.readAll()
            val dataWidth = it.width
            val dataHeight = it.height
            var ds = filter.filter(data, dataWidth, dataHeight)

            val bitmap = Bitmap.createBitmap(dataWidth, dataHeight, Bitmap.Config.ARGB_8888)
            bitmap.eraseColor(0xFFFFFF)
            // Stride is dataWidth, so the filter result must hold at least dataWidth × dataHeight
            // ints in row-major order.
            bitmap.setPixels(ds, 0, dataWidth, 0, 0, dataWidth, dataHeight)
            if (!output.parentFile.exists()) {
                output.parentFile.mkdirs()
            }
            output.outputStream().use {
                bitmap.compress(Bitmap.CompressFormat.PNG, 85, it)
            }
        }
    }


    /**
     * The steps depend on each other in this order: tile range from the buffered box, mosaic,
     * crop, dsm.bin, interpolator setup, tables, H.GO. Every failure is raised as a
     * RuntimeException, and the route's waypoints and dsmTable2 are changed only after
     * interpolation succeeds.
     */
    @Throws(Exception::class)
    fun buildHeightGO(uav: Uav, route: Route<*>, desc: RouteFileUtil.Description) {
        val sw = Stopwatch()

        val dsmManager = DsmTileManager(ROOT_DIR)
        val xStationDsmManager = XStationDSMTileManager(ROOT_DIR)

        val level = DSM_LEVEL

        sw.start()

        // Copies the route's waypoints into the interpolator's own WayPoint type; workTime goes
        // into param5.
        val wpts = mutableListOf<WayPoint>()
        for (w in route.wayPoints) {
            wpts.add(WayPoint().apply {
                latitude = w.latitude
                longitude = w.longitude
                height = w.height
                speed = w.speed
                type = w.type
                headType = w.headType
                heightType = w.heightType
                heading = w.heading
                param0 = w.param0
                param1 = w.param1
                param2 = w.param2
                param3 = w.param3
                param5 = w.workTime
            })
        }


        val routeConfig = RouteConfig().apply { waypointNumber = wpts.size }

        val boundList =
            mutableListOf<GeoPoint>().apply { wpts.forEach { add(GeoPoint(it.latitude, it.longitude)) } }
        // The UAV's current position joins the waypoints, so the DSM area also covers where the
        // aircraft is now.
        boundList.add(GeoPoint(uav.fcData.latitude, uav.fcData.longitude))

        sw.notifyTime()

        val bds = BoundingBox.fromGeoPoints(boundList)

        // Grows the box by DEFAULT_BUFFERED_LENGTH so terrain just outside the outermost points is
        // still sampled.
        val bufferedBounds = bufferedBoundingBox(bds, DEFAULT_BUFFERED_LENGTH)

        val lat1 = bufferedBounds.latSouth
        val lng1 = bufferedBounds.lonWest
        val lat2 = bufferedBounds.latNorth
        val lng2 = bufferedBounds.lonEast
        Log.d("DEBUG", "lat1=$lat1, lng1=$lng1, lat2=$lat2, lng2$lng2");

        //计算出dsm瓦片在拼接的大图上的坐标
        val pxy1 = tileSystem.latLngToTile(lat1, lng1, level, null)
        val pxy2 = tileSystem.latLngToTile(lat2, lng2, level, null)

        // The two corner tiles are ordered into start/end pairs so the loops below run upward
        // whatever direction the tile axes take.
        var tileXStart: Int
        var tileYStart: Int
        var tileXEnd: Int
        var tileYEnd: Int

        //判断y是否反了
        if (pxy2.y < pxy1.y) {
            tileYStart = pxy2.y
            tileYEnd = pxy1.y
        } else {
            tileYStart = pxy1.y
            tileYEnd = pxy2.y
        }

        //判断x是否反了
        if (pxy2.x < pxy1.x) {
            tileXStart = pxy2.x
            tileXEnd = pxy1.x
        } else {
            tileXStart = pxy1.x
            tileXEnd = pxy2.x
        }

        val tileSize = tileSystem.tileSize
        // Mosaic size in samples: for example 3 × 2 tiles of size 256 give width 768 and height
        // 512; mapsIn then holds 4 bytes per sample.
        val width = (tileXEnd - tileXStart + 1) * tileSize
        val height = (tileYEnd - tileYStart + 1) * tileSize
        Log.d("DEBUG", "big-map(rows=$width, height=$height)")
        val mapsIn = ByteArray(width * height * 4)

        sw.notifyTime()

        //下载每张dsm瓦片并拼接数据
        var j = 0
        for (i in tileYStart..tileYEnd) {
            var k = 0
            for (x in tileXStart..tileXEnd) {
                val tile = dsmManager.getTileFile(x, i, level)
                val dataFile = tile.dataFile ?: throw RuntimeException("无法解析数据文件路径")
                // A data file that is missing or whose length differs from the expected size is
                // downloaded again; a download error stops the whole build.
                println("download $dataFile")
                //文件有效区间
                if (!dataFile.exists() || dataFile.length() != 262400L) {
                    try {
                        Log.d("XYQ", "download $dataFile")
                        dsmManager.downloadTile(tile)
                    } catch (e: Exception) {
                        Log.d("XYQ", "download error: $e")
                        throw RuntimeException("下载DSM瓦片失败, " + e.message)
                    }
                }

                if (!dataFile.exists()) {
                    throw RuntimeException("缺少DSM数据x=$x,y=$i")
                }

                println("DSMTile($x, $i) ==>")
                dataFile.inputStream().use {
                    // j and k count tiles from the start row and column; tile (k, j) begins at
                    // sample row j × tileSize and column k × tileSize, which is byte offset (j ×
                    // width + k) × tileSize × 4.
                    val idx = j * width + k
                    val offset = idx * tileSize * 4
                    //跳过256字节文件头
                    it.run { this.skip(256L) }
                    // Each tile row of tileSize samples is placed on its own mosaic row, width × 4
                    // bytes below the previous one.
                    for (ila in 0 until tileSize) {
                        it.read(mapsIn, offset + ila * width * 4, tileSize * 4)
                    }
                }

                k++
                desc.display.tiles.add(tile)
            }
            j++
        }
        sw.printUsedTime("", "解析dsm瓦片数据")

        // The whole uncropped mosaic is also written as big_m2.bin.
        val fjcOut: File = File(Environment.getExternalStorageDirectory(), "/dsm/output")
        fjcOut.mkdirs()
        File(fjcOut, "big_m2.bin").writeBytes(mapsIn)

        //实际需要裁剪的区域
        val tileSystem = DSMUtil.tileSystem
        // Pixel positions inside their tiles of the buffered box's north-west, north-east and
        // south-west corners; the crop uses pt1 as an offset into the first tile row and column,
        // so that tile must be the one holding the north-west corner.
        val pt1 = tileSystem.getPointInTile(lat2, lng1, level)
        val pt2 = tileSystem.getPointInTile(lat2, lng2, level)
        val pt3 = tileSystem.getPointInTile(lat1, lng1, level)

        sw.printUsedTime("", "获取裁剪区域")

        val rx1 = pt1.x
        val ry1 = pt1.y
        // Drops the part of the first column before the corner and the rest of the last column
        // after it: width 768, tileSize 256, pt1.x 40 and pt2.x 100 give rs = 768 − 40 − 156 = 572
        // columns; re is found the same way from the rows.
        var rs = width - pt1.x - (tileSize - pt2.x)
        val re = height - pt1.y - (tileSize - pt3.y)
        val mapsFinal = ByteArray(rs * re * 4)

        //裁剪出实际需要的矩形dsm图
        for (i in 0 until re) {
            // Copies each 4-byte sample from mosaic sample n, shifted by (rx1, ry1), into row i of
            // the cropped grid.
            for (x in 0 until rs) {
                val r = (i * rs + x) * 4
                val n = (ry1 + i) * width + rx1 + x

                mapsFinal[r] = mapsIn[n * 4 + 0]
                mapsFinal[r + 1] = mapsIn[n * 4 + 1]
                mapsFinal[r + 2] = mapsIn[n * 4 + 2]
                mapsFinal[r + 3] = mapsIn[n * 4 + 3]
            }
        }
        sw.printUsedTime("", "裁剪dsm")
        //存储裁剪后的瓦片图（dsm.bin）
        var file = File(RouteFileUtil.devDirPath)
        var file1 = File(RouteFileUtil.DSMFilePath)

        // Only the last directory level is created, so its parent must already exist.
        if (!file.exists()) file.mkdir()
        try {
            val fos = FileOutputStream(file1)
            fos.use {
                it.write(mapsFinal)
                it.flush()
            }
        } catch (e: Exception) {
            throw RuntimeException("创建dsm.bin文件失败, ${e.message}")
        }

        sw.printUsedTime("", "生成dsm.bin")

        val mapHeight = re.toDouble()
        val mapWidth = rs.toDouble()
        // Resolution is taken at the northern latitude and used for the whole grid in both
        // directions.
        val resolution = tileSystem.getResolution(lat2, level)

        desc.resolution = resolution.toDouble()
        val altitude = uav.fcData.altitude.toDouble()
        desc.refAltitude = altitude
        desc.width = mapWidth.toInt()
        desc.height = mapHeight.toInt()

        sw.notifyTime()
        //生成H.GO
        var i = 0
        var x = 0
        var y: Int
        val interpolator = AltitudeInterpolator()
        interpolator.init(true)
        sw.printUsedTime("", "init()")
        interpolator.setMaxClimbSpeed(route.option.terrain.dsmClimbSpeed)

        // The sentinels are replaced by the first sample; min and max later set the colour range
        // for rebuilt tile images.
        var max = -10000f
        var min = 10000f
        val size = mapsFinal.size / 4

        val fs = FloatArray(size)
        // Decodes the cropped bytes into floats for setMapInfo while tracking the altitude range.
        while (i < size) {
            val alt = BitConvert.getFloat(mapsFinal, i * 4)
            fs[i] = alt
            if (alt > max) max = alt
            if (alt < min) min = alt
            i++
            if (alt < -9000) {
                Log.d("DEBUG", "******")
            }

        }

        Log.d("DEBUG", "max=$max, min=$min")

        // Only tiles that have data but no image get a rendered image, scaled with this grid's min
        // and max.
        i = tileYStart
        while (i <= tileYEnd) {
            x = tileXStart
            while (x <= tileXEnd) {
                val tileFile = dsmManager.getTileFile(x, i, level)
                val dataFile = tileFile.dataFile
                val imageFile = tileFile.imageFile
                if (dataFile != null && imageFile != null && dataFile.exists() && !imageFile.exists()) {
                    dsmManager.rebuildImage(tileFile, SimpleDsmImageFilter(min, max, alpha = 85))
                }
                x++
            }
            i++
        }
        sw.printUsedTime("", "byte[]转float")

        // The grid origin is the north-west corner (lat2, lng1), given in degrees × 10^7; the
        // extents are sample counts times resolution.
        val latE7 = (lat2 * 10000000).toInt()
        val lngE7 = (lng1 * 10000000).toInt()
        interpolator.setGeometry(latE7, lngE7, altitude,
            mapHeight * resolution,
            mapWidth * resolution,
            resolution
        )
        Log.d("DEBUG",
            "lat=$lat2, lng=$lng1, refAltitude=$altitude, resolution=$resolution, map_height=${mapHeight * resolution}, map_width=${mapWidth * resolution}"
        )
        sw.printUsedTime("", "set geometry")

        desc.lat = latE7
        desc.lng = lngE7
        desc.originLat = lat2
        desc.originLng = lng1
        desc.display.latSouth = bufferedBounds.latSouth;
        desc.display.latNorth = bufferedBounds.latNorth;
        desc.display.lngWest = bufferedBounds.lonWest;
        desc.display.lngEast = bufferedBounds.lonEast;
        // setWaypointInfo, setMapInfo and calWaypointInterpolation must run in this order;
        // setMapInfo receives rows (re) before columns (rs).
        if (!interpolator.setWaypointInfo(routeConfig, wpts)) {
            throw RuntimeException(interpolator.errorString)
        }
        sw.printUsedTime("", "set waypoint info")
        if (interpolator.setMapInfo(fs, re, rs)) {
            sw.printUsedTime("", "set map info")
            if (interpolator.calWaypointInterpolation()) {
                sw.printUsedTime("", "cal waypoint")
                val result: InterpolationInfo = interpolator.waypointInterpolationInfo
                val table1 = interpolator.waypointToInterpolationTable
                // Each table1 entry is stored as 2 little-endian bytes, so only the low 16 bits of
                // each value are kept.
                val table1Size = table1.size * 2
                val table1Buf = ByteArray(table1Size)
                i = 0
                Log.d("DEBUG", "======== table1 ========")
                while (i < table1.size) {
                    val d = table1[i].toInt()
                    val index = i * 2
                    table1Buf[index] = d.toByte()
                    table1Buf[index + 1] = (d shr 8).toByte()
                    Log.d("DEBUG", "item[$i]=$d")
                    i++
                }
                val table2 = interpolator.interpolationHeightTable
                val table2Size = table2.size * 4
                val table2Buf = ByteArray(table2Size)
                i = 0
                Log.d("DEBUG", "======== table2 ========")

                // dsmTable2 is rebuilt from scratch with one text line per table2 entry.
                route.dsmTable2.clear()
                while (i < table2.size) {
                    val d = table2[i].data
                    table2Buf[i * 4] = d[0]
                    table2Buf[i * 4 + 1] = d[1]
                    table2Buf[i * 4 + 2] = d[2]
                    table2Buf[i * 4 + 3] = d[3]


                    y = 0
                    var check = false
                    // Linear search for the first waypoint whose table1 entry points at table2
                    // entry i; this makes the loop cost table1.size × table2.size steps.
                    while (y < table1.size) {
                        if (table1[y].toInt() == i) {
                            check = true
                            break
                        }
                        y++
                    }
                    val line: String
                    if (check) {
                        //找到了索引
                        if (y > -1 && y < route.wayPoints.size) {
                            // The stored height is scaled by 0.02; for example a raw value of 500
                            // gives 10.0, which is added to the UAV's reference altitude in the
                            // log line below.
                            route.wayPoints[y].ref_post_dsm = table2[i].height * 0.02
                        }
                        line = String.format("waypoint %d point[%d] = (%d) %.2f + %.2f = %.2f",
                            y,
                            i,
                            table2[i].height,
                            altitude,
                            table2[i].height * 0.02,
                            altitude + table2[i].height * 0.02)
                    } else {
                        //未找到索引
                        line = String.format("           point[%d] = (%d) %.2f + %.2f = %.2f",
                            i,
                            table2[i].height,
                            altitude,
                            table2[i].height * 0.02,
                            altitude + table2[i].height * 0.02)
                    }
                    route.dsmTable2.add(line)
                    i++
                }


                i = 0
                while (i < table1.size) {
                    val index = table1[i].toInt()
                    // Each waypoint i with a valid table1 index gets both the tile manager's raw
                    // altitude at its position (NaN becomes 0) and the reference altitude plus the
                    // scaled interpolated height.
                    if (index > -1 && index < table2.size && i < route.wayPoints.size) {
                        val w = route.wayPoints[i]
                        var x = dsmManager.getAltitude(w.latitude, w.longitude, level)

                        if (x.isNaN()) x = 0f
                        w.dsmAltitudeRaw = x.toDouble()
                        w.dsmAltitude = altitude + table2[index].height * 0.02
                    }
                    i++
                }

                sw.printUsedTime("", "get data")

                file = File(HGOFilePath)

                // H.GO layout: header at 0, table1 at 0x40, table2 right after it, then a 2-byte
                // CRC; e.g. 10 table1 and 100 table2 entries give 64 + 20 + 400 + 2 = 486 bytes.
                val b = 0x40

                val totalLength = b + table1Size + table2Size + 2
                val builder = ByteArray(totalLength)
                // The table addresses and file size are assigned before result.data is read for
                // the header copy.
                result.mapTableAddr = b.toLong()
                result.dataTableAddr = b + table1Size
                result.fileSize = totalLength

                // The header bytes must fit within the first 0x40 bytes, or the table1 copy would
                // overwrite their end.
                val infoData = result.data
                System.arraycopy(infoData, 0, builder, 0, infoData.size)
                System.arraycopy(table1Buf, 0, builder, b, table1Buf.size)
                System.arraycopy(table2Buf, 0, builder, b + table1Buf.size, table2Buf.size)

                // CRC16 covers every byte except the final two slots, which then receive the
                // checksum.
                val crc = CRC.crc16(builder, 0, builder.size - 2)
                System.arraycopy(crc, 0, builder, builder.size - 2, crc.size)
                // hCRC adds the two CRC bytes as unsigned values and is kept in the companion
                // after the build.
                hCRC = (0xff and crc[0].toInt()) + (0xff and crc[1].toInt())

                Log.d("DEBUG", "hcrc=$hCRC")

                val fjc: File = File(outDirPath)
                if (!fjc.exists()) fjc.mkdirs()

                try {
                    val fos: FileOutputStream = FileOutputStream(file)
                    fos.use {
                        it.write(builder)
                        it.flush()
                    }
                } catch (e: Exception) {
                    throw RuntimeException("创建H.GO文件失败, ${e.message}")
                }

                sw.printUsedTime("", "生成h.go")
            } else {
                throw RuntimeException("生成点失败")
            }
        } else {
            throw RuntimeException("build map fail")
        }
    }

    /**
     * Projects the box corners onto a local plane anchored at its south-west corner, buffers that
     * polygon by meter, and returns the bounding box of the first four buffered coordinates
     * converted back to latitude and longitude.
     */
    private fun bufferedBoundingBox(boundingBox: BoundingBox, meter: Double = DEFAULT_BUFFERED_LENGTH): BoundingBox {
        val projection = SimpleProjection(boundingBox.latSouth, boundingBox.lonWest)
        var boxes = arrayOf(LatLng(boundingBox.latSouth, boundingBox.lonWest),
            LatLng(boundingBox.latNorth, boundingBox.lonWest),
            LatLng(boundingBox.latNorth, boundingBox.lonEast),
            LatLng(boundingBox.latSouth, boundingBox.lonEast))

        var polygon = GeometryUtil.toPolygon(projection, boxes.toList())

        val geo = GeometryUtil.buffer(polygon, meter)

        val list = mutableListOf<GeoPoint>()

        // Fewer than four coordinates means the buffer gave no usable shape, so the DSM area
        // cannot be computed.
        if (geo.coordinates.size < 4) {
            throw java.lang.RuntimeException("DSM区域计算出错")
        }

        for (i in 0..3) {
            val coordinate = geo.coordinates[i]

            val gp = projection.Point2GeoPoint(coordinate.x, coordinate.y)

            val p = GeoPoint(gp.latitude, gp.longitude)
            list.add(p)
        }
        val bd = BoundingBox.fromGeoPoints(list)

        return bd
    }

    /**
     * Shared for every instance: the directories sit under external storage, and DSM_LEVEL is the
     * tile level used for all lookups in buildHeightGO.
     */
    companion object {
        val ROOT_DIR = Environment.getExternalStorageDirectory().path + "/dsm"
        var DSM_LEVEL = 0x14
        var DEFAULT_BUFFERED_LENGTH = 5.0
            private set

        val outDirPath = Environment.getExternalStorageDirectory().path + "/dsm/out"
        var HGOFileName = "H.GO"
            private set
        /**
         * Built once when the companion initializes from outDirPath and HGOFileName.
         */
        val HGOFilePath = "$outDirPath${File.separator}$HGOFileName"

        val dataDirPath = Environment.getExternalStorageDirectory().path + "/dsm/data"

        var hCRC = 0
        var cCRC = 0
        /**
         * One tile system serves coordinate conversion for every build; buildHeightGO reads it
         * through a local of the same name.
         */
        private val tileSystem: DSMTileSystem = DSMTileSystem()
    }
}
