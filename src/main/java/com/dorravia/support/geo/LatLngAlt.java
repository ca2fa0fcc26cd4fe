/*
 * Adds an altitude in metres to LatLng and carries it through clones, equality, hashing and text.
 * Java picks the constructor by the argument's static type, so a value typed only as ILatLng gets
 * altitude 0 even if it carries one.
 */
package com.dorravia.support.geo;

/**
 * A LatLng with an altitude in metres.
 */
public class LatLngAlt extends LatLng implements ILatLngAlt {
    private double altitude;

    public LatLngAlt() {
        this(0.0, 0.0, 0.0);
    }

    public LatLngAlt(double latitude, double longitude, double altitude) {
        super(latitude, longitude);
        this.altitude = altitude;
    }

    /** Altitude 0. */
    public LatLngAlt(ILatLng point) {
        this(point.getLatitude(), point.getLongitude(), 0.0);
    }

    public LatLngAlt(ILatLngAlt point) {
        this(point.getLatitude(), point.getLongitude(), point.getAltitude());
    }

    @Override
    public double getAltitude() {
        return altitude;
    }

    @Override
    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    @Override
    public LatLngAlt clone() {
        // The cast holds because LatLng.clone copies the whole object, altitude included.
        return (LatLngAlt) super.clone();
    }

    @Override
    public boolean equals(Object other) {
        // super.equals has already required the same class, so the cast cannot fail when it is
        // reached.
        return super.equals(other) && altitude == ((LatLngAlt) other).altitude;
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + Double.hashCode(altitude);
    }

    @Override
    public String toString() {
        return "LatLngAlt(latitude=" + getLatitude() + ", longitude=" + getLongitude() + ", altitude=" + altitude + ")";
    }
}
