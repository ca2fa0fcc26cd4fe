/*
 * Tap-and-go run state codes as plain int constants 0 to 6, with the same names and numbers as the
 * first seven TaskStatus codes.
 */
package com.ralranix.agri.operation.base.constant;

public class TapAndGoStatus {

    public static final int UN_DEFINE = 0;

    public static final int UN_RUN = 1;

    public static final int RUNNING = 2;

    public static final int STOPPED = 3;

    public static final int PAUSED = 4;

    public static final int DONE = 5;

    public static final int FAULT = 6;

}
