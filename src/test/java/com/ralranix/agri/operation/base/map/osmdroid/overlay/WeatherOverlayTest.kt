/*
 * Runs WeatherOverlay against a local cloud server. The map view is sized to 400 by 400 and
 * centred on the image bounds. One draw before the download must paint nothing. Then
 * getWeatherImage loads the image and closes the dialog, and a second draw must show the image
 * colour at the centre while the corner stays empty.
 */
package com.ralranix.agri.operation.base.map.osmdroid.overlay

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.ralranix.agri.base.widget.dialog.LoadingDialog
import com.ralranix.agri.map.osmdroid.OsmMapImpl
import com.ralranix.cloud.Cloud
import com.ralranix.cloud.cma.model.CmaBean
import com.xa.xdk.common.Res
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stubs.server.CloudServer
import java.awt.Color

/**
 * The weather overlay downloads its image (here a tile of the cloud stand-in, one solid
 * colour), closes the loading dialog, and then paints the image over the area it covers.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WeatherOverlayTest {
    @Test
    fun downloadedImageIsDrawnOverItsArea() {
        val app = RuntimeEnvironment.getApplication()
        Res.init(app)
        val server = CloudServer(0).start()
        // The server address is set as a system property before Cloud.init. The finally block
        // clears it so later tests do not see it.
        System.setProperty("cloud.url", server.url())
        try {
            Cloud.init(app)
            val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
            val map = OsmMapImpl(activity)
            val view = map.view as MapView
            // The measured and laid-out size gives the map a pixel area to project onto. At 400 by
            // 400 the centre pixel (200, 200) lies at 29, 110.
            view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
            view.layout(0, 0, 400, 400)
            view.controller.setZoom(WeatherOverlay.STANDARD_ZOOM_LEVEL)
            // 29, 110 is the middle of the bounds below: (22 + 36) / 2 = 29 and (102 + 118) / 2 =
            // 110.
            view.controller.setCenter(GeoPoint(29.0, 110.0))
            // about 16 degrees a side, 250 pixels at the image's own zoom; the draw takes the first
            // corner as south-west and the second as north-east
            val overlay = WeatherOverlay(map, CmaBean().apply {
                url = server.url() + "tiles/4/13/6.png"
                bounds = listOf(listOf(22.0, 102.0), listOf(36.0, 118.0))
            })
            map.overlayManager.add(overlay)
            // Each call draws into a fresh transparent bitmap. Pixel (20, 20) is 180 pixels from
            // the centre, beyond half of the roughly 250-pixel image, so it must stay 0.
            fun centre(): Int = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888).also {
                overlay.draw(Canvas(it), view, false)
                assertEquals(0, it.getPixel(20, 20))
            }.getPixel(200, 200)
            assertEquals(0, centre())

            val dialog = LoadingDialog().show(activity.supportFragmentManager)
            // Idling lets the dialog's show commit so that isAdded is true. Otherwise the wait
            // loop below would end at once.
            shadowOf(Looper.getMainLooper()).idle()
            overlay.getWeatherImage(dialog)
            val end = System.currentTimeMillis() + 10000
            // Idling the main looper on each pass runs the dismissal once the image has loaded,
            // with a 10-second cap.
            while (dialog.isAdded && System.currentTimeMillis() < end) {
                Thread.sleep(20)
                shadowOf(Looper.getMainLooper()).idle()
            }
            assertFalse(dialog.isAdded)
            // the stand-in's tile 4/13/6 has hue 5/12
            assertEquals(Color.getHSBColor(5 / 12f, 0.35f, 0.85f).rgb, centre())
        } finally {
            server.stop()
            System.clearProperty("cloud.url")
        }
    }
}
