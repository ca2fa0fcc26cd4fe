/*
 * Adapts an osmdroid MapView to the MapProvider interface: the map center is projected to screen
 * pixels, zoom comes from the view, and meter lengths are converted through its projection.
 */
package com.ralranix.agri.operation.base.map.util.scalesight;

import android.graphics.Point;

import org.osmdroid.views.MapView;

public class OsmdroidMapProvider implements IMapSightDrawing.MapProvider {
    private MapView mapView = null;

    public OsmdroidMapProvider(MapView mapView) {
        this.mapView = mapView;
    }

    @Override
    public Point getMapCenter() {
        return mapView.getProjection().toPixels(mapView.getMapCenter(), null);
    }

    @Override
    public double getZoomLevel() {
        return mapView.getZoomLevelDouble();
    }

    @Override
    public float metersToPixels(float meters) {
        return mapView.getProjection().metersToPixels(meters);
    }
}
