/*
 * Renders a MapDownloadBoundOverlay through OsmMapImpl's overlay manager onto bitmaps with native
 * graphics, so pixel colours can be read back. A small square around 23.1, 113.2 gives
 * LatLngBounds whose centre places the camera, the overlay is added under a tag, and each frame is
 * painted by calling the MapView overlay manager's onDraw directly. The frame must show the shade
 * at the centre and yellow on the east edge, the shadow pass must paint nothing, and hiding the
 * overlay must disable it.
 */
package com.ralranix.agri.map.osmdroid.overlay

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import com.dorravia.support.geo.LatLng
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.core.model.LatLngBounds
import com.ralranix.agri.map.osmdroid.OsmMapImpl
import com.xa.xdk.gis.ui.MapDownloadBoundOverlay
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.config.Configuration
import org.osmdroid.views.MapView
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

/**
 * M5: a download bound, centred with its LatLngBounds as ExpressRouteEditor does, is drawn by the
 * map's overlay manager through the overlay base, in the frame's single pass and only while visible.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OsmdroidMapOverlayTest {
    @Test
    fun boundIsCentredAndDrawnOnlyWhileVisible() {
        val context = RuntimeEnvironment.getApplication()
        Configuration.getInstance().osmdroidBasePath = context.cacheDir
        Configuration.getInstance().osmdroidTileCache = context.cacheDir
        val map: IMap = OsmMapImpl(context)
        val view = map.view as MapView
        view.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 800, 600)
        // only the overlay is to paint the frame
        view.overlayManager.tilesOverlay.isEnabled = false

        val square = listOf(LatLng(23.099, 113.199), LatLng(23.101, 113.199), LatLng(23.101, 113.201),
            LatLng(23.099, 113.201))
        val bounds = LatLngBounds.fromPoints(square)
        // The square spans 23.099 to 23.101 and 113.199 to 113.201, so its centre is exactly 23.1,
        // 113.2, and 23.102 lies outside.
        assertEquals(23.1, bounds.center.latitude, 1e-9)
        assertEquals(113.2, bounds.center.longitude, 1e-9)
        assertTrue(bounds.contains(LatLng(23.1005, 113.2005)))
        assertFalse(bounds.contains(LatLng(23.102, 113.2)))
        // Zoom and centre are both set before toScreenPoint, so the screen points come from the
        // final camera.
        map.camera.zoomTo(16.0)
        map.camera.center = bounds.center

        val overlay = MapDownloadBoundOverlay()
        overlay.setBound(square)
        map.overlayManager.add(overlay, "bound")
        // Each call paints into a fresh transparent bitmap, so any non-zero pixel comes from the
        // enabled overlays alone.
        fun frame(): Bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).also {
            view.overlayManager.onDraw(Canvas(it), view)
        }
        val centre = overlay.toScreenPoint(view.projection, bounds.center)
        val east = overlay.toScreenPoint(view.projection, LatLng(23.1, 113.201))
        // The east point must sit well right of the 400 centre column, so the edge and centre
        // pixels are distinct.
        assertTrue(east.x > 430)
        val shown = frame()
        // the shade once, not twice over from a shadow pass, and the yellow edge on the east side
        assertEquals(0x40000000, shown.getPixel(centre.x, centre.y))
        assertEquals(Color.YELLOW, shown.getPixel(east.x, east.y))
        Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).also {
            // Drawn with the shadow flag set, the overlay leaves the centre pixel fully
            // transparent, 0.
            overlay.draw(Canvas(it), view, true)
            assertEquals(0, it.getPixel(centre.x, centre.y))
        }

        overlay.isVisible = false
        // Hiding the overlay also turns off isEnabled, which osmdroid's overlay manager checks
        // before drawing, so the next frame stays empty at the edge.
        assertFalse(overlay.isEnabled)
        assertEquals(0, frame().getPixel(east.x, east.y))
        map.dispose()
    }
}
