/*
 * Status codes for a calibration run, covering capture, calibrating, success and several failure
 * causes; the values skip 4.
 */
package com.ralranix.agri.operation.base.constant

object XSenseCalibrationStatus {
    /**
     * 标定无效，误差过大
     */
    val ERROR_TOO_LARGE = 1
    /**
     * 采样超时
     */
    val CAPTURE_TIMEOUT = 2
    /**
     * 标定板错误
     */
    val BOARD_ERROR = 3
    /**
     * 采样中
     */
    val CAPTURING = 5
    /**
     * 标定中
     */
    val CALIBRATING = 6
    /**
     * 标定成功
     */
    val SUCCESS = 7
    /**
     * 环境光太暗无法完成标定
     */
    val LIGHT_DIM = 8
}
