package com.dorravia.support.geo;

/**
 * A geographic position with an altitude in metres.
 */
public interface ILatLngAlt extends ILatLng {
    double getAltitude();

    void setAltitude(double altitude);
}
