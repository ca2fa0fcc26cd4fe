package com.ralranix.agri.rtkbasesetting.util

import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.common.executor.TimerTask
import com.ralranix.agri.rtkbasesetting.repo.RTK
import org.greenrobot.eventbus.EventBus

/**
 * Reads the station's status (and, every tenth pass or until it is known, its RTK and station
 * configs) into RTK.data every period ms and posts an Event after each pass. Three unanswered
 * status reads in a row mark it offline.
 */
class UIUpdater(private val period: Long = 1000L) {
    class Event

    private var task: TimerTask? = null
    private var failures = 0
    private var configRead = false

    fun start() {
        if (task?.isRunning == true) return
        task = Task.timerTask(0, period) { _, tick -> update(tick) }.start()
    }

    fun stop() {
        task?.stop()
        task = null
    }

    private fun update(tick: Long) {
        val session = RTK.session.session
        val data = RTK.data
        try {
            if (session == null) throw IllegalStateException("no session")
            data.status.update(session.call(RTK.api.deviceStatus).setTo(RTK.endpoint).timeout(500).execute().result!!)
            data.online = true
            failures = 0
            if (!configRead || tick % 10 == 0L) {
                data.rtkConfig = session.call(RTK.api.rtkConfig).setTo(RTK.endpoint).timeout(500).execute().result!!
                data.stationConfig = session.call(RTK.api.stationConfig).setTo(RTK.endpoint).timeout(500).execute().result!!
                configRead = true
            }
        } catch (e: Exception) {
            if (++failures >= 3) data.online = false
        }
        EventBus.getDefault().post(Event())
    }
}
