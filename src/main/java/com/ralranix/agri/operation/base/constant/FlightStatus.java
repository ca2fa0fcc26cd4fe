/*
 * Flight status codes as plain int constants from 0 to 12, compared as raw ints, so nothing stops
 * a caller from passing a value outside this range.
 */
package com.ralranix.agri.operation.base.constant;

public class FlightStatus {

    /**
     * RC is 0, so an int field left at its default value reads as this status.
     */
    public static final int RC = 0;
    public static final int STOP = 1;
    public static final int IDLE = 2;
    public static final int TAKEOFF = 3;
    public static final int LANDING = 4;
    public static final int CLIMB_DOWN = 5;
    public static final int CLIMB_UP = 6;
    public static final int TURN = 7;
    public static final int ROUTE = 8;
    public static final int HOVER = 9;
    public static final int SPIRAL = 10;
    public static final int TRACK_IN = 11;
    public static final int TRACK_OUT = 12;

}
