package com.ralranix.agri.location;

import com.dorravia.support.geo.LatLng;

/**
 * A position fix of the phone in WGS84 degrees, with its accuracy in metres and its time.
 */
public class Location extends LatLng {
    private float accuracy;
    private long time;

    public Location(double lat, double lng) {
        super(lat, lng);
    }

    public Location(double lat, double lng, float accuracy, long time) {
        super(lat, lng);
        this.accuracy = accuracy;
        this.time = time;
    }

    public double getLat() {
        return getLatitude();
    }

    public double getLng() {
        return getLongitude();
    }

    public float getAccuracy() {
        return accuracy;
    }

    public long getTime() {
        return time;
    }
}
