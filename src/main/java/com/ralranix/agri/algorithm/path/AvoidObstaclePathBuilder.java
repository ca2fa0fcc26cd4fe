/*
 * Plans a spray route along one straight source line inside a field polygon, steering around
 * obstacle polygons. The usable area, held as the mixer boundary, is the field shrunk inward by
 * mBoundaryOffset, minus the union of the obstacles grown by mObstacleOffset. It is cached, and
 * the next compute call rebuilds it only after an input setter raises mRecomputeMixerBoundary;
 * setMixerBoundary installs an area directly. compute and computeAcross run the same pipeline: a
 * source wholly inside the area comes back whole, otherwise its inside parts become TYPE_NORMAL
 * lines joined in turn by the shortest area-edge arc between them, tagged TYPE_AVOID. setBoundary
 * must be called before either method.
 */
package com.ralranix.agri.algorithm.path;

import com.vividsolutions.jts.algorithm.RobustLineIntersector;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryCollection;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.IntersectionMatrix;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.MultiLineString;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.geom.PrecisionModel;
import com.vividsolutions.jts.noding.IntersectionAdder;
import com.vividsolutions.jts.noding.MCIndexNoder;
import com.vividsolutions.jts.noding.SegmentStringUtil;
import com.vividsolutions.jts.operation.linemerge.LineMerger;
import com.vividsolutions.jts.operation.overlay.OverlayOp;
import com.vividsolutions.jts.operation.union.UnaryUnionOp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 避障作业路径计算
 */
public class AvoidObstaclePathBuilder {

    /**
     * Logging is forwarded only while this is true and a listener is set; being static, it applies
     * to every instance at once.
     */
    public static boolean DEBUG;

    /**
     * Shared factory with the default floating precision, used for every union, collection and
     * result line built here.
     */
    private static GeometryFactory factory;
    private static PrecisionModel precision;

    /**
     * Tags stored in each returned line's user data: TYPE_NORMAL for stretches of the source
     * inside the usable area, TYPE_AVOID for the detour arcs joining them.
     */
    public static final int TYPE_NORMAL = 0b01;
    public static final int TYPE_AVOID = 0b10;

    public static final int TYPE_UNSPRAY=0b100;

    /**
     * Inward shrink applied to the field boundary, logged in metres.
     */
    private double mBoundaryOffset = 1.5;
    /**
     * Outward growth applied to each obstacle before the obstacles are unioned.
     */
    private double mObstacleOffset = 1.5;

    private Polygon mBoundary;
    private List<Polygon> mObstacles;
    private LogListener mLogListener;
    /**
     * Cached usable area: the shrunk boundary, with the grown obstacles cut out when there are
     * any.
     */
    private Geometry mMixerBoundary;

    /**
     * Starts false, so a builder given only setMixerBoundary never rebuilds; every input setter
     * sets it true.
     */
    private boolean mRecomputeMixerBoundary = false;

    static {
        precision = new PrecisionModel();
        factory = new GeometryFactory(precision);
    }


    /**
     * 计算没有使用到的线段
     *
     * @param factory
     * @param source
     * @param boundary
     */
    private static Geometry getNoUsedLines(GeometryFactory factory, Geometry source, Geometry boundary) {
        // Stretches of the source lying outside the area; getPathMap uses them to drop pieces that
        // must not serve as detours.
        return OverlayOp.overlayOp(source, boundary, OverlayOp.DIFFERENCE);
    }

    private static Geometry getLinesInUsed(GeometryFactory factory, Geometry source, Geometry boundary) {
        // Stretches of the source inside the area, which are the parts actually sprayed.
        return OverlayOp.overlayOp(source, boundary, OverlayOp.INTERSECTION);
    }

    /**
     * 计算基础连线地图
     * 包括边界地图和框框地图
     *
     * @param factory
     * @param multiPolygon 地图多边形
     * @param line         直线
     * @param noUsedLines  不可用线段
     */
    public static Geometry getPathMap(GeometryFactory factory, Geometry multiPolygon, Geometry line, Geometry noUsedLines) {
        // Nodes the area rings and the source together, so every crossing point splits both and
        // each edge stretch between two crossings becomes a separate piece.
        RobustLineIntersector lineintersector = new RobustLineIntersector();
        List segments = SegmentStringUtil.extractNodedSegmentStrings(new GeometryCollection(new Geometry[]{multiPolygon, line}, factory));
        MCIndexNoder mcindexnoder = new MCIndexNoder(new IntersectionAdder(lineintersector));
        mcindexnoder.computeNodes(segments);
        Geometry diff = SegmentStringUtil.toGeometry(mcindexnoder.getNodedSubstrings(), factory);

        // Merging rejoins pieces that meet at nodes touched by only two pieces, so an edge arc
        // between two crossings comes back as one line.
        LineMerger merger = new LineMerger();
        merger.add(diff);

        List lines = new ArrayList();
        for (Object line1 : merger.getMergedLineStrings()) {
            if (line1 instanceof LineString) {
                lines.add((LineString) line1);
            }
        }

        // Pieces lying wholly inside noUsedLines are the source's outside stretches; they are
        // gathered first and removed in a second pass so the list is not changed while it is being
        // indexed.
        List ddd = new ArrayList();
        for (int i = 0; i < lines.size(); i++) {
            LineString ls = (LineString) lines.get(i);
            if (noUsedLines.contains(ls)) {
                ddd.add(ls);
            }
        }

        for (int i = 0; i < ddd.size(); i++) {
            lines.remove(ddd.get(i));
        }
        // The result keeps the source's inside stretches alongside the edge arcs.
        return factory.createMultiLineString(GeometryFactory.toLineStringArray(lines));
    }

