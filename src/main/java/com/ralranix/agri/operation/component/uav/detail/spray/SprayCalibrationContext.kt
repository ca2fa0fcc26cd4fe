/*
 * Holds the mutable state of one spray calibration run, which is the target Uav, channel, status
 * code, pump readings and rpm, and turns the status code into a message.
 */
package com.ralranix.agri.operation.component.uav.detail.spray

import com.xa.xdk.common.Res
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.model.uav.Uav

class SprayCalibrationContext {
    // 当前完成的标志
    private var isCompleted = false

    var uav : Uav? = null
    var channel = -1
    var status = 0
    var pumpFlow = 0L
    var pumpCount = 0L
    var rpm = 7000

    fun setCompleted(complete: Boolean) { isCompleted = complete }

    /**
     * Completion is read from status alone, so 0 and any positive code count as done and negative
     * codes as failed.
     */
    fun isCompleted() = status >= 0

    fun getErrorString(): String {
        return when(status) {
            // Codes 0 and 2 share one message, and a code outside the listed ones is shown in hex,
            // so -4 appears as "fffffffc".
            0, 2 -> {Res.getString(R.string.operation_0228_43)}
            -1 -> Res.getString(R.string.main_uav_info_spray_calibration_failure_1)
            -2 -> Res.getString(R.string.main_uav_info_spray_calibration_failure_2)
            -3 -> Res.getString(R.string.main_uav_info_spray_calibration_failure_3)
            else -> Res.getString(R.string.common_unknown_0x, Integer.toHexString(status))
        }
    }
}
