/*
 * Runs one background thread that, while a remote session exists and is open, polls each deployed
 * Uav through its remote endpoint. For each Uav the FC data call goes first, and the other fetches
 * run only when it succeeds, link status 1 has been offline for more than LOCAL_OFFLINE_TIMEOUT
 * and the device has a network connection. Most results are written into the Uav only while link
 * status 1 is offline, and link status 2 is marked ok or fail from the outcome of each call. start
 * and stop share the isRunning flag that the loop checks on every pass, and stop also interrupts
 * the thread.
 */
package com.ralranix.agri.operation.component.uav.remote

import android.util.Log
import com.blankj.utilcode.util.NetworkUtils
import com.ralranix.agri.operation.base.model.uav.ModuleInfo
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.model.uav.sprayprofile.SprayProfileFactory
import com.ralranix.agri.operation.base.session.SessionManager
import com.ralranix.agri.operation.component.uav.UavManager
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.exception.CommandException
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.fc.model.FCDataResult
import com.ralranix.agri.operation.session.protocol.fc.model.RTKStatusResult
import com.ralranix.agri.operation.session.protocol.fc.model.other.ExpressPWM

object RemoteDataUpdateLooperManager {
    private const val DEBUG = true

    /**
     * Milliseconds used as the command timeout, as the idle wait when there is nothing to poll,
     * and as the minimum age of task data before it is fetched again.
     */
    private const val CLOUD_TIMEOUT = 2000L
    /**
     * Milliseconds that link status 1 must have been offline before remote polling starts; it is
     * also the minimum age of battery data before it is refreshed.
     */
    private const val LOCAL_OFFLINE_TIMEOUT = 1500

    /**
     * Reused snapshot of the deployed Uavs, cleared and refilled on each pass and used only by the
     * looper thread.
     */
    private val uavs = ArrayList<Uav>()
    private var looperThread: Thread? = null
    /**
     * Set by start and stop and read on every pass of the loop, so clearing it ends the loop at
     * the next check.
     */
    private var isRunning: Boolean = false

    fun log(text: String) {
        Log.d("RDL", text)
    }
    fun loge(text: String) {
        Log.e("RDL", text)
    }

    /**
     * Does nothing if already running; otherwise a new Thread is created around the same looperRun
     * each time.
     */
    fun start() {
        if (!isRunning) {
            isRunning = true
            looperThread = Thread(looperRun)
            looperThread?.start()
        }
    }

