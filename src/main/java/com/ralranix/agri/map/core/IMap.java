/*
 * Engine-neutral contract for one map. Through it callers reach the engine's View, camera,
 * projection, overlay manager and tile source, and read the centre, zoom and camera position. They
 * also register scroll and zoom listeners, map-click listeners and a single touch-up listener.
 * Redraws go through invalidate, postInvalidate and invalidateForeground, and dispose ends the
 * map's use. Camera moves and pixel/position conversions are split into their own interfaces,
 * IMapCamera and IMapProjection.
 */
package com.ralranix.agri.map.core;

import android.graphics.Rect;
import android.view.View;

import com.dorravia.support.geo.ILatLng;
import com.ralranix.agri.map.core.event.IMapEventListener;
import com.ralranix.agri.map.core.event.IMapListener;
import com.ralranix.agri.map.core.event.IMapTouchListener;
import com.ralranix.agri.map.core.model.CameraPosition;
import com.ralranix.agri.map.core.overlay.IMapOverlayManager;
import com.ralranix.agri.map.core.tile.IMapTileSource;

/**
 * A map whatever engine draws it: its view, camera, projection, overlays and tiles.
 */
public interface IMap {
    View getView();

    IMapCamera getCamera();

    IMapProjection getProjection();

    CameraPosition getCameraPosition();

    IMapOverlayManager getOverlayManager();

    IMapTileSource getTileSource();

    void setTileSource(IMapTileSource mapTileSource);

    ILatLng getCenter();

    double getZoom();

    Rect getScreenRect(Rect reuse);

    void addMapListener(IMapListener listener);

    void removeMapListener(IMapListener listener);

    void addMapEventListener(IMapEventListener mapEventListener);

    void removeMapEventListener(IMapEventListener mapEventListener);

    void setMapTouchListener(IMapTouchListener listener);

    void setEnable(boolean enable);

    void setMapEventEnable(boolean enable);

    /** Redraws the overlays, at most about 30 times a second. */
    void invalidate();

    void postInvalidate();

    /** Redraws only the foreground overlays. */
    void invalidateForeground();

    void dispose();
}
