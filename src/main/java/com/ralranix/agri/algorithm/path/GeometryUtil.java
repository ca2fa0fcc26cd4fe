/*
 * Geometry helpers for the path code: polygonizing two geometries' linework on a snap-rounding
 * grid, finding the angle between two segments, lengthening a line by scaling it, and mitred
 * buffering that keeps only the largest polygon. The path builder uses buffer to shrink the field
 * and to grow obstacles.
 */
package com.ralranix.agri.algorithm.path;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryCollection;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineSegment;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.geom.PrecisionModel;
import com.vividsolutions.jts.geom.util.AffineTransformation;
import com.vividsolutions.jts.geom.util.LinearComponentExtracter;
import com.vividsolutions.jts.noding.snapround.GeometryNoder;
import com.vividsolutions.jts.operation.buffer.BufferOp;
import com.vividsolutions.jts.operation.buffer.BufferParameters;
import com.vividsolutions.jts.operation.polygonize.Polygonizer;

import java.util.List;

public class GeometryUtil {

    public static GeometryCollection overlaySnapRounded(Geometry g0, Geometry g1) {
        GeometryFactory gf = g0.getFactory();
        // Passed to PrecisionModel as its scale, so the grid cell is its reciprocal: a 10 by 10
        // envelope has length 40, giving scale 10 and a cell of 0.1.
        double snapTolerance = g0.getEnvelope().getLength()/4;
        PrecisionModel pm = new PrecisionModel(snapTolerance);
        List edges = LinearComponentExtracter.getLines(g0);
        if (g1 != null) LinearComponentExtracter.getLines(g1, edges);
        GeometryNoder gNoder = new GeometryNoder(pm);
        // Snap-rounding puts every crossing on that grid; the union below merges duplicate edges
        // before polygonizing.
        List noded = gNoder.node(edges);
        Geometry gSnaped = gf.buildGeometry(noded).union();

        Polygonizer plgnz = new Polygonizer();
        plgnz.add(gSnaped);
        // Returns every closed face formed by the combined linework.
        GeometryCollection polys = gf.createGeometryCollection(GeometryFactory.toPolygonArray(plgnz.getPolygons()));

        return polys;
    }


    /**
     * 计算两条线段的夹角
     * <p>
     * (0 , pi)
     *
     * @param s0
     * @param s1
     * @param epsilon 系数
     * @return 夹角
     */
    public static double angleBetween(LineSegment s0, LineSegment s1, double epsilon) {
        // Near-equal slopes give 0 for the same direction and PI for opposite directions. Otherwise the law of cosines
        // on the two direction vectors applies: (1,0) and (0,1) give b=c=1, a=√2, acos(0)=π/2.
        double r0 = (s0.p1.y - s0.p0.y) / (s0.p1.x - s0.p0.x);
        double r1 = (s1.p1.y - s1.p0.y) / (s1.p1.x - s1.p0.x);
        // When the slopes match, the sign of this dot product tells the same direction from the
        // opposite one.
        double dot = (s0.p1.x - s0.p0.x) * (s1.p1.x - s1.p0.x) + (s0.p1.y - s0.p0.y) * (s1.p1.y - s1.p0.y);

        // degree=0
        if (Math.abs(r0 - r1) < epsilon && dot >= 0) {
            return 0;
        } else if (Math.abs(r0 - r1) < epsilon) {
            // degree = PI
            return Math.PI * 1;
        }


        LineSegment v0 = new LineSegment(new Coordinate(0, 0), new Coordinate(s0.p1.x - s0.p0.x, s0.p1.y - s0.p0.y));
        LineSegment v1 = new LineSegment(new Coordinate(0, 0), new Coordinate(s1.p1.x - s1.p0.x, s1.p1.y - s1.p0.y));

        double a = new LineSegment(v0.p1, v1.p1).getLength();
        double b = v0.getLength();
        double c = v1.getLength();
        // acos keeps the result within [0, π], whichever way one segment turns from the other.
        return Math.acos((b * b + c * c - a * a) / (2 * b * c));
    }

    /**
     * 延伸直线
     *
     * @param source 直线
     * @param type   延伸的方向
     * @param offset 延伸程度
     * @return 延伸后的直线
     */
    public static LineString extend(LineString source, int type, double offset) {
        double sx = 0;
        double sy = 0;

        // Type 0 returns the same instance, unscaled.
        if (type == 0) {
            return source;
        }

        double l = source.getLength();
        double w = 0;
        Point p = null;
        // Scaling about the end point keeps it fixed, so the line grows by offset beyond its
        // start: length 10 and offset 2 give w 1.2 and length 12.
        if (type == 1) {
            // end
            sx = source.getEndPoint().getX();
            sy = source.getEndPoint().getY();

            w = offset / l;
        } else if (type == 2) {
            // start
            sx = source.getStartPoint().getX();
            sy = source.getStartPoint().getY();

            // Here the start stays fixed and the growth is beyond the end.
            w = offset / l;
        } else {
            // Any other type scales about the centroid with twice the ratio, lengthening both ends
            // by offset: length 10 and offset 2 give w 1.4 and length 14.
            p = source.getCentroid();
            sx = p.getX();
            sy = p.getY();

            w = offset / l * 2;
        }

        w = w + 1;
        AffineTransformation transform = AffineTransformation.scaleInstance(w, w, sx, sy);
        source = (LineString) transform.transform(source);
        return source;
    }

    public static Geometry buffer(final Geometry source, double bufDistance) {
        // A negative distance shrinks the input and a positive one grows it.
        Geometry geom = BufferOp.bufferOp(source, bufDistance, createBufferParameters());

        // 结果为多个多边形时只保留面积最大的一个
        if (geom instanceof MultiPolygon) {
            // Shrinking a field with a narrow neck can split it; pieces of area 40 and 60 keep the
            // 60, and because of >= a tie keeps the later piece.
            MultiPolygon multi = (MultiPolygon) geom;
            int index = -1;
            double area = 0.0;
            for (int i = 0; i < multi.getNumGeometries(); i++) {
                Geometry g = multi.getGeometryN(i);
                if (g instanceof Polygon) {
                    double a = ((Polygon) g).getArea();
                    if (a >= area) {
                        index = i;
                        area = a;
                    }
                }
            }

            // Only reached when the MultiPolygon has no parts, since any polygon's area is at
            // least the starting 0.
            if (index == -1) {
                throw new RuntimeException("something wrong with buffer geometry");
            }

            geom = multi.getGeometryN(index);
        }
        return geom;
    }

    /**
     * Mitred joins with a limit of 2, three segments per quarter circle and single-sided mode; a
     * new object is built on each call.
     */
    private static BufferParameters createBufferParameters() {
        BufferParameters params = new BufferParameters();
        params.setEndCapStyle(3);//BufferParameters.CAP_SQUARE
        params.setJoinStyle(BufferParameters.JOIN_MITRE);
        params.setMitreLimit(2);
        params.setQuadrantSegments(3);
        params.setSingleSided(true);

        return params;
    }
}
