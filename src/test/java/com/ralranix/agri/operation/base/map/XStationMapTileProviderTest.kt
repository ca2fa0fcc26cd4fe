/*
 * Checks XStationMapTileProvider against a download action that returns one green 256-pixel PNG
 * and records each z/x/y it is asked for. The test polls getMapTile until the tile turns up. It
 * then checks that exactly one download happened despite the repeated polls, so later requests are
 * served from the cache.
 */
package com.ralranix.agri.operation.base.map

import android.graphics.Bitmap
import android.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.config.Configuration
import org.osmdroid.tileprovider.tilesource.XYTileSource
import org.osmdroid.util.MapTileIndex
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.ByteArrayOutputStream
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The XStation tile source: a tile the map lacks is asked of the station (the download
 * action), kept in the tile cache, and served from there afterwards without asking again.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class XStationMapTileProviderTest {
    @Test
    fun missingTileIsFetchedFromTheStationOnceAndThenCached() {
        val app = RuntimeEnvironment.getApplication()
        // osmdroid's base path and tile cache both point at the app's cache directory, which gives
        // the tile cache a writable place in the test.
        Configuration.getInstance().osmdroidBasePath = app.cacheDir
        Configuration.getInstance().osmdroidTileCache = app.cacheDir
        val source = XYTileSource("XStation", 0, 20, 256, ".png", arrayOf("http://xstation.local/"))
        val provider = XStationMapTileProvider(app, source)
        val png = ByteArrayOutputStream().also {
            Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GREEN) }.compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        // The list is thread-safe because the download action may be called off the test thread.
        val asked = CopyOnWriteArrayList<String>()
        provider.setDownloadAction { z, x, y -> asked.add("$z/$x/$y"); png }

        // This is the index for zoom 15, x 26700 and y 14200, which the action records as
        // 15/26700/14200.
        val index = MapTileIndex.getTileIndex(15, 26700, 14200)
        val end = System.currentTimeMillis() + 10000
        while (provider.getMapTile(index) == null && System.currentTimeMillis() < end) Thread.sleep(50)

        assertNotNull(provider.getMapTile(index))
        assertEquals(listOf("15/26700/14200"), asked)
        provider.detach()
    }
}
