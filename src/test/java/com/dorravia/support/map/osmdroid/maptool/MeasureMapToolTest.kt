/*
 * Drives MeasureMapTool under Robolectric on a laid-out MapView. Showing the tool adds a panel
 * fragment and a MeasureMapOverlay. Each mark press adds the map centre as a point, and distance
 * and area follow those points. Close removes both the overlay and the shown state. A second test
 * checks that two show calls made before the transaction runs add only one panel.
 */
package com.dorravia.support.map.osmdroid.maptool

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.config.Configuration
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MeasureMapToolTest {
    @Test
    fun thePanelMarksTheMapCentreAndCloseTakesTheOverlayOff() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // Points osmdroid's base path and tile cache at the activity's cache directory, so the
        // MapView's storage lies in the test app's own files.
        Configuration.getInstance().osmdroidBasePath = activity.cacheDir
        Configuration.getInstance().osmdroidTileCache = activity.cacheDir
        val mapView = MapView(activity)
        // Gives the map a fixed size of 800 by 600; a view that was never laid out has zero width
        // and height.
        mapView.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY))
        mapView.layout(0, 0, 800, 600)
        mapView.controller.setZoom(20.0)

        val tool = MeasureMapTool(activity.supportFragmentManager, mapView)
        tool.show(android.R.id.content)
        // Show goes through a fragment transaction, which runs only once the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(tool.isShowed)
        val panel = activity.supportFragmentManager.findFragmentByTag("MEASURE_TOOL")!!.requireView()
        assertTrue(mapView.overlayManager.any { it is MeasureMapOverlay })

        fun markAt(lat: Double, lng: Double) {
            mapView.controller.setCenter(GeoPoint(lat, lng))
            panel.findViewById<View>(R.id.btn_mark)!!.performClick()
        }
        markAt(23.0, 113.0)
        markAt(23.001, 113.001)
        // about 150 m to the north-east
        assertEquals(150.0, tool.distance, 2.0)
        assertEquals(tool.distanceString, panel.findViewById<TextView>(R.id.tv_distance)!!.text.toString())
        // a point due north of the last, then one due east: a right triangle of about 111 m by 102 m
        tool.clear()
        markAt(23.0, 113.0)
        markAt(23.001, 113.0)
        markAt(23.001, 113.001)
        // Distance is the path's length, about 111 + 102 m. Area is the closed triangle's, about
        // 111 × 102 / 2.
        assertEquals(213.0, tool.distance, 3.0)
        assertEquals(5690.0, tool.areaSize, 100.0)

        panel.findViewById<View>(R.id.btn_close)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(mapView.overlayManager.any { it is MeasureMapOverlay })
        assertFalse(tool.isShowed)
    }

    @Test
    fun showingTwiceBeforeThePanelAppearsAddsOnePanel() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        Configuration.getInstance().osmdroidBasePath = activity.cacheDir
        Configuration.getInstance().osmdroidTileCache = activity.cacheDir
        val tool = MeasureMapTool(activity.supportFragmentManager, MapView(activity))

        // The second call comes while the first call's fragment is committed but not yet added to
        // the manager.
        tool.show(android.R.id.content)
        tool.show(android.R.id.content)
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(tool.isShowed)
        assertEquals(1, activity.supportFragmentManager.fragments.count { it is MeasureFragment })
    }
}
