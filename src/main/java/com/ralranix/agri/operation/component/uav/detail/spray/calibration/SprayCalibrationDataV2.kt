/*
 * Mutable holder for one spray calibration result: a factor, count, flow and error for the
 * flowmeter and the same four for the pump. It also holds a status, timestamp, completion flag and
 * total time, all starting at zero or false.
 */
package com.ralranix.agri.operation.component.uav.detail.spray.calibration

class SprayCalibrationDataV2 {

    var status: Int = 0

    var flowmeterFactor: Float = 0f

    var flowmeterCount: Long = 0

    var flowmeterFlow: Long = 0

    var flowmeterError: Float = 0f

    var pumpFactor: Float = 0f

    var pumpCount: Long = 0

    var pumpFlow: Long = 0

    var pumpError: Float = 0f

    var timestamp: Long = 0

    var completed: Boolean = false

    /**
     * 总耗时
     */
    var timeUsed: Long = 0

    /**
     * Lists the fields from status to timestamp; completed and timeUsed are not included.
     */
    override fun toString(): String {
        return "{status=$status, flowmeterFactor=$flowmeterFactor, flowmeterCount=$flowmeterCount, flowmeterFlow=$flowmeterFlow, flowmeterError=$flowmeterError, pumpFactor=$pumpFactor, pumpCount=$pumpCount, pumpFlow=$pumpFlow, pumpError=$pumpError, timestamp=$timestamp}"
    }
}
