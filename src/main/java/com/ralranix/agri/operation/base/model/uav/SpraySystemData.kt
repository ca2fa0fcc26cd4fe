/*
 * Keeps the latest spray-system telemetry and calibration, filled by three update overloads: v5
 * status, v5 config, and a reduced v1 status. The v5 status update also derives capacity. Each new
 * sample records the pump flow at that moment, and later readings subtract the flow pumped since.
 * Once the reading drops to 1800 or below, a frozen low-tank baseline is used instead. The private
 * sampling fields carry over between calls of that overload, so results must arrive from one
 * stream in order.
 */
package com.ralranix.agri.operation.base.model.uav

import com.xa.xdk.device.spray.SprayProfile
import com.ralranix.agri.operation.base.model.uav.sprayprofile.SprayProfileFactory
import com.ralranix.agri.operation.base.util.DataUpdateState
import com.ralranix.agri.operation.session.protocol.fc.model.spray.v5.SprayConfigResult
import com.ralranix.agri.operation.session.protocol.fc.model.spray.v5.SprayStatusResult
import com.ralranix.agri.operation.session.protocol.fc.spray.v5.model.Time
import com.ralranix.agri.operation.session.protocol.fc.model.spray.v1.SprayStatusResult as SprayStatusResult_V1

class SpraySystemData : SprayDataBase() {

    /**
     * Set only by the v1 status update, from isRunning > 0; the v5 overloads leave it unchanged.
     */
    var running = false

    /**
     * Latched by the task-state checker once the hover sent for an empty tank succeeded; the count
     * holds the low-tank readings before it. Both are reset before each upload.
     */
    var sprayEmptyAction = false
    var sprayEmptyActionCount = 0
    var profile: SprayProfile = SprayProfileFactory.DEFAULT
    val exception = SprayExceptionData()
    val dataUpdateStateGetSprayConfig = DataUpdateState(60 * 1000L)

    /**
     * Container reading seen at the last sampling pass, compared with each new result to decide
     * whether to sample again.
     */
    private var lastContainerResidual: Int = 0
    /**
     * Pump flow at the last sample above 1800; while not low, capacity is the reading minus the
     * flow pumped since this value.
     */
    private var opticalContainerPumpFlow: Int = 0

    /**
     * Set only when a reading above 1800 is sampled, so while the tank stays low the 10-minute
     * condition holds on every call.
     */
    private var opticalContainerTime: Long = 0

    private var aacount = 0
    /**
     * Low-tank baseline: pump flow here and reading in opticalContainerResidual2000, both fixed
     * until isLow is cleared by a reading of 0 or above 1800.
     */
    private var opticalContainerPumpFlow2000 = 0
    private var isLow = false

    private var opticalContainerResidual2000 = 0

    /**
     * System status from the previous v5 result, so a status change alone triggers a new sample.
     */
    private var lastSystemStatus : Int = 0

    /**
     * Overwritten by each config result.
     */
    var atomDelay = 5000


    /**
     * True only on an exact match with a listed value, so 440 gives true and 450 gives false; 680
     * and 760 appear in two lists.
     */
    fun isContainerLow(capacity: Int): Boolean {

        return containerCapacityMin10L.contains(capacity) || containerCapacityMin16L.contains(capacity) 
                || containerCapacityMin20LA.contains(capacity) || containerCapacityMin20LB.contains(capacity)
    }


    /**
     * Zero and negative codes both count as no exception.
     */
    fun hasException(): Boolean {

        return exceptionStatus > 0
    }
    private val containerCapacityMin10L = arrayListOf(400, 440, 480, 520)

    private val containerCapacityMin16L = arrayListOf(680, 720, 760, 800)

    private val containerCapacityMin20LA = arrayListOf(1430, 1480, 1580)

    private val containerCapacityMin20LB = arrayListOf(590, 680, 760, 810)



