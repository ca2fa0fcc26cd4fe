package com.ralranix.agri.map.osmdroid.location;

/** The phone's heading for the my-location overlay. */
public interface IOrientationProvider {
    /** Degrees clockwise from north. */
    float getOrientation();

    void onStart();

    void onStop();
}
