/*
 * Keeps one process-wide LocationService, created by init and read through instance, which reads
 * the manager's last known location each time it is asked.
 */
package com.ralranix.agri.operation.base.util.helper

import android.content.Context
import com.ralranix.agri.location.Location
import com.ralranix.agri.location.LocationManager

class LocationService(
    context: Context
) {

    var manager = LocationManager(context)

    val location: Location?
        get() = manager.lastLocation

    companion object {
        private var _instance: LocationService? = null

        /**
         * Only the first call creates the service; later calls keep the existing one and ignore
         * their context.
         */
        fun init(context: Context) {
            if (_instance == null) {
                _instance = LocationService(context)
            }
        }

        val instance: LocationService
            get() = _instance ?: throw RuntimeException("LocationHelper: Please init first")
    }
}
