/*
 * Builds planar JTS geometry from local or projected points and runs planar geometry operations on
 * it: the angle between segments, collinear extension by scaling, union, and buffering. Lat/lng
 * inputs pass through a SimpleProjection's GeoPoint2Point into local x/y before the shared factory
 * builds LineStrings or closed Polygons. Both buffer helpers use one parameter builder with square
 * caps, mitred joins and a mitre limit of 1.5. bufferAndGetLarge reduces a multi-part buffer
 * result to its largest polygon. All methods are static and share no state except the factory.
 */
package com.ralranix.agri.algorithm.divider;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryCollection;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineSegment;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.geom.util.AffineTransformation;
import com.vividsolutions.jts.operation.buffer.BufferOp;
import com.vividsolutions.jts.operation.buffer.BufferParameters;
import com.dorravia.support.geo.ILatLng;
import com.dorravia.support.geo.IPoint;
import com.dorravia.support.geo.SimpleProjection;
import com.dorravia.support.math.jts.JtsHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 几何计算辅助类
 */

public class GeometryUtil {

    /**
     * Every LineString, Polygon and collection built here comes from this one factory obtained
     * from JtsHelper.
     */
    private static final GeometryFactory geometryFactory = JtsHelper.getGeometryFactory();

    /**
     * 计算两条线段之间的夹角
     */
    public static double angleBetween(LineSegment line1, LineSegment line2, double tolerance) {
        // Slopes divide by the x-extent, so both segments are reduced to direction ratios;
        // segments whose slopes agree within tolerance return 0, or pi when they point opposite ways.
        double k1 = (line1.p1.y - line1.p0.y) / (line1.p1.x - line1.p0.x);
        // A vertical segment has zero x-extent, so its slope is infinite; two such slopes subtract
        // to NaN or infinity, the tolerance test fails, and the law of cosines below handles them.
        double k2 = (line2.p1.y - line2.p0.y) / (line2.p1.x - line2.p0.x);
        // The dot product of the two direction vectors separates matching slopes: (0,0)-(1,1)
        // against (2,2)-(0,0) gives k1=k2=1 but dot=-4, so the result is pi.
        double dot = (line1.p1.x - line1.p0.x) * (line2.p1.x - line2.p0.x)
                + (line1.p1.y - line1.p0.y) * (line2.p1.y - line2.p0.y);
        if (Math.abs(k1 - k2) < tolerance && dot >= 0) {
            return 0;
        } else if (Math.abs(k1 - k2) < tolerance) {
            return Math.PI;
        }

        // Each segment is moved to the origin, so the end point of v1 and v2 is that segment's
        // direction vector.
        LineSegment v1 = new LineSegment(new Coordinate(0, 0), new Coordinate(line1.p1.x - line1.p0.x, line1.p1.y - line1.p0.y));
        LineSegment v2 = new LineSegment(new Coordinate(0, 0), new Coordinate(line2.p1.x - line2.p0.x, line2.p1.y - line2.p0.y));
        // 余弦定理
        LineSegment line3 = new LineSegment(v1.p1, v2.p1);
        // a is the distance between the vector tips, and b and c are the vector lengths; for
        // v1=(1,0) and v2=(0,1), a=√2 and b=c=1, so the cosine is 0 and the result is pi/2. The
        // result is unsigned in [0, pi], and a zero-length segment makes the divisor zero.
        double a = line3.getLength();
        double b = v1.getLength();
        double c = v2.getLength();
        return Math.acos((b * b + c * c - a * a) / (2 * b * c));
    }


    /**
     * 以终点、起点或者中点为基准缩放延伸一定距离，返回的LineString与原线段共线。
     * @param geometry 原线段
     * @param type 0: 不延伸 1: 以终点为基准延伸 2: 以起点为基准延伸 其他: 以中点为基准两端各延伸
     * @param distance 延伸距离
     */
    public static LineString extend(LineString geometry, int type, double distance) {
        // Type 0 returns the same instance, not a copy.
        if (type == 0) return geometry;
        double originalDistance = geometry.getLength();
        double originX;
        double originY;
        double ratio;

        // Scaling about the end point leaves the end fixed and pushes the start outward:
        // (0,0)-(10,0) with distance 5 gives scale 1.5 and a new start at (-5,0).
        if (type == 1) {
            originX = geometry.getEndPoint().getX();
            originY = geometry.getEndPoint().getY();
            ratio = distance / originalDistance;
        } else if (type == 2) {
            originX = geometry.getStartPoint().getX();
            originY = geometry.getStartPoint().getY();
            ratio = distance / originalDistance;
        } else {
            // For a straight two-point line the centroid is the midpoint, and the ratio is doubled
            // so each end moves by distance: length 10 and distance 5 give scale 2, so
            // (0,0)-(10,0) becomes (-5,0)-(15,0).
            Point centroid = geometry.getCentroid();
            originX = centroid.getX();
            originY = centroid.getY();
            ratio = 2 * distance / originalDistance;
        }

        // A negative distance gives a scale below 1 and shortens the line, and a zero-length line
        // makes the ratio infinite.
        double scale = 1 + ratio;
        AffineTransformation transfrom = AffineTransformation.scaleInstance(scale, scale, originX, originY);
        return (LineString) transfrom.transform(geometry);
    }

