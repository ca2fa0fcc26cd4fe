/*
 * Maps a lat/lng polygon onto Web Mercator tile grids. computeTiles lists the packed indices of
 * tiles whose squares meet the polygon, and getBigMapByBound stitches the DSM elevation tiles
 * under the polygon's bounding box into one grid. Both methods project the points onto a plane
 * centred on the first point and take the column/row range from the osmdroid tile system, walking
 * it west to east and north to south. The elevation path reads each tile file into one byte
 * buffer, decodes little-endian floats and keeps one sample per 8x8 pixels, returning them with
 * the grid's edges in a BigMapInfo.
 */
package com.xa.xdk.gis.util

import com.vividsolutions.jts.geom.Coordinate
import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.LatLng
import com.dorravia.support.geo.SimpleProjection
import com.dorravia.support.math.jts.JtsHelper
import java.io.File
import java.io.FileInputStream
import org.osmdroid.util.BoundingBox
import org.osmdroid.util.GeoPoint
import org.osmdroid.util.MapTileIndex
import org.osmdroid.util.TileSystemWebMercator
import org.osmdroid.views.MapView

class TileUtil {
    /**
     * Result of getBigMapByBound: the edges are the outer tile edges, width and height count
     * sampled points, and altitudes holds width*height values row by row from the north-west
     * corner.
     */
    class BigMapInfo {
        var topLat = 0.0
        var leftLng = 0.0
        var bottomLat = 0.0
        var rightLng = 0.0
        var width = 0
        var height = 0
        var resolution = 0.0 // 单位: m/pixel
        var altitudes = floatArrayOf()
    }

