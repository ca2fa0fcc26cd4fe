/*
 * Checks that a simulated GPS fix reaches both LocationService and the location overlay that the
 * osmdroid MapFactory creates. The test grants the location permissions, enables the GPS provider
 * on the shadow LocationManager, and gives the service a manager built from this application. It
 * then adds and enables the overlay, and only after that simulates the fix, so a listener is in
 * place to receive it.
 */
package com.ralranix.agri.operation.base.map.osmdroid.overlay.location

import android.Manifest
import android.content.Context
import android.os.Looper
import com.ralranix.agri.location.LocationManager
import com.ralranix.agri.map.core.overlay.IMapOverlay
import com.ralranix.agri.map.osmdroid.OsmMapImpl
import com.ralranix.agri.operation.base.map.core.MapFactory
import com.ralranix.agri.operation.base.map.interfaces.ILocationOverlay
import com.ralranix.agri.operation.base.util.helper.LocationService
import com.ralranix.agri.operation.base.util.kit.KitUtil
import com.xa.xdk.common.Res
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The phone's GPS fix reaches the location service and the map's location mark, as the
 * operation map sets it up (the factory's overlay, enabled on resume).
 */
@RunWith(RobolectricTestRunner::class)
class LocationOverlayTest {
    @Test
    fun phoneFixMovesTheLocationMark() {
        val app = RuntimeEnvironment.getApplication()
        KitUtil.init(app)
        Res.init(app)
        // Both fine and coarse location permissions are granted before any location request is
        // made.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val system = app.getSystemService(Context.LOCATION_SERVICE) as android.location.LocationManager
        shadowOf(system).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true)
        LocationService.init(app)
        // the service keeps the first application it is given; this test's one has the fix
        LocationService.instance.manager = LocationManager(app)
        // The factory is set to osmdroid before createOverlay, so it builds the overlay that
        // matches OsmMapImpl.
        MapFactory.init(MapFactory.MAP_OSMDROID)
        val map = OsmMapImpl(app)
        val overlay = MapFactory.getInstance().createOverlay(map, ILocationOverlay::class.java)
        map.overlayManager.add(overlay as IMapOverlay, ILocationOverlay::class.java.simpleName)
        // enableLocation comes before simulateLocation below; a fix sent earlier would have no
        // listener to reach.
        overlay.enableLocation()

        shadowOf(system).simulateLocation(android.location.Location(android.location.LocationManager.GPS_PROVIDER).apply {
            latitude = 23.1; longitude = 113.2; accuracy = 3f; time = System.currentTimeMillis()
        })
        // Runs the callbacks that the fix posted to the main looper before the values are read.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(23.1, overlay.location.latitude, 1e-9)
        assertEquals(113.2, overlay.location.longitude, 1e-9)
        assertEquals(113.2, LocationService.instance.location!!.longitude, 1e-9)
        overlay.dispose()
    }
}
