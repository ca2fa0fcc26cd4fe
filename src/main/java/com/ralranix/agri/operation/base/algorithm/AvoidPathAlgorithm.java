/*
 * Plans a work path for a LineString so it stays inside a polygon boundary by a safety margin and
 * keeps a margin around polygon obstacles. The setters store the boundary, the obstacles and their
 * distances, and raise invalidation flags. Each compute method then lazily rebuilds the buffered
 * obstacles and the "mixer boundary" (shrunk boundary minus buffered obstacles);
 * buildBufferedObstacles must run before buildMixerBound, because the latter reads the fused
 * obstacle buffer. A line lying wholly inside the mixer boundary comes back as a tagged clone.
 * Otherwise BasePathAlgorithm splits the line, builds a path map and sequences the pieces, after
 * which computeAcross re-checks obstacles and can thin vertices.
 */
package com.ralranix.agri.operation.base.algorithm;

import android.util.Log;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryCollection;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.IntersectionMatrix;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.operation.overlay.OverlayOp;
import com.dorravia.support.math.jts.JtsHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 考虑重叠和障碍的路径算法
 * 这里的障碍物算法统一由障碍物的安全距离来计算
 */
public class AvoidPathAlgorithm {
    /**
     * Values carried as user data on returned LineStrings; within this class only TYPE_NORMAL is
     * assigned, marking a line returned as-is.
     */
    public static final int TYPE_AVOID = 2;
    public static final int TYPE_NORMAL = 1;
    //
    public static boolean DEBUG = true;
    /**
     * Factory for result geometries; the thinning step in computeAcross builds its lines with
     * JtsHelper's factory instead.
     */
    private GeometryFactory mFactory;
    /**
     * Inward margin from the outer boundary. Planning shrinks the boundary by this minus
     * SAFE_DELTA, e.g. 1.5 - 0.05 = 1.45.
     */
    private double mBoundarySafeDistance = 1.5d;
    private Polygon mBoundary;
    /**
     * Outward margin around each obstacle. Obstacles are grown by this minus SAFE_DELTA, so 1.45
     * with the defaults.
     */
    private double mObstacleSafeDistance = 1.5d;
    private List<Polygon> mObstacles;
    /**
     * Planning buffers are built SAFE_DELTA tighter, and collision checks shrink them by
     * SAFE_DELTA again. With the 1.5 default, paths are planned at 1.45 and tested at 1.40, so a
     * path lying on a planning edge is not counted as a hit.
     */
    private double SAFE_DELTA = 0.05d;//安全修正值（单位：m）

    //###    内部计算使用
    private boolean mInvalidateMixerBound = true;
    /**
     * Cached mixer boundary, valid while mInvalidateMixerBound is false; rebuilt by
     * buildMixerBound.
     */
    private Geometry mMixerBoundary;
    private boolean mInvalidateBufferedObstacles = true;
    /**
     * Union of all buffered obstacles; null when no obstacles are set.
     */
    private Geometry mBufferedObstaclesFusion;
    private Geometry mObstaclesFusion;
    /**
     * Buffered obstacles kept one by one, so computeAcross can hand them separately to
     * computeAvoidObstacles.
     */
    private List<Polygon> mBufferedObstacles;
    //
    private boolean thinning = false; //抽稀优化
    private LogListener mLogListener;

    /**
     * The factory is kept for all later geometry creation except the thinning step.
     */
    public AvoidPathAlgorithm(GeometryFactory factory) {
        mFactory = factory;
    }