    /**
     * 计算实际作业路线
     *
     * @param factory
     * @param pathMap     基础路线图
     * @param pathOverlap 直线相交可用的线段
     */
    private static List<LineString> sequence(GeometryFactory factory, Geometry pathMap, Geometry pathOverlap) {
        // null is returned for input that is not linear, such as an overlay with no line in it;
        // the callers turn null into an empty list.
        if (!(pathMap instanceof MultiLineString)) {
            return null;
        }
        if (!(pathOverlap instanceof MultiLineString) && !(pathOverlap instanceof LineString)) {
            return null;
        }

        List<LineString> results = new ArrayList();
        int i = 0;
        while (i < pathOverlap.getNumGeometries()) {
            // For a single LineString, getGeometryN(0) is the line itself, so one inside part
            // yields a one-item list.
            LineString line = (LineString) pathOverlap.getGeometryN(i);
            // Clones are tagged so that user data is never set on the overlay's own geometries.
            LineString dest = (LineString) line.clone();
            dest.setUserData(TYPE_NORMAL);
            results.add(dest);
            i++;
            if (i < pathOverlap.getNumGeometries()) {
                LineString line1 = (LineString) pathOverlap.getGeometryN(i);
                double min = Double.MAX_VALUE;
                int index = -1;
                boolean reverse = false;
                // Looks for a piece running from this part's end to the next part's start, stored
                // forward or backward, and keeps the shortest; two arcs of 8 and 12 around an
                // obstacle give the 8.
                for (int j = 0; j < pathMap.getNumGeometries(); j++) {
                    LineString lineString_line = (LineString) pathMap.getGeometryN(j);
                    if (line.getEndPoint().equalsExact(lineString_line.getStartPoint()) && line1.getStartPoint().equalsExact(lineString_line.getEndPoint())) {
                        if (lineString_line.getLength() < min) {
                            min = lineString_line.getLength();
                            index = j;
                            reverse = false;
                        }
                    } else if (line.getEndPoint().equalsExact(lineString_line.getEndPoint()) && line1.getStartPoint().equalsExact(lineString_line.getStartPoint())) {
                        if (lineString_line.getLength() < min) {
                            min = lineString_line.getLength();
                            index = j;
                            reverse = true;
                        }
                    }
                }

                // When no piece links the two parts, they are emitted back to back with no detour
                // between them.
                if (index > -1) {
                    LineString lineString_line = (LineString) pathMap.getGeometryN(index);
                    LineString altLine = null;
                    if (reverse) {
                        altLine = (LineString) lineString_line.reverse().clone();
                    } else {
                        altLine = (LineString) lineString_line.clone();
                    }
                    altLine.setUserData(TYPE_AVOID);
                    results.add(altLine);
                }
            }
        }
        return results;
    }

