package com.ralranix.agri.map.osmdroid.widget

import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.ralranix.agri.app.R
import com.ralranix.agri.map.osmdroid.OsmMapImpl
import com.xa.xdk.common.Res
import com.xa.xdk.gis.ui.MapDownloaderActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.config.Configuration
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The tile tool's "download" closes the map tool box and opens the offline map downloader. */
@RunWith(RobolectricTestRunner::class)
class MapToolDownloadTest {
    @Test
    fun theTileToolsDownloadOpensTheMapDownloader() {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val activity = controller.get()
        Res.init(activity)
        Configuration.getInstance().osmdroidBasePath = activity.cacheDir
        Configuration.getInstance().osmdroidTileCache = activity.cacheDir
        // ARouter keeps the context of the first app it starts with (one app a process on a device); each
        // test has its own app.
        Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext")
            .apply { isAccessible = true }.set(null, activity.application)
        val dialog = MapHelper(OsmMapImpl(activity)).getMapToolDialog()
        dialog.show(activity.supportFragmentManager)
        shadowOf(Looper.getMainLooper()).idle()

        dialog.requireView().findViewById<View>(R.id.item_map_download)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isAdded)
        val started = shadowOf(activity.application).nextStartedActivity
        assertEquals(MapDownloaderActivity::class.java.name, started.component!!.className)
        controller.pause().stop().destroy()
    }
}
