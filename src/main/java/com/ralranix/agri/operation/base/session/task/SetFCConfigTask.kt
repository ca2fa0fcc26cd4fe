/*
 * Writes the flight controller config over the local link, either from a given FCConfig or as
 * defaults. createCommand copies the FCConfig fields into SetFCConfig2Data, and run sends it to
 * the UAV's local endpoint and returns the reply unchanged.
 */
package com.ralranix.agri.operation.base.session.task

import com.ralranix.agri.operation.base.model.uav.FCConfig
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.session.SessionManager
import com.ralranix.agri.operation.base.util.executor.SimpleTask
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.fc.model.SetFCConfig2Data

class SetFCConfigTask(val uav: Uav?, val isDefault:Boolean, val fcConfig:FCConfig?): SimpleTask<Boolean?>() {
    override fun run(): Boolean? {
        // A missing session or endpoint throws NullPointerException; a null uav fails with the
        // "endPoint" message.
        val session = SessionManager.getLocalSession()?: throw NullPointerException("session")
        val endPoint = uav?.localEndpoint?: throw NullPointerException("endPoint")
        val command = createCommand(isDefault, fcConfig)
        // The reply is not checked, so a null or false result reaches the caller instead of an
        // exception.
        return session
                .call(CommandManager.fcCommand.setFCConfig2(command))
                .setTo(endPoint)
                .execute()
                .result
    }

    private fun createCommand(isDefault: Boolean, fcConfig: FCConfig?): SetFCConfig2Data {
        return SetFCConfig2Data().apply {
            // Defaults are written both when isDefault is true and when fcConfig is null. So
            // isDefault = false with no config still calls toDefault.
            if (!isDefault && fcConfig != null) {
                RollGain = fcConfig.rollGain
                PitchGain = fcConfig.pitchGain
                YawGain = fcConfig.yawGain
                HeightGain = fcConfig.heightGain
                AircraftType = fcConfig.aircraftType
                SafetyType = fcConfig.safetyType
                SafetyHeight = fcConfig.safetyHeight
                ESCType = fcConfig.eSCType
                SafeVoltageL1 = fcConfig.safeVoltageL1
                SafeVoltageL2 = fcConfig.safeVoltageL2
                HasError = fcConfig.hasError
                ProductType = fcConfig.productType
                BatterySeries = fcConfig.batterySeries
                StickMode = fcConfig.stickMode

                IMUPositionX = fcConfig.iMUPositionX
                IMUPositionY = fcConfig.iMUPositionY
                IMUPositionZ = fcConfig.iMUPositionZ
                GPSPositionX = fcConfig.gPSPositionX
                GPSPositionY = fcConfig.gPSPositionY
                GPSPositionZ = fcConfig.gPSPositionZ


            } else {
                toDefault()
            }
        }
    }

}
