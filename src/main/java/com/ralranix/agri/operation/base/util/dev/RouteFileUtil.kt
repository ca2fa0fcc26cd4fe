/*
 * Writes route-planning inputs as files under outputPath: land boundaries and obstacles as
 * land.bin, the route configuration's raw bytes as route_config.bin, waypoints as fixed 24-byte
 * records in waypoints.bin, and a Description serialized by Gson as output.json. BufferBuilder and
 * BufferConverter assemble the binary layouts. The directory is created on construction, so the
 * save methods can be called in any order. Each save writes its whole file and replaces earlier
 * content.
 */
package com.ralranix.agri.operation.base.util.dev

import android.os.Environment
import com.google.gson.Gson
import com.ralranix.agri.common.utils.BufferBuilder
import com.ralranix.agri.operation.base.interfaces.land.ILand
import com.ralranix.agri.operation.component.route.model.WayPoint
import com.ralranix.agri.operation.session.util.BufferConverter
import com.ralranix.support.algorithm.route.model.RouteConfig
import com.ralranix.support.gis.dsm.DSMTileFile
import java.io.File

class RouteFileUtil(outputPath: File) {

    var outputPath = outputPath

    /**
     * Gson serializes every field here, including the nested Route and Display objects, into
     * output.json.
     */
    class Description {

        var originLat = 0.0
        var originLng = 0.0

        var width = 0
        var height = 0

        var resolution:Double = 0.1

        var refAltitude = 0.0

        var lat = 0
        var lng = 0

        var route = Route()
        var display = Display()

        class Display {
            var tiles = mutableListOf<DSMTileFile>()
            var lngWest = 0.0
            var lngEast = 0.0
            var latNorth = 0.0
            var latSouth = 0.0
        }

        class Route {
            var config: RouteConfig? = null
            var waypoints: List<WayPoint>? = null
        }
    }

    companion object {
        val devDirPath = Environment.getExternalStorageDirectory().path + "/xag_dev"
        var DSMFileName = "dsm.bin"
            private set
        val DSMFilePath = devDirPath + File.separator + DSMFileName
    }

    init {
        outputPath.mkdirs()
    }

    fun saveLand(land: ILand) {
        // Without bounds nothing is written, even when obstacles exist.
        if (land.bounds == null || land.bounds.isNullOrEmpty()) return
        // only non-empty bounds and obstacles are counted
        var boundsCount = 0
        var obstaclesCount = 0
        var bb = BufferBuilder()
        // Bounds without points are skipped and left out of boundsCount. Obstacles below are
        // handled the same way.
        land.bounds.forEach {bound ->
            if (bound.points.isEmpty()) return@forEach
            val bbb = BufferBuilder()
            bbb.putU32(1)
            bbb.putU32(bound.points.size)
            bbb.offset(8)
            bound.points.forEach {
                bbb.putU32(3)
                // Each point is tag 3 followed by latitude and longitude scaled by 1e7 and
                // altitude scaled by 100, truncated to signed 32-bit. For example, latitude 22.5
                // becomes 225000000 and altitude 12.34 becomes 1234.
                bbb.putS32((it.latitude * 1e7).toInt())
                bbb.putS32((it.longitude * 1e7).toInt())
                bbb.putS32((it.altitude * 100).toInt())
            }
            bb.putBytes(bbb.buffer())
            boundsCount++
        }
        var bo = BufferBuilder()
        land.obstacles.forEach {
            if (it.points.isEmpty()) return@forEach
            val bbb = BufferBuilder()
            bbb.putU32(2)
            bbb.putU32(it.points.size)
            bbb.offset(8)
            it.points.forEach {
                bbb.putU32(3)
                bbb.putS32((it.latitude * 1e7).toInt())
                bbb.putS32((it.longitude * 1e7).toInt())
                bbb.putS32((it.altitude * 100).toInt())
            }
            bo.putBytes(bbb.buffer())
            obstaclesCount++
        }
        var bi = BufferBuilder()
        // The header is a fixed 256-byte block, so the first bound starts at offset 256 and the
        // obstacles start right after all bound bytes. With 120 bytes of bounds, they start at
        // 376.
        var bhbLength = 256
        bi.putBytes(with(BufferConverter(bhbLength)) {
            //边界描述符
            this.putU32(1)
            //边界数
            this.putU32(boundsCount)
            //第一个边界的offset
            this.putU32(bhbLength)
            bhbLength += bb.size()
            //障碍物描述符
            this.putU32(2)
            //障碍物数
            this.putU32(obstaclesCount)
            //第一个障碍物的offset
            this.putU32(bhbLength)
            buffer()
        })
        bi.putBytes(bb.buffer())
        // The order header, all bounds, then all obstacles must match the offsets written into the
        // header.
        bi.putBytes(bo.buffer())
        val file = File(outputPath.path + "/land.bin")
        // createNewFile leaves an existing file in place, and writeBytes then overwrites it
        // entirely.
        file.createNewFile()
        file.writeBytes(bi.buffer())
    }

    fun saveRouteConfig(config: RouteConfig) {
        val file = File(outputPath.path + "/route_config.bin")
        file.createNewFile()
        file.writeBytes(config.data)
    }

    fun saveRouteWayPoints(waypoints: List<WayPoint>) {
        val buffer = getWayPointsBuffer(waypoints)
        val file = File(outputPath.path + "/waypoints.bin")
        file.createNewFile()
        file.writeBytes(buffer)
    }

    fun saveOutputDescription(description: Description) {
        val file = File(outputPath.path + "/output.json")
        file.createNewFile()
        file.writeText(Gson().toJson(description))
    }

    fun getWayPointBuffer(wp: WayPoint): ByteArray {
        // The fields add up to exactly 24 bytes: 4+4 position, 2 height, 4 single-byte fields, 2
        // heading, 4 params, 2 reserved and 2 time.
        return with(BufferConverter(24)) {
            //点位置
            this.putS32((wp.longitude * 1e7).toInt())
            // Longitude comes before latitude here, the reverse of land.bin. Height and speed are
            // stored in tenths, e.g. height 12.3 becomes 123 and speed 5.5 becomes 55.
            this.putS32((wp.latitude * 1e7).toInt())
            //高度
            this.putS16((wp.height * 10).toInt())
            //速度
            this.putU8((wp.speed * 10).toInt())
            //标志
            this.putU8(wp.type)
            //朝向类型
            this.putU8(wp.headType)
            //高程参考类型
            this.putU8(wp.heightType)
            //方位角
            this.putS16(wp.heading)
            //额外参数
            this.putU8(wp.param0)
            this.putU8(wp.param1)
            this.putU8(wp.param2)
            this.putU8(wp.param3)
            //预留
            this.offset(2)
            //相对于起点的时间
            this.putU16(wp.workTime)
            this.buffer()
        }
    }

    fun getWayPointsBuffer(waypoints: List<WayPoint>): ByteArray {
        val bytes = mutableListOf<Byte>()
        waypoints.forEach {
            bytes.addAll(getWayPointBuffer(it).toTypedArray())
        }
        // The result holds 24 bytes per waypoint in list order. An empty list gives an empty
        // array.
        return bytes.toByteArray()
    }

}
