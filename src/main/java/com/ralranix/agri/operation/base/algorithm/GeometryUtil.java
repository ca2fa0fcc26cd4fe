/*
 * Geometry helpers for the path algorithms: they project lat/lng points into plane coordinates
 * through SimpleProjection, build JTS lines, points and polygons with one shared factory, buffer
 * and union shapes, lengthen lines by scaling and measure the angle between segments. Every buffer
 * uses square end caps and mitred joins with a mitre limit of 1.5.
 */
package com.ralranix.agri.operation.base.algorithm;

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

public class GeometryUtil {
    /**
     * One factory for everything built here, so all results share its precision model and SRID.
     */
    private static final GeometryFactory geometryFactory = JtsHelper.getGeometryFactory();

    /**
     * 计算斜率向量的夹角，取值[0, pi]
     *      0 <= 夹角 <= pi
     * @param line1
     * @param line2
     * @param tolerance
     * @return
     */
    public static double angleBetween(LineSegment line1, LineSegment line2, double tolerance) {
        double k1 = (line1.p1.y - line1.p0.y) / (line1.p1.x - line1.p0.x);
        double k2 = (line2.p1.y - line2.p0.y) / (line2.p1.x - line2.p0.x);
        double dot = (line1.p1.x - line1.p0.x) * (line2.p1.x - line2.p0.x)
                + (line1.p1.y - line1.p0.y) * (line2.p1.y - line2.p0.y);

        // Slopes within tolerance mean parallel segments; the dot product sign then tells same
        // direction (0) from opposite (pi).
        if (Math.abs(k1 - k2) < tolerance && dot >= 0) {
            return 0;
        } else if (Math.abs(k1 - k2) < tolerance) {
            return Math.PI;
        }

        // law of cosines on the direction vectors moved to the origin
        LineSegment fakeLine1 = new LineSegment(
                new Coordinate(0, 0),
                new Coordinate(line1.p1.x - line1.p0.x, line1.p1.y - line1.p0.y));
        LineSegment fakeLine2 = new LineSegment(
                new Coordinate(0, 0),
                new Coordinate(line2.p1.x - line2.p0.x, line2.p1.y - line2.p0.y));
        LineSegment line = new LineSegment(fakeLine1.p1, fakeLine2.p1);
        double a = line.getLength();
        double b = fakeLine1.getLength();
        double c = fakeLine2.getLength();
        // Law of cosines with a the gap between the vector tips. Example: (1,0) and (0,1) give a =
        // √2, b = c = 1, value 0, angle pi/2.
        double value = (b * b + c * c - a * a) / (2 * b * c);
        return Math.acos(value);
    }

    /**
     *
     * @param line
     * @param type 0 --无；1 --起点；2 --终点；3 中点
     * @param distance
     * @return
     */
    public static LineString extend(LineString line, int type, double distance) {
        // Type 0 returns the same instance unchanged.
        if (type == 0)
            return line;

        double centerX;
        double centerY;
        double k;

        double length = line.getLength();

        // Scaling by 1 + k about a fixed point pushes the rest outward. Type 1 fixes the end so
        // the start moves: length 10, distance 2 gives k 0.2 and length 12. Type 2 fixes the start
        // and moves the end. Any other type scales about the centroid with k doubled so, for a
        // straight line, each end moves by distance: k 0.4, length 14.
        switch (type) {
            case 1:
                centerX = line.getEndPoint().getX();
                centerY = line.getEndPoint().getY();
                k = distance / length;
                break;
            case 2:
                centerX = line.getStartPoint().getX();
                centerY = line.getStartPoint().getY();
                k = distance / length;
                break;
            default:
                Point centroid = line.getCentroid();
                centerX = centroid.getX();
                centerY = centroid.getY();
                k = (distance / length * 2);
        }

        return (LineString) AffineTransformation
                .scaleInstance(1 + k, 1 + k, centerX, centerY)
                .transform(line);
    }

    /**
     * 并集
     * @param list
     * @return
     */
    public static Geometry union(List<Geometry> list) {
        // A null or empty list yields null; otherwise the parts are merged so overlaps dissolve
        // into one geometry.
        if (list == null || list.size() == 0)
            return null;

        GeometryCollection collection = geometryFactory.createGeometryCollection(list.toArray(new Geometry[0]));
        return collection.union();
    }

    /**
     * 将两个点转化为直线
     * @param projection
     * @param startPoint
     * @param endPoint
     * @return
     */
    public static LineString toLineString(SimpleProjection projection, ILatLng startPoint, ILatLng endPoint) {

        // Both points are projected to plane coordinates, then joined as a two-point line.
        IPoint A = projection.GeoPoint2Point(startPoint);
        IPoint B = projection.GeoPoint2Point(endPoint);

        return toLineString(A.getX(), A.getY(), B.getX(), B.getY());
    }

    /**
     * 转化为多段线
     * @param points
     * @return
     */
    public static LineString toLineString(List<? extends IPoint> points) {
        Coordinate[] coords = new Coordinate[points.size()];
        for (int i=0;i<points.size();i++){
            IPoint p = points.get(i);
            coords[i] = new Coordinate(p.getX(), p.getY());
        }
        return geometryFactory.createLineString(coords);
    }

