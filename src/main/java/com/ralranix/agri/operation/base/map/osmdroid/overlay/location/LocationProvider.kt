/*
 * Adapts the shared LocationService manager to ILocationProvider. It subscribes at construction,
 * turns each Location into a LatLng for the listener given to start, and unsubscribes in destroy.
 * start always returns true, and location failures are ignored.
 */
package com.ralranix.agri.operation.base.map.osmdroid.overlay.location

import android.content.Context

import com.ralranix.agri.location.ILocationChangeListener
import com.ralranix.agri.location.Location
import com.ralranix.agri.operation.base.util.helper.LocationService
import com.dorravia.support.geo.LatLng

class LocationProvider(context: Context): ILocationProvider, ILocationChangeListener {

    private var listener: ILocationProvider.OnLocationChangeListener ? = null

    init {
        // Subscribed from construction, so fixes that arrive before start find no listener and are
        // dropped.
        LocationService.instance.manager.addLocationListener(this)
    }

    override fun start(listener: ILocationProvider.OnLocationChangeListener): Boolean {
        this.listener = listener
        LocationService.instance.manager.startLocation()
        return true
    }

    override fun stop() {
        LocationService.instance.manager.stopLocation()
    }

    override fun destroy() {
        stop()
        // Unsubscribing comes after stopLocation, so this object gets no further callbacks.
        LocationService.instance.manager.removeLocationListener(this)
    }

    override fun onLocationChange(location: Location) {
        listener?.onLocationChange(LatLng(location.lat, location.lng))
    }

    override fun onGettingLocationFail(errorCode: Int, message: String) {

    }
}
