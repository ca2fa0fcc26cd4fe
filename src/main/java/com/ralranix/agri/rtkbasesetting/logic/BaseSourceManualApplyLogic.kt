/*
 * Runs the manual base apply as one background task. It reads the station and RTK configs, sets
 * the receive port, the position mode and the entered coordinates, and writes both configs back.
 * It then polls the last reported status until the station is a base. apply ignores calls while a
 * task runs, and the task ends in the error or success callback.
 */
package com.ralranix.agri.rtkbasesetting.logic

import com.ralranix.agri.common.executor.SingleTask
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.rtkbasesetting.model.LocationData
import com.ralranix.agri.rtkbasesetting.repo.RTK
import java.util.concurrent.TimeoutException

/**
 * Makes the station a base at the coordinates entered by hand: as the low apply, but the RTK
 * config takes the given latitude, longitude and altitude; then waits for fix mode 4.
 */
class BaseSourceManualApplyLogic {

    private var applyTask: SingleTask<Boolean>? = null

    /** Milliseconds allowed for the station to report fix mode 4. */
    var timeout: Long = 300000

    @Synchronized
    fun apply(location: LocationData, error: (Throwable) -> Unit, success: () -> Unit) {
        // Under the lock, a second call while the first task runs is dropped, so its callbacks
        // never fire.
        if (applyTask?.isRunning == true) return
        applyTask = getApplyTask(location)
            .error { error(it) }
            .success { success() }
            .start()
    }

    private fun getApplyTask(location: LocationData): SingleTask<Boolean> = Task.singleTask {
        val session = RTK.session.session!!
        val api = RTK.api
        val stationConfig = session.call(api.stationConfig).setTo(RTK.endpoint).execute().result!!
        stationConfig.Rtcm_Rx_Port = 5
        val rtkConfig = session.call(api.rtkConfig).setTo(RTK.endpoint).execute().result!!
        rtkConfig.pos_mode = 3
        rtkConfig.Latitude = location.lat
        rtkConfig.Longitude = location.lng
        rtkConfig.Altitude = location.alt

        // The station config is written before the RTK config; a write not answered true stops the
        // task with an error.
        if (session.call(api.setStationConfig(stationConfig)).setTo(RTK.endpoint).execute().result != true) {
            throw RuntimeException("设置失败")
        }
        if (session.call(api.setRTKConfig(rtkConfig)).setTo(RTK.endpoint).execute().result != true) {
            throw RuntimeException("设置失败")
        }

        val startTime = System.currentTimeMillis()
        var count = 0
        // Polls RTK.data every 500 ms. The count never resets, so eight base-mode reports in all
        // are enough, taking at least about 3.5 s; the default timeout ends the task after five
        // minutes.
        while (System.currentTimeMillis() - startTime <= timeout) {
            val data = RTK.data
            if (data.online && data.status.fixMode == 4) count++
            if (count == 8) return@singleTask true
            Thread.sleep(500)
        }
        throw TimeoutException("timeout")
    }
}