    /**
     * 计算作业路径
     *
     * @param sourceLine 源作业线
     */
    public List<LineString> compute(Geometry sourceLine) {
        if (DEBUG) log("compute()");
        //
        GeometryFactory factory = mFactory;
        System.currentTimeMillis();
        //
        if (DEBUG) {
            log("线段");
            if (DEBUG) {
                log(sourceLine.toString());
            }
        }
        //
        //##    源作业线不能为空
        if (sourceLine == null) {
            throw new NullPointerException("source line is null");
        }
        //
        //##    源作业线类型必须为LineString
        if (!(sourceLine instanceof LineString)) {
            throw new IllegalArgumentException("source line must be LineString");
        }
        //##    边界不能为空
        if (mBoundary == null) {
            throw new NullPointerException("boundary is null");
        }
        //
        buildBufferedObstacles(factory);
        //
        buildMixerBound(factory);
        //
        //##    计算混合边界
        Geometry insideBoundary = mMixerBoundary;
        // Guards the cache contract: buildMixerBound must have produced a geometry before relate
        // is used.
        if (insideBoundary == null) {
            throw new NullPointerException("mixer boundary was not calculated.");
        }
        //##    如果源作业线在混合边界内，则直接以作业喷洒
        IntersectionMatrix matrix = insideBoundary.relate(sourceLine);
        // Contains with no crossing means the whole line lies in the safe area, so no replanning
        // is needed.
        if (matrix.isContains() && !matrix.isCrosses(insideBoundary.getDimension(), sourceLine.getDimension())) {
            // A clone is tagged, so the caller's geometry keeps its own user data.
            LineString clone = (LineString) sourceLine.clone();
            clone.setUserData(TYPE_NORMAL);
            //
            List<LineString> lineStrings = new ArrayList<>();
            lineStrings.add(clone);
            return lineStrings;
        }
        //
        //##    抠出未使用部分
        Geometry noUsedMap = BasePathAlgorithm.getNoUsedLines(factory, sourceLine, insideBoundary);
        //##    计算基础路图
        Geometry pathMap = BasePathAlgorithm.getPathMap(factory, insideBoundary, sourceLine, noUsedMap);
        //##    计算继承线段
        Geometry inheritMap = BasePathAlgorithm.getLinesInUsed(factory, sourceLine, insideBoundary);
        //##    构造路径
        return BasePathAlgorithm.sequence(mBoundary, pathMap, inheritMap);
    }

