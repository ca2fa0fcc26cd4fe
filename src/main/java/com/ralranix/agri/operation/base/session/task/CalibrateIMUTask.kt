/*
 * Starts an inertial-sensor calibration on the aircraft's local endpoint through the local
 * session, then polls the calibration status every 300 ms. Polling stops when the status reports 3
 * or 4, when two minutes have passed, or when six polls have thrown. The task returns the final
 * status, -1 on timeout or -2 once the retries run out, and a start reply with result 1 throws.
 */
package com.ralranix.agri.operation.base.session.task

import android.util.Log

import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.session.SessionManager
import com.ralranix.agri.operation.base.util.executor.SimpleTask
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.fc.model.FCInsCalibrate
import com.ralranix.agri.operation.session.protocol.fc.model.FCInsCalibrateStatus

class CalibrateIMUTask(private val uav: Uav) : SimpleTask<Int>() {
    /**
     * Only polls that throw use this up; a poll that succeeds with a non-final status leaves it
     * unchanged, so the loop then ends by the timeout. The field is not reset, so a second run()
     * on the same instance starts with whatever is left.
     */
    private var retry = 6
    override fun run(): Int {
        val session = SessionManager.getLocalSession() ?: throw NullPointerException("local session")
        val ep = uav.localEndpoint ?: throw NullPointerException("local endPoint")
        val start = CommandManager.fcCommand.setFCInsCalibrate(FCInsCalibrate())
        val data: FCInsCalibrate? = session.call(start).setTo(ep).execute().result
        // A null reply passes this check; only an explicit result of 1 fails.
        if (data != null && data.result == 1) {
            throw RuntimeException("calibration fail")
        }
        val ts = System.currentTimeMillis()
        while (retry > 0) {
            try {
                val getStatus = CommandManager.fcCommand.getFCInsCalibrateStatus(FCInsCalibrateStatus())
                val status: FCInsCalibrateStatus? = session.call(getStatus).setTo(ep).execute().result
                Log.d("DEBUG", "get fc ins calibration status, status=${status?.result}")
                // 3 and 4 are the final calibration states
                if (status != null && status.result == 3 || status != null && status.result == 4)
                    return status.result
                val now = System.currentTimeMillis()
                // The timeout is checked only after a poll succeeds, so if every poll throws, the
                // loop ends through the retry count instead, after about six sleeps of 300 ms plus
                // call time.
                if (now - ts > 120_000) {
                    return -1
                }
            } catch (e: Exception) {
                e.printStackTrace()
                retry--
            }
            // The sleep follows both failed polls and non-final ones.
            Thread.sleep(300)
        }
        return -2
    }
}
