/*
 * Draws outlined, faintly filled green squares for a list of DSM tile keys over an osmdroid map.
 * setTiles replaces the list. Each draw re-projects every tile's corners to screen pixels through
 * this overlay's own Web Mercator tile system.
 */
package com.xa.xdk.gis.ui

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect

import com.xa.xdk.gis.util.TileDownloadConfig
import com.ralranix.agri.map.osmdroid.overlay.OsmdroidMapOverlay

import org.osmdroid.util.GeoPoint
import org.osmdroid.util.MapTileIndex
import org.osmdroid.util.TileSystemWebMercator
import org.osmdroid.views.MapView
import org.osmdroid.views.Projection

/**
 * 下载DSM瓦片绘制
 */
class MapDownloadDSMOverlay : OsmdroidMapOverlay() {

    /**
     * Packed tile keys, decoded with MapTileIndex. An empty list draws nothing.
     */
    private var tiles = mutableListOf<Long>()
    private val boundStrokePaint = Paint()
    private val boundFillPaint = Paint()
    private val tileStrokePaint = Paint()
    private val tileFillPaint = Paint()
    private val textPaint = Paint()

    private val textMargin = 8f

    private val tileSystem = TileSystemWebMercator()
    private val rect = Rect()

    init {
        boundStrokePaint.apply {
            color = Color.YELLOW
            style = Paint.Style.STROKE
            strokeWidth = 6f
        }
        boundFillPaint.apply {
            color = 0x40000000
            style = Paint.Style.FILL
        }
        tileStrokePaint.apply {
            // The literal exceeds Int range, so it is a Long and needs toInt(). 0x1000FF00 below
            // fits in Int directly.
            color = 0x8000FF00.toInt()
            style = Paint.Style.STROKE
            strokeWidth = 3f
        }
        tileFillPaint.apply {
            color = 0x1000FF00
            style = Paint.Style.FILL
        }

        textPaint.apply {
            color = 0x8000FF00.toInt()
            textSize = 10f
        }
    }

    override fun draw(canvas: Canvas, mapView: MapView, pj: Projection) {
        drawTiles(canvas, mapView)
    }

    private fun drawTiles(canvas: Canvas, mapView: MapView) {
        if (tiles.isEmpty()) return
        val projection = mapView.projection
        tiles.forEach { tile ->
            val zoom = MapTileIndex.getZoom(tile)
            val x = MapTileIndex.getX(tile)
            val y = MapTileIndex.getY(tile)

            // Corners use TileDownloadConfig.DSM_MAX_LEVEL rather than the decoded zoom, so x and
            // y are read as tile indices at that level.
            val tileLat = tileSystem.getLatitudeFromTileY(y, TileDownloadConfig.DSM_MAX_LEVEL)
            val tileLng = tileSystem.getLongitudeFromTileX(x, TileDownloadConfig.DSM_MAX_LEVEL)
            // y + 1 and x + 1 give the opposite corner; for x=10, y=20 the square runs to the
            // corner of tile (11, 21).
            val tileLatNext = tileSystem.getLatitudeFromTileY(y + 1, TileDownloadConfig.DSM_MAX_LEVEL)
            val tileLngNext = tileSystem.getLongitudeFromTileX(x + 1, TileDownloadConfig.DSM_MAX_LEVEL)

            val point0 = projection.toPixels(GeoPoint(tileLat, tileLng),null)
            val point1 = projection.toPixels(GeoPoint(tileLatNext, tileLngNext),null)

            // rect is shared by all tiles and overwritten field by field.
            rect.left = point0.x
            rect.top = point0.y
            rect.right = point1.x
            rect.bottom = point1.y

            // Fill is drawn first, then stroke, so the outline stays visible over the fill.
            canvas.drawRect(rect, tileFillPaint)
            canvas.drawRect(rect, tileStrokePaint)
        }
    }

    fun setTiles(tiles: List<Long>) {
        // Copies the input list. The new tiles appear on the next draw.
        this.tiles = tiles.toMutableList()
    }
}