    /**
     * 计算跨越障碍物路径
     * 避障也由规划安全范围计算
     *
     * @param sourceLine 源作业线
     */
    public List<LineString> computeAcross(LineString sourceLine) {
        if (DEBUG) log("computeAcross()");
        //
        GeometryFactory factory = mFactory;
        //
        //##    源作业线不能为空
        if (sourceLine == null) {
            throw new NullPointerException("source line is null");
        }
        //
        //##    边界不能为空
        if (mBoundary == null) {
            throw new NullPointerException("boundary is null");
        }
        //
        buildBufferedObstacles(factory);
        //
        buildMixerBound(factory);
        //
        //##    计算混合边界
        Geometry insideBoundary = mMixerBoundary;
        if (insideBoundary == null) {
            throw new NullPointerException("mixer boundary was not calculated.");
        }
        //##    如果源作业线在混合边界内，则直接以作业喷洒
        IntersectionMatrix matrix = insideBoundary.relate(sourceLine);
        // Same shortcut as compute: a line wholly inside the safe area is returned unchanged,
        // tagged TYPE_NORMAL.
        if (matrix.isContains() && !matrix.isCrosses(insideBoundary.getDimension(), sourceLine.getDimension())) {
            LineString clone = (LineString) sourceLine.clone();
            clone.setUserData(TYPE_NORMAL);
            //
            List<LineString> lineStrings = new ArrayList<>();
            lineStrings.add(clone);
            return lineStrings;
        }
        //
        //##    抠出未使用部分
        Geometry subtractLine = BasePathAlgorithm.getNoUsedLines(factory, sourceLine, insideBoundary);
        if (DEBUG) log("计算剔除线段: " + subtractLine.toString());
        //##    计算基础路图
        Geometry pathMap = BasePathAlgorithm.getPathMap(factory, insideBoundary, sourceLine, subtractLine);
        if (DEBUG) log("计算基础路图: " + pathMap.toString());
        //##    计算继承线段
        Geometry inheritLines = BasePathAlgorithm.getLinesInUsed(factory, sourceLine, insideBoundary);
        if (DEBUG) log("计算继承线段: " + inheritLines.toString());
        //##    构造路径
        List<LineString> linePath = BasePathAlgorithm.sequence(mBoundary, pathMap, inheritLines);
        // Sequencing can start and end the path on the safe edge rather than at the source
        // endpoints, which the next block corrects.
        for (LineString lineString : linePath) {
            if (DEBUG) {
                log("路径: " + lineString.toString());
            }
        }
        //
        //##    修补起始点
        if (linePath.size() > 0) {
            // The x and y of the first path point are set to the source start, so the path begins
            // where the caller's line begins; z is left as it was.
            Point startPoint = linePath.get(0).getStartPoint();
            if (startPoint != null) {
                if (!startPoint.equals(sourceLine.getStartPoint())) {
                    startPoint.getCoordinate().x = sourceLine.getStartPoint().getX();
                    startPoint.getCoordinate().y = sourceLine.getStartPoint().getY();
                }
            }
            //
            Point endPoint = linePath.get(linePath.size() - 1).getEndPoint();
            if (endPoint != null) {
                if (!endPoint.equals(sourceLine.getEndPoint())) {
                    endPoint.getCoordinate().x = sourceLine.getEndPoint().getX();
                    endPoint.getCoordinate().y = sourceLine.getEndPoint().getY();
                }
            }
        }
        //

        //##    合并路径坐标
        List<Coordinate> coordinateList = new ArrayList<>();
        // Coordinates are concatenated as they are, so a point shared by two consecutive pieces
        // appears twice in the merged line.
        for (LineString lineString : linePath) {
            Collections.addAll(coordinateList, lineString.getCoordinates());
        }
        //
        LineString optimizedLine = factory.createLineString(coordinateList.toArray(new Coordinate[0]));
        if (DEBUG) log("第一次优化" + optimizedLine.toString());
        //
        //##    二次考察障碍物碰撞，若碰撞则退化为直接避障路径
        if (mBufferedObstaclesFusion != null) {
            if (DEBUG) log("障碍物碰撞第二次检查");
            //
            //0.05 是安全修正
            Geometry safeObstacleBound = GeometryUtil.buffer(mBufferedObstaclesFusion, -SAFE_DELTA);
            if (DEBUG) log("sourceLine: " + optimizedLine);
            if (DEBUG) log("optimizedLine: " + optimizedLine);
            if (DEBUG) log("障碍物: " + safeObstacleBound);
            //
            List<Geometry> safeObstacleList = new ArrayList<>();
            // Each buffered obstacle is shrunk by the same delta, so computeAvoidObstacles sees
            // the same tolerance as the fused test.
            for (int i = 0; i < mBufferedObstacles.size(); i++) {
                Polygon buffered = mBufferedObstacles.get(i);
                safeObstacleList.add((Polygon) GeometryUtil.bufferAndGetLarge(buffered, -SAFE_DELTA));
            }
            //
            if (!optimizedLine.isEmpty() && optimizedLine.intersects(safeObstacleBound)) {
                if (DEBUG) {
                    log(String.format("=> Optimized Line 与障碍物相交: %s", optimizedLine));
                }
                //
                linePath.clear();
                linePath.add(computeAvoidObstacles(optimizedLine, safeObstacleList));
            } else if (optimizedLine.equalsExact(sourceLine, 0.01d)) {
                if (sourceLine.intersects(safeObstacleBound)) {
                    if (DEBUG) {
                        log(String.format("=> sourceLine 与障碍物相交: %s", sourceLine));
                    }
                    //
                    linePath.clear();
                    linePath.add(computeAvoidObstacles(sourceLine, safeObstacleList));
                }
            }
        }

        //
        //##    抽稀优化线段
        if (thinning && (mBufferedObstaclesFusion != null || mBoundary != null)) {
            coordinateList = new ArrayList<>();
            for (LineString lineString : linePath) {
                Collections.addAll(coordinateList, lineString.getCoordinates());
            }
            //
            optimizedLine = JtsHelper.getGeometryFactory().createLineString(coordinateList.toArray(new Coordinate[0]));
            if (DEBUG) log("二次检查后的线: " + optimizedLine);

            //##    抽稀
            if (DEBUG) log("抽稀优化");
            //
            long curr = System.currentTimeMillis();
            //
            List<Coordinate> testCoords = new ArrayList<>(coordinateList);
            //
            Geometry obstacleBound = null, boundBound = null;
            if (mBufferedObstaclesFusion != null) {
                // The boundary ring is taken, not the area, so a test line fails only where it
                // crosses an obstacle edge.
                obstacleBound = GeometryUtil.buffer(mBufferedObstaclesFusion, -SAFE_DELTA).getBoundary();
            }
            //
            if (mBoundary != null) {
                // The outer boundary is shrunk by d - 2 * SAFE_DELTA, e.g. 1.5 - 0.1 = 1.4. This
                // is looser than the 1.45 used for planning, so thinned shortcuts may pass
                // slightly closer to the edge.
                boundBound = GeometryUtil.bufferAndGetLarge(mBoundary, -(mBoundarySafeDistance - SAFE_DELTA * 2)).getBoundary();
            }
            //
            if (DEBUG) log("抽稀：边界: " + boundBound);
            if (DEBUG) log("抽稀：障碍: " + obstacleBound);
            //
            //移除成功时下一个点移到同一位置，只有放回时才前进
            int index = 1;
            for (int i = 1, length = coordinateList.size() - 1; i < length; i++) {
                // Stops at two points, since a LineString needs at least two.
                if (testCoords.size() == 2) {
                    break;
                }
                // Removal is greedy. A vertex that passes stays removed, so the result depends on
                // the order of the vertices.
                Coordinate test = testCoords.remove(index);
                //
                LineString testLine = JtsHelper.getGeometryFactory().createLineString(testCoords.toArray(new Coordinate[0]));
                //
                if (DEBUG) log("抽稀：尝试优化: " + testLine);
                //
                if (obstacleBound != null && testLine.intersects(obstacleBound)) {
                    if (DEBUG) log("抽稀：与障碍物碰撞");
                    //
                    //添加回
                    testCoords.add(index, test);
                    // Moving index past the restored vertex keeps it; otherwise it would be tried
                    // again.
                    index++;
                    continue;
                }
                //
                if (boundBound != null && testLine.intersects(boundBound)) {
                    if (DEBUG) log("抽稀：与边界碰撞");
                    testCoords.add(index, test);
                    index++;
                    continue;
                }
            }
            //
            optimizedLine = JtsHelper.getGeometryFactory().createLineString(testCoords.toArray(new Coordinate[0]));
            //
            if (DEBUG) log("抽稀优化后的线段: " + optimizedLine);
            if (DEBUG) log(String.format("抽稀优化耗时: %dms", System.currentTimeMillis() - curr));
            //
            //
            linePath.clear();
            linePath.add(optimizedLine);
        }
        //

        //
        return linePath;
    }