    /**
     * 几何集合 union
     */
    public static Geometry union(List<Geometry> geometries) {
        // An empty input yields null, not an empty geometry.
        if (geometries == null || geometries.size() == 0) {
            return null;
        }
        GeometryCollection collection = geometryFactory.createGeometryCollection(
                geometries.toArray(new Geometry[0]));
        // Unioning the whole collection merges overlapping or touching members into one geometry
        // in a single pass.
        return collection.union();
    }

    /**
     * 构造地图上的线段
     */
    public static LineString toLineString(SimpleProjection proj, ILatLng p1, ILatLng p2) {
        // Both ends go through the same projection, so the line lies in that projection's local
        // planar coordinates.
        IPoint p1_local = proj.GeoPoint2Point(p1);
        IPoint p2_local = proj.GeoPoint2Point(p2);
        return toLineString(
                p1_local.getX(), p1_local.getY(),
                p2_local.getX(), p2_local.getY());
    }
    public static LineString toLineString(double x1, double y1, double x2, double y2) {
        Coordinate[] coordinates = new Coordinate[]{
                new Coordinate(x1, y1),
                new Coordinate(x2, y2)
        };
        return geometryFactory.createLineString(coordinates);
    }

    /**
     * A buffer with a negative radius can split a shape into several polygons. Only the
     * largest-area part is kept, and because the test is >= from 0, ties go to the later index and
     * even a zero-area polygon qualifies. Only a result with no Polygon member reaches the
     * exception.
     */
    public static Geometry bufferAndGetLarge(Geometry geometry, double radius) {
        Geometry buffer = BufferOp.bufferOp(geometry, radius, createBufferParameters(1.5));
        if (buffer instanceof MultiPolygon) {
            MultiPolygon multiPolygon = (MultiPolygon) buffer;
            double max = 0;
            int index = -1;
            for (int i = 0; i < multiPolygon.getNumGeometries(); i++) {
                Geometry geometryN = multiPolygon.getGeometryN(i);
                if (geometryN instanceof Polygon) {
                    double area = geometryN.getArea();
                    if (area >= max) {
                        max = area;
                        index = i;
                    }
                }
            }
            if (index == -1) {
                throw new RuntimeException("something wrong with buffer geometry");
            }
            return buffer.getGeometryN(index);
        } else {
            return buffer;
        }
    }


    /**
     * Uses the same parameters as bufferAndGetLarge but keeps every part of the result.
     */
    public static Geometry buffer(Geometry geometry, double radius) {
        return BufferOp.bufferOp(geometry, radius, createBufferParameters(1.5));
    }

    /**
     * Returns one buffer per input, in input order; a null or empty list yields null.
     */
    public static List<Geometry> buffer(List<Geometry> geometries, double radius) {
        if (geometries == null || geometries.size() == 0) {
            return null;
        }
        List<Geometry> buffers = new ArrayList<>(geometries.size());
        for (int i = 0; i < geometries.size(); i++) {
            buffers.add(buffer(geometries.get(i), radius));
        }
        return buffers;
    }

    /**
     * Square caps extend the ends of buffered lines by the radius. Mitred joins keep corners sharp
     * until the mitre length exceeds 1.5 times the radius, after which the corner is bevelled.
     */
    private static BufferParameters createBufferParameters(double mitreLimit) {
        BufferParameters params = new BufferParameters();
        params.setEndCapStyle(BufferParameters.CAP_SQUARE);
        params.setJoinStyle(BufferParameters.JOIN_MITRE);
        params.setMitreLimit(mitreLimit);
        return params;
    }

    public static Polygon toPolygon(SimpleProjection proj, List<? extends ILatLng> points) {
        Coordinate[] coordinates = new Coordinate[points.size() + 1];
        for (int i = 0; i < points.size(); i++) {
            IPoint localPoint = proj.GeoPoint2Point(points.get(i));
            Coordinate coordinate = new Coordinate(localPoint.getX(), localPoint.getY());
            coordinates[i] = coordinate;
        }
        // The ring is closed with a copy of the first coordinate. JTS needs at least four ring
        // coordinates, so fewer than three input points make createPolygon throw.
        coordinates[points.size()] = new Coordinate(coordinates[0].x, coordinates[0].y);
        return geometryFactory.createPolygon(coordinates);
    }

    /**
     * Same ring construction as the projected variant, but the points are already planar and a
     * null or empty list returns null.
     */
    public static Polygon toPolygon(List<? extends IPoint> points) {
        if (points == null || points.size() == 0) {
            return null;
        }
        Coordinate[] coordinates = new Coordinate[points.size() + 1];
        for (int i = 0; i < points.size(); i++) {
            IPoint point = points.get(i);
            Coordinate coordinate = new Coordinate(point.getX(), point.getY());
            coordinates[i] = coordinate;
        }
        coordinates[points.size()] = new Coordinate(coordinates[0].x, coordinates[0].y);
        return geometryFactory.createPolygon(coordinates);
    }
}
