/*
 * Polls the session from the routed session provider on a single task and refreshes the
 * repository's rc status and module list while started is true. start launches the loop. While no
 * session exists the loop waits 100 ms; otherwise it runs both refreshes through UpdateTimeChecker
 * at most once per 3 s and then sleeps 1 s. The companion holds the command api, the call timeout
 * and the invalidateRCModule flag, so every instance shares them. stop clears started and cancels
 * the task, and the loop also checks the flag at the end of each pass.
 */
package com.ralranix.agri.mapping.rover

import com.alibaba.android.arouter.launcher.ARouter
import com.ralranix.agri.common.device.rc.RC
import com.ralranix.agri.common.device.rc.RCModule
import com.ralranix.agri.common.executor.SingleTask
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.mapping.rover.model.DeviceDataRepo
import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.link.usb.UsbEndPoint
import com.ralranix.agri.operation.session.protocol.rc.RCCommand
import com.ralranix.agri.operation.session.protocol.rc.RCCommands
import com.ralranix.agri.operation.session.rover.ProtocolRetrofit
import com.ralranix.agri.operation.session.rover.RCCommandFactory
import com.ralranix.agri.operation.session.session.ISessionProvider

class RcDataLooper {

    companion object {
        /**
         * The command proxy is built once for the companion: RCCommandFactory turns RCCommand
         * types into requests, and getStatus and getModuleList come from the RCCommands interface.
         */
        val api = ProtocolRetrofit.Builder()
            .addCommandFactory(RCCommand::class.java, RCCommandFactory())
            .build()
            .create(RCCommands::class.java)

        var endpoint: IEndPoint = UsbEndPoint("10.0.3.5")

        const val timeout = 200L

        /**
         * Starts true, so the first pass always reads the module list. It is cleared after a
         * successful read and set again after a failed one, and because it is public, other code
         * can set it to force a re-read on the next pass.
         */
        var invalidateRCModule = true

        /**
         * Returns true only when a status reply arrived and was copied into rc.status. A null
         * result returns false without touching linkStatus, while any exception marks the link
         * failed. retry is passed straight to the call.
         */
        private fun updateRcStatus(session: ISession, rc: RC, retry: Int): Boolean {

            // Skips the request while the stored status is under 1000 ms old; for example,
            // updateAt 400 ms ago returns false at once.
            if (System.currentTimeMillis() - rc.status.updateAt < 1000) {
                return false
            }

            return try {
                val startTime = System.currentTimeMillis()
                session.call(api.getStatus())
                    .timeout(timeout)
                    .retry(retry)
                    .execute()
                    .result?.run {
                        println("XWiFiLink cost time = ${System.currentTimeMillis() - startTime}")
                        rc.status.apply {
                            control_status = this@run.control_status
                            charge_status = this@run.charge_status
                            spray_status = this@run.spray_status
                            ultrasonic_status = this@run.ultrasonic_status
                            heat_status = this@run.heat_status
                            battery_power = this@run.battery_power
                            voice_level = this@run.voice_level
                            joystick_mode = this@run.joystick_mode
                            temperature = this@run.temperature
                            radio_rssi = this@run.radio_rssi
                            heat_switch = this@run.heat_switch
                            link_status = this@run.link_status
                            air_address = this@run.air_address
                            // Only the first two link-key entries are copied, so both arrays must
                            // hold at least two elements; otherwise the index exception is caught
                            // below as a link failure.
                            rc_linkkey[0] = this@run.rc_linkkey[0]
                            rc_linkkey[1] = this@run.rc_linkkey[1]
                            // The timestamp is taken after copying, and it is what the 1000 ms
                            // guard above compares against.
                            updateAt = System.currentTimeMillis()
                        }

                        rc.linkStatus.ok()

                        true
                    } ?: false
            } catch (e: Exception) {
                e.printStackTrace()
                rc.linkStatus.fail()
                false
            }
        }

        private fun updateRcModuleData(session: ISession, rc: RC) {

            // Reads modules only when flagged invalid or when the last update is at least 15000 ms
            // old; for example, with the flag false and a last update 9 s ago it returns without a
            // call.
            if (!invalidateRCModule && (System.currentTimeMillis() - rc.modules.lastUpdateTime) < 15000) {
                return
            }

            try {

                // A fresh list is filled and handed over whole, so rc.modules is replaced only
                // after every item has been converted.
                val modules = mutableListOf<RCModule>()
                session.call(api.getModuleList(0))
                    .timeout(timeout)
                    .retry(0)
                    .execute()
                    .result?.run {
                        this.list.forEach { item ->
                            modules.add(RCModule().apply {
                                type = item.type
                                hardwareVersion = item.hardwareVersion
                                softwareVersion = item.softwareVersion
                            })
                        }
                        rc.modules.update(modules)
                        // A null result leaves the flag as it was, so an invalid state stays
                        // invalid and is retried on a later pass.
                        invalidateRCModule = false
                    }
            } catch (e: Exception) {
                e.printStackTrace()
                // Setting the flag again makes a later pass skip the 15 s wait and retry.
                invalidateRCModule = true
            }
        }
    }

    /**
     * Per-instance throttle; id 1 is the only key this loop uses.
     */
    private val updateTime = UpdateTimeChecker()

    /**
     * Written by stop on the caller's thread and read by the loop inside the task.
     */
    @Volatile
    private var started = false

    private var task: SingleTask<*>? = null

    /**
     * Resolved once through ARouter. If no provider is registered at that path this is null,
     * session stays null, and the loop only sleeps.
     */
    private val sessionProvider: ISessionProvider? = ARouter.getInstance().build("/operation/session").navigation() as? ISessionProvider

    val session: ISession?
        get() = sessionProvider?.getSession()

    fun start() {
        started = true
        task = Task.singleTask {
            while (true) {
                // The session is read on every pass, so a session established later is picked up.
                val session = session

                if (session == null) {
                    Thread.sleep(100)
                } else {
                    val rc = DeviceDataRepo.instance.rc
                    // The first pass always fires because no stamp exists yet. Later passes come
                    // about 1 s apart, so the next run lands roughly on the fourth pass, once more
                    // than 3000 ms have passed since the previous run finished.
                    updateTime.check(1, 3000) {
                        updateRcStatus(session, rc, 0)
                        updateRcModuleData(session, rc)
                    }
                    Thread.sleep(1000)
                }

                // The flag is read only after the sleep, so the loop leaves on its own only once
                // the current pass and its sleep are done.
                if (!started) {
                    break
                }
            }
        }.apply {
            start()
        }
    }

    fun stop() {
        started = false
        // Cancels only a task that still reports running; a loop that has already ended needs
        // nothing more.
        task?.run {
            if (isRunning()) {
                cancel()
            }
        }
    }

    /**
     * Runs a block when more than timeout ms have passed since that id last ran. An unknown id
     * counts as last run at 0, so it runs at once.
     */
    class UpdateTimeChecker {
        private val lastTimeHash = hashMapOf<Int, Long>()

        fun check(id: Int, timeout: Long, func: () -> Unit) {
            val lastTime = lastTimeHash[id] ?: 0L
            if ((System.currentTimeMillis() - lastTime) > timeout) {
                func.invoke()
                // The stamp is written after func returns, so the interval counts from the end of
                // a run. A func that throws leaves the old stamp, so it is tried again on the next
                // call.
                lastTimeHash[id] = System.currentTimeMillis()
            }
        }
    }
}
