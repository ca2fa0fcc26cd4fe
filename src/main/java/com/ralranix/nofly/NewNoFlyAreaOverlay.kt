/*
 * Keeps a drawable copy of each no-fly area and paints it on the osmdroid map. Assigning areas
 * rebuilds items, and draw reads only items, so items may also be set directly. For each item,
 * draw projects geographic positions to screen pixels and paints a translucent fill, then an
 * outline. Circles, and any item with fewer than three points, are drawn from lat/lng and radius;
 * the rest are drawn as closed paths. The paints, path and pixel point are shared by every item
 * and frame, so each item's colours are set before it is drawn.
 */
package com.ralranix.nofly

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import com.dorravia.support.geo.LatLng
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.osmdroid.overlay.OsmOverlay
import com.ralranix.nofly.model.NoFlyArea
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView

/**
 * Draws no-fly areas: red where flying is forbidden, green where the whitelist lifts the ban.
 */
open class NewNoFlyAreaOverlay(map: IMap) : OsmOverlay(map) {

    open class Item {
        var id: Long = 0
        var type: Int = NoFlyArea.TYPE_CIRCLE
        var lat: Double = 0.0
        var lng: Double = 0.0
        var radius: Double = 0.0
        var points: List<LatLng> = emptyList()
        var isWhite: Boolean = false
    }

    /**
     * The list draw iterates on every frame; it is replaced whole, never changed in place.
     */
    var items: List<Item> = emptyList()

    /** Setting the areas sets the items drawn. */
    var areas: List<NoFlyArea> = emptyList()
        set(value) {
            field = value
            // Each assignment builds fresh Item copies, so later changes to a NoFlyArea show only
            // after areas is set again.
            items = value.map { area ->
                Item().also {
                    it.id = area.id
                    it.type = area.type
                    it.lat = area.lat
                    it.lng = area.lng
                    it.radius = area.radius
                    // A null points list leaves the empty default, which sends the item to the
                    // circle branch in draw.
                    area.points?.let { points -> it.points = points }
                    it.isWhite = area.isWhite
                }
            }
        }

    private val fill = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val stroke = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = 3f }
    private val path = Path()
    /**
     * Passed as the reuse argument of toPixels, so each result is read before the next projection
     * overwrites it.
     */
    private val reused = android.graphics.Point()

    override fun draw(canvas: Canvas?, mapView: MapView?, shadow: Boolean) {
        // Nothing is painted on the shadow pass or while the overlay is hidden.
        if (shadow || canvas == null || mapView == null || !isVisible) return
        val pj = mapView.projection
        for (item in items) {
            // The paints are shared across items, so both colours are reassigned on every item.
            fill.color = if (item.isWhite) 0x3300C853 else 0x33FF1744
            stroke.color = if (item.isWhite) 0xFF00C853.toInt() else 0xFFFF1744.toInt()
            // A polygon with fewer than three points cannot enclose anything, so it falls back to
            // its centre and radius; with radius 0 the circle has no size.
            if (item.type == NoFlyArea.TYPE_CIRCLE || item.points.size < 3) {
                val c = pj.toPixels(GeoPoint(item.lat, item.lng), reused)
                // Metres become pixels at the item's own latitude and the current zoom level, so
                // the circle keeps its ground size while zooming.
                val r = pj.metersToPixels(item.radius.toFloat(), item.lat, pj.zoomLevel)
                canvas.drawCircle(c.x.toFloat(), c.y.toFloat(), r, fill)
                canvas.drawCircle(c.x.toFloat(), c.y.toFloat(), r, stroke)
            } else {
                // rewind drops the previous item's contour but keeps the path's storage for reuse.
                path.rewind()
                item.points.forEachIndexed { i, p ->
                    val s = pj.toPixels(GeoPoint(p.latitude, p.longitude), reused)
                    if (i == 0) path.moveTo(s.x.toFloat(), s.y.toFloat()) else path.lineTo(s.x.toFloat(), s.y.toFloat())
                }
                // Closing joins the last point back to the first, so the outline and fill cover
                // the whole ring.
                path.close()
                canvas.drawPath(path, fill)
                canvas.drawPath(path, stroke)
            }
        }
    }
}
