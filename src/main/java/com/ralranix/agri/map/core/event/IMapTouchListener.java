package com.ralranix.agri.map.core.event;

import com.ralranix.agri.map.core.IMap;

public interface IMapTouchListener {
    /** The finger left the map. */
    void onTouchUp(IMap map);
}