    /**
     * 计算绕开障碍物的路径
     *
     * @param sourceLine 源作业线
     * @param obstacles  障碍物
     * @return realPath
     */
    public LineString computeAvoidObstacles(LineString sourceLine, List<? extends Geometry> obstacles) {
        if (DEBUG) log("避障！～");
        //
        GeometryFactory factory = mFactory;
        //
        if (sourceLine == null) {
            throw new NullPointerException("source line is null");
        }
        //
        if (DEBUG) {
            log("线段: " + sourceLine.toString());
        }
        //
        if (obstacles == null) {
            // A null or empty obstacle list returns the same instance, not a clone.
            return sourceLine;
        }
        //
        if (obstacles.size() == 0) {
            return sourceLine;
        }
        //
        for (Geometry obstacle : obstacles) {
            // Each obstacle is tested against the current line, which already includes the detours
            // around earlier obstacles.
            if (!sourceLine.intersects(obstacle)) {
                continue;
            }
            //
            //##    计算未使用混合线段
            Geometry mixerLines = OverlayOp.overlayOp(sourceLine, obstacle, OverlayOp.DIFFERENCE);
            //##    计算重叠线段，即在迭代中当作未使用区域去计算规划路线
            Geometry overlappedLines = OverlayOp.overlayOp(sourceLine, obstacle, OverlayOp.INTERSECTION);
            //##    当作作业区域来喷洒，重叠线段（实际不喷洒），当前以分割线段为中间迭代过程
            if (overlappedLines instanceof GeometryCollection) {
                List<LineString> lineStrings = new ArrayList<>();
                for (int i = 0; i < overlappedLines.getNumGeometries(); i++) {
                    Geometry geometryN = overlappedLines.getGeometryN(i);
                    if (geometryN instanceof LineString) {
                        lineStrings.add((LineString) geometryN);
                    }
                }
                overlappedLines = factory.createMultiLineString(lineStrings.toArray(new LineString[0]));
            }
            //##    计算基础路图（障碍物避让可以看成可作业区域来规划，源可作业区域减去障碍物）
            Geometry pathMap = BasePathAlgorithm.getPathMap(factory, obstacle, sourceLine, overlappedLines);
            //##    计算无碰撞路径
            List<LineString> linePath = BasePathAlgorithm.sequence(mBoundary, pathMap, mixerLines);
            //
            //##    修补起始点
            if (linePath.size() > 0) {
                // The detour's ends are set to the current line's endpoints, as in computeAcross.
                Point startPoint = linePath.get(0).getStartPoint();
                if (startPoint != null) {
                    if (!startPoint.equals(sourceLine.getStartPoint())) {
                        startPoint.getCoordinate().x = sourceLine.getStartPoint().getX();
                        startPoint.getCoordinate().y = sourceLine.getStartPoint().getY();
                    }
                }
                //
                Point endPoint = linePath.get(linePath.size() - 1).getEndPoint();
                if (endPoint != null) {
                    if (!endPoint.equals(sourceLine.getEndPoint())) {
                        endPoint.getCoordinate().x = sourceLine.getEndPoint().getX();
                        endPoint.getCoordinate().y = sourceLine.getEndPoint().getY();
                    }
                }
            }
            //
            //##    合并路径坐标
            List<Coordinate> coordinateList = new ArrayList<>();
            for (LineString lineString : linePath) {
                Collections.addAll(coordinateList, lineString.getCoordinates());
            }
            //
            sourceLine = factory.createLineString(coordinateList.toArray(new Coordinate[0]));
        }
        //
        return sourceLine;
    }

