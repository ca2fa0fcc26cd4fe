package com.ralranix.agri.operation.base.constant;

/**
 * Integer codes for the position solution, from 0 (no solution) up to 6 (fixed solution).
 */
public class FixMode {

    public static final int NONE = 0;    /* No solution */
    public static final int UBLOX_1D = 1;    /* 1D Solution */
    public static final int UBLOX_2D = 2;    /* 2D Solution */
    public static final int UBLOX_3D = 3;    /* 3D Solution */
    public static final int SINGLE = 4;    /* Single Solution */
    public static final int FLOAT = 5;    /* Float Solution */
    public static final int RTK = 6;    /* Fix Solution */
}
