/*
 * Builds and orders the line network a field path runs on, using JTS overlay, noding and merging.
 * getPathMap splits lines at every crossing, rejoins them between junctions and drops lines inside
 * an entity rectangle; the overlay helpers split line sets by difference or intersection. sequence
 * walks the work lines in order and inserts the shortest joining path-map line between each pair,
 * tagging every output line in its user data.
 */
package com.ralranix.agri.operation.base.algorithm;

import android.util.Log;

import com.vividsolutions.jts.algorithm.RobustLineIntersector;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryCollection;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.MultiLineString;
import com.vividsolutions.jts.noding.IntersectionAdder;
import com.vividsolutions.jts.noding.MCIndexNoder;
import com.vividsolutions.jts.noding.SegmentStringUtil;
import com.vividsolutions.jts.operation.linemerge.LineMerger;
import com.vividsolutions.jts.operation.overlay.OverlayOp;

import java.util.ArrayList;
import java.util.List;

public class BasePathAlgorithm {

    /**
     * User data tags set by sequence: work lines get TYPE_NORMAL, connectors get TYPE_AVOID.
     */
    public static final int TYPE_NORMAL = 1;
    public static final int TYPE_AVOID = 2;

    /**
     * Returns the parts of lines outside usedLines; a collection result is rebuilt as one
     * MultiLineString from its LineString parts only, dropping any points.
     */
    public static Geometry getNoUsedLines(GeometryFactory factory, Geometry lines, Geometry usedLines){
        Geometry result = OverlayOp.overlayOp(lines, usedLines, OverlayOp.DIFFERENCE);

        if (result instanceof GeometryCollection){
            List<LineString> lineStrings = new ArrayList<>();
            for (int i=0;i<result.getNumGeometries();i++){
                Geometry g = result.getGeometryN(i);
                if (g instanceof LineString){
                    lineStrings.add((LineString)g);
                }
            }
            return factory.createMultiLineString(lineStrings.toArray(new LineString[lineStrings.size()]));
        }else{
            return result;
        }
    }

    public static Geometry getPathMap(GeometryFactory factory, Geometry lines, Geometry unrelatedLines, Geometry entityMbr){


        MCIndexNoder noder = new MCIndexNoder(new IntersectionAdder(new RobustLineIntersector()));
        // One collection makes the noder split lines at crossings between the two sets as well as
        // within each set; unrelatedLines also stay in the result.
        noder.computeNodes(SegmentStringUtil.extractNodedSegmentStrings(new GeometryCollection(new Geometry[]{lines, unrelatedLines}, factory)));

        Geometry node = SegmentStringUtil.toGeometry(noder.getNodedSubstrings(), factory);

        // LineMerger rejoins pieces meeting end to end where nothing branches off, so each line
        // runs between junctions or free ends.
        LineMerger merger = new LineMerger();
        merger.add(node);

        List<LineString> mergedLines = new ArrayList<>();
        for (Object o:merger.getMergedLineStrings()){
            if (o instanceof LineString){
                mergedLines.add((LineString)o);
            }
        }

        // Removal happens after the scan, since removing while looping by index would shift the
        // list and skip lines.
        List<LineString> removedLines = new ArrayList<>();
        for (int i=0;i<mergedLines.size();i++){
            LineString lineString = mergedLines.get(i);
            // Only lines wholly inside the rectangle are dropped; any line reaching outside it is
            // kept.
            boolean aroundEntity = entityMbr.contains(lineString);
            if (aroundEntity) { // removed
                removedLines.add(lineString);
            }
        }
        for (int i=0;i<removedLines.size();i++){
            mergedLines.remove(removedLines.get(i));
        }
        return factory.createMultiLineString(mergedLines.toArray(new LineString[mergedLines.size()]));
    }


    public static Geometry getLinesInUsed(GeometryFactory factory, Geometry children, Geometry used){
        return OverlayOp.overlayOp(children, used, OverlayOp.INTERSECTION);
    }

    /**
     * A null a yields null; a null or empty b returns a itself without running an overlay.
     */
    public static Geometry differencePath(Geometry a, Geometry b){
        if (a==null)
            return null;
        if (b==null || b.getNumGeometries()==0)
            return a;
        return OverlayOp.overlayOp(a, b, OverlayOp.DIFFERENCE);
    }

    /**
     * Returns null unless study is a MultiLineString and workLines is a line geometry. Outputs are
     * clones, so input user data is untouched; a pair with no joining study line gets no
     * connector.
     */
    public static List<LineString> sequence(Geometry boundaryLines, Geometry study, Geometry workLines){
        if (!(study instanceof MultiLineString)){
            return null;
        }

        if (!((workLines instanceof MultiLineString) || (workLines instanceof LineString))){
            return null;
        }

        if (boundaryLines!=null){
            boundaryLines.getBoundary();
        }

        List<LineString> seqList = new ArrayList<>();

        for (int i=0;i<workLines.getNumGeometries();i++){
            LineString workLine = (LineString)workLines.getGeometryN(i);
            Log.d("DEBUG", i+"- Work Line: "+workLine.toString());
            LineString workLineClone = (LineString)workLine.clone();
            workLineClone.setUserData(TYPE_NORMAL);
            seqList.add(workLineClone);

            if(i+1>=workLines.getNumGeometries()){
                break;
            }
            LineString nextWorkLine = (LineString)workLines.getGeometryN(i+1);

            LineString linkLine = null;
            double min = Double.MAX_VALUE;
            boolean reverse = false;

            // pick the shortest path-map line joining this work line's end to the next one's start
            for (int j=0;j<study.getNumGeometries();j++){
                LineString studyLine = (LineString)study.getGeometryN(j);

                // Endpoints must match exactly. Example: a work line ending at (10,0), the next
                // starting at (10,5), and study lines of length 5 and 8 between those points: the
                // 5 is chosen. Equal lengths keep the earlier line.
                if (workLine.getEndPoint().equalsExact(studyLine.getStartPoint()) && nextWorkLine.getStartPoint().equalsExact(studyLine.getEndPoint())){
                    Log.d("DEBUG","end -> start");
                    Log.d("DEBUG", "连接的路图线长度: "+studyLine.getLength());
                    if (studyLine.getLength()<min){
                        min = studyLine.getLength();
                        linkLine = studyLine;
                        reverse = false;
                    }
                }else if (workLine.getEndPoint().equalsExact(studyLine.getEndPoint()) && nextWorkLine.getStartPoint().equalsExact(studyLine.getStartPoint())){
                    Log.d("DEBUG","end -> end");
                    Log.d("DEBUG", "连接的路图线长度: "+studyLine.getLength());
                    if (studyLine.getLength()<min){
                        min = studyLine.getLength();
                        linkLine = studyLine;
                        reverse = true;
                    }
                }
            }

            if (linkLine!=null){
                if (reverse){
                    LineString seqLine = (LineString)linkLine.reverse().clone();
                    seqLine.setUserData(TYPE_AVOID);
                    seqList.add(seqLine);
                }else{
                    LineString seqLine = (LineString)linkLine.clone();
                    seqLine.setUserData(TYPE_AVOID);
                    seqList.add(seqLine);
                }
            }
        }
        return seqList;
    }
}
