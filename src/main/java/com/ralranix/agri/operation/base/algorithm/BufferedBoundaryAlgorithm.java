/*
 * Computes the safe flying area inside a field: the boundary is shrunk inward, obstacles are grown
 * outward, and grown obstacles that cross the shrunken edge are cut away from it. Boundary and
 * obstacles are given through chaining setters and read when getOuterSafetyBoundary runs, so the
 * setters come first.
 */
package com.ralranix.agri.operation.base.algorithm;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.operation.overlay.OverlayOp;
import com.vividsolutions.jts.operation.union.UnaryUnionOp;

import java.util.ArrayList;
import java.util.List;

public class BufferedBoundaryAlgorithm {

    /**
     * Static, so it switches logging for every instance; log forwards a message only when this is
     * true and a listener is set.
     */
    public static boolean DEBUG;

    private Polygon mBoundary;
    private double mBoundaryOffset = 1.5;
    private double mObstacleOffset = 1.5;
    private LogListener mLogListener;
    private List<Polygon> mObstacles;

    private GeometryFactory mFactory;

    public BufferedBoundaryAlgorithm(GeometryFactory factory){
        mFactory = factory;
    }

    /**
     * Returns null when no boundary is set. A buffered obstacle is subtracted only if it touches
     * the shrunken area without lying wholly inside it, so obstacles fully inside or fully outside
     * leave it unchanged. With no such obstacle the shrunken boundary itself is returned.
     */
    public Geometry getOuterSafetyBoundary(double flyOffset, double obstacleOffset) {

        final GeometryFactory factory = mFactory;
        final Polygon boundary = mBoundary;
        final List<Polygon> obstacles = mObstacles;

        if (boundary == null) {
            return null;
        }

        List<Geometry> obstacleBuffer = new ArrayList<>();

        // 边界向内缩小
        Geometry boundaryOffset = GeometryUtil.buffer(boundary, -flyOffset);

        if (obstacles != null) {
            for (Geometry obstacle : obstacles) {
                Geometry buffer = GeometryUtil.buffer(obstacle, obstacleOffset);
                obstacleBuffer.add(buffer);
            }
        }

        // 避障区 与 安全区 相交
        List<Geometry> toUnion = new ArrayList<>();
        for (Geometry geometry : obstacleBuffer) {
            if (!boundaryOffset.intersects(geometry) || boundaryOffset.contains(geometry))
                continue;
            toUnion.add(geometry);
        }

        // 存在与安全区相交的避障区
        int size = toUnion.size();
        if (size > 0) {
            // 避障区 并
            Geometry unionObstacle = UnaryUnionOp.union(toUnion, factory);

            // 安全区 与 避障区并集 求差
            Geometry result = OverlayOp.overlayOp(boundaryOffset, unionObstacle, OverlayOp.DIFFERENCE);

            return result;
        } else {
            return boundaryOffset;
        }
    }

    /**
     * Each setter stores the reference and returns this, so calls can be chained.
     */
    public BufferedBoundaryAlgorithm setBoundary(Polygon boundary) {
        mBoundary = boundary;
        return this;
    }

    public BufferedBoundaryAlgorithm setBoundaryOffset(double d) {
        mBoundaryOffset = d;
        return this;
    }

    public BufferedBoundaryAlgorithm setLogListener(LogListener listener) {
        mLogListener = listener;
        return this;
    }

    public BufferedBoundaryAlgorithm setObstacleOffset(double d) {
        mObstacleOffset = d;
        return this;
    }

    public BufferedBoundaryAlgorithm setObstacles(List<Polygon> obstacles) {
        mObstacles = obstacles;
        return this;
    }

    //////////////////// private ////////////////////

    private void log(String tag, String msg) {
        if (mLogListener == null || !DEBUG)
            return;
        mLogListener.onLog(tag, msg);
    }
}
