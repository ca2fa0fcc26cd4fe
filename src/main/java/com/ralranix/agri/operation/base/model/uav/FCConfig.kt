/*
 * Holds a local copy of configuration values taken from an FCConfig2Data result, plus a flag and a
 * timestamp that tell whether that copy is current. update copies every field one to one, then
 * stamps the time and sets isUpdateOK. invalidate only clears the flag and leaves the old values
 * and updateTime in place, so callers should check isUpdateOK rather than the values themselves.
 */
package com.ralranix.agri.operation.base.model.uav

import com.ralranix.agri.operation.session.protocol.fc.model.FCConfig2Data

class FCConfig {
    var rollGain = 0f
    var pitchGain = 0f
    var yawGain = 0f
    var heightGain = 0f

    var aircraftType = 0
    var safetyType = 0
    var safetyHeight = 0
    var eSCType = 0

    var safeVoltageL1 = 0
    var safeVoltageL2 = 0
    var hasError = 0
    var productType = 0
    var batterySeries = 0
    var stickMode = 0

    var iMUPositionX = 0
    var iMUPositionY = 0
    var iMUPositionZ = 0

    var gPSPositionX = 0
    var gPSPositionY = 0
    var gPSPositionZ = 0


    var updateTime = 0L
    var isUpdateOK = false
        private set

    fun invalidate() {
        isUpdateOK = false
    }

    /**
     * A null result is ignored: the values, updateTime and isUpdateOK all stay as they were, so an
     * earlier invalidate is not undone.
     */
    fun update(result: FCConfig2Data?) {
        if (result == null)
            return
        rollGain = result.RollGain
        pitchGain = result.PitchGain
        yawGain = result.YawGain
        heightGain = result.HeightGain

        aircraftType = result.AircraftType
        safetyType = result.SafetyType
        safetyHeight = result.SafetyHeight
        eSCType = result.ESCType
        safeVoltageL1 = result.SafeVoltageL1
        safeVoltageL2 = result.SafeVoltageL2
        hasError = result.HasError
        productType = result.ProductType
        batterySeries = result.BatterySeries
        stickMode = result.StickMode
        iMUPositionX = result.IMUPositionX
        iMUPositionY = result.IMUPositionY
        iMUPositionZ = result.IMUPositionZ

        gPSPositionX = result.GPSPositionX
        gPSPositionY = result.GPSPositionY
        gPSPositionZ = result.GPSPositionZ

        updateTime = System.currentTimeMillis()
        isUpdateOK = true
    }
}
