package com.ralranix.agri.map.core.event;

import com.ralranix.agri.map.core.IMap;

public interface IMapEventListener {
    /** A short tap on the map that nothing on it consumed. */
    void onMapClick(IMap map);
}
