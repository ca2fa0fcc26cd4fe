package com.xa.xdk.util;

import java.util.List;

/**
 * A GeoJSON collection of country outlines as RegionValidCheck reads it: each feature names its
 * country (ADMIN) and gives its multipolygon as [longitude, latitude] pairs.
 */
public class RegionData {
    public List<Feature> features;

    public static class Feature {
        public Properties properties;
        public Geometry geometry;
    }

    public static class Properties {
        private String ADMIN;

        public String getADMIN() {
            return ADMIN;
        }
    }

    public static class Geometry {
        public List<List<List<List<Double>>>> coordinates;
    }
}
