/*
 * Runs the sprayer pumps for a set time with the atomizers stopped, using the local session and
 * the aircraft's local endpoint. The fluent setters fill in uav, duration (6000 ms by default) and
 * pump rate (600 by default) before run(). run() sends mode-1 control data, switches mode-1
 * control on, sleeps, and then sends the off command in a finally block, returning that command's
 * result. If the session, the uav or its endpoint is missing, run() returns false and sends
 * nothing.
 */
package com.ralranix.agri.operation.base.session.task

import com.ralranix.agri.operation.base.exception.FailureException
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.session.SessionManager
import com.ralranix.agri.operation.base.util.executor.SimpleTask
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.fc.spray.v5.model.SprayMode1ControlData

class ExpelAirTask : SimpleTask<Boolean>() {

    var uav: Uav? = null
        private set
    var time = 6000L
        private set
    var pumpRate = 600
        private set

    /**
     * Each setter returns this, so settings chain before the task is run.
     */
    fun setPumpRate(pumpRate: Int): ExpelAirTask {
        this.pumpRate = pumpRate
        return this
    }

    fun setTime(time: Long): ExpelAirTask {
        this.time = time
        return this
    }

    fun setUav(uav: Uav?): ExpelAirTask {
        this.uav = uav
        return this
    }

    override fun run(): Boolean {
        SessionManager.getLocalSession()?.let { session ->
            uav?.let { uav ->
                uav.localEndpoint?.let { endPoint ->
                    val data = SprayMode1ControlData()
                    // All four slots of the control arrays get the same pump rate and an atomizer
                    // level of 0.
                    for (i in 0..3) {
                        data.PumpRate[i] = pumpRate
                        data.AtomizerSpeedLevel[i] = 0
                    }
                    var setFuture = CommandManager.sprayV5Command.setSprayControlData(1, data)
                    val result = session.call(setFuture).setTo(endPoint).retry(5).execute().result
                    // This throws before control is switched on, so there is nothing to stop.
                    if (result == null || !result) {
                        throw FailureException("Failed to set spray control data")
                    }

                    // This is sent only after the control data has been accepted.
                    setFuture = CommandManager.sprayV5Command.setSprayControl(1)
                    val result2 = session.call(setFuture).setTo(endPoint).retry(5).execute().result
                    if (result2 == null || !result2) {
                        throw FailureException("Failed to set spray control")
                    }
                    var result3: Boolean? = null
                    try {
                        // The finally block sends the off command even if the sleep is
                        // interrupted; any exception from that command replaces the one already in
                        // flight.
                        Thread.sleep(time)
                    } finally {
                        setFuture = CommandManager.sprayV5Command.setSprayControl(0)
                        result3 = session.call(setFuture).setTo(endPoint).retry(5).execute().result
                    }
                    // If the off command gives a null result, the task returns false.
                    return result3 ?: false
                }
            }
        }
        return false
    }
}
