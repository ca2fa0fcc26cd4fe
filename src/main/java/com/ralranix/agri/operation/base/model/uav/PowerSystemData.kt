/*
 * Holds the latest power system status for eight channels. update copies the scalar fields and the
 * first eight entries of each array, stamps updateTime and sets a flag that invalidate clears and
 * isUpdateOK reads.
 */
package com.ralranix.agri.operation.base.model.uav

import com.ralranix.agri.operation.session.protocol.fc.model.PowerSystemStatusResult

class PowerSystemData {
    var motorState: Int = 0
    var motorWorkState: Int = 0
    var motorMode: Int = 0
    var motorStatusBit: Int = 0
    var motorRPMs = IntArray(8)
    var outputVolt = ShortArray(8)
    var outputCurr = ShortArray(8)
    var cpuTemp = ShortArray(8)
    var mosBoardTemp = ShortArray(8)
    var status = ShortArray(8)

    var updateTime: Long = 0
    private var updateOK = false

    fun update(result: PowerSystemStatusResult?) {
        // Null leaves every field and the flag as they were.
        if (result == null) return
        motorMode = result.motorMode
        motorState = result.motorState
        motorWorkState = result.motorWorkState
        motorStatusBit = result.motorStatusBit
        // Each source array must hold at least eight entries, or System.arraycopy throws
        // IndexOutOfBoundsException after the earlier fields were already set.
        System.arraycopy(result.speed, 0, motorRPMs, 0, 8)
        System.arraycopy(result.version, 0, outputVolt, 0, 8)
        System.arraycopy(result.outputCurr, 0, outputCurr, 0, 8)
        System.arraycopy(result.cpuTemp, 0, cpuTemp, 0, 8)
        System.arraycopy(result.mosBoardTemp, 0, mosBoardTemp, 0, 8)
        System.arraycopy(result.status, 0, status, 0, 8)
        updateTime = System.currentTimeMillis()
        updateOK = true
    }

    fun isUpdateOK(): Boolean {
        return updateOK
    }

    fun invalidate() {
        updateOK = false
    }
}
