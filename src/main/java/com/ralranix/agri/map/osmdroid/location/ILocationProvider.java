package com.ralranix.agri.map.osmdroid.location;

import com.dorravia.support.geo.LatLng;

/** Where the my-location overlay draws the phone, read at every frame. */
public interface ILocationProvider {
    LatLng getLocation();
}
