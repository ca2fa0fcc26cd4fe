package com.ralranix.agri.location;

/** Receives the fixes of an ILocationManager. */
public interface ILocationChangeListener {
    void onLocationChange(Location location);

    void onGettingLocationFail(int errorCode, String message);
}
