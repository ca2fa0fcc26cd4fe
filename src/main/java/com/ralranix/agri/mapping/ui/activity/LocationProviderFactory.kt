/*
 * Supplies a location provider whose getLocation reads the activity location manager's last
 * location on every call, so each result reflects the latest fix rather than one captured when the
 * provider was created.
 */
package com.ralranix.agri.mapping.ui.activity

import com.ralranix.agri.map.osmdroid.location.ILocationProvider
import com.dorravia.support.geo.LatLng

class LocationProviderFactory(private val activity: MappingActivity) : () -> ILocationProvider {
    override fun invoke(): ILocationProvider {
        return object : ILocationProvider {
            override fun getLocation(): LatLng {
                val lastLocation = activity.locationManager.lastLocation
                return LatLng(lastLocation.lat, lastLocation.lng)
            }
        }
    }

}
