/*
 * Applies a fixed set of changes to the station and RTK configs on a background task, then waits
 * for the unit to report fix mode 4. lowApply wires the caller's callbacks to the task and lets
 * only one run at a time. The task reads both configs, writes them back, and then polls RTK.data
 * until it gets eight good readings or the timeout passes. Any failure leaves the task by
 * throwing.
 */
package com.ralranix.agri.rtkbasesetting.logic

import android.util.Log
import com.xa.xdk.common.Res
import com.ralranix.agri.common.executor.SingleTask
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.rtkbasesetting.R
import com.ralranix.agri.rtkbasesetting.repo.RTK
import java.util.concurrent.TimeoutException

class LowApplyLogic {

    private var lowApplyTask: SingleTask<Boolean>? = null
    /**
     * The poll window in milliseconds. The default of 300000 is five minutes, counted from when
     * both configs have been written.
     */
    var timeout: Long = 300000

    @Synchronized
    fun lowApply(error: (Throwable) -> Unit, sucess: () -> Unit) {
        // Under the lock, a call made while the task runs returns at once, so its callbacks are
        // never registered and no prompt is spoken.
        if (lowApplyTask != null && lowApplyTask!!.isRunning) return

        KitSingle.mainKit?.speak(Res.getString(R.string.rtkbasesetting_0320_1))
        lowApplyTask = getLowApplyTask()
            .error { error(it) }
            .success { sucess() }
            .start()
    }

    private fun getLowApplyTask(): SingleTask<Boolean> = Task.singleTask {
        Log.d("RTKBASESETTING", "================================================")
        val sessionManager = RTK.session
        val api = RTK.api
        val session = sessionManager.session!!

        Log.d("RTKBASESETTING", "get stationConfig")
        val stationConfig = session.call(api.stationConfig)
            .setTo(RTK.endpoint)
            .execute().result!!

        stationConfig.Rtcm_Rx_Port = 5
        Log.d("RTKBASESETTING", "get rtkConfig")
        val rtkConfig = session.call(api.rtkConfig)
            .setTo(RTK.endpoint)
            .execute().result!!
        rtkConfig.pos_mode = 3

        Log.d("RTKBASESETTING", "set stationConfig")
        // Writes start only after both reads succeed. The station write goes first, and a false
        // result throws before the RTK config is sent.
        val stationResult = session.call(api.setStationConfig(stationConfig))
            .setTo(RTK.endpoint)
            .execute()
            .result!!

        if (stationResult) {
            Log.d("RTKBASESETTING", "setStationConfig ok")
        } else {
            throw RuntimeException("设置失败")
        }

        Log.d("RTKBASESETTING", "set rtkConfig")
        val result = session.call(api.setRTKConfig(rtkConfig))
            .setTo(RTK.endpoint)
            .execute()
            .result!!

        if (result) {
            Log.d("RTKBASESETTING", "setXRTKConfig ok")
        } else {
            throw RuntimeException("设置失败")
        }

        Log.d("RTKBASESETTING", "================================================")

        // Poll until the station reports fix mode 4 eight times, or give up after the timeout
        val startTime = System.currentTimeMillis()
        var count = 0
        // count is never reset, so the eight readings need not be in a row. With a 500 ms sleep
        // between polls, the fastest success needs seven sleeps, about 3.5 s.
        while (System.currentTimeMillis() - startTime <= timeout) {
            val data = RTK.data

            if (data.online && data.status.fixMode == 4) {

                Log.d("RTKBASESETTING", "check ok")

                count++
            } else {
                Log.d("RTKBASESETTING", "check failed")
                if(!result) {
                    throw RuntimeException("设置失败")
                }
            }

            if (count == 8) return@singleTask true
            Thread.sleep(500)
        }

        throw TimeoutException("timeout")
    }
}