    /**
     * 计算避障路径
     *
     * @param sourceLine 源作业线
     * @return realPaths
     */
    public List<LineString> computeAvoidOb(LineString sourceLine) {
        if (DEBUG) log("## 避障（障碍物）");
        //
        GeometryFactory factory = mFactory;
        System.currentTimeMillis();
        //
        if (sourceLine == null) {
            throw new NullPointerException("source line is null");
        }
        //
        if (DEBUG) {
            log("线段: " + sourceLine.toString());
        }
        //
        if (mObstacles != null && mObstacles.size() > 0) {
            buildBufferedObstacles(factory);
            // A fusion with no points counts as having no obstacles, and the line is returned as a
            // tagged clone.
            if (mBufferedObstaclesFusion != null && mBufferedObstaclesFusion.getNumPoints() > 0) {
                if (DEBUG) {
                    log("障碍物fusion: " + mBufferedObstaclesFusion);
                }
                //##    计算未使用混合线段
                Geometry mixerLines = OverlayOp.overlayOp(sourceLine, mBufferedObstaclesFusion, OverlayOp.DIFFERENCE);
                //##    计算重叠线段，即在迭代中当作未使用区域去计算规划路图
                Geometry overlappedLines = OverlayOp.overlayOp(sourceLine, mBufferedObstaclesFusion, OverlayOp.INTERSECTION);
                //##    当作作业区域来喷洒，重叠线段（实际不喷洒），当前以分割线段为中间迭代过程
                if (overlappedLines instanceof GeometryCollection) {
                    List<LineString> lineStrings = new ArrayList<>();
                    for (int i = 0; i < overlappedLines.getNumGeometries(); i++) {
                        Geometry geometryN = overlappedLines.getGeometryN(i);
                        if (geometryN instanceof LineString) {
                            lineStrings.add((LineString) geometryN);
                        }
                    }
                    overlappedLines = factory.createMultiLineString(lineStrings.toArray(new LineString[0]));
                }
                //##    计算基础路图（障碍物避让可以看成可作业区域来规划，源可作业区域减去障碍物）
                Geometry pathMap = BasePathAlgorithm.getPathMap(factory, mBufferedObstaclesFusion, sourceLine, overlappedLines);
                //##    计算无碰撞路径
                List<LineString> linePath = BasePathAlgorithm.sequence(mBoundary, pathMap, mixerLines);
                //
                //##    修补起始点
                if (linePath.size() > 0) {
                    Point startPoint = linePath.get(0).getStartPoint();
                    if (startPoint != null) {
                        if (!startPoint.equals(sourceLine.getStartPoint())) {
                            startPoint.getCoordinate().x = sourceLine.getStartPoint().getX();
                            startPoint.getCoordinate().y = sourceLine.getStartPoint().getY();
                        }
                    }
                    //
                    Point endPoint = linePath.get(linePath.size() - 1).getEndPoint();
                    if (endPoint != null) {
                        if (!endPoint.equals(sourceLine.getEndPoint())) {
                            endPoint.getCoordinate().x = sourceLine.getEndPoint().getX();
                            endPoint.getCoordinate().y = sourceLine.getEndPoint().getY();
                        }
                    }
                }
                //
                return linePath;
            } else {
                LineString clone = (LineString) sourceLine.clone();
                clone.setUserData(TYPE_NORMAL);
                //
                List<LineString> lineStrings = new ArrayList<>();
                lineStrings.add(clone);
                return lineStrings;
            }
        }
        //
        if (DEBUG) log("无需避障");
        //
        LineString clone = (LineString) sourceLine.clone();
        clone.setUserData(TYPE_NORMAL);
        //
        List<LineString> lineStrings = new ArrayList<>();
        lineStrings.add(clone);
        return lineStrings;
    }

