/*
 * Draws a download area over an osmdroid map as a yellow-outlined polygon with a translucent fill,
 * plus a red square for every tile key. setBound and setTiles replace the lists wholesale. Each
 * draw re-projects both lists to screen pixels, so the shapes follow pans and zooms. The bound is
 * painted first, so tile squares sit on top of it.
 */
package com.xa.xdk.gis.ui

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect

import com.ralranix.agri.map.osmdroid.overlay.OsmdroidMapOverlay
import com.dorravia.support.geo.ILatLng

import org.osmdroid.util.GeoPoint
import org.osmdroid.util.MapTileIndex
import org.osmdroid.views.MapView
import org.osmdroid.views.Projection

/**
 * 下载边界绘制
 */
class MapDownloadBoundOverlay : OsmdroidMapOverlay() {
    private val path = Path()
    private var bound = mutableListOf<ILatLng>()
    private var tiles = mutableListOf<Long>()
    private val boundStrokePaint = Paint()
    private val boundFillPaint = Paint()
    private val tilePaint = Paint()
    private val rect = Rect()

    init {
        boundStrokePaint.apply {
            color = Color.YELLOW
            style = Paint.Style.STROKE
            strokeWidth = 6f
        }
        boundFillPaint.apply {
            // ARGB int giving a translucent black fill.
            color = 0x40000000
            style = Paint.Style.FILL
        }
        tilePaint.apply {
            color = Color.RED
            style = Paint.Style.STROKE
            strokeWidth = 2f
        }
    }

    override fun draw(canvas: Canvas, mapView: MapView, pj: Projection) {
        drawBound(canvas, mapView)
        drawTiles(canvas, mapView)
    }

    private fun drawBound(canvas: Canvas, mapView: MapView) {
        if (bound.isEmpty()) return
        val projection = mapView.projection
        // rewind clears the previous frame's contour but keeps the Path object for reuse.
        path.rewind()
        projection.toPixels(GeoPoint(bound.first().latitude, bound.first().longitude), null)
            .apply {
                path.moveTo(x.toFloat(), y.toFloat())
            }
        // Iteration starts again at the first point, so it repeats as a zero-length segment right
        // after moveTo.
        bound.forEach { ll ->
            projection.toPixels(GeoPoint(ll.latitude, ll.longitude), null).apply {
                path.lineTo(x.toFloat(), y.toFloat())
            }
        }

        // Fill is drawn before stroke so the yellow outline stays on top. Filling treats the open
        // contour as closed.
        canvas.drawPath(path, boundFillPaint)
        canvas.drawPath(path, boundStrokePaint)
    }

    private fun drawTiles(canvas: Canvas, mapView: MapView) {
        if (tiles.isEmpty()) return
        tiles.forEach { tile ->
            val zoom = MapTileIndex.getZoom(tile)
            val x = MapTileIndex.getX(tile)
            val y = MapTileIndex.getY(tile)
            val tileSystem = MapView.getTileSystem()
            val topLeft = mapView.projection.toPixels(
                GeoPoint(tileSystem.getLatitudeFromTileY(y, zoom), tileSystem.getLongitudeFromTileX(x, zoom)), null
            )
            val bottomRight = mapView.projection.toPixels(
                GeoPoint(tileSystem.getLatitudeFromTileY(y + 1, zoom), tileSystem.getLongitudeFromTileX(x + 1, zoom)), null
            )
            // One Rect is overwritten for every tile.
            rect.set(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y)
            canvas.drawRect(rect, tilePaint)
        }
    }

    fun setBound(bound: List<ILatLng>) {
        // Copies the list, so later changes to the caller's list are not drawn. No redraw is
        // triggered here.
        this.bound = bound.toMutableList()
    }

    fun setTiles(tiles: List<Long>) {
        this.tiles = tiles.toMutableList()
    }
}
