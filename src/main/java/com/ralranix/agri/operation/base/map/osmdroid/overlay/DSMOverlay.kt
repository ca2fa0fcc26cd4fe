/*
 * Paints DSM tiles and a clip boundary onto an osmdroid map. Tiles handed in through setTileBounds
 * are drawn on each frame as images when MapOption.dsmTile is on, and as light gray outlines when
 * MapOption.dsmTileStroke is on. Each tile is a square whose side is 256 times the tile system's
 * resolution at the tile's origin latitude and level. Decoded tile images stay in a path-keyed
 * cache until cleanCache is called, and once setClipBound has been called a dark gray rectangle
 * with a level label marks the clip area on every later frame.
 */
package com.ralranix.agri.operation.base.map.osmdroid.overlay

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

import com.ralranix.agri.operation.base.map.interfaces.IDSMOverlay
import com.ralranix.agri.operation.base.map.osmdroid.MapOption
import com.ralranix.agri.operation.base.map.osmdroid.overlay.base.OsmdroidOverlay
import com.ralranix.agri.operation.base.map.util.DrawUtil
import com.ralranix.agri.operation.base.util.dev.RouteFileUtil
import com.ralranix.agri.operation.base.util.dsm.DSMUtil
import com.ralranix.support.gis.dsm.DSMTileFile
import com.ralranix.support.gis.dsm.DSMTileSystem
import com.dorravia.support.geo.LatLng

import java.io.File

import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.Projection

class DSMOverlay : OsmdroidOverlay(), IDSMOverlay {

    /**
     * Decoded tile images keyed by file path; entries are only added, never replaced, and are
     * removed only by cleanCache.
     */
    private val cache = HashMap<String, Drawable>()
    private var clipDrawable: Drawable? = null
    private var clipMapImageFile: File? = null

    private var tiles: List<DSMTileFile>? = null
    private var boundTiles: List<DSMTileFile>? = null

    private var showImage = true
    /**
     * Scratch list reused by showImage, so iteration runs over a copy of the caller's list.
     */
    private val temp = ArrayList<DSMTileFile>()
    /**
     * One Paint shared by every drawing step, so each step sets its own style, width and color
     * before drawing.
     */
    private val paint = Paint()

    private val tileSystem = DSMTileSystem()

    // 剪裁范围
    private var showClipBound = false
    private var leftTopLatLng = LatLng()
    private var rightBottomLatLng = LatLng()

    // 剪裁底图
    private val clipBase = LatLng()
    private var reloadClip = false
    private val rect = Rect()

    init {
        clipMapImageFile = File(RouteFileUtil.devDirPath, "clip.png")
    }

    override fun reloadClip(lat: Double, lng: Double) {
        clipBase.latitude = lat
        clipBase.longitude = lng
        reloadClip = true
    }

    override fun draw(canvas: Canvas, mapView: MapView, pj: Projection) {
        // An empty or unset tile list draws no tiles, but the clip boundary below is still drawn.
        boundTiles?.let {
            if (it.isNotEmpty()) {
                if (MapOption.dsmTile) {
                    showImage(mapView, it, pj, canvas)
                }
                if (MapOption.dsmTileStroke) {
                    it.forEach { file ->
                        val topLeftPoint = pj.toPixels(GeoPoint(file.originLat, file.originlng), null)
                        val res = tileSystem.getResolution(file.originLat, file.z)
                        // Edge length in meters is 256 times the resolution; at 0.5 m per pixel a
                        // tile spans 128 m, which at 2 screen pixels per meter becomes a 256 px
                        // square.
                        val tileWidth = pj.metersToPixels((256 * res).toFloat())
                        rect.left = topLeftPoint.x
                        rect.top = topLeftPoint.y
                        rect.right = (topLeftPoint.x + tileWidth).toInt()
                        rect.bottom = (topLeftPoint.y + tileWidth).toInt()
                        paint.style = Paint.Style.STROKE
                        paint.strokeWidth = dp2px(0.5f)
                        paint.color = Color.LTGRAY
                        canvas.drawRect(rect, paint)
                    }
                }
            }
        }

        // Stays on for every frame after the first setClipBound call; nothing shown here turns it
        // off.
        if (showClipBound) {
            val leftTopPoint = pj.toPixels(GeoPoint(leftTopLatLng.latitude, leftTopLatLng.longitude), null)
            val rightBottomPoint = pj.toPixels(GeoPoint(rightBottomLatLng.latitude, rightBottomLatLng.longitude), null)
            rect.left = leftTopPoint.x
            rect.top = leftTopPoint.y
            rect.right = rightBottomPoint.x
            rect.bottom = rightBottomPoint.y
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = dp2px(1f)
            paint.color = Color.DKGRAY
            canvas.drawRect(rect, paint)

            // The label box is filled while the paint still holds the dark gray set for the
            // outline, and only then does the color switch to white for the text.
            paint.style = Paint.Style.FILL
            paint.textSize = dp2px(10f)
            val offset = dp2px(2f)
            val text = "DSM: LV${DSMUtil.DSM_LEVEL}"
            val textWidth = paint.measureText(text)
            rect.left = leftTopPoint.x
            // The box sits directly above the boundary's top edge, one text height plus a 2 dp gap
            // tall and as wide as the measured text.
            rect.top = (leftTopPoint.y - paint.textSize - offset).toInt()
            rect.right = (rect.left + textWidth).toInt()
            rect.bottom = leftTopPoint.y
            canvas.drawRect(rect, paint)
            rect.left = leftTopPoint.x
            rect.top = leftTopPoint.y
            paint.color = Color.WHITE
            // The text baseline sits the gap's height above the boundary's top edge, inside the
            // filled box.
            canvas.drawText(text, rect.left.toFloat(), rect.top - offset, paint)
        }
    }

