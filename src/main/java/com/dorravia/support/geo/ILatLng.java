package com.dorravia.support.geo;

/**
 * A geographic position in degrees (WGS84).
 */
public interface ILatLng {
    double getLatitude();

    void setLatitude(double latitude);

    double getLongitude();

    void setLongitude(double longitude);
}