    /**
     * 经纬度点转化为多段线
     * @param projection
     * @param points
     * @return
     */
    public static LineString toLineString(SimpleProjection projection, List<? extends ILatLng> points) {
        Coordinate[] coords = new Coordinate[points.size()];
        IPoint p;
        for (int i=0;i<points.size();i++){
            p = projection.GeoPoint2Point(points.get(i));
            coords[i] = new Coordinate(p.getX(), p.getY());
        }
        return geometryFactory.createLineString(coords);
    }

    /**
     * 画线
     * @param aX
     * @param aY
     * @param bX
     * @param bY
     * @return
     */
    public static LineString toLineString(double aX, double aY, double bX, double bY) {
        Coordinate[] coords = new Coordinate[] {
                new Coordinate(aX, aY),
                new Coordinate(bX, bY)
        };
        return geometryFactory.createLineString(coords);
    }

    /**
     * 获取边界
     * @param geometry
     * @param distance
     * @return
     */
    public static Geometry bufferAndGetLarge(Geometry geometry, double distance) {

        Geometry buffer = BufferOp.bufferOp(geometry, distance, createBufferParameters(1.5));

        // When buffering splits the shape, for example a negative distance cutting a narrow neck,
        // only the largest polygon is kept; ties go to the later part because of >=. The exception
        // fires only when no polygon part is found; any result that is not a multipolygon is
        // returned as is.
        if (buffer instanceof MultiPolygon) {
            MultiPolygon multiPolygon = (MultiPolygon) buffer;

            int idx = -1;
            double maxArea = 0;

            for (int i = 0; i < multiPolygon.getNumGeometries(); i++) {
                Geometry g = multiPolygon.getGeometryN(i);
                if (g instanceof Polygon) {
                    double area = g.getArea();
                    if (area >= maxArea) {
                        idx = i;
                        maxArea = area;
                    }
                }
            }

            if (idx == -1) {
                throw new RuntimeException("something wrong with buffer geometry");
            } else {
                return buffer.getGeometryN(idx);
            }
        }
        return buffer;
    }

    /**
     * 获取边界
     * @param geometry
     * @param distance
     * @return
     */
    public static Geometry buffer(Geometry geometry, double distance) {
        // A negative distance shrinks the shape instead of growing it.
        return BufferOp.bufferOp(geometry, distance, createBufferParameters(1.5));
    }

    /**
     * 缓冲集合
     * @param geometries
     * @param distance
     * @return
     */
    public static List<Geometry> buffer(List<Geometry> geometries, double distance) {
        // Null or empty input yields null rather than an empty list; otherwise results keep input
        // order.
        if (geometries == null || geometries.size() == 0)
            return null;

        List<Geometry> list = new ArrayList<>(geometries.size());
        for (int i=0;i<geometries.size();i++)
            list.add(buffer(geometries.get(i), distance));
        return list;
    }

    /**
     * 将点集合转化为多边形
     * @param projection
     * @param geoPoints
     * @return
     */
    public static Polygon toPolygon(SimpleProjection projection, List<? extends ILatLng> geoPoints) {
        // The ring is closed by repeating the first projected point, so each vertex is listed
        // once; coordinates[0] is read, so at least one point is needed, and JTS rejects rings
        // under four coordinates, so fewer than three points fail.
        Coordinate[] coordinates = new Coordinate[geoPoints.size()+1];

        IPoint temp;
        for (int i=0;i<geoPoints.size();i++){
            temp = projection.GeoPoint2Point(geoPoints.get(i));
            coordinates[i] = new Coordinate(temp.getX(), temp.getY());
        }
        coordinates[geoPoints.size()] = new Coordinate(coordinates[0].x, coordinates[0].y);

        return geometryFactory.createPolygon(coordinates);
    }

    /**
     * 获取点位置
     * @param projection
     * @param geoPoint
     * @return
     */
    public static Point toPoint(SimpleProjection projection, ILatLng geoPoint) {
        IPoint temp = projection.GeoPoint2Point(geoPoint);
        return geometryFactory.createPoint(new Coordinate(temp.getX(), temp.getY()));
    }



    /**
     * 将点集合转化为多边形
     * @param result
     * @return
     */
    public static Polygon toPolygon(List<? extends IPoint> result) {
        // Unlike the projected overload, null or empty input returns null; the ring is closed the
        // same way.
        if (result == null || result.size() == 0)
            return null;

        Coordinate[] coordinates = new Coordinate[result.size()+1];
        for (int i=0;i<result.size();i++){
            IPoint p = result.get(i);
            coordinates[i] = new Coordinate(p.getX(), p.getY());
        }
        coordinates[result.size()] = new Coordinate(coordinates[0].x, coordinates[0].y);

        return geometryFactory.createPolygon(coordinates);
    }

    /**
     * 创建缓冲区参数
     * @param limit
     * @return
     */
    private static BufferParameters createBufferParameters(double limit) {
        BufferParameters parameters = new BufferParameters();
        // Square caps extend open line ends by the distance; mitre joins keep corners sharp until
        // the limit, past which they are bevelled.
        parameters.setEndCapStyle(BufferParameters.CAP_SQUARE);
        parameters.setJoinStyle(BufferParameters.JOIN_MITRE);
        parameters.setMitreLimit(limit);
        return parameters;
    }
}
