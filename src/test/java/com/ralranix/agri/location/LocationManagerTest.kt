/*
 * Drives the app's LocationManager over the platform location service as shadowed by Robolectric:
 * GPS positions reach listeners and lastLocation, starts are counted so updates go on until each
 * start has its stop, and with no provider enabled listeners hear ERROR_NO_PROVIDER. The last test
 * checks the JZLocationConverter round trip between WGS-84 and GCJ-02, and that a point in Paris
 * is left unchanged.
 */
package com.ralranix.agri.location

import android.Manifest
import android.content.Context
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LocationManagerTest {
    /**
     * Builds a GPS reading stamped with the current wall-clock and elapsed-realtime times, with
     * accuracy set to 3 m.
     */
    private fun fix(lat: Double, lng: Double) = android.location.Location(android.location.LocationManager.GPS_PROVIDER).apply {
        latitude = lat
        longitude = lng
        accuracy = 3f
        time = System.currentTimeMillis()
        elapsedRealtimeNanos = android.os.SystemClock.elapsedRealtimeNanos()
    }

    @Test
    fun fixesOfTheGpsReachListenersAndTheLastLocation() {
        val app = RuntimeEnvironment.getApplication()
        // The permission and the enabled GPS provider are set up before the manager is built and
        // started.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val system = app.getSystemService(Context.LOCATION_SERVICE) as android.location.LocationManager
        shadowOf(system).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true)

        val manager = LocationManager(app)
        // Before any reading lastLocation is not null but holds zero coordinates.
        assertEquals(0.0, manager.lastLocation.lat, 0.0)
        val seen = ArrayList<Location>()
        manager.addLocationListener(object : ILocationChangeListener {
            override fun onLocationChange(location: Location) {
                seen.add(location)
            }

            override fun onGettingLocationFail(errorCode: Int, message: String) {}
        })
        manager.startLocation()
        shadowOf(system).simulateLocation(fix(23.1, 113.2))
        // The reading reaches the listener only after the main looper runs.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, seen.size)
        assertEquals(113.2, manager.lastLocation.lng, 1e-9)

        // two screens started it: the first stop keeps the updates coming
        manager.startLocation()
        manager.stopLocation()
        // updates are asked for once a second at most
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // Moving the clock 2 s keeps this reading clear of that interval, so a missing delivery
        // could only mean the updates stopped.
        shadowOf(system).simulateLocation(fix(23.2, 113.3))
        shadowOf(Looper.getMainLooper()).idle()
        // Two starts and one stop leave one start open, so this reading still arrives.
        assertEquals(2, seen.size)
        manager.stopLocation()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        shadowOf(system).simulateLocation(fix(23.3, 113.4))
        shadowOf(Looper.getMainLooper()).idle()
        // After the second stop the count stays at 2, and lastLocation keeps the second reading,
        // 23.2, not the undelivered 23.3.
        assertEquals(2, seen.size)
        assertEquals(23.2, manager.lastLocation.lat, 1e-9)
    }

    @Test
    fun withNoProviderOnListenersHearTheFailure() {
        val app = RuntimeEnvironment.getApplication()
        val system = app.getSystemService(Context.LOCATION_SERVICE) as android.location.LocationManager
        shadowOf(system).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, false)
        shadowOf(system).setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, false)
        val manager = LocationManager(app)
        var code = 0
        manager.addLocationListener(object : ILocationChangeListener {
            override fun onLocationChange(location: Location) {}
            override fun onGettingLocationFail(errorCode: Int, message: String) {
                code = errorCode
            }
        })
        manager.startLocation()
        // The failure is reported from within startLocation, with no looper idle needed.
        assertEquals(LocationManager.ERROR_NO_PROVIDER, code)
    }

    @Test
    fun gcj02ConvertsBackToWgs84InsideChinaOnly() {
        val wgs = JZLocationConverter.LatLng(23.1, 113.3)
        val gcj = JZLocationConverter.wgs84ToGcj02(wgs)
        // the offset in Guangzhou is some hundreds of metres
        assertEquals(true, Math.abs(gcj.longitude - wgs.longitude) > 0.003)
        val back = JZLocationConverter.gcj02ToWgs84(gcj)
        // The round trip is not exact; it must land within 2e-5 degree of the start.
        assertEquals(wgs.latitude, back.latitude, 2e-5)
        assertEquals(wgs.longitude, back.longitude, 2e-5)
        val paris = JZLocationConverter.LatLng(48.85, 2.35)
        // Paris is expected back with its latitude unchanged to the last bit, tolerance 0.
        assertEquals(48.85, JZLocationConverter.gcj02ToWgs84(paris).latitude, 0.0)
    }
}
