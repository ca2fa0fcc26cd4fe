/*
 * Drives the measuring tool on a real osmdroid map inside a Robolectric activity: the map is laid
 * out and zoomed, the fragment is attached with an empty MeasureData, and each point is marked by
 * centring the camera and clicking the mark button. The test then reads distance and area from the
 * fragment's data and views, undoes a point and closes the tool. It also checks that the overlay
 * under MeasureToolFragment.KEY appears on attach and is gone after close.
 */
package com.ralranix.agri.map.osmdroid.tool

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.dorravia.support.geo.LatLng
import com.ralranix.agri.app.R
import com.ralranix.agri.map.osmdroid.OsmMapImpl
import com.ralranix.agri.map.osmdroid.overlay.OsmMeasureToolOverlay
import com.xa.xdk.common.Res
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.config.Configuration
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MeasureToolFragmentTest {
    @Test
    fun markUndoAndCloseMeasureThePointsUnderTheCross() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        Res.init(activity)
        Configuration.getInstance().osmdroidBasePath = activity.cacheDir
        Configuration.getInstance().osmdroidTileCache = activity.cacheDir
        val map = OsmMapImpl(activity)
        // Lays the map out at 800 by 600 pixels so it has a real centre and scale before any point
        // is marked.
        map.view.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY))
        map.view.layout(0, 0, 800, 600)
        map.camera.zoomTo(20.0)

        // as the map screens open it
        val fragment = MeasureToolFragment().apply {
            this.map = map
            data = MeasureData()
        }
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, fragment, MeasureToolFragment::class.java.simpleName).commitNow()
        val view = fragment.requireView()
        assertTrue(map.overlayManager.getOverlay(MeasureToolFragment.KEY) is OsmMeasureToolOverlay)

        fun markAt(lat: Double, lng: Double) {
            map.camera.setCenter(LatLng(lat, lng))
            view.findViewById<View>(R.id.btn_mark)!!.performClick()
        }
        markAt(23.0, 113.0)
        markAt(23.0, 113.001)
        // 0.001 degree of longitude at 23 degrees north is about 102.5 m; the map centres to a
        // pixel (0.14 m at zoom 20)
        val distance = fragment.data!!.distance
        assertEquals(102.47, distance, 0.5)
        // The label shows the same distance with one decimal and an m suffix, in the default
        // locale.
        assertEquals(String.format("%.1fm", distance), view.findViewById<TextView>(R.id.tv_distance)!!.text.toString())
        assertEquals(View.GONE, view.findViewById<View>(R.id.ly_areasize)!!.visibility)

        markAt(23.001, 113.001)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.ly_areasize)!!.visibility)
        // a right triangle of 102.5 m by 110.7 m
        val area = fragment.data!!.areaSize
        // Half of 102.5 by 110.7 is about 5674 m², and the 60 m² tolerance is about one percent of
        // that.
        assertEquals(102.5 * 110.7 / 2, area, 60.0)

        // Undo drops the third mark, which leaves two points on one latitude, so the area row
        // hides again.
        view.findViewById<View>(R.id.btn_undo)!!.performClick()
        assertEquals(2, fragment.data!!.size())
        assertEquals(View.GONE, view.findViewById<View>(R.id.ly_areasize)!!.visibility)

        view.findViewById<View>(R.id.btn_close)!!.performClick()
        // Draining the main looper runs anything the close posted before the overlay is looked up.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(map.overlayManager.getOverlay(MeasureToolFragment.KEY))
    }
}