    /**
     * Arrays are copied by source length, so each destination array must be at least as long or
     * System.arraycopy throws; a null result changes nothing.
     */
    fun update(result: SprayStatusResult?) {
        if (result == null) {
            return
        }
        pumpRate = result.PumpRate
        pumpFlow = result.PumpFlow
        flowmeterFlow = result.FlowmeterFlow
        flowmeterRate = result.FlowmeterRate
        System.arraycopy(result.PumpSpeed, 0, pumpSpeed, 0, result.PumpSpeed.size)
        System.arraycopy(result.AtomizerSpeed, 0, atomizerSpeed, 0, result.AtomizerSpeed.size)
        System.arraycopy(result.PumpCurrent, 0, pumpCurrent, 0, result.PumpCurrent.size)
        System.arraycopy(result.AtomizerCurrent, 0, atomizerCurrent, 0, result.AtomizerCurrent.size)
        System.arraycopy(result.PumpStatus, 0, pumpStatus, 0, result.PumpStatus.size)
        System.arraycopy(result.AtomizerStatus, 0, atomizerStatus, 0, result.AtomizerStatus.size)
        temperature = result.Temperature
        pressure = result.Pressure
        humidity = result.Humidity
        // Must run before systemStatus is overwritten, otherwise the comparison below could never
        // see a status change.
        lastSystemStatus = systemStatus
        systemStatus = result.SystemStatus

        exceptionStatus = result.ExceptionStatus
        searchLightBrightness = result.SearchlightBrightness
        indicatorColor = result.IndicatorColor
        systemMode = result.SystemMode
        flowMeterStatus = result.FlowmeterStatus
        containerStatus = result.ContainerStatus
        indicatorStatus = result.IndicatorStatus
        updateTime = System.currentTimeMillis()
        // A zero reading always leaves capacity at 0, since either branch below clamps a zero
        // baseline minus pumped flow to 0.
        if (result.ContainerResidual == 0)
            isLow = false
        // Re-sample the container reading when it or the system status changes, or every 10 minutes;
        // below the threshold the remaining capacity is estimated from the pumped flow since the last sample
        if (lastContainerResidual != result.ContainerResidual || lastSystemStatus != result.SystemStatus
                || System.currentTimeMillis() - opticalContainerTime > 10 * 60 * 1000 ) {
            // Example: a reading of 2500 sampled with PumpFlow 1000, then the same reading with
            // PumpFlow 1300, gives capacity 2500 - 300 = 2200.
            if (result.ContainerResidual > 1800) {
                isLow = false
                opticalContainerPumpFlow = result.PumpFlow
                opticalContainerTime = System.currentTimeMillis()
                capacity = result.ContainerResidual

            } else if (!isLow) {
                opticalContainerPumpFlow2000 = result.PumpFlow
                opticalContainerResidual2000 = result.ContainerResidual
                isLow = true
            }
            lastContainerResidual = result.ContainerResidual
        }
        if (isLow) {
            // Both branches clamp pumped flow and capacity at 0, so a PumpFlow below the baseline
            // never raises capacity above the baseline reading.
            val max = maxOf(result.PumpFlow - opticalContainerPumpFlow2000, 0)
            capacity = maxOf(opticalContainerResidual2000 - max, 0)
        } else {
            val max = maxOf(result.PumpFlow - opticalContainerPumpFlow, 0)
            capacity = maxOf(result.ContainerResidual - max, 0)
        }
    }

    /**
     * The same length rule applies to factor and calibrationExpirationTime, and
     * calibrationTimestamps must hold at least as many entries as Timestamps.
     */
    fun update(data: SprayConfigResult?) {
        if (data == null) {
            return
        }
        System.arraycopy(data.Factor, 0, factor, 0, data.Factor.size)
        System.arraycopy(data.ExpirationTime, 0, calibrationExpirationTime, 0, data.ExpirationTime.size)
        for (i in 0 until data.Timestamps.size) {
            val tmp: Time = data.Timestamps[i]
            calibrationTimestamps[i] = tmp.timestamp
        }
        defaultFactor = data.DefaultFactor
        // Records the refresh in the DataUpdateState built with 60 000 ms.
        dataUpdateStateGetSprayConfig.update()
        atomDelay = data.atomDelay
    }



    /**
     * Refreshes only the fields a v1 result carries, maps hasBreakPoint into exceptionStatus, and
     * leaves capacity and the sampling state untouched.
     */
    fun update(data: SprayStatusResult_V1?) {
        if (data == null) {
            return
        }
        pumpRate = data.currentRate
        pumpFlow = data.currentFlow
        flowmeterFlow = data.flowmeterFlow
        flowmeterRate = data.flowmeterRate
        exceptionStatus = data.hasBreakPoint
        running = data.isRunning > 0
        systemStatus = data.status
        updateTime = System.currentTimeMillis()
    }
}