    private fun showImage(mapView: MapView, tiles: List<DSMTileFile>, pj: Projection, canvas: Canvas) {
        temp.clear()
        temp.addAll(tiles)
        temp.forEach { tileFile ->
            tileFile.imageFile?.let { imageFile ->
                if (!imageFile.exists()) {
                    return@let
                }
                val key = imageFile.path
                val drawable: Drawable?
                if (!cache.containsKey(key)) {
                    drawable = BitmapDrawable.createFromPath(imageFile.path)
                    drawable?.let {
                        cache[key] = it
                    }
                } else {
                    drawable = cache[key]
                }
                drawable?.let {
                    val topLeftPoint = pj.toPixels(GeoPoint(tileFile.originLat, tileFile.originlng), null)
                    var width = 0f
                    var height = 0f
                    // Only bitmap drawables get a size, and any other drawable is given zero-size
                    // bounds at the tile origin.
                    if (it is BitmapDrawable) {
                        val res = tileSystem.getResolution(tileFile.originLat, tileFile.z)
                        width = pj.metersToPixels((256 * res).toFloat())
                        height = pj.metersToPixels((256 * res).toFloat())
                    }
                    it.setBounds(topLeftPoint.x, topLeftPoint.y, (topLeftPoint.x + width).toInt(), (topLeftPoint.y + height).toInt())
                    it.draw(canvas)

                    if (SHOW_GRID) {
                        paint.style = Paint.Style.STROKE
                        paint.strokeWidth = dp2px(1f)
                        paint.color = DrawUtil.getAlphaColor(Color.CYAN, 128)
                        canvas.drawRect(it.bounds, paint)
                    }

                    if (SHOW_INFO) {
                        // Tile x/y indices are labelled only at zoom 18 or closer.
                        if (mapView.zoomLevelDouble >= 18) {
                            paint.style = Paint.Style.FILL
                            paint.textSize = dp2px(10f)
                            paint.color = Color.WHITE
                            canvas.drawText("${tileFile.x}, ${tileFile.y}", topLeftPoint.x + dp2px(8f), topLeftPoint.y + dp2px(18f), paint)
                        }
                    }
                }
            }
        }
    }

    private fun showClipImage(mapView: MapView, pj: Projection, canvas: Canvas) {
        if (clipMapImageFile?.exists() == false) {
            return
        }
        if (reloadClip) {
            clipDrawable = BitmapDrawable.createFromPath(clipMapImageFile?.path)
            reloadClip = false
        }
        clipDrawable?.let {
            val topLeftPoint = pj.toPixels(GeoPoint(clipBase.latitude, clipBase.longitude), null)
            var width = 0f
            var height = 0f
            if (it is BitmapDrawable) {
                val res = tileSystem.getResolution(clipBase.latitude, 21)
                width = pj.metersToPixels((it.intrinsicWidth * res).toFloat())
                height = pj.metersToPixels((it.intrinsicHeight * res).toFloat())
            }
            it.setBounds(topLeftPoint.x, topLeftPoint.y, (topLeftPoint.x + width).toInt(), (topLeftPoint.y + height).toInt())
            it.draw(canvas)
        }
    }

    override fun setClipBound(latSouth: Double, lngWest: Double, latNorth: Double, lngEast: Double) {
        // North and west form the top-left corner and south and east the bottom-right, matching
        // screen coordinates where y grows downward.
        leftTopLatLng.latitude = latNorth
        leftTopLatLng.longitude = lngWest
        rightBottomLatLng.latitude = latSouth
        rightBottomLatLng.longitude = lngEast

        showClipBound = true
    }

    override fun setTileBounds(tiles: List<DSMTileFile>) {
        this.boundTiles = tiles
    }

    override fun cleanCache() {
        cache.clear()
    }

    override fun setTiles(list: List<DSMTileFile>) {
        this.tiles = list
    }

    override fun dispose() {
        super.dispose()
        // Clears only the scratch list; cached drawables stay until cleanCache.
        temp.clear()
    }

    companion object {
        /**
         * Global debug switches shared by every instance: SHOW_GRID outlines each drawn tile image
         * in semi-transparent cyan, and SHOW_INFO writes its tile indices.
         */
        var SHOW_GRID = false
        var SHOW_INFO = false
    }
}
