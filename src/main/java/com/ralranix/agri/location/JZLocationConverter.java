/*
 * Shifts coordinates between WGS84 and GCJ-02 for points inside a latitude and longitude box and
 * returns points outside it unchanged. Both directions use delta(). It evaluates two
 * polynomial-and-sine series at the offset from (35, 105) and scales the result into degrees with
 * the ellipsoid constants A and EE. The reverse direction subtracts the offset computed at the GCJ
 * point itself, in one step with no iteration.
 */
package com.ralranix.agri.location;

/**
 * Converts positions between GCJ-02 (the offset datum of Chinese map services) and WGS84, with the
 * published Krasovsky-ellipsoid offset formulas. Outside China both datums are the same.
 */
public final class JZLocationConverter {
    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;

    private JZLocationConverter() {
    }

    public static class LatLng {
        public final double latitude;
        public final double longitude;

        public LatLng(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }
    }

    public static LatLng wgs84ToGcj02(LatLng wgs) {
        if (outOfChina(wgs)) {
            // Outside the box the same object is returned, not a new LatLng.
            return wgs;
        }
        double[] d = delta(wgs.latitude, wgs.longitude);
        return new LatLng(wgs.latitude + d[0], wgs.longitude + d[1]);
    }

    /** One step of the inverse: the offset at the GCJ point, taken off it (error under a metre). */
    public static LatLng gcj02ToWgs84(LatLng gcj) {
        if (outOfChina(gcj)) {
            return gcj;
        }
        double[] d = delta(gcj.latitude, gcj.longitude);
        return new LatLng(gcj.latitude - d[0], gcj.longitude - d[1]);
    }

    private static boolean outOfChina(LatLng p) {
        // A plain rectangle in degrees, with points exactly on an edge counted as inside.
        return p.longitude < 72.004 || p.longitude > 137.8347 || p.latitude < 0.8293 || p.latitude > 55.8271;
    }

    private static double[] delta(double lat, double lng) {
        // The series take x as longitude minus 105 and y as latitude minus 35, so at (35, 105)
        // they give -100 and 300 before scaling.
        double dLat = transformLat(lng - 105.0, lat - 35.0);
        double dLng = transformLng(lng - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * Math.PI;
        double magic = Math.sin(radLat);
        magic = 1 - EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        // Divides by the length of one radian of latitude, the meridional radius
        // A(1-EE)/magic^1.5, and multiplies by 180/π, turning the series value into degrees of
        // latitude.
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        // Longitude uses the radius of the parallel, the prime-vertical radius A/sqrt(magic) times
        // cos(lat), so the same series value gives more degrees toward the poles.
        dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[]{dLat, dLng};
    }

    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLng(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        return ret;
    }
}
