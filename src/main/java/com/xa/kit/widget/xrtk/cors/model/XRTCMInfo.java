package com.xa.kit.widget.xrtk.cors.model;

/**
 * What a request for the cloud's RTCM corrections needs: the base station chosen on the rover and
 * the rover's position in degrees.
 */
public class XRTCMInfo {
    private final int stationId;
    private final double latitude;
    private final double longitude;

    public XRTCMInfo(int stationId, double latitude, double longitude) {
        this.stationId = stationId;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public int getStationId() {
        return stationId;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
