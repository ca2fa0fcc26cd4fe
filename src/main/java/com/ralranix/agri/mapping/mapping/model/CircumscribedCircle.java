/*
 * Computes the circle through three coordinates using the JTS Triangle circumcentre, and keeps its
 * centre and radius. Instances come only from the static create methods. These return null rather
 * than an object whose centre is not finite. Callers can then check the result with isValid, draw
 * it with getCircle, or filter candidate centres with isValidCenter.
 */
package com.ralranix.agri.mapping.mapping.model;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Triangle;

public class CircumscribedCircle {

    private Coordinate center = null;
    private double radius = 0.0;

    private CircumscribedCircle() {

    }

    public Coordinate getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }

    public double getDiameter() {
        return radius * 2;
    }

    public boolean isValid() {
        if (center == null) {
            return false;
        }
        if (radius == 0) {
            return false;
        }

        boolean hasNaN = Double.isNaN(center.x) ||
                Double.isInfinite(center.x) ||
                Double.isNaN(center.y) ||
                Double.isInfinite(center.y) ? true : false;
        if (hasNaN) {
            return false;
        }
        return true;
    }

    /**
     * Buffering a point gives a polygon that approximates the circle; with a zero radius the bare
     * point is returned instead.
     */
    public Geometry getCircle(GeometryFactory gf) {
        Point p = gf.createPoint(center);
        return radius != 0 ? p.buffer(radius) : p;
    }

    /**
     * The radius is measured from the centre to p0 only, since an exact circumcentre lies at the
     * same distance from all three points.
     */
    public static CircumscribedCircle create(Coordinate p0, Coordinate p1, Coordinate p2) {
        Coordinate co = Triangle.circumcentre(p0, p1, p2);
        // A NaN or infinite centre coordinate, which a zero denominator in the circumcentre
        // formula can produce, makes the result null.
        boolean hasNaN = Double.isNaN(co.x) ||
                Double.isInfinite(co.x) ||
                Double.isNaN(co.y) ||
                Double.isInfinite(co.y) ? true : false;
        if (hasNaN) {
            return null;
        }
        CircumscribedCircle cc = new CircumscribedCircle();
        cc.center = co;
        cc.radius = cc.center.distance(p0);
        return cc;
    }

    public static CircumscribedCircle create(Geometry g) {
        if (g == null) {
            return null;
        }
        Coordinate[] cs = g.getCoordinates();
        if (cs == null) {
            return null;
        }
        // Exactly three coordinates are required. A closed polygon repeats its first point, so a
        // triangle Polygon yields four and gets null.
        if (cs.length != 3) {
            return null;
        }

        return create(cs[0], cs[1], cs[2]);
    }


    /**
     * 两点之间距离最短，等边三角形外心是构成三角形的三个点的最短平均值点，作如下判断适当简化运算。 取三点半径平均值，如小于平均半径抛弃
     */
    public static boolean isValidCenter(Coordinate co, Coordinate p0, Coordinate p1, Coordinate p2) {
        double u0 = co.distance(p0);
        double u1 = co.distance(p1);
        double u2 = co.distance(p2);
        double p = (u0 + u1 + u2) / 3;
        // True only when no distance is below their mean; distances 5, 5 and 8 give a mean of 6,
        // so this returns false.
        return u0 >= p && u1 >= p && u2 >= p;
    }
}
