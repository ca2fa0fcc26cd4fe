/*
 * Keeps the latest optical flow and sonar readings, plus a radar version. update copies them from
 * an OpticalFlowResult and stamps lastUpdateAt in milliseconds.
 */
package com.ralranix.agri.operation.base.model.uav

import com.ralranix.agri.operation.base.constant.ModuleVersion
import com.ralranix.agri.operation.session.protocol.fc.model.other.OpticalFlowResult

class OpticalFlowData {
    /**
     * Zero until the first non-null update.
     */
    var lastUpdateAt:Long=0
    var flag: Int = 0
    var ledState: Int = 0
    var squal: Int = 0
    var deltaX: Int = 0
    var deltaY: Int = 0
    var shutterTime: Int = 0
    var frameRate: Int = 0

    var sonarNum: Int = 0
    var sonarPower: Int = 0
    var sonarMean: Int = 0
    var sonarEnergy: Int = 0
    var radarVersion:ModuleVersion = ModuleVersion(0,0,0)

    fun update(status: OpticalFlowResult?) {
        // A null result changes nothing, lastUpdateAt included.
        if (status == null) return
        flag = status.flag
        ledState = status.led_state
        squal = status.squal
        deltaX = status.delt_x
        deltaY = status.delt_y
        shutterTime = status.shutter_time_us
        frameRate = status.frame_rate_hz
        sonarNum = status.sonar_num
        sonarPower = status.sonar_power
        sonarMean = status.sonar_mean
        sonarEnergy = status.sonar_energy
        // The existing radarVersion object is changed through its setters, so references held
        // elsewhere see the new numbers.
        radarVersion.setMajor(status.ver1)
        radarVersion.setMinor(status.ver2)
        radarVersion.setBuild(status.ver3)
        lastUpdateAt = System.currentTimeMillis()
    }

}