    public List<LineString> compute(Geometry source) {
        // Start time for the elapsed-time log in finally, which runs on return and on exception.
        long current = System.currentTimeMillis();
        try {
            if (source == null) {
                throw new NullPointerException("source line is null");
            }

            if (!(source instanceof LineString)) {
                throw new IllegalArgumentException("source line must be LineString");
            }

            if (mBoundary == null) {
                throw new NullPointerException("boundary is null");
            }


            //重新计算
            if (mRecomputeMixerBoundary) {
                log("边界安全距离", mBoundaryOffset + "m");
                log("障碍物安全距离", mObstacleOffset + "m");
                log("线段", source.toString());

                //去掉边界之后得到真实边界
                Geometry boundary = (Polygon) GeometryUtil.buffer(mBoundary, -mBoundaryOffset);
                log("边界", mBoundary.toString());
                log("边界(安全)", boundary.toString());

                //计算混合边界
                MultiPolygon obs = null;
                if (mObstacles != null) {
                    List<Polygon> list = new ArrayList();
                    for (int i = 0; i < mObstacles.size(); i++) {
                        Polygon polygon1 = mObstacles.get(i);
                        polygon1 = (Polygon) GeometryUtil.buffer(polygon1, mObstacleOffset);
                        list.add(polygon1);
                    }

                    // Overlapping grown obstacles merge into one polygon; a union that is neither
                    // Polygon nor MultiPolygon leaves obs null, so only the shrunk boundary is
                    // used.
                    Geometry all = UnaryUnionOp.union(list, factory);
                    if (all instanceof MultiPolygon) {
                        obs = (MultiPolygon) all;
                    } else if (all instanceof Polygon) {
                        obs = factory.createMultiPolygon(new Polygon[]{(Polygon) all});
                    }
                }

                if (mObstacles != null) {
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < mObstacles.size(); i++) {
                        sb.append(mObstacles.get(i).toString() + "\n");
                    }
                    log("障碍物", sb.toString());
                }

                if (obs != null) {
                    log("障碍物(安全)", obs.toString());
                }



                if (obs != null) {
                    // Cutting the grown obstacles out of the shrunk field can leave holes or
                    // several pieces.
                    boundary = OverlayOp.overlayOp(boundary, obs, OverlayOp.DIFFERENCE);
                }
                mMixerBoundary = boundary;

                log("混合边界", mMixerBoundary.toString());

                // Cleared so later calls reuse the cached area until a setter changes an input.
                mRecomputeMixerBoundary = false;
            }


            // Reached only when setMixerBoundary stored null after the last input setter.
            if (mMixerBoundary == null) {
                throw new NullPointerException("mixer boundary was not calculated.");
            }


            //不需要避障
            IntersectionMatrix matrix = mMixerBoundary.relate(source);
            // A source wholly inside the usable area needs no detour and is returned as a one-item
            // list holding a TYPE_NORMAL clone.
            if (matrix.isContains() && !matrix.isCrosses(mMixerBoundary.getDimension(), source.getDimension())) {
                log("无需避障", source.toString());
                LineString dest = (LineString) source.clone();
                dest.setUserData(TYPE_NORMAL);
                List<LineString> result = new ArrayList();
                result.add(dest);
                return result;
            }

            //生成基础连线地图
            Geometry noused = getNoUsedLines(factory, source, mMixerBoundary);
            log("计算剔除线段", noused.toString());

            // The path map is built from the noded area edges plus the source, minus the outside
            // stretches computed just above, so these two calls must run in this order.
            Geometry pathMap = getPathMap(factory, mMixerBoundary, source, noused);

            log("计算基础路图", pathMap.toString());

            //生成连线线段
            Geometry pathOverlap = getLinesInUsed(factory, source, mMixerBoundary);
            log("计算继承线段", pathOverlap.toString());

            //计算可用补救线路
            List<LineString> lines = sequence(factory, pathMap, pathOverlap);
            if (lines == null) {
                lines = new ArrayList();
            }

            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < lines.size(); i++) {
                sb.append(lines.get(i).toString() + "\n");
            }
            log("结果", sb.toString());

