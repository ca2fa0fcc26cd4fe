/*
 * Exercises DsmTileManager under a temporary folder: tile and file paths, altitudes read from a
 * hand-written data file, image rendering, downloading from a GIS-signed CloudServer, the XStation
 * variant, and DSMTileSystem's grid math. The data files the tests write are a 256-byte header
 * followed by 256×256 little-endian floats, row by row.
 */
package com.ralranix.support.gis.dsm

import android.graphics.BitmapFactory
import com.ralranix.agri.operation.base.util.dsm.XStationDSMTileManager
import com.ralranix.cloud.gis.XGisApi
import com.ralranix.support.gis.dsm.filter.SimpleDsmImageFilter
import com.xa.xdk.common.Res
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.server.CloudServer
import java.nio.ByteBuffer
import java.nio.ByteOrder

@RunWith(RobolectricTestRunner::class)
class DsmTileManagerTest {
    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun altitudeIsReadFromThePixelOfItsTileAndTheImageIsRendered() {
        val manager = DsmTileManager(folder.root.path)
        val lat = 23.1234
        val lng = 113.4321
        val level = 18
        val (x, y, z) = manager.getTile(lat, lng, level)
        val tileFile = manager.getTileFile(x, y, z)
        assertTrue(tileFile.dataFile!!.path.endsWith("data/18/$x/$y.dsm"))
        // Before any data file exists, the altitude is NaN and rebuildImage reports false.
        assertTrue(manager.getAltitude(lat, lng, level).isNaN())
        assertFalse(manager.rebuildImage(tileFile))

        // the tile's north-west corner lies north-west of the point, less than a tile away
        val system = DSMTileSystem()
        // A tile's side in metres: 256 pixels times metres per pixel at this latitude and level.
        val side = 256 * system.getResolution(lat, level)
        assertTrue(tileFile.originLat > lat && tileFile.originlng < lng)
        // The offset is converted at 111320 m per degree, and 1% slack is allowed over one tile.
        assertTrue((tileFile.originLat - lat) * 111320 < side * 1.01)

        // every pixel holds row * 1000 + column metres
        val data = ByteBuffer.allocate(256 + 256 * 256 * 4).order(ByteOrder.LITTLE_ENDIAN)
        data.position(256)
        // Pixel (row, col) holds row*1000 + col, e.g. row 3, column 7 holds 3007. The value read
        // therefore shows which pixel was used. It is exact in float up to 255255.
        for (row in 0 until 256) for (col in 0 until 256) data.putFloat(row * 1000f + col)
        tileFile.dataFile!!.parentFile!!.mkdirs()
        tileFile.dataFile!!.writeBytes(data.array())

        val p = system.getPointInTile(lat, lng, level)
        assertEquals(p.y * 1000f + p.x, manager.getAltitude(lat, lng, level), 0f)

        // The filter's range 0 to 255255 covers every value written, the largest being 255*1000 +
        // 255.
        assertTrue(manager.rebuildImage(tileFile, SimpleDsmImageFilter(0f, 255255f, alpha = 85)))
        val image = BitmapFactory.decodeFile(tileFile.imageFile!!.path)
        assertEquals(256, image.width)
    }

    /** The tile download: a tile fetched from the GIS host holds the elevations its getElevation call gives. */
    @Test
    fun aDownloadedTileHoldsTheGisHostsTerrain() {
        // Signatures are enforced here. The finally block stops the server and clears cloud.url
        // and both config fields so later tests start without them.
        val server = CloudServer(0).gisClient("gis-id", "gis-secret").start()
        try {
            Res.init(RuntimeEnvironment.getApplication())
            System.setProperty("cloud.url", server.url())
            XGisApi.config.clientId = "gis-id"
            XGisApi.config.clientSecret = "gis-secret"
            val manager = DsmTileManager(folder.root.path)
            val lat = 23.1234
            val lng = 113.4321
            val tile = manager.getTile(lat, lng, 20)
            assertTrue(manager.downloadTile(tile))
            // A complete download has exactly getTileDataFileSize bytes.
            assertEquals(manager.getTileDataFileSize(), manager.getTileFile(tile.x, tile.y, 20).dataFile!!.length())
            // the stand-in's terrain
            val expected = 100 + 30 * Math.sin(Math.toRadians(lat * 200)) * Math.cos(Math.toRadians(lng * 200))
            assertEquals(expected, manager.getAltitude(lat, lng, 20).toDouble(), 1e-3)
        } finally {
            server.stop()
            System.clearProperty("cloud.url")
            XGisApi.config.clientId = ""
            XGisApi.config.clientSecret = ""
        }
    }

    /** The XStation's tiles of an area are those of the level asked for, so each renders from its own data file. */
    @Test
    fun xStationAreaTilesAreRenderedFromTheirLevel() {
        val manager = XStationDSMTileManager(folder.root.path)
        // A one-point area yields exactly one tile, and single() would throw on any other count.
        val tile = manager.getTiles(23.1234, 113.4321, 23.1234, 113.4321, 18).single()
        val dataFile = manager.getTileFile(tile.x, tile.y, 18).dataFile!!
        dataFile.parentFile!!.mkdirs()
        dataFile.writeBytes(ByteArray(256 + 256 * 256 * 4))
        assertTrue(manager.rebuildImage(tile))
    }

    @Test
    fun tileGridMatchesTheMapTiles() {
        val system = DSMTileSystem()
        // Greenwich and the equator: tile 2^(z-1) in both directions
        val t = system.latLngToTile(0.0001, 0.0001, 10)
        assertEquals(512, t.x)
        assertEquals(511, t.y)
        val corner = system.pixelToLatLng(512 * 256, 512 * 256, 10)
        assertEquals(0.0, corner.latitude, 1e-9)
        assertEquals(0.0, corner.longitude, 1e-9)
        // about 152.87 m a pixel at level 10 on the equator
        assertEquals(152.87, system.getResolution(0.0, 10), 0.01)
    }
}
