/*
 * Plans parallel passes across a polygon boundary. The boundary is optionally inset, and its
 * bounding rectangle is taken in a frame aligned with the given reference line. One edge of that
 * rectangle becomes the first pass, and further passes are offset curves of that edge, spaced by
 * the width offset, until the rectangle's width across the line is covered. Each pass is clipped
 * to the inset border and reduced to one segment. The boundary must be set through the chained
 * setters before compute is called.
 */
package com.ralranix.agri.algorithm.path;

import com.vividsolutions.jts.algorithm.CGAlgorithms;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineSegment;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.MultiLineString;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.geom.PrecisionModel;
import com.vividsolutions.jts.geom.util.AffineTransformation;
import com.vividsolutions.jts.math.Vector2D;
import com.vividsolutions.jts.operation.buffer.BufferParameters;
import com.vividsolutions.jts.operation.buffer.OffsetCurveBuilder;
import com.vividsolutions.jts.operation.overlay.OverlayOp;
import com.vividsolutions.jts.util.Stopwatch;

import java.util.ArrayList;
import java.util.List;

public class TranslationLineGroupBuilder {
    private static  PrecisionModel precision = new PrecisionModel();
    private static GeometryFactory factory = new GeometryFactory(precision);

    private Polygon mBoundary;
    /**
     * Inset distance applied to the boundary before planning; exactly zero uses the boundary
     * polygon as given.
     */
    private double mBoundaryOffset = 1.5;

    /**
     * Spacing between neighbouring passes, in the boundary's coordinate units.
     */
    private double mWidthOffset = 3;
    /**
     * Clipped passes shorter than this in total are dropped; no setter changes it.
     */
    private double mMinLineLength = 1d;

    public List<LineSegment> compute(LineSegment line) {
        Stopwatch stopwatch = new Stopwatch();
        stopwatch.start();
        try {
            if (line == null) {
                throw new NullPointerException("line is null");
            }

            if (mBoundary == null) {
                throw new NullPointerException("boundary is null");
            }

            Geometry gl = line.toGeometry(factory);

            Polygon border;
            // Any non-zero value is passed negated to GeometryUtil.buffer, and the result must be
            // a Polygon or the cast throws.
            if (mBoundaryOffset == 0) {
                border = mBoundary;
            } else {
                border = (Polygon) GeometryUtil.buffer(mBoundary, -mBoundaryOffset);
            }
            Geometry polygon = (Polygon) border.clone();

            Vector2D v = Vector2D.create(line.p0, line.p1);
            // Rotating by the negative of this angle turns the line to point straight down, so the
            // axis-aligned envelope taken next becomes, once rotated back, a rectangle with edges
            // parallel and perpendicular to the line.
            double offset = v.angle() + Math.PI / 2;
            System.out.println("rotate(" + offset + ")");
            AffineTransformation af = AffineTransformation.rotationInstance(-offset, line.p0.x, line.p0.y);
            System.out.println("line\n " + line);
            Geometry polygonClone = af.transform(polygon);
            System.out.println("rotate geometry\n " + polygonClone);
            Geometry envelopeClone = polygonClone.getEnvelope();
            System.out.println("envelope geometry\n " + envelopeClone);
            af = AffineTransformation.rotationInstance(offset, line.p0.x, line.p0.y);
            Geometry result = af.transform(envelopeClone);
            System.out.println("result geometry\n " + result);

            // JTS lists a rectangular envelope from its minimum corner up the minimum-x side, so
            // coordinates 0 to 1 are an edge parallel to the line and 1 to 2 an edge across it; an
            // envelope that is a point or a line has too few coordinates for this indexing.
            Coordinate[] coordinates = result.getCoordinates();
            Coordinate p0 = coordinates[0];
            Coordinate p1 = coordinates[1];

            LineString trajectoryLine = new LineSegment(p0, p1).toGeometry(factory);
            trajectoryLine = GeometryUtil.extend(trajectoryLine,3,trajectoryLine.getLength() * 2d);


            OffsetCurveBuilder brim = new OffsetCurveBuilder(precision, new BufferParameters());

            List<LineString> result_lines = new ArrayList<>();
            Coordinate nextP0 = coordinates[1];
            Coordinate nextP1 = coordinates[2];

            LineSegment ext = new LineSegment(nextP0.x, nextP0.y, nextP1.x, nextP1.y);
            double width = ext.getLength();

            // One pass for each full spacing plus the first edge: a width of 10 with spacing 3
            // gives 3 + 1 = 4 passes, at offsets 0, 3, 6 and 9.
            int num = (int) (width / mWidthOffset) + 1;
            result_lines.add(trajectoryLine);
            for (int i = 1; i < num; i++) {

                // The sign follows the envelope ring's orientation so that each offset steps from
                // the first edge toward the opposite side of the rectangle, not outside it.
                int k = CGAlgorithms.isCCW(coordinates) ? 1 : -1;
                double distance = i * k * mWidthOffset;
                LineString lineString = factory.createLineString(brim.getOffsetCurve(trajectoryLine.getCoordinates(), distance));
                if (lineString != null && !lineString.isEmpty()) {
                    result_lines.add(lineString);
                }
            }

            List<LineSegment> segments = new ArrayList<>();
            for (int i = 0; i < result_lines.size(); i++) {
                // Only line results are kept; a MultiLineString, as a concave border can produce,
                // becomes one segment from its first to its last coordinate, spanning any gap
                // between parts, and its length test uses the summed part lengths.
                Geometry overlays = OverlayOp.overlayOp(result_lines.get(i), border, OverlayOp.INTERSECTION);
                if ((overlays instanceof LineString || overlays instanceof MultiLineString)) {
                    Coordinate[] cs = overlays.getCoordinates();
                    if (cs.length < 2 || overlays.getLength() < mMinLineLength) { continue; }
                    Coordinate a = cs[0];
                    Coordinate b = cs[cs.length - 1];
                    segments.add(new LineSegment(a,b));
                }
            }

            System.out.println("结果");
            for (int i = 0; i < segments.size(); i++) {
                System.out.println(segments.get(i));
            }
            stopwatch.stop();
            System.out.println("time used=" + stopwatch.getTimeString());
            return segments;
        } catch (Throwable throwable) {
            stopwatch.stop();
            System.out.println("time used=" + stopwatch.getTimeString());
            throw throwable;
        }

    }

    /**
     * Each setter returns this so configuration can be chained before compute.
     */
    public TranslationLineGroupBuilder setWidthOffset(double offset) {
        mWidthOffset = offset;
        return this;
    }

    public TranslationLineGroupBuilder setBoundary(Polygon boundary) {
        mBoundary = boundary;
        return this;
    }

    public TranslationLineGroupBuilder setBoundaryOffset(double boundaryOffset) {
        mBoundaryOffset = boundaryOffset;
        return this;
    }
}
