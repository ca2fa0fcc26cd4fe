/*
 * Adapts osmdroid's Overlay to IMapOverlay. Visibility maps onto osmdroid's enabled flag, and the
 * osmdroid draw callback is narrowed to one call of the abstract draw with the current projection.
 * Subclasses implement only that draw and can use toScreenPoint to turn coordinates into pixels.
 */
package com.ralranix.agri.map.osmdroid.overlay

import android.graphics.Canvas
import android.graphics.Point

import com.ralranix.agri.map.core.overlay.IMapOverlay
import com.dorravia.support.geo.ILatLng

import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.Projection
import org.osmdroid.views.overlay.Overlay

abstract class OsmdroidMapOverlay : Overlay(), IMapOverlay {

    private var density = 1f
    private var id: String = ""

    override fun getId(): String = id

    override fun setId(id: String) {
        this.id = id
    }
    abstract fun draw(canvas: Canvas, mapView: MapView, pj: Projection)
    override fun remove() {
    }

    override fun invalidate() {
    }

    /**
     * Visibility is osmdroid's enabled flag, so disabling the overlay through osmdroid also hides
     * it here.
     */
    override fun isVisible(): Boolean = isEnabled

    override fun setVisible(visible: Boolean) {
        isEnabled = visible
    }


    /**
     * Returns early on the shadow pass, when hidden, or on null arguments, so subclasses draw once
     * per frame with non-null arguments.
     */
    override fun draw(c: Canvas?, osmv: MapView?, shadow: Boolean) {
        if (shadow) {
            return
        }
        if (!isVisible){
            return
        }
        if (c == null || osmv == null) return
        val pj = osmv.projection
        draw(c, osmv, pj)
    }

    /**
     * No reuse point is passed, so osmdroid allocates a new Point on each call.
     */
    fun toScreenPoint(pj:Projection,latLng: ILatLng):Point{
        return pj.toPixels(GeoPoint(latLng.latitude, latLng.longitude), null)
    }

    override fun dispose() {
    }
}
