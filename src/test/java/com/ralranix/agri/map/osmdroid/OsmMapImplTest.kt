/*
 * Checks that OsmMapImpl, used only through IMap, carries camera moves, projection, overlay
 * management and tile source changes to the osmdroid MapView it wraps. The view is measured and
 * laid out at 800 by 600 by hand so the projection has a size, and osmdroid's base path and tile
 * cache point at the cache dir first.
 */
package com.ralranix.agri.map.osmdroid

import android.content.Context
import android.view.View
import org.robolectric.RuntimeEnvironment
import com.dorravia.support.geo.LatLng
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.osmdroid.overlay.OsmdroidMapOverlay
import com.ralranix.agri.map.osmdroid.tilesource.SatelliteTileSource
import android.graphics.Canvas
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.config.Configuration
import org.osmdroid.views.MapView
import org.osmdroid.views.Projection
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OsmMapImplTest {
    /**
     * An overlay that draws nothing, enough to test adding, lookup and removal by tag.
     */
    private class Marker : OsmdroidMapOverlay() {
        override fun draw(canvas: Canvas, mapView: MapView, pj: Projection) {}
    }

    @Test
    fun cameraProjectionOverlaysAndTilesActOnTheMapView() {
        val context: Context = RuntimeEnvironment.getApplication()
        Configuration.getInstance().osmdroidBasePath = context.cacheDir
        Configuration.getInstance().osmdroidTileCache = context.cacheDir
        val map: IMap = OsmMapImpl(context)
        val view = map.view
        view.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY))
        // Without a measured and laid-out size the projection has no centre pixel to map to.
        view.layout(0, 0, 800, 600)

        map.camera.setCenter(LatLng(23.1, 113.2))
        map.camera.zoomTo(16.0)
        // osmdroid keeps the centre to a whole pixel while it zooms: one pixel at zoom 16 is
        // about 2e-5 degree
        assertEquals(23.1, map.center.latitude, 2e-5)
        assertEquals(16.0, map.zoom, 1e-9)
        assertEquals(113.2, map.cameraPosition.target.longitude, 2e-5)

        val p = map.projection.toPixels(LatLng(23.1, 113.2))
        // The map is centred on this point, so it projects to the middle of the 800 by 600 view,
        // (400, 300), within a pixel.
        assertEquals(400.0, p.x, 1.0)
        assertEquals(300.0, p.y, 1.0)
        // Converting back drops the pixel fraction, hence the looser 1e-4 tolerance.
        val back = map.projection.fromPixels(p.x.toInt(), p.y.toInt())
        assertEquals(23.1, back.latitude, 1e-4)
        assertTrue(map.projection.latLngBounds.contains(LatLng(23.1, 113.2)))

        val overlay = Marker()
        map.overlayManager.add(overlay, "marker")
        assertSame(overlay, map.overlayManager.getOverlay("marker"))
        // The typed lookup returns the same instance as the untyped one.
        assertSame(overlay, map.overlayManager.getOverlay<Marker>("marker"))
        // The overlay lands in the MapView's own overlay manager, so osmdroid draws it, not just a
        // list kept by tag.
        assertTrue((view as MapView).overlayManager.contains(overlay))
        map.overlayManager.remove("marker")
        // After removal the tag no longer finds anything.
        assertNull(map.overlayManager.getOverlay("marker"))

        map.tileSource = SatelliteTileSource()
        assertTrue(map.tileSource is SatelliteTileSource)
        map.dispose()
    }
}
