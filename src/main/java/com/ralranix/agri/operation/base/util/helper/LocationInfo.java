/*
 * Carries one position fix with satellite counts, accuracy, latitude and longitude, and judges
 * through isAvailable whether that fix is usable.
 */
package com.ralranix.agri.operation.base.util.helper;

public class LocationInfo {
    // 定位状态
    public static final int OUT_OF_SERVICE          = 0;
    public static final int TEMPORARILY_UNAVAILABLE = 1;
    public static final int AVAILABLE               = 2;

    private int     mSatellites;
    private int     mSatellitesInViews;
    private double  mAccuracy;
    private double  mLatitude;
    private double  mLongitude;


    public int getSatellites() {
        return mSatellites;
    }
    public void setSatellites(int satellites) {
        mSatellites = satellites;
    }

    public double getAccuracy() {
        return mAccuracy;
    }
    /**
     * Unlike the other setters, this one returns this, so it can be chained.
     */
    public LocationInfo setAccuracy(double accuracy) {
        mAccuracy = accuracy;
        return this;
    }

    public double getLatitude() {
        return mLatitude;
    }
    public void setLatitude(double latitude) {
        mLatitude = latitude;
    }

    public double getLongitude() {
        return mLongitude;
    }
    public void setLongitude(double longitude) {
        mLongitude = longitude;
    }

    public int getSatellitesInViews() {
        return mSatellitesInViews;
    }

    public void setSatellitesInViews(int satellitesInViews) {
        mSatellitesInViews = satellitesInViews;
    }

    /**
     * True only when accuracy is below 15.0 and neither coordinate is exactly zero. A fresh
     * object, with every field at 0, fails the coordinate tests, and accuracy 14.9 at latitude 0.0
     * still returns false. A NaN accuracy or coordinate also gives false, since every comparison
     * with NaN is false.
     */
    public boolean isAvailable() {
        double latitude = getLatitude();
        double longitude = getLongitude();
        double accuracy = getAccuracy();
        return accuracy < 15.0d && Math.abs(latitude) > 0.0d && Math.abs(longitude) > 0.0d;
    }

    @Override
    public String toString() {
        return "LocationInfo{" +
                "mSatellites=" + mSatellites +
                ", mSatellitesInViews=" + mSatellitesInViews +
                ", mAccuracy=" + mAccuracy +
                ", mLatitude=" + mLatitude +
                ", mLongitude=" + mLongitude +
                '}';
    }
}
