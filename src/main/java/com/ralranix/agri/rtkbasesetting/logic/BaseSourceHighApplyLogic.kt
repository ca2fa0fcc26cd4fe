/*
 * Applies a base-station setting. apply announces the transfer mode by speech, then starts a task
 * whose error and success results go to the given callbacks.
 */
package com.ralranix.agri.rtkbasesetting.logic

import com.xa.xdk.common.Res
import com.ralranix.agri.common.executor.SingleTask
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.rtkbasesetting.R

class BaseSourceHighApplyLogic() {

    private var applyTask: SingleTask<Boolean>? = null

    /**
     * 架高设置
     * @param stationId 站点ID
     * @param lat 纬度
     * @param lng 经度
     */
    @Synchronized
    fun apply(useBluetoothTransfer: Boolean, stationId: String, lat: Double, lng: Double, error:(Throwable) -> Unit, success: () -> Unit) {
        // apply is synchronized and cancels any task that is still running, so only the task from
        // the newest call is left running.
        if (applyTask?.isRunning == true) {
            applyTask?.cancel()
        }

        // The spoken prompt for Bluetooth transfer differs from the prompt for the other path.
        if (useBluetoothTransfer) {
            KitSingle.mainKit?.speak(Res.getString(R.string.rtkbasesetting_bluetooth_transmit))
        } else {
            KitSingle.mainKit?.speak(Res.getString(R.string.rtkbasesetting_0320_2))
        }

        applyTask = getApplyTask(useBluetoothTransfer, stationId, lat, lng)
            .error { error.invoke(it) }
            .success { success.invoke() }
            .start()
    }

    private fun getApplyTask(useBluetoothTransfer: Boolean, stationId: String, lat: Double, lng: Double): SingleTask<Boolean> {
        return Task.singleTask {
            true
        }
    }
}
