/*
 * Drives UavMapOverlayGroup on an osmdroid map. Two updates with the same Uav must leave one
 * marker that holds that Uav. The map is then sized and drawn around the UAV's position. An update
 * with a null second argument adds the task route overlay, and removeAll takes both overlays off
 * the map.
 */
package com.ralranix.agri.operation.base.map.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import com.dorravia.support.geo.LatLng
import com.ralranix.agri.map.osmdroid.OsmMapImpl
import com.ralranix.agri.operation.base.map.core.MapFactory
import com.ralranix.agri.operation.base.map.osmdroid.overlay.uav.UavOverlay
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.util.kit.KitUtil
import com.xa.xdk.common.Res
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The operation map's drone overlay: a UAV's update puts one marker (made by the osmdroid map
 * factory) on the map, follows the latest UAV state, and draws.
 */
@RunWith(RobolectricTestRunner::class)
class UavMapOverlayGroupTest {
    @Test
    fun uavUpdatePutsOneMarkerOnTheMap() {
        val app = RuntimeEnvironment.getApplication()
        KitUtil.init(app)
        Res.init(app)
        MapFactory.init(MapFactory.MAP_OSMDROID)
        val map = OsmMapImpl(app)
        val uav = Uav().apply {
            sn = "UAV-1"
            color = 2
            fcData.latitude = 23.0
            fcData.longitude = 113.0
            fcData.flightMode = 4
            // The home point is 0.001 degree of latitude north of the UAV, about 111 metres.
            fcData.homeLatitude = 23.001
            fcData.homeLongitude = 113.0
        }
        val group = UavMapOverlayGroup(map)
        group.update(uav)
        // The second update must reuse the marker instead of adding another, which the count below
        // checks.
        group.update(uav)

        val overlay = group.uavOverlay!!
        assertTrue(overlay is UavOverlay)
        assertSame(uav, overlay.uav)
        assertEquals(1, map.overlayManager.overlays().count { it === overlay })

        // Centring the camera on the UAV and laying the view out at 400 by 400 gives the draw call
        // a real area with the marker inside it.
        map.camera.setCenter(LatLng(23.0, 113.0))
        val view = map.view
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 400, 400)
        view.draw(Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)))

        // the UAV's task route layer goes with its marker
        group.update(uav, null)
        val route = group.taskRouteOverlay!!
        group.removeAll()
        assertEquals(0, map.overlayManager.overlays().count { it === overlay || it === route })
    }
}
