package com.ralranix.support.gis.dsm

import android.graphics.Point
import com.dorravia.support.geo.LatLng
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.cos
import kotlin.math.exp
import kotlin.math.floor
import kotlin.math.ln
import kotlin.math.sin

/**
 * The web-Mercator tile grid of the DSM tiles (the same grid as the map's tiles): pixels of a
 * level's whole map, the tiles they fall in, and the ground size of a pixel.
 */
class DSMTileSystem(val tileSize: Int = 256) {

    fun mapSize(level: Int): Long = tileSize.toLong() shl level

    /** The pixel of the whole map at level that holds lat/lng. */
    fun latLngToPixel(lat: Double, lng: Double, level: Int, reuse: Point? = null): Point {
        val la = lat.coerceIn(MIN_LATITUDE, MAX_LATITUDE)
        val lo = lng.coerceIn(-180.0, 180.0)
        val x = (lo + 180) / 360
        val sinLat = sin(la * PI / 180)
        val y = 0.5 - ln((1 + sinLat) / (1 - sinLat)) / (4 * PI)
        val size = mapSize(level)
        val out = reuse ?: Point()
        out.x = floor(x * size).toLong().coerceIn(0, size - 1).toInt()
        out.y = floor(y * size).toLong().coerceIn(0, size - 1).toInt()
        return out
    }

    /** The tile at level where lat/lng lies. */
    fun latLngToTile(lat: Double, lng: Double, level: Int, reuse: Point? = null): Point {
        val p = latLngToPixel(lat, lng, level, reuse)
        p.x /= tileSize
        p.y /= tileSize
        return p
    }

    /** The pixel inside its tile where lat/lng lies. */
    fun getPointInTile(lat: Double, lng: Double, level: Int): Point {
        val p = latLngToPixel(lat, lng, level)
        p.x %= tileSize
        p.y %= tileSize
        return p
    }

    /** The whole-map pixel of a tile's north-west corner. */
    fun tileToPixel(x: Int, y: Int): Point = Point(x * tileSize, y * tileSize)

    /** The position of a whole-map pixel at level. */
    fun pixelToLatLng(px: Int, py: Int, level: Int): LatLng {
        val size = mapSize(level).toDouble()
        val x = px / size - 0.5
        val y = 0.5 - py / size
        val lat = 90 - 360 * atan(exp(-y * 2 * PI)) / PI
        return LatLng(lat, 360 * x)
    }

    /** Metres on the ground of one pixel at lat and level. */
    fun getResolution(lat: Double, level: Int): Double =
        cos(lat.coerceIn(MIN_LATITUDE, MAX_LATITUDE) * PI / 180) * 2 * PI * EARTH_RADIUS / mapSize(level)

    /** The little-endian float at offset. */
    fun byteArrayToFloat(src: ByteArray, offset: Int): Float {
        val bits = (src[offset].toInt() and 0xFF) or
                ((src[offset + 1].toInt() and 0xFF) shl 8) or
                ((src[offset + 2].toInt() and 0xFF) shl 16) or
                ((src[offset + 3].toInt() and 0xFF) shl 24)
        return java.lang.Float.intBitsToFloat(bits)
    }

    companion object {
        const val EARTH_RADIUS = 6378137.0
        const val MIN_LATITUDE = -85.05112878
        const val MAX_LATITUDE = 85.05112878
    }
}
