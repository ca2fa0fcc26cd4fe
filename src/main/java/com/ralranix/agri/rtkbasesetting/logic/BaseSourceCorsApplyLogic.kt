/*
 * Acts as the CORS login callback: it forwards each received RTCM frame to the RTK endpoint and
 * answers GGA requests with the current position. When the apply task succeeds, it sets applyOK
 * and starts a polling timer. The timer counts checks where the device is online and reports fix
 * mode 4. Eight such checks report success, while passing the timeout reports an error.
 */
package com.ralranix.agri.rtkbasesetting.logic

import android.util.Log

import com.xa.kit.widget.xrtk.cors.interfaces.LoginCorsCallBack
import com.xa.kit.widget.xrtk.cors.model.GGAInfo
import com.ralranix.agri.common.executor.SingleTask
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.common.executor.TimerTask
import com.ralranix.agri.rtkbasesetting.repo.RTK

import java.net.ConnectException
import java.util.concurrent.TimeoutException

class BaseSourceCorsApplyLogic : LoginCorsCallBack {

    override fun onLoginSuccess() {
    }

    override fun onConnectError(throwable: Throwable?) {
        throwable?.printStackTrace()
        if (throwable is ConnectException) {
            Log.d("cors", "ConnectException")
            KitSingle.mainKit?.runOnMainThread(Runnable { })
        } else {
            Log.d("cors", "onConnectError")
            KitSingle.mainKit?.runOnMainThread(Runnable { })
        }
    }

    override fun onDisconnect() {
    }

    override fun onRequiredGGA(): GGAInfo {
        // The position is taken from the shared RTK status at the moment of the request.
        return GGAInfo(RTK.data.status.latitude, RTK.data.status.longitude)
    }

    override fun onRequestRTCMSource(source: String?) {
    }

    override fun onRequestRTCM(bytes: ByteArray?) {
        val session = RTK.session
        val api = RTK.api
        // Nothing is sent unless a session is open and the bytes are non-null. Send failures are
        // only printed, and that frame is dropped.
        session.session?.run {
            try {
                bytes?.let {
                    val command = api.sendRTCMFrame(bytes)
                    call(command).setTo(RTK.endpoint).noWait(true).execute()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }


    /**
     * Five minutes in milliseconds (300000), counted from when the timer task is created.
     */
    var timeout: Long = 1000L * 60 * 5

    private var applyOK: Boolean = false

    private var checkTimeTask: TimerTask? = null

    fun getCountDownCheckTimeTask(sucess: () -> Unit, error: (Throwable) -> Unit): TimerTask {
        val startTime = System.currentTimeMillis()
        var checkCount = 0
        return Task.timerTask(10, 500) { timer, tick ->
            if (System.currentTimeMillis() - startTime > timeout) {
                error.invoke(Throwable("timeout"))
                throw TimeoutException("timeout")
            }
            // checkCount is never reset, so the eight passing checks do not need to be
            // consecutive.
            if (onCountDownCheck()) {
                checkCount++
            }
            if (checkCount >= 8) {
                sucess.invoke()
                timer.stop()
            }
        }
    }


    fun getApplyTask(error: (Throwable) -> Unit, sucess: () -> Unit): SingleTask<Boolean> {
        return Task.singleTask { true }
            .error { error.invoke(it) }
            .success {
                applyOK = true
                startCheckTask(sucess, error)
            }
    }

    fun onCountDownCheck(): Boolean {
        val data = RTK.data
        if (applyOK && data.online && data.online && data.status.fixMode == 4) {
            return true
        }
        return false
    }


    fun startCheckTask(sucess: () -> Unit, error: (Throwable) -> Unit) {
        // If a check task is already running it is kept, so the callbacks from a later call are
        // ignored until that task stops.
        checkTimeTask?.run {
            if (this.isRunning) {
                return
            }
        }
        checkTimeTask = getCountDownCheckTimeTask(sucess, error).also {
            it.start()
        }
    }
}
