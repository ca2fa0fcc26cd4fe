/*
 * Contract for a position source that pushes LatLng updates to the listener passed to start, which
 * returns a Boolean result.
 */
package com.ralranix.agri.operation.base.map.osmdroid.overlay.location

import com.dorravia.support.geo.LatLng

interface ILocationProvider {

    fun start(listener: OnLocationChangeListener): Boolean

    fun destroy()

    fun stop()

    interface OnLocationChangeListener {
        fun onLocationChange(location: LatLng)
    }

}