    companion object {
        fun computeTiles(bound: List<ILatLng>, zoom: Int): List<Long> {
            return computeTiles(bound, zoom, zoom)
        }

        /**
         * Needs at least three points; each zoom in minZoom..maxZoom is scanned on its own, and
         * the result lists each zoom's tiles in ascending zoom order.
         */
        fun computeTiles(bound: List<ILatLng>, minZoom: Int, maxZoom: Int): List<Long> {
            if (bound.size <= 2) {
                throw IllegalArgumentException("Invalid bound")
            }

            if (minZoom < 1 || maxZoom > 26) {
                throw IllegalArgumentException("Invalid min zoom")
            }

            if (maxZoom < 1 || maxZoom > 26) {
                throw IllegalArgumentException("invalid max zoom")
            }

            // 以第一个点为原点投影到平面坐标
            val projection = SimpleProjection(bound.first())
            val planePoints = bound.map {
                val p = projection.GeoPoint2Point(it)
                val x = p.x
                val y = p.y
                Coordinate(x, y)
            }
            val origin = projection.GeoPoint2Point(bound.first())
            val x1 = origin.x
            val y1 = origin.y
            // JTS requires a closed ring, so the first point is appended again as the last.
            val ring = planePoints + Coordinate(x1, y1)
            val polygon = JtsHelper.getGeometryFactory().createPolygon(ring.toTypedArray()) // 闭合多边形

            val geoPoints = bound.map { GeoPoint(it.latitude, it.longitude) }
            val box = BoundingBox.fromGeoPoints(geoPoints)
            val t = MapView.getTileSystem()

            val tileSet = mutableListOf<Long>() // c, r, zoom

            (minZoom..maxZoom).forEach { zoom ->
                val c0 = t.getTileXFromLongitude(box.lonEast, zoom)
                // Tile rows grow southwards, so the south edge gives the largest row and the north
                // edge the smallest.
                val r0 = t.getTileYFromLatitude(box.latSouth, zoom)

                val c1 = t.getTileXFromLongitude(box.lonWest, zoom)
                val r1 = t.getTileYFromLatitude(box.latNorth, zoom)

                (c1..c0).forEach { c ->
                    (r1..r0).forEach { r ->
                        val G1 = t.getLatitudeFromTileY(r, zoom)
                        val L1 = t.getLongitudeFromTileX(c, zoom)
                        val G2 = t.getLatitudeFromTileY(r + 1, zoom)
                        val L2 = t.getLongitudeFromTileX(c + 1, zoom)

                        // p1 is the tile's north-west corner and p2 its south-east corner (row+1,
                        // column+1), projected with the same origin as the polygon so both shapes
                        // share one plane.
                        val p1 = projection.GeoPoint2Point(LatLng(G1, L1))
                        val p2 = projection.GeoPoint2Point(LatLng(G2, L2))

                        val tile = JtsHelper.getGeometryFactory().createPolygon(
                            arrayOf(
                                Coordinate(p1.x, p1.y),
                                Coordinate(p2.x, p1.y),
                                Coordinate(p2.x, p2.y),
                                Coordinate(p1.x, p2.y),
                                Coordinate(p1.x, p1.y),
                            )
                        )

                        // intersects is also true when the tile only touches the polygon's edge or
                        // lies fully inside it.
                        if (tile.intersects(polygon)) {
                            tileSet.add(MapTileIndex.getTileIndex(zoom, c, r))
                        }
                    }
                }
            }

            return tileSet
        }

        fun getBigMapByBound(bound: List<ILatLng>, zoomLevel: Int): BigMapInfo {
            if (bound.size <= 2) {
                throw IllegalArgumentException("Invalid bound")
            }

            if (zoomLevel < 1 || zoomLevel > 26) {
                throw IllegalArgumentException("Invalid zoom level")
            }

            val projection = SimpleProjection(bound.first())
            val planePoints = bound.map {
                val p = projection.GeoPoint2Point(it)
                val x = p.x
                val y = p.y
                Coordinate(x, y)
            }
            val origin = projection.GeoPoint2Point(bound.first())
            val x = origin.x
            val y = origin.y
            planePoints + Coordinate(x, y)

            val geoPoints = bound.map { GeoPoint(it.latitude, it.longitude) }
            val box = BoundingBox.fromGeoPoints(geoPoints)
            val t = MapView.getTileSystem()

            val eastColumn = t.getTileXFromLongitude(box.lonEast, zoomLevel)
            val southRow = t.getTileYFromLatitude(box.latSouth, zoomLevel)

            val westColumn = t.getTileXFromLongitude(box.lonWest, zoomLevel)
            val northRow = t.getTileYFromLatitude(box.latNorth, zoomLevel)

            // Each tile is 256 pixels wide, e.g. columns 10..11 and rows 5..5 give w = 512, h =
            // 256.
            val w = (eastColumn - westColumn + 1) * 256
            val h = (southRow - northRow + 1) * 256

            val altitudes = ByteArray(w * h * 4)

            ((northRow..southRow)).forEachIndexed { r0, row ->
                (westColumn..eastColumn).forEachIndexed { c0, c ->
                    val a = File(TileDownloadConfig.DSM_ROOT, "data/${zoomLevel}/${c}/${row}.dsm")
                    FileInputStream(a).use { input ->
                        val offset = (r0 * w + c0) * 256 * 4

                        var col = 0
                        // 跳过前 256 字节
                        input.skip(256L)

                        // col counts pixel rows inside the tile: each pass copies 256 floats (1024
                        // bytes) into the next row of the big grid, w*4 bytes further on.
                        while (col < 256) {
                            input.read(altitudes, offset + col * w * 4, 256 * 4)
                            col++
                        }
                    }
                }
            }

            // westColumn and northRow give the west and north edges. eastColumn + 1 and southRow + 1
            // give the east and south edges of the last tile.
            val begin_lng = t.getLongitudeFromTileX(westColumn, zoomLevel)
            val begin_lat = t.getLatitudeFromTileY(northRow, zoomLevel)

            val end_lng = t.getLongitudeFromTileX(eastColumn + 1, zoomLevel)
            val end_lat = t.getLatitudeFromTileY(southRow + 1, zoomLevel)

            var fullAltitudes = FloatArray(w * h)
            (0 until h).forEach { row ->
                (0 until w).forEach { col ->
                    fullAltitudes[row * w + col] = byteArrayToFloat(altitudes, (row * w + col) * 4)
                }
            }

            // w and h are multiples of 256, so dividing by 8 is exact: w = 512 gives 64 sampled
            // columns.
            var w0 = w / 8
            var h0 = h / 8

            var sampledAltitudes = FloatArray(w0 * h0)

            // 每 8x8 像素取一个采样点
            (0 until h0).forEach { row ->
                (0 until w0).forEach { col ->
                    val offset = (row * 8 * w + col * 8) * 4

                    val v = byteArrayToFloat(altitudes, offset)
                    sampledAltitudes[row * w0 + col] = v
                }
            }

            return BigMapInfo().also {
                it.topLat = begin_lat
                it.leftLng = begin_lng
                it.bottomLat = end_lat
                it.rightLng = end_lng
                it.width = w0
                it.height = h0
                it.altitudes = sampledAltitudes
                // Computed at the top-edge latitude for the full 256-pixels-per-tile grid, before
                // the 8x sampling.
                it.resolution = TileSystemWebMercator.GroundResolution(begin_lat, zoomLevel)
            }
        }

        // 小端字节序转 float
        private fun byteArrayToFloat(b: ByteArray, offset: Int): Float {
            // The masks drop the sign extension of each shifted byte; e.g. bytes 00 00 80 3F give
            // bits 0x3F800000, which is 1.0f.
            val intBits = (b[offset + 0].toInt() and 0xFF) or ((b[offset + 1].toInt() shl 8) and 0xFFFF) or ((b[offset + 2].toInt() shl 16) and 0xFFFFFF) or (b[offset + 3].toInt() shl 24)
            return Float.fromBits(intBits)
        }
    }
}
