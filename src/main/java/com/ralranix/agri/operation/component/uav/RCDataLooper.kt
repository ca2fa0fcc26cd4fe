/*
 * Runs one shared background loop that polls the local remote-controller session and keeps the
 * current RC's link status, status fields and module list up to date, then pushes the current
 * UAV's link parameters to the RC when they differ. start() stops and joins any earlier loop
 * thread, then launches a new thread running looperRun. stop() clears isRunning, interrupts the
 * thread and waits for it only briefly. Each pass pauses while the session manager is silent,
 * probes WiFi sessions for liveness, sets up the link config once per connection, and then reads
 * status. It fetches modules and plane info only after a fresh status read, so most passes do only
 * the status check.
 */
package com.ralranix.agri.operation.component.uav

import android.util.Log

import com.xa.kit.widget.rc.RCManager
import com.ralranix.agri.common.device.rc.RC
import com.ralranix.agri.common.device.rc.RCModule
import com.ralranix.agri.common.utils.HexString
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.session.SessionManager
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.link.usb.UsbEndPoint
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.dls.IDLSEndPoint
import com.ralranix.agri.operation.session.protocol.rc.model.PlaneInfoData
import com.ralranix.agri.operation.session.protocol.rc.model.RCKeyStatus
import com.ralranix.agri.operation.session.session.EndPointGroup
import com.ralranix.agri.operation.session.session.WiFiSession
import com.ralranix.agri.operation.session.session.XLinkProfileUtils

import java.util.Arrays

class RCDataLooper : DataLooper("RCDataLooper") {

    companion object {
        /**
         * Created on first access, so every caller shares one looper and one loop thread.
         */
        val INSTANCE: RCDataLooper by lazy { RCDataLooper() }
    }

    /**
     * Set to the wall-clock time after each setPlaneInfo attempt, whether or not the RC accepted
     * it.
     */
    private var rcSetupTime = 0L
    /**
     * Volatile because the loop thread compares itself to this field on every pass; replacing or
     * clearing it from another thread ends the old loop.
     */
    @Volatile
    private var looperThread: Thread? = null
    /**
     * Set true by the loop thread itself, and false by start and stop.
     */
    var isRunning: Boolean = false
        private set
    /**
     * Reset to true by stop and by a failed module read, and cleared after a successful one.
     */
    private var firstLoadRCModule: Boolean = true
    private var discoveryThread: Thread? = null
    /**
     * When false, the config-mode exit and initConfig step is skipped entirely.
     */
    var updateLinkConfig = true


    /**
     * Join has no timeout, so the previous loop must fully finish before a new thread starts. This
     * means two loops never poll the session at once.
     */
    override fun start() {
        isRunning = false

        if (looperThread != null) {
            if (looperThread != null) {
                looperThread!!.interrupt()
            }

            if (looperThread != null) {
                looperThread!!.join()
            }
        }
        looperThread = Thread(looperRun)

        if (looperThread != null) {
            looperThread!!.start()
        }

    }

