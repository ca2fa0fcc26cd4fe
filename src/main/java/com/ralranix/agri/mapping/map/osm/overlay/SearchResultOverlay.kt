/*
 * Draws search results: a marker bitmap for each POI result, and a land polygon through LandRender
 * for each LAND result. Results are drawn in list order, so later ones cover earlier ones. data is
 * read on each draw, and assigning it does not trigger a redraw.
 */
package com.ralranix.agri.mapping.map.osm.overlay

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint

import com.ralranix.agri.location.JZLocationConverter
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.osmdroid.overlay.OsmOverlay
import com.ralranix.agri.mapping.R
import com.ralranix.agri.mapping.map.util.LandRender
import com.ralranix.agri.mapping.model.Land
import com.ralranix.agri.mapping.model.SearchPOI
import com.ralranix.agri.mapping.model.SearchResult

import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView

class SearchResultOverlay(map: IMap) : OsmOverlay(map) {

    var data: List<SearchResult>? = null
    private val landRender = LandRender(map.view.context)
    private val markerBitmap: Bitmap = BitmapFactory.decodeResource(map.view.context.resources, R.drawable.mapping_ic_search_marker)
    private val paint = Paint().apply {
        isAntiAlias = true
    }

    override fun draw(canvas: Canvas?, mapView: MapView?, shadow: Boolean) {
        // A hidden overlay, the shadow pass, a missing canvas or view, and null or empty data all
        // draw nothing.
        if (isVisible.not()) {
            return
        }
        if (shadow) {
            return
        }
        val cvs = canvas ?: return
        val mv = mapView ?: return
        val dt = data ?: return
        if (dt.isEmpty()) {
            return
        }
        for (item in dt) {
            when (item.type) {
                SearchResult.Type.POI -> {
                    val pj = mv.projection
                    val poi = item.result as? SearchPOI
                    if (poi != null) {
                        // position is split as longitude then latitude: "120.5,30.2" gives lng
                        // 120.5 and lat 30.2. dropLastWhile removes trailing empty parts left by a
                        // final comma.
                        val poiPos = poi.position.split(",").dropLastWhile { it.isEmpty() }.toTypedArray()
                        val lat = poiPos[1].toDouble()
                        val lng = poiPos[0].toDouble()
                        // The parsed coordinates pass through JZLocationConverter.gcj02ToWgs84
                        // before they are projected to pixels.
                        val wgs84 = JZLocationConverter.gcj02ToWgs84(JZLocationConverter.LatLng(lat, lng))
                        val point = pj.toPixels(GeoPoint(wgs84.latitude, wgs84.longitude), null)
                        // Centers the bitmap on the point: a 40 by 60 bitmap at pixel (300,400) is
                        // drawn from (280,370).
                        cvs.drawBitmap(markerBitmap, (point.x - markerBitmap.width / 2).toFloat(), (point.y - markerBitmap.height / 2).toFloat(), paint)
                    }
                }
                SearchResult.Type.LAND -> {
                    // Results whose payload is not a Land, or whose gis is null, are skipped.
                    val land = (item.result as? Land)?.gis
                    if (land != null) {
                        landRender.onRender(cvs, mv, land, false)
                    }
                }

                else -> {

                }
            }

        }
    }

}
