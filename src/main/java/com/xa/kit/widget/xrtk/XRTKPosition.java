package com.xa.kit.widget.xrtk;

import java.util.Locale;

/**
 * A rover position in degrees with the RTK positioning mode it was taken in; valid when it is a
 * real position on the globe (not the 0,0 of a receiver without a fix).
 */
public class XRTKPosition {
    private final double latitude;
    private final double longitude;
    private int posMode;

    public XRTKPosition(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getPosMode() {
        return posMode;
    }

    public void setPosMode(int posMode) {
        this.posMode = posMode;
    }

    public boolean isValid() {
        return Math.abs(latitude) <= 90 && Math.abs(longitude) <= 180 && (latitude != 0 || longitude != 0);
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "XRTKPosition(lat=%.8f, lng=%.8f, posMode=%d)", latitude, longitude, posMode);
    }
}