    override fun stop() {
        isRunning = false
        firstLoadRCModule = true
        if (looperThread != null) {
            looperThread!!.interrupt()
        }

        try {
            if (looperThread != null) {
                // Waits at most 100 ms. If the loop is blocked in a call it may still be running,
                // but clearing looperThread below makes its identity check fail, so it exits after
                // that pass.
                looperThread!!.join(100L)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            looperThread = null
        }
    }

    private val looperRun = Runnable {
        Log.d("DEBUG", "Local Looper start")
        try {
            // Set here rather than in start, so isRunning turns true only once the thread is
            // actually running.
            isRunning = true

            var updated: Boolean
            // Local to this run, so each start redoes the config setup. It is also cleared
            // whenever a WiFi probe finds the RC offline.
            var init = false
            // Both conditions are needed: stop clears isRunning, while a restart leaves isRunning
            // true but swaps looperThread.
            while (isRunning && looperThread === Thread.currentThread()) {
                val session = SessionManager.getLocalSession()
                val rc = RCManager.getCurrent()
                if (session != null && session.isOpened) {
                    // While silent, the loop does no session traffic and rechecks every 500 ms.
                    if (SessionManager.isSilent()) {
                        sleep(500)
                        continue
                    }

                    // Sessions that are not WiFi skip the probe and are always treated as
                    // reachable.
                    updated = true

                    if (session is WiFiSession) {
                        try {
                            // The version string is discarded; the read serves only as a liveness
                            // probe, and any exception marks the link failed.
                            XLinkProfileUtils.readVersion(session).toString()
                            rc.linkStatus.ok()
                        } catch (e1: Exception) {
                            rc.linkStatus.fail()
                        }

                        updated = rc.linkStatus.isOnLine
                        if (!rc.linkStatus.isOnLine) {
                            init = false
                        }
                    }

                    // If the device is left in config mode, it is exited before initConfig. On
                    // failure the pass is abandoned and retried after 100 ms, so no status polling
                    // happens until the config setup succeeds.
                    if (updateLinkConfig && !init) {
                        try {
                            Log.d("DEBUG", "INIT Config")
                            val result = XLinkProfileUtils.isConfigModeEnabled(session)
                            if (result) {
                                XLinkProfileUtils.exitConfigMode(session, 10, false)
                            }
                            session.initConfig()
                            init = true
                            Log.d("DEBUG", "INIT Config OK")
                        } catch (e: Exception) {
                            Log.e("DEBUG", "INIT Config Fail: " + e.message)
                            sleep(100)
                            continue
                        }

                    }

                    // Status reads are throttled to one per 1200 ms, so modules and plane info are
                    // refreshed at most that often and only after a successful status read.
                    if (updated && getRCStatusData(session, rc)) {
                        // 更新rc模块状态
                        getRCModuleData(session, rc)
                        // 设置rc飞机信息
                        setRCUav(session, rc)
                    }

                    sleep(200)
                } else {
                    // With no open session, the RC is marked offline and the loop keeps polling
                    // every 200 ms until one appears.
                    rc.linkStatus.offline()

                    sleep(200)
                    continue
                }
            }
        } catch (e: InterruptedException) {
            // safe exit
        } catch (e: Exception) {
            e.printStackTrace()
        }
        Log.w("DEBUG", "data update thread over")
    }

    /**
     * Makes a single key-status request with no retries. Success marks the link ok; any exception,
     * including the cast of the result, marks it failed.
     */
    private fun getRCKeyStatus(session: ISession, rc: RC) {
        try {
            Log.d("xyq", "GET RC KEY")
            val result = session.call(CommandManager.rcCommand.keyStatus)
                    .retry(0)
                    .execute()
                    .notNullResult as RCKeyStatus
            Log.d("xyq", "GET RC KEY OK, $result")
            rc.linkStatus!!.ok()
        } catch (e: Exception) {
            rc.linkStatus!!.fail()
        }

    }

    /**
     * Returns false without calling the RC if the last successful update was under 1200 ms ago.
     * For example, with updateAt 10000, a call at 11000 gives a difference of 1000 and is skipped,
     * while a call at 11300 proceeds. A null result returns false and leaves the link status
     * unchanged; an exception marks the link failed.
     */
    private fun getRCStatusData(session: ISession, rc: RC): Boolean {
        if (System.currentTimeMillis() - rc.status!!.updateAt < 1200)
            return false
        var result = false

        try {
            val data =
                    session.call(CommandManager.rcCommand.status)
                            .retry(0)
                            .timeout(100)
                            .execute().result
            if (data != null) {
                rc.status!!.control_status = data.control_status
                rc.status!!.charge_status = data.charge_status
                rc.status!!.spray_status = data.spray_status
                rc.status!!.ultrasonic_status = data.ultrasonic_status
                rc.status!!.heat_status = data.heat_status
                rc.status!!.battery_power = data.battery_power
                rc.status!!.voice_level = data.voice_level
                rc.status!!.joystick_mode = data.joystick_mode
                rc.status!!.temperature = data.temperature
                rc.status!!.radio_rssi = data.radio_rssi
                rc.status!!.heat_switch = data.heat_switch
                rc.status!!.link_status = data.link_status
                rc.status!!.air_address = data.air_address
                // Only the first two link-key elements are copied.
                rc.status!!.rc_linkkey[0] = data.rc_linkkey[0]
                rc.status!!.rc_linkkey[1] = data.rc_linkkey[1]
                // Updated only after a successful read; this timestamp drives the 1200 ms throttle
                // above.
                rc.status!!.updateAt = System.currentTimeMillis()
                rc.linkStatus!!.ok()
                result = true
            }

            return result
        } catch (e: Exception) {
            rc.linkStatus!!.fail()
            return false
        }
    }

    /**
     * Builds a fresh module list from a single request and replaces the RC's modules with it. A
     * null result returns early, leaving both the modules and firstLoadRCModule as they were.
     */
    private fun getRCModuleData(session: ISession, rc: RC) {
        try {
            val modules = ArrayList<RCModule>()
            val moduleInfo = session
                    .call(CommandManager.rcCommand.getModuleList(0))
                    .retry(0)
                    .execute().result

            if (moduleInfo == null) {
                return
            }

            for (item in moduleInfo.list) {
                val module = RCModule()
                module.type = item.type
                module.hardwareVersion = item.hardwareVersion
                module.softwareVersion = item.softwareVersion
                modules.add(module)
            }
            rc.modules.update(modules)
            firstLoadRCModule = false
        } catch (e: Exception) {
            firstLoadRCModule = true
            Log.w("DEBUG", "get RC module fail: $e")
        }

    }

    @Throws(InterruptedException::class)
    private fun sleep(time: Long) {
        Thread.sleep(time)
    }

    /**
     * Acts only when the current UAV's local endpoint is an EndPointGroup whose default endpoint
     * is an IDLSEndPoint. Any other case returns without contacting the RC.
     */
    private fun setRCUav(session: ISession, rc: RC) {
        try {
            val uav = UavManager.currentUav ?: return

            val ep = uav.localEndpoint

            if (ep is EndPointGroup) {
                val endpoint = ep.getDefault() ?: return

                if(endpoint !is IDLSEndPoint)return

                // Both branches pick acbKey, so the RC device type does not change the key used.
                val rcLinkKey = when (rc.deviceType) {
                    1    -> endpoint.linkKeys.acbKey
                    else -> endpoint.linkKeys.acbKey
                }

                // Compares against the air address and link key that getRCStatusData just copied.
                // If the RC already holds this UAV's address and key, nothing is sent.
                if (Arrays.equals(endpoint.address, (RCManager.getCurrent().status!!).air_address)
                        && Arrays.equals(rcLinkKey, (RCManager.getCurrent().status!!).rc_linkkey)) {
                    return
                }

                try {
                    // 填写飞机连接参数
                    val rcParams = PlaneInfoData()
                    rcParams.airAddress = endpoint.address
                    // The ground address comes from converting the RC's mesh address with
                    // UsbEndPoint.
                    rcParams.gndAddress = UsbEndPoint(rc.xlink!!.meshAddress).address
                    rcParams.meshId = rc.xlink!!.meshId
                    // The hex serial is decoded and copied up to the shorter of the two lengths.
                    // For example, 12 decoded bytes fill the first 12 slots of a 16-byte fcId, and
                    // the rest keep their prior values.
                    val fcIdBytes = HexString.toBytes(uav.fcId)
                    System.arraycopy(fcIdBytes, 0, rcParams.fcId,
                            0, Math.min(fcIdBytes.size, rcParams.fcId.size)
                    )
                    rcParams.app_linkKey = endpoint.linkKeys.appKey
                    rcParams.rc_linkKey = endpoint.linkKeys.acbKey
                    rcParams.channel = rc.xlink!!.channel

                    val result = session.call(CommandManager.rcCommand.setPlaneInfo(rcParams))
                            .retry(0)
                            .timeout(100)
                            .execute().result

                    // The result is nullable, so only an explicit true records this UAV as the
                    // controlled one.
                    if (result == true) {
                        UavManager.controlledUavSn = uav.sn
                    }

                    rcSetupTime = System.currentTimeMillis()

                } catch (e: Exception) {
                    Log.w("DEBUG", "set RC linkkey fail: $e")
                }

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Sends testMode(1) to the UAV's local endpoint without waiting for a reply. Any exception is
     * swallowed.
     */
    private fun setRemoteControlKey(session: ISession, uav: Uav) {
        try {
            val ep = uav.localEndpoint

            val result = session.call(CommandManager.fcCommand.testMode(1))
                    .noWait(true)
                    .setTo(ep)
                    .execute().result
            Log.d("DEBUG", "发送电子钥匙: $result")
        } catch (e: Exception) {
        }

    }

}
