/*
 * Checks the map tool dialog from MapHelper against a real OsmMapImpl. Tapping a row of the layer
 * list swaps the map's tile source, switches its use of the network and writes the row's tile id
 * to the "map" preferences. The no-fly switch calls the helper that was set and records the choice
 * in MapManager's config. The token set before the helper is built is the one the HD tile URLs
 * carry.
 */
package com.ralranix.agri.map.osmdroid.widget

import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.ralranix.agri.app.R
import com.ralranix.agri.map.core.MapManager
import com.ralranix.agri.map.osmdroid.OsmMapImpl
import com.ralranix.agri.map.osmdroid.tilesource.HDLocalTileSource
import com.ralranix.agri.map.osmdroid.tilesource.HDTileSource
import com.ralranix.agri.map.osmdroid.tilesource.SatelliteTileSource
import com.xa.kit.widget.item.SwitchSaoItem
import com.xa.xdk.common.Res
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.config.Configuration
import org.osmdroid.views.MapView
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MapHelperTest {
    /**
     * A RecyclerView creates no view holders until it is measured and laid out, so each tap
     * measures it at 600 px wide first. Idling afterwards runs what the click posted.
     */
    private fun tap(rv: RecyclerView, position: Int) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.AT_MOST))
        rv.layout(0, 0, 600, rv.measuredHeight)
        rv.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun toolDialogSwitchesTheTilesAndTheNoFlyLayerAndSavesThem() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        Res.init(activity)
        Configuration.getInstance().osmdroidBasePath = activity.cacheDir
        Configuration.getInstance().osmdroidTileCache = activity.cacheDir
        val map = OsmMapImpl(activity)
        // Set before the helper is built, so the HD tile URLs carry this token.
        MapManager.instance.token = "abc"
        val helper = MapHelper(map)
        // Records the last visibility passed to the no-fly helper, and stays null while it is
        // never called.
        var noFlyShown: Boolean? = null
        helper.setNoflyHelper(object : INoFlyMapLayerHelper {
            override fun setVisible(visible: Boolean) {
                noFlyShown = visible
            }

            override fun update() {}
        })

        val dialog = helper.getMapToolDialog()
        dialog.show(activity.supportFragmentManager)
        shadowOf(Looper.getMainLooper()).idle()
        val rv = dialog.requireView().findViewById<RecyclerView>(R.id.recycler_view_map_layer)!!
        // Mode 0 is MODE_PRIVATE, and the test reads the same file the dialog writes the "tile"
        // key to.
        val prefs = activity.getSharedPreferences("map", 0)

        // second item: the HD tiles with the account's token
        tap(rv, 1)
        assertTrue(map.tileSource is HDTileSource)
        assertTrue((map.tileSource as HDTileSource).getTileURLString(0).endsWith("?token=abc"))
        // Row positions and saved ids differ: position 1 is saved as 2, position 2 as 4 and
        // position 0 as 1.
        assertEquals(2, prefs.getInt("tile", 0))

        // third item (id 4): the downloaded HD tiles, with no network
        tap(rv, 2)
        assertTrue(map.tileSource is HDLocalTileSource)
        assertEquals(false, (map.view as MapView).useDataConnection())
        assertEquals(4, prefs.getInt("tile", 0))

        // Tapping the first row after the local one also checks that network use is switched back
        // on.
        tap(rv, 0)
        assertTrue(map.tileSource is SatelliteTileSource)
        assertEquals(true, (map.view as MapView).useDataConnection())
        assertEquals(1, prefs.getInt("tile", 0))

        // the no-fly switch shows the no-fly layer and keeps the choice in the config
        val sw = dialog.requireView().findViewById<SwitchSaoItem>(R.id.switch_no_fly)!!
        // The click goes to the inner sw_switch view, because the switch item reacts to that view.
        sw.findViewById<View>(R.id.sw_switch)!!.performClick()
        assertEquals(true, noFlyShown)
        assertTrue(MapManager.instance.config.layerNoFly)
    }
}
