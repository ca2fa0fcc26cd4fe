/*
 * Moves the map's view. It can set the bearing, set the centre at once or animate to it, or apply
 * a whole CameraPosition. It can also fit a list of points with padding, scroll by pixels, and
 * change the zoom by steps or to a level, optionally around a focus point.
 */
package com.ralranix.agri.map.core;

import com.dorravia.support.geo.ILatLng;
import com.dorravia.support.geo.LatLng;
import com.ralranix.agri.map.core.model.CameraPosition;

import java.util.List;

public interface IMapCamera {
    float getBearing();

    void setBearing(float bearing);

    ILatLng getCenter();

    void setCenter(ILatLng center);

    void setCenter(double latitude, double longitude);

    void animateTo(ILatLng center);

    void newCameraPosition(CameraPosition cameraPosition);

    /** Fits the points in the view, keeping padding pixels free at each side. */
    void zoomToBounds(List<LatLng> points, int padding);

    void zoomToBounds(List<LatLng> points, int padding, double maxZoom);

    void scrollBy(float xPixel, float yPixel);

    void zoomBy(double amount);

    void zoomIn();

    void zoomOut();

    void zoomTo(double zoom);

    void zoomTo(double zoom, ILatLng focus);
}
