/*
 * Coordinates the measure tool: one GeoPointList holds the points, a MeasureMapOverlay draws them
 * on the MapView, and a MeasureFragment panel shows the results and sends button actions back
 * here. show attaches the overlay and panel after emptying the points, and close detaches both and
 * empties the points. The add, undo and clear calls change the list and ask the map to repaint.
 * Distance and area are read from the list and turned into text by an optional
 * IValueTextFormatter.
 */
package com.dorravia.support.map.osmdroid.maptool;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

public class MeasureMapTool {
    private static final String FRAGMENT_TAG = "MEASURE_TOOL";

    private MapView mMapView;
    private GeoPointList mPoints = new GeoPointList();
    private FragmentManager mFragmentManager;

    private MeasureMapOverlay mOverlay;
    private MeasureFragment mFragment;
    private IValueTextFormatter mFormatter;


    public MeasureMapTool(FragmentManager fragmentManager, Object mapView) {
        mFragmentManager = fragmentManager;
        // mapView is cast to MapView at once, so any other object throws ClassCastException here.
        mMapView = (MapView) mapView;
    }

    public boolean isShowed() {
        boolean showed = false;
        if (mFragmentManager != null) {
            Fragment f = mFragmentManager.findFragmentByTag(FRAGMENT_TAG);
            if (f != null && f.isVisible()) {
                showed = true;
            }
        }

        return showed;
    }

    public synchronized void show(int container) {
        // Does nothing while the tagged fragment is visible or already added, so repeated calls
        // add no second panel.
        if (isShowed() || (mFragment != null && mFragment.isAdded())) {
            return;
        }

        // The overlay is reused across calls until close drops it, and it is added to the map only
        // if not already present.
        if (mMapView != null) {
            if (mOverlay == null) {
                mOverlay = new MeasureMapOverlay();
                mOverlay.setDataSource(mPoints);
            }
            if (!mMapView.getOverlayManager().contains(mOverlay)) {
                mMapView.getOverlayManager().add(mOverlay);
            }
            mMapView.invalidate();
        }

        if (mFragment == null) {
            mFragment = new MeasureFragment();
            mFragment.setMeasureMapTool(this);
        }
        clear();

        if (mFragmentManager != null) {
            // commitNow adds the panel synchronously, after clear has emptied the points.
            mFragmentManager.beginTransaction().add(container, mFragment, FRAGMENT_TAG).commitNow();
        }
    }

    public void close() {
        if (mMapView != null && mOverlay != null) {
            mMapView.getOverlayManager().remove(mOverlay);
            mMapView.invalidate();
            // Setting the overlay to null makes the next show build a fresh one, which starts with
            // the area visible again. The fragment object is kept and reused.
            mOverlay = null;
        }

        if (mPoints != null) {
            mPoints.clear();
        }

        Fragment f;
        if (mFragmentManager != null) {
            f = mFragmentManager.findFragmentByTag(FRAGMENT_TAG);
            if (f != null) {
                // commit schedules the removal, so it may not have run when close returns.
                mFragmentManager.beginTransaction().remove(f).commit();
            }
        }
    }

    public void clear() {
        if (mPoints != null) {
            mPoints.clear();
            refresh();
        }
    }

    public void addPointFromMap() {
        if (mMapView == null) {
            return;
        }

        // Uses the map centre, where the overlay draws its crosshair.
        IGeoPoint center = mMapView.getMapCenter();
        addPoint(center.getLatitude(), center.getLongitude());
        refresh();
    }

    public void addPoint(double latitude, double longitude) {
        if (mPoints.size() > 0) {
            final GeoPoint lastGeoPoint = mPoints.get(mPoints.size() - 1);
            // A new point must differ from the last one by more than 1e-8 degrees in latitude or
            // longitude.
            if (Math.abs(lastGeoPoint.getLatitude() - latitude) > 0.00000001
                    || Math.abs(lastGeoPoint.getLongitude() - longitude) > 0.00000001) {
                // GeoPointList also drops the point when the list is full.
                mPoints.add(latitude, longitude);
            }
        } else {
            // addPoint does not repaint on its own; addPointFromMap calls refresh after it, and
            // other callers must do the same to see the point.
            mPoints.add(latitude, longitude);
        }
    }

    public void removeLastPoint() {
        if (mPoints != null && mPoints.size() > 0) {
            mPoints.removeLast();
            refresh();
        }
    }

    public void refresh() {
        // Invalidates only while an overlay exists, which is between show and close.
        if (mMapView != null && mOverlay != null) {
            mMapView.invalidate();
        }
    }

    public double getDistance() {
        return mPoints.getDistance();
    }

    public double getAreaSize() {
        return mPoints.getAreaSize();
    }

    public IValueTextFormatter getFormatter() {
        return mFormatter;
    }

    public void setFormatter(IValueTextFormatter formatter) {
        mFormatter = formatter;
    }

    public String getDistanceString() {
        if (mFormatter != null) {
            return mFormatter.formatDistance(getDistance());
        }
        // Without a formatter the raw double is shown, such as 0.0 with too few points or -1.0 for
        // invalid geometry.
        return String.valueOf(getDistance());
    }

    public String getAreaSizeString() {
        if (mFormatter != null) {
            return mFormatter.formatAreaSize(getAreaSize());
        }
        return String.valueOf(getAreaSize());
    }

    public void setAreaVisible(boolean areaVisible) {
        // Has no effect before show or after close, since there is no overlay then.
        if (mOverlay != null) {
            mOverlay.setAreaVisible(areaVisible);
        }
    }
}
