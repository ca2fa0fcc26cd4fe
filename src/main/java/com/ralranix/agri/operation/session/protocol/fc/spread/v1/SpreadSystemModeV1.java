/*
 * Integer codes for the spreader system mode: stop, manual, task and calibration.
 */
package com.ralranix.agri.operation.session.protocol.fc.spread.v1;

public class SpreadSystemModeV1 {
    public static final int STOP = 0;//停止
    public static final int MODE1_MANUAL = 1;//手动模式
    public static final int MODE3_TASK = 3;//任务模式
    public static final int MODE6_CALIBRATION = 6;//校准模式
}
