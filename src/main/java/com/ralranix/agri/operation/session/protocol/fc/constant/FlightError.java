/*
 * Integer codes reporting the outcome of a flight, where OK (1) means the flow is normal and the
 * others describe conditions such as heading faults, low power, positioning loss, tilt, collision,
 * timeouts and obstacle handling.
 */
package com.ralranix.agri.operation.session.protocol.fc.constant;

/**
 * Codes 1 to 15 are contiguous and the last one jumps to 20, so code that maps them to an array or
 * a range must allow for the gap.
 */
public class FlightError {

    /**
     * 流程正常
     */
    public static final int OK = 1;
    /**
     * 航向不正常，造成此错误，强制降落
     */
    public static final int HEAD_ERR = 2;

    /**
     * 低电量，降落至真高1m自动降落
     */
    public static final int LOWPOWER = 3;

    /**
     * RTK模式下，GPS定位不准，强制切换到硬件限位降落模式
     */
    public static final int RTK_POSITION_ERR = 4;
    /**
     * 飞机倾斜角 超过设置角度强制降落
     */
    public static final int FLIGHT_OVER_TILT = 5;
    /**
     * 途中硬盖。切换GPS限位降落
     */
    public static final int FLIGHT_CRASH = 6;
    public static final int MOTOR_ERR = 7;
    public static final int USE_FLOW=8;
    /**
     * 信号丢失 中断
     */
    public static final int NOGPS_TIMEOUT=9;
    /**
     * 避障误触发中断，等待继续指令
     */
    public static final int OBSTACLE_HOVER=10;
    /**
     * 地面站断链超时 执行地面站断链降落操作
     */
    public static final int ON_RTK_TIMEOUT = 11;
    /**
     * 有人出现在了限定距离内
     */
    public static final int TF_ERR = 12;
    /**
     * 作业过程中，起飞时间过长
     */
    public static final int NO_TIME = 13;
    /**
     * 避障中
     */
    public static final int OBSTACLE_AVOIDING = 14;
    /**
     * 处理喷洒闭环时候，风速不稳定，中断
     */
    public static final int WP_HANDLE_ESC_ERR = 15;
    /**
     * 处理喷洒闭环时候，处理时间过长
     */
    public static final int WP_HANDLE_OVERLOAD_ERR = 20;
}