    /**
     * 作业边界
     */
    public AvoidPathAlgorithm setBoundary(Polygon boundary) {
        // Only the mixer boundary depends on the outer boundary, so the buffered obstacles stay
        // cached.
        mBoundary = boundary;
        mInvalidateMixerBound = true;
        return this;
    }

    /**
     * 边界的安全距离
     */
    public AvoidPathAlgorithm setBoundarySafeDistance(double distance) {
        // A new margin changes the shrunk boundary, so the mixer boundary is marked for rebuild.
        mBoundarySafeDistance = distance;
        mInvalidateMixerBound = true;
        return this;
    }

    public AvoidPathAlgorithm setLogListener(LogListener logListener) {
        mLogListener = logListener;
        return this;
    }

    /**
     * 障碍物的安全距离
     */
    public AvoidPathAlgorithm setObstacleOffset(double distance) {
        // Both caches are marked stale, because the mixer boundary subtracts the buffered
        // obstacles.
        mObstacleSafeDistance = distance;
        mInvalidateBufferedObstacles = true;
        mInvalidateMixerBound = true;
        return this;
    }

    /**
     * 避让的障碍物
     *
     * @param obstacles 避让的障碍物
     */
    public AvoidPathAlgorithm setObstacles(List<Polygon> obstacles) {
        // The list is kept by reference. Editing it later triggers no rebuild, since only these
        // setters raise the flags.
        mObstacles = obstacles;
        mInvalidateBufferedObstacles = true;
        mInvalidateMixerBound = true;
        return this;
    }

    /**
     * 构建安全障碍物边界
     */
    private void buildBufferedObstacles(GeometryFactory factory) {
        // Work is done only when flagged; otherwise the earlier buffers are reused.
        if (mInvalidateBufferedObstacles) {
            if (DEBUG) log("构建安全障碍物边界");
            // Reset first, so an empty or null obstacle list leaves no fusion behind.
            mBufferedObstaclesFusion = null;
            if (mObstacles != null && mObstacles.size() > 0) {
                List<Polygon> buffers = new ArrayList<>();
                for (int i = 0; i < mObstacles.size(); i++) {
                    // Each obstacle is grown by mObstacleSafeDistance - SAFE_DELTA, e.g. 1.45 with
                    // the defaults.
                    Polygon obstacle = (Polygon) GeometryUtil.bufferAndGetLarge(mObstacles.get(i), mObstacleSafeDistance - SAFE_DELTA);
                    buffers.add(obstacle);
                }
                //
                MultiPolygon bufferMuti = factory.createMultiPolygon(buffers.toArray(new Polygon[0]));
                // The union merges overlapping buffers, so obstacles closer than twice the margin
                // become one area to avoid.
                mBufferedObstaclesFusion = bufferMuti.union();
                //
                mBufferedObstacles = buffers;
                mObstaclesFusion = factory.createMultiPolygon(mObstacles.toArray(new Polygon[0]));
            }
            //
            if (DEBUG) {
                if (mBufferedObstaclesFusion == null) {
                    if (DEBUG) {
                        log("安全障碍物边界: " + null);
                    }
                } else {
                    if (DEBUG) {
                        log("安全障碍物边界: " + mBufferedObstaclesFusion.toString());
                    }
                }
            }
            //
            mInvalidateBufferedObstacles = false;
        }
    }

    /**
     * 计算混合边界（外边界缩小-障碍物边界）
     */
    private void buildMixerBound(GeometryFactory factory) {
        // Reads mBufferedObstaclesFusion, so it must run after buildBufferedObstacles in the same
        // call.
        if (mInvalidateMixerBound) {
            Geometry internal;
            //
            //边界缩小
            Geometry sideSafeBuffer = (Polygon) GeometryUtil.bufferAndGetLarge(mBoundary, -(mBoundarySafeDistance - SAFE_DELTA));
            //
            if (mBufferedObstaclesFusion != null) {
                // Subtracting the obstacles can leave holes or several polygons, so the result is
                // kept as a general Geometry.
                internal = OverlayOp.overlayOp(sideSafeBuffer, mBufferedObstaclesFusion, OverlayOp.DIFFERENCE);
            } else {
                internal = sideSafeBuffer;
            }
            //
            mMixerBoundary = internal;
            //
            if (DEBUG) log("混合边界: " + mMixerBoundary.toString());
            //
            mInvalidateMixerBound = false;
        }
    }

    private void log(String message) {
        // Output goes to the Android log under the tag "Algorithm", whatever mLogListener holds.
        Log.d("Algorithm", message);
    }
}
