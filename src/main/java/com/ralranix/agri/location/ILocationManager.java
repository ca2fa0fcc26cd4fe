package com.ralranix.agri.location;

/** The phone's own position. */
public interface ILocationManager {
    /** The latest fix; (0, 0) before any is known. */
    Location getLastLocation();

    void startLocation();

    void stopLocation();

    void addLocationListener(ILocationChangeListener listener);

    void removeLocationListener(ILocationChangeListener listener);
}
