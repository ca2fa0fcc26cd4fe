/*
 * Holds a latitude and longitude in degrees as plain mutable fields behind ILatLng. The
 * no-argument constructor gives 0,0, and the copy constructor takes only the two coordinates of
 * any ILatLng. Equality requires the same runtime class and exactly equal doubles, and hashCode
 * mixes the same two fields.
 */
package com.dorravia.support.geo;

/**
 * Plain mutable position; two positions are equal when both coordinates are.
 */
public class LatLng implements ILatLng, Cloneable {
    private double latitude;
    private double longitude;

    public LatLng() {
        this(0.0, 0.0);
    }

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public LatLng(ILatLng point) {
        this(point.getLatitude(), point.getLongitude());
    }

    @Override
    public double getLatitude() {
        return latitude;
    }

    @Override
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    @Override
    public double getLongitude() {
        return longitude;
    }

    @Override
    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public LatLng clone() {
        try {
            // Object.clone copies every field of the runtime class, subclass fields included; the
            // class is Cloneable, so the catch cannot run.
            return (LatLng) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        // The class check means a LatLng never equals a LatLngAlt at the same place.
        if (!(other instanceof LatLng) || other.getClass() != getClass()) return false;
        LatLng o = (LatLng) other;
        return latitude == o.latitude && longitude == o.longitude;
    }

    @Override
    public int hashCode() {
        return 31 * Double.hashCode(latitude) + Double.hashCode(longitude);
    }

    @Override
    public String toString() {
        return "LatLng(latitude=" + latitude + ", longitude=" + longitude + ")";
    }
}
