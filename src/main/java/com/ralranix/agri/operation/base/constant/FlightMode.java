/*
 * Flight mode codes as plain int constants numbered 0 to 5, not an enum type.
 */
package com.ralranix.agri.operation.base.constant;

public class FlightMode {
    public static final int NONE = 0;
    public static final int STICK = 1;
    public static final int ATTI = 2;
    public static final int GPS = 3;
    public static final int SAFE = 4;
    public static final int ROUTE = 5;
}
