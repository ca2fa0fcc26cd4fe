package com.ralranix.agri.mapping.model;

/**
 * The smallest circle around a set of points: its centre in degrees and its radius in metres.
 */
public class Circumcircle {
    private double centerLat;
    private double centerLng;
    private double radius;

    public double getCenterLat() {
        return centerLat;
    }

    public void setCenterLat(double centerLat) {
        this.centerLat = centerLat;
    }

    public double getCenterLng() {
        return centerLng;
    }

    public void setCenterLng(double centerLng) {
        this.centerLng = centerLng;
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }
}
