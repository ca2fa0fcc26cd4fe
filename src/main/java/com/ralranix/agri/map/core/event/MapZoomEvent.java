/*
 * Immutable event that carries the map and its new zoom level to IMapListener.onZoom. Both fields
 * are fixed in the constructor.
 */
package com.ralranix.agri.map.core.event;

import com.ralranix.agri.map.core.IMap;

/**
 * The map zoomed to zoomLevel.
 */
public class MapZoomEvent {
    private final IMap map;
    private final double zoomLevel;

    public MapZoomEvent(IMap map, double zoomLevel) {
        this.map = map;
        this.zoomLevel = zoomLevel;
    }

    public IMap getMap() {
        return map;
    }

    public double getZoomLevel() {
        return zoomLevel;
    }
}
