/*
 * Holds the measured points in order, up to a maximum count, and keeps the path length and
 * enclosed area current. Each add or removeLast recomputes both values by projecting all points
 * onto a plane built from the first point and measuring the result with JTS. clear and setMaxSize
 * reset the list and both values to zero. A value of -1 marks geometry that JTS rejects.
 */
package com.dorravia.support.map.osmdroid.maptool;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.Polygon;
import com.dorravia.support.geo.IPoint;
import com.dorravia.support.geo.LatLng;
import com.dorravia.support.geo.SimpleProjection;
import com.dorravia.support.math.jts.JtsHelper;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.util.GeoPoint;

public class GeoPointList {
    private int mMaxSize = 30;
    private List<GeoPoint> mList;

    /**
     * Cached results read by the getters: -1 means the geometry is invalid and 0 means there are
     * too few points.
     */
    private double mAreaSize;
    private double mDistance;

    public GeoPointList(int maxSize) {
        mList = new ArrayList<>();
        setMaxSize(maxSize);
    }

    public GeoPointList() {
        this(30);
    }

    public void clear() {
        mList.clear();
        mAreaSize = 0;
        mDistance = 0;
    }

    public void add(double latitude, double longitude) {
        // When the list is full, the point is dropped silently and the values stay unchanged.
        if (mList.size() < getMaxSize()) {
            mList.add(new GeoPoint(latitude, longitude));
            compute();
        }
    }

    public GeoPoint get(int index) {
        return mList.get(index);
    }

    public void removeLast() {
        if (mList.size() > 0) {
            mList.remove(mList.size() - 1);
            compute();
        }
    }

    public int size() {
        return mList.size();
    }

    public boolean isEmpty() {
        return mList.size() == 0;
    }

    public boolean isFull() {
        return mList.size() == mMaxSize;
    }

    public int getMaxSize() {
        return mMaxSize;
    }

    /**
     * Changing the capacity also discards all points.
     */
    public void setMaxSize(int maxSize) {
        mMaxSize = maxSize;
        clear();
    }

    public double getDistance() {
        return mDistance;
    }

    public double getAreaSize() {
        return mAreaSize;
    }


    private void compute() {
        if (mList.size() == 0) {
            mDistance = 0;
            mAreaSize = 0;
            return;
        }

        // Each recompute builds the projection from whichever point is currently first.
        SimpleProjection projection = new SimpleProjection(new LatLng(mList.get(0).getLatitude(), mList.get(0).getLongitude()));
        mDistance = computeDistance(projection);
        mAreaSize = computeAreaSize(projection);
    }

    private double computeAreaSize(SimpleProjection projection) {
        // Fewer than three points enclose no area.
        if (mList.size() < 3) {
            return 0;
        }

        Coordinate[] coords = new Coordinate[mList.size() + 1];
        IPoint t;
        for (int i = 0; i < mList.size(); i++) {
            t = projection.GeoPoint2Point(new LatLng(mList.get(i).getLatitude(), mList.get(i).getLongitude()));
            coords[i] = new Coordinate(t.getX(), t.getY());
        }
        // JTS needs a closed ring, so the first coordinate is repeated at the end: three points
        // give four coordinates.
        coords[coords.length - 1] = new Coordinate(coords[0].x, coords[0].y);

        Polygon p = JtsHelper.getGeometryFactory().createPolygon(coords);
        // A ring that crosses itself, such as four corners taken in bow-tie order, is not valid
        // and yields -1.
        return p.isValid() && p.isSimple() ? p.getArea() : -1;
    }

    private double computeDistance(SimpleProjection projection) {
        if (mList.size() < 2) {
            return 0;
        }

        Coordinate[] coords = new Coordinate[mList.size()];

        IPoint t;
        for (int i = 0; i < mList.size(); i++) {
            t = projection.GeoPoint2Point(new LatLng(mList.get(i).getLatitude(), mList.get(i).getLongitude()));
            coords[i] = new Coordinate(t.getX(), t.getY());
        }

        LineString l = JtsHelper.getGeometryFactory().createLineString(coords);
        // The length is the sum of the segment lengths in the projected plane.
        return l.isValid() ? l.getLength() : -1;
    }
}
