/*
 * Builds a terrain-following standard route over a 40 m square land, writes synthetic DSM tiles
 * whose ground rises eastwards, and runs DSMUtil.buildHeightGO on the route. It then checks the
 * files that step leaves behind and the terrain altitudes it gives the waypoints. Tiles must be on
 * disk before buildHeightGO runs, because it reads them from DSMUtil.ROOT_DIR.
 */
package com.ralranix.agri.operation.component.route.option.v5

import com.google.gson.Gson
import com.ralranix.agri.operation.base.db.db.personal.entity.LandEntity
import com.ralranix.agri.operation.base.interfaces.land.ILand
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.util.dev.RouteFileUtil
import com.ralranix.agri.operation.base.util.dsm.DSMUtil
import com.ralranix.agri.operation.component.route.builder.StandardRouteBuilder
import com.ralranix.agri.operation.component.route.model.StandardRoute
import com.ralranix.cloud.agri.model.LandBean
import com.ralranix.support.gis.dsm.DSMTileSystem
import com.ralranix.support.gis.dsm.DsmTileManager
import com.dorravia.support.geo.LatLng
import com.dorravia.support.geo.SimpleProjection
import com.xa.xdk.common.Res
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * For a terrain-following route (terrain mode 2) the planning content's DSM step stitches
 * the DSM tiles around the route, writes the cropped map and the H.GO height file, and gives each
 * waypoint the terrain altitude under it.
 */
@RunWith(RobolectricTestRunner::class)
class DsmRouteFileTest {
    @Test
    fun heightFileFollowsTheTerrainUnderEachWaypoint() {
        Res.init(RuntimeEnvironment.getApplication())
        val pj = SimpleProjection(LatLng(23.0, 113.0))
        fun p(x: Double, y: Double) = pj.Point2GeoPoint(x, y).let { LandBean.PointBean(lat = it.latitude, lng = it.longitude) }
        fun r(x: Double, y: Double) = pj.Point2GeoPoint(x, y).let { LandBean.RefPointBean(lat = it.latitude, lng = it.longitude, type = 1) }
        val bean = LandBean()
        bean.extends.spray_width = 10.0
        bean.bounds.add(LandBean.BoundBean(id = 1, points = mutableListOf(p(0.0, 0.0), p(40.0, 0.0), p(40.0, 40.0), p(0.0, 40.0))))
        // Three work lines at x = 10, 20 and 30 m, each running from y = 5 to 35 m.
        for (i in 0 until 3) bean.extends.reference_lines.add(LandBean.RefLineBean(id = i, type = 1, points = mutableListOf(r(10.0 + i * 10, 5.0), r(10.0 + i * 10, 35.0))))
        val land = ILand.from(LandEntity(id = 2, guid = "land-2", type = 1).apply { content = Gson().toJson(bean) })
        val home = pj.Point2GeoPoint(-10.0, -10.0)
        val route = StandardRouteBuilder().apply {
            setLand(land)
            // endIndex = 2 covers all three lines (indices 0..2), and terrain.mode = 2 selects
            // terrain following.
            setOption(StandardRoute.Option().apply { startIndex = 0; endIndex = 2; speed = 5.0; height = 3.0; terrain.mode = 2; goHome.homePoint = home })
            setTakeOffPoint(home.latitude, home.longitude, 0.0)
        }.build()
        val uav = Uav().apply { fcData.latitude = home.latitude; fcData.longitude = home.longitude; fcData.altitude = 24.0 }

        // DSM tiles stored before (as a download leaves them): the ground rises 2 mm a pixel eastwards from 30 m
        val level = DSMUtil.DSM_LEVEL
        val system = DSMTileSystem()
        val manager = DsmTileManager(DSMUtil.ROOT_DIR)
        // These corners span about -0.0003..+0.0007 degrees of latitude and -0.0004..+0.0008 of
        // longitude around the origin, which covers the 40 m land and the home point 10 m
        // south-west of it.
        val sw = system.latLngToTile(23.0 - 0.0003, 113.0 - 0.0004, level)
        val ne = system.latLngToTile(23.0 + 0.0007, 113.0 + 0.0008, level)
        // Rows run from ne.y to sw.y, so this loop relies on tile y growing towards the south.
        for (x in sw.x..ne.x) for (y in ne.y..sw.y) {
            // Each tile is a 256-byte header followed by 256 x 256 little-endian floats.
            val data = ByteBuffer.allocate(256 + 256 * 256 * 4).order(ByteOrder.LITTLE_ENDIAN)
            data.position(256)
            // The height depends only on the global column. For example, tile sw.x + 1 at column
            // 10 gives 30 + 266 * 0.002 = 30.532 m, and every row of a tile is the same.
            for (row in 0 until 256) for (col in 0 until 256) data.putFloat(30f + ((x - sw.x) * 256 + col) * 0.002f)
            val file = manager.getTileFile(x, y, level).dataFile!!
            // The tile directory may not exist yet, so it is created before the write.
            file.parentFile!!.mkdirs()
            file.writeBytes(data.array())
        }

        val description = RouteFileUtil.Description()
        DSMUtil().buildHeightGO(uav, route, description)

        val hgo = File(DSMUtil.HGOFilePath).readBytes()
        assertTrue(hgo.size > 0x40 + 2)
        // The cropped DSM is one 4-byte float per pixel. 4L keeps the product a Long so it matches
        // File.length().
        assertEquals(description.width * description.height * 4L, File(RouteFileUtil.DSMFilePath).length())
        // A raw altitude of 0.0 counts as unplaced, and at most one waypoint may stay unplaced.
        val placed = route.wayPoints.filter { it.dsmAltitudeRaw != 0.0 }
        assertTrue(placed.size >= route.wayPoints.size - 1)
        for (w in placed) {
            assertEquals("waypoint at ${w.latitude},${w.longitude}", w.dsmAltitudeRaw, w.dsmAltitude, 0.1)
        }
        // A spread above 0.1 m shows the eastward slope reached the waypoints, so the heights do
        // not all come from one flat value.
        assertTrue(placed.maxOf { it.dsmAltitudeRaw } - placed.minOf { it.dsmAltitudeRaw } > 0.1)
    }
}
