package com.ralranix.agri.map.core;

import com.dorravia.support.geo.ILatLng;
import com.dorravia.support.geo.IPoint;
import com.ralranix.agri.map.core.model.LatLngBounds;

/**
 * Converts between positions and the pixels of the map's view as it is drawn now.
 */
public interface IMapProjection {
    IPoint toPixels(ILatLng latLng);

    IPoint toPixels(double latitude, double longitude);

    ILatLng fromPixels(int x, int y);

    /** The area that the view shows. */
    LatLngBounds getLatLngBounds();
}