    /**
     * Interrupting wakes any sleep or blocking call in the loop. join waits only 10 ms, so the
     * thread may still be finishing after looperThread is cleared.
     */
    fun stop() {
        if (DEBUG) Log.d("DEBUG", "Stop()")
        isRunning = false
        looperThread?.interrupt()
        try {
            looperThread?.join(10)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
        looperThread = null
    }

    private val looperRun = Runnable {
        if (DEBUG) Log.d("DEBUG", "Remote Looper start")
        try {
            while (isRunning) {
                // With no session, or a session that is not open, the loop waits CLOUD_TIMEOUT
                // (2000 ms) and checks again.
                val session = SessionManager.getRemoteSession()
                if (session == null) {
                    sleep(CLOUD_TIMEOUT)
                    continue
                }
                // The loop goes on if either the manager reports the remote session open or the
                // session itself reports opened.
                if (!SessionManager.isRemoteSessionOpen() && !session.isOpened) {
                    sleep(CLOUD_TIMEOUT)
                    continue
                }

                // The list of deploys is read again on every pass, so Uavs added or removed take
                // effect on the next pass.
                uavs.clear()
                uavs.addAll(UavManager.getDeploys())
                if (uavs.isEmpty()) {
                    sleep(CLOUD_TIMEOUT)
                    continue
                }

                try {
                    // Any exception thrown here abandons the remaining Uavs for this pass, and the
                    // outer while then starts a new pass.
                    for (uav in uavs) {
                        // Poll over the remote link only while the local link has been offline for a while
                        if (getFCData(session, uav) && !uav.getLinkStatus(1).isOnLine()
                                && uav.getLinkStatus(1).getOfflineTime() > LOCAL_OFFLINE_TIMEOUT && NetworkUtils.isConnected()) {
                            getModules(session, uav)
                            getRtkStatus(session, uav, System.currentTimeMillis())
                            getTaskData(session, uav, System.currentTimeMillis())
                            getBatteryData(session, uav, System.currentTimeMillis())
                            getExpressData(session, uav)
                        }

                        // Spaces the Uavs 50 ms apart, and also keeps the loop from spinning when
                        // every fetch is skipped. An interrupt here is caught by the catch below,
                        // and the loop then ends on isRunning.
                        Thread.sleep(50)
                    }
                } catch (e: Exception) {
                    if (e is CommandException && e.cause is InterruptedException) {
                        Log.w("DEBUG", "InterruptedException in commands")
                    }
                    e.printStackTrace()
                }
            }

        } catch (e: InterruptedException) {
        }
        if (DEBUG) Log.w("DEBUG", "Remote data update thread over")
    }

    private fun sleep(time:Long) {
        Thread.sleep(time)
    }

    /**
     * Returns true only when the FC data call succeeds. That gate decides whether the other
     * fetches run. Interruptions are rethrown so the current pass stops, while any other failure
     * marks link status 2 failed and returns false.
     */
    private fun getFCData(session: ISession, uav: Uav): Boolean {
        try {
            val start = System.currentTimeMillis()
            val fcData = session.call(CommandManager.fcCommand.fcData)
                    .setTo(uav.remoteEndpoint).timeout(CLOUD_TIMEOUT).retry(0).execute()
                    .notNullResult as FCDataResult
            if (!uav.getLinkStatus(1).isOnLine()) {
                uav.fcData.update(fcData)
            }
            uav.getLinkStatus(2).ok()
            return true
        } catch (e: java.lang.Exception) {
            if (e.cause is InterruptedException) {
                throw e
            }
            uav.getLinkStatus(2).fail()
            return false
        }
    }

    /**
     * Runs only when module 3 is online and the RTK data is at least 1300 ms old. For example,
     * with nowTime 10000 and updateTime 8800 the age is 1200, so the call is skipped. No timeout
     * is set on this call, and every exception, interruptions included, is swallowed.
     */
    private fun getRtkStatus(session: ISession, uav: Uav, nowTime: Long) {
        if (!uav.moduleManager.isOnline(3)) {
            return
        }
        if (nowTime - uav.rtkData.updateTime >= 1300) {
            try {
                val start = System.currentTimeMillis()
                val data = session.call(CommandManager.gpsCommand.getRTKStatus())
                        .setTo(uav.remoteEndpoint)
                        .retry(0).execute().notNullResult as RTKStatusResult
                if (!uav.getLinkStatus(1).isOnLine()) {
                    uav.rtkData.update(data)
                }
                if (DEBUG) log("get rtk data: $data, time=" + (System.currentTimeMillis() - start))
                uav.getLinkStatus(2).ok()
            } catch (e: java.lang.Exception) {
                if (DEBUG) loge("get rtk data timeout")
                if (DEBUG) e.printStackTrace()
                uav.getLinkStatus(2).fail()
            }
        }
    }

    /**
     * Runs only when module 15 is online. Unlike the other fetches, it leaves link status 2
     * untouched on both success and failure.
     */
    private fun getExpressData(session: ISession, uav: Uav) {
        if (!uav.moduleManager.isOnline(15)) {
            return
        }
        try {
            val start = System.currentTimeMillis()
            val data = session.call(CommandManager.otherCommand.getExpressPWM())
                    .timeout(CLOUD_TIMEOUT)
                    .setTo(uav.remoteEndpoint)
                    .retry(0).execute().notNullResult as ExpressPWM.Result
            if (DEBUG) log("get express data: " + data + ", time=" + (System.currentTimeMillis() - start))
            if (!uav.getLinkStatus(1).isOnLine()) {
                uav.expressData.pwm = data.pwm
            }
        } catch (e: java.lang.Exception) {
            if (DEBUG) loge("get express data timeout")
            if (DEBUG) e.printStackTrace()
        }
    }

    /**
     * Refreshes at most once per 1500 ms. Battery data is written even when link status 1 is
     * online.
     */
    private fun getBatteryData(session: ISession, uav: Uav, nowTime: Long) {
        if (nowTime - uav.batteryData.updateTime >= LOCAL_OFFLINE_TIMEOUT) {
            try {
                val start = System.currentTimeMillis()
                val data = session.call(CommandManager.fcCommand.batteryStatus)
                        .timeout(CLOUD_TIMEOUT)
                        .setTo(uav.remoteEndpoint)
                        .retry(0).execute().result
                uav.batteryData.update(data)
                if (DEBUG) log("get battery data: " + data + ", time=" + (System.currentTimeMillis() - start))
                uav.getLinkStatus(2).ok()
            } catch (e: java.lang.Exception) {
                if (DEBUG) e.printStackTrace()
                if (DEBUG) loge("get battery data timeout")
                uav.getLinkStatus(2).fail()
            }
        }
    }

    /**
     * Runs only when the module list has expired. Pages are requested from 0 and collected, and
     * the manager is updated only after every page has been read.
     */
    private fun getModules(session: ISession, uav: Uav) {
        if (uav.moduleManager.isExpired()) {
            try {
                val modules = ArrayList<ModuleInfo>()
                var pageIndex = 0
                var retry = 0
                var pageSize = 0
                do {
                    log("get module info, page=$pageIndex")
                    val start = System.currentTimeMillis()

                    val cmd = CommandManager.fcCommand.getModules(pageIndex)
                    // A null result aborts the whole refresh without updating the manager, so it
                    // stays expired and is tried again on a later pass.
                    val data = session.call(cmd).timeout(CLOUD_TIMEOUT)
                            .setTo(uav.remoteEndpoint)
                            .retry(0).execute().result ?: return
                    // A reply for the wrong page counts one retry. continue jumps to the loop
                    // condition, where retry > 0 repeats the same pageIndex, and the 11th
                    // consecutive mismatch throws into the catch below.
                    if (pageIndex != data.pageIndex) {
                        if (DEBUG) loge("return index is different, request_index=" + pageIndex + ", response_index=" + data.pageIndex)
                        if (++retry > 10) throw RuntimeException("get module info, no stability")
                        continue
                    }
                    retry = 0
                    for (m in data.modules) {
                        val module = ModuleInfo()
                        module.setIdBuffer(m.id)
                        module.index = m.index
                        module.port = m.port
                        module.type = m.type
                        module.firmwareVersion = m.firmwareVersion
                        module.hardwareVersion = m.hardwareVersion
                        module.status = m.status
                        modules.add(module)
                    }
                    pageSize = data.pageCount
                    pageIndex++
                } while (retry > 0 || (pageIndex < pageSize && pageSize > 0 && pageSize <= 10))
                // Derived fields are taken from modules 21, 10 and 12 of the list just stored.
                uav.moduleManager.update(modules)
                uav.xSenseData.exist = uav.moduleManager.contain(21)
                val spray = uav.moduleManager.find(10)
                if (spray != null) {
                    // The spray profile is rebuilt only when the hardware version changes; the
                    // version, status and id fields are copied every time.
                    if (uav.sprayData.hardwareVersion != spray.hardwareVersion) {
                        uav.sprayData.profile = SprayProfileFactory.getProfile(spray.hardwareVersion, spray.firmwareVersion, uav.sn)
                    }
                    uav.sprayData.hardwareVersion = spray.hardwareVersion
                    uav.sprayData.firmwareVersion = spray.firmwareVersion
                    uav.sprayData.moduleStatus = spray.status
                    uav.sprayData.moduleId = spray.id
                }
                val fc = uav.moduleManager.find(12)
                if (fc != null) {
                    uav.batteryData.fcId = fc.id
                }
            } catch (e: java.lang.Exception) {
                loge("get module info fail: $e")
                if (DEBUG) e.printStackTrace()
            }
        }
    }

    /**
     * Fetches at most once per 2000 ms, and stores the result only while link status 1 is offline.
     */
    private fun getTaskData(session: ISession, uav: Uav, nowTime: Long) {
        if (nowTime - uav.taskData.updateTime >= CLOUD_TIMEOUT) {
            try {
                val data = session.call(CommandManager.fcCommand.routeData)
                        .timeout(CLOUD_TIMEOUT)
                        .setTo(uav.remoteEndpoint)
                        .retry(0).execute().result
                if (!uav.getLinkStatus(1).isOnLine()) {
                    uav.taskData.update(data)
                }
                uav.getLinkStatus(2).ok()
            } catch (e: java.lang.Exception) {
                uav.getLinkStatus(2).fail()
            }
        }
    }
}