            return lines;
        } finally {
            log("耗时", (System.currentTimeMillis() - current) + "ms");
        }

    }

    /**
     * Installs a precomputed area and cancels any pending rebuild, so earlier inputs are ignored
     * until another input setter runs.
     */
    public AvoidObstaclePathBuilder setMixerBoundary(Geometry boundary) {
        mMixerBoundary = boundary;
        mRecomputeMixerBoundary = false;
        return this;
    }

    /**
     * Input setters return this for chaining and mark the area for rebuild on the next compute
     * call.
     */
    public AvoidObstaclePathBuilder setObstacles(List<Polygon> obstacles) {
        mObstacles = obstacles;
        mRecomputeMixerBoundary = true;
        return this;
    }

    public AvoidObstaclePathBuilder setBoundary(Polygon boundary) {
        mBoundary = boundary;
        mRecomputeMixerBoundary = true;
        return this;
    }

    public AvoidObstaclePathBuilder setBoundaryOffset(double offset) {
        mBoundaryOffset = offset;
        mRecomputeMixerBoundary = true;
        return this;
    }

    public AvoidObstaclePathBuilder setObstacleOffset(double offset) {
        mObstacleOffset = offset;
        mRecomputeMixerBoundary = true;
        return this;
    }


    /**
     * Changing the listener does not trigger a rebuild.
     */
    public AvoidObstaclePathBuilder setLogListener(LogListener logListener) {
        this.mLogListener = logListener;
        return this;
    }

    private void log(String tag, String msg) {
        if (mLogListener != null) {
            if (DEBUG) {
                mLogListener.onLog(tag, msg);
            }
        }
    }

    /**
     * 计算可过线段
     * @param source
     */
    public List<LineString> computeAcross(LineString source) {
        // Runs the same pipeline as compute, then moves the route's first and last points onto the
        // source's endpoints.
        long current = System.currentTimeMillis();
        try {
            if (source == null) {
                throw new NullPointerException("source line is null");
            }

            if (!(source instanceof LineString)) {
                throw new IllegalArgumentException("source line must be LineString");
            }

            if (mBoundary == null) {
                throw new NullPointerException("boundary is null");
            }


            //重新计算
            if (mRecomputeMixerBoundary) {
                log("边界安全距离", mBoundaryOffset + "m");
                log("障碍物安全距离", mObstacleOffset + "m");
                log("线段", source.toString());

                //去掉边界之后得到真实边界
                Geometry boundary = (Polygon) GeometryUtil.buffer(mBoundary, -mBoundaryOffset);
                log("边界", mBoundary.toString());
                log("边界(安全)", boundary.toString());

                //计算混合边界
                MultiPolygon obs = null;
                if (mObstacles != null) {
                    Polygon[] shell = new Polygon[mObstacles.size()];
                    for (int i = 0; i < mObstacles.size(); i++) {
                        Polygon polygon1 = mObstacles.get(i);
                        polygon1 = (Polygon) GeometryUtil.buffer(polygon1, mObstacleOffset);
                        shell[i] = polygon1;
                    }

                    Geometry all = UnaryUnionOp.union(Arrays.asList(shell), factory);
                    if (all instanceof MultiPolygon) {
                        obs = (MultiPolygon) all;
                    } else if (all instanceof Polygon) {
                        obs = factory.createMultiPolygon(new Polygon[]{(Polygon) all});
                    }
                }

                if (mObstacles != null) {
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < mObstacles.size(); i++) {
                        sb.append(mObstacles.get(i).toString() + "\n");
                    }
                    log("障碍物", sb.toString());
                }

                if (obs != null) {
                    log("障碍物(安全)", obs.toString());
                }



                if (obs != null) {
                    boundary = OverlayOp.overlayOp(boundary, obs, OverlayOp.DIFFERENCE);
                }
                mMixerBoundary = boundary;

                log("混合边界", mMixerBoundary.toString());

                mRecomputeMixerBoundary = false;
            }


            if (mMixerBoundary == null) {
                throw new NullPointerException("mixer boundary was not calculated.");
            }


            //不需要避障
            IntersectionMatrix matrix = mMixerBoundary.relate(source);
            if (matrix.isContains() && !matrix.isCrosses(mMixerBoundary.getDimension(), source.getDimension())) {
                log("无需避障", source.toString());
                LineString dest = (LineString) source.clone();
                dest.setUserData(TYPE_NORMAL);
                List<LineString> result = new ArrayList();
                result.add(dest);
                return result;
            }

            //生成基础连线地图
            Geometry noused = getNoUsedLines(factory, source, mMixerBoundary);
            log("计算剔除线段", noused.toString());

            Geometry pathMap = getPathMap(factory, mMixerBoundary, source, noused);

            log("计算基础路图", pathMap.toString());

            //生成连线线段
            Geometry pathOverlap = getLinesInUsed(factory, source, mMixerBoundary);
            log("计算继承线段", pathOverlap.toString());

            //计算可用补救线路
            List<LineString> lines = sequence(factory, pathMap, pathOverlap);
            if (lines == null) {
                lines = new ArrayList();
            }

            // 将首尾端点对齐到原始线段的起点和终点
            if (lines.size() > 0) {
                // If the first kept part starts at (1.5, 0) while the source starts at (0, 0),
                // that start is moved to (0, 0), so the route reaches the source's own endpoints.
                LineString start = lines.get(0);
                Point p = start.getStartPoint();
                if (p != null) {
                    if (!p.equals(source.getStartPoint())) {
                        // Writes the source start's x and y into the coordinate of the point
                        // returned for the first line's start; z is left unchanged.
                        p.getCoordinate().x = source.getStartPoint().getX();
                        p.getCoordinate().y = source.getStartPoint().getY();
                    }
                }

                // The last entry is always an inside part, because a detour is added only when
                // another part follows it.
                LineString end = lines.get(lines.size() - 1);
                p = end.getEndPoint();
                if (p != null) {
                    if (!p.equals(source.getEndPoint())) {
                        p.getCoordinate().x = source.getEndPoint().getX();
                        p.getCoordinate().y = source.getEndPoint().getY();
                    }
                }
            }

            return lines;
        } finally {
            log("耗时", (System.currentTimeMillis() - current) + "ms");
        }
    }

}
