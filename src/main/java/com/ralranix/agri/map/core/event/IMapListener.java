package com.ralranix.agri.map.core.event;

/**
 * Told of each scroll and zoom of the map; returns true when it consumed the event.
 */
public interface IMapListener {
    boolean onScroll(MapScrollEvent event);

    boolean onZoom(MapZoomEvent event);
}
