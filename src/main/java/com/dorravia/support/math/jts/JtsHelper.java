package com.dorravia.support.math.jts;

import com.vividsolutions.jts.geom.GeometryFactory;

/**
 * One shared JTS GeometryFactory (floating precision, no SRID).
 */
public final class JtsHelper {
    private static final GeometryFactory GEOMETRY_FACTORY = new GeometryFactory();

    private JtsHelper() {
    }

    public static GeometryFactory getGeometryFactory() {
        return GEOMETRY_FACTORY;
    }
}
