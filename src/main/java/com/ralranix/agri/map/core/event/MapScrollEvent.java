package com.ralranix.agri.map.core.event;

import com.ralranix.agri.map.core.IMap;

/**
 * The map scrolled to the pixel offsets x and y.
 */
public class MapScrollEvent {
    private final IMap map;
    private final int x;
    private final int y;

    public MapScrollEvent(IMap map, int x, int y) {
        this.map = map;
        this.x = x;
        this.y = y;
    }

    public IMap getMap() {
        return map;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
