package com.ralranix.cloud.gis.model;

/**
 * Elevation statistics of an area: its highest DSM elevation in metres.
 */
public class DSMLocationBean {
    private double max;

    public double getMax() {
        return max;
    }

    public void setMax(double max) {
        this.max = max;
    }
}
