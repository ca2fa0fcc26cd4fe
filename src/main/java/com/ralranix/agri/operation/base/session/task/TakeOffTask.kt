/*
 * Configures a UAV's flight controller and then commands it to take off. Callers chain the
 * setters, which return the task itself, and then run it; run takes the local session from
 * SessionManager and the UAV's local endpoint. Unless takeOffOnly is set, the terrain tracking
 * switch mode is sent first, then the obstacle-avoidance flag and, when applicable, the XSense
 * parameter profile, and only then the take-off command. Every command is sent with retry(5), and
 * each failure is rethrown as a RuntimeException with a step-specific localized message, which
 * skips all later steps.
 */
package com.ralranix.agri.operation.base.session.task

import com.xa.xdk.common.Res
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.exception.FailureException
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.model.uav.XSenseProfile
import com.ralranix.agri.operation.base.session.SessionManager
import com.ralranix.agri.operation.base.util.executor.SimpleTask
import com.ralranix.agri.operation.base.util.xsense.XSenseProfileFactory
import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.fc.model.SetSwitchesData
import com.ralranix.agri.operation.session.protocol.fc.model.SetXSenseObstacleAvoidData
import com.ralranix.agri.operation.session.protocol.fc.model.xsense.SetParamsInfoData

class TakeOffTask : SimpleTask<Int>() {

    private var uav: Uav? = null

    private var terrainTracking = false

    /**
     * Levels 1 to 4 each pick their own switch mode in setupTerrainTracking; any other value sends
     * the same mode as level 2.
     */
    private var terrainTrackingLevel = 2

    private var autoObstacleAvoid = false

    /**
     * When true, run skips both setup steps and sends only the take-off command.
     */
    private var takeOffOnly = false

    fun getTerrainTrackingLevel(): Int {
        return terrainTrackingLevel
    }

    fun setTerrainTrackingLevel(terrainTrackingLevel: Int): TakeOffTask {
        this.terrainTrackingLevel = terrainTrackingLevel
        return this
    }

    fun getUav(): Uav? {
        return uav
    }

    fun setUav(uav: Uav?): TakeOffTask {
        this.uav = uav
        return this
    }

    fun isTerrainTracking(): Boolean {
        return terrainTracking
    }

    fun setTerrainTracking(enabled: Boolean): TakeOffTask {
        terrainTracking = enabled
        return this
    }

    fun isAutoObstacleAvoid(): Boolean {
        return autoObstacleAvoid
    }

    fun setAutoObstacleAvoid(autoObstacleAvoid: Boolean): TakeOffTask {
        this.autoObstacleAvoid = autoObstacleAvoid
        return this
    }

    fun isTakeOffOnly(): Boolean {
        return takeOffOnly
    }

    fun setTakeOffOnly(takeOffOnly: Boolean): TakeOffTask {
        this.takeOffOnly = takeOffOnly
        return this
    }

    override fun run(): Int {
        // A missing session, UAV or endpoint returns -1 before anything is sent; every later
        // failure is thrown instead of returned.
        val session = SessionManager.getLocalSession()
            ?: return -1
        val endpoint = uav?.localEndpoint
            ?: return -1

        if (!takeOffOnly) {
            // 地形跟随
            setupTerrainTracking(session, endpoint)
            // 智能避障
            setupXsense(session, endpoint)
        }

        // 起飞指令
        takeOff(session, endpoint)

        return 1
    }

    /**
     * 起飞指令
     */
    private fun takeOff(session: ISession, endpoint: IEndPoint) {
        try {
            val cmd = CommandManager.fcCommand.setFlight(1, 0)

            val r1 = session.call(cmd).setTo(endpoint).retry(5).execute().result
            // A false or null result counts as failure; the FailureException is caught below and
            // wrapped, like any call error, in one RuntimeException.
            if (r1 != true) {
                throw FailureException()
            }
        } catch (e: Exception) {
            throw RuntimeException(Res.getString(R.string.uav_op_takeoff_error3), e)
        }
    }

    /**
     * 设置地形跟随
     */
    private fun setupTerrainTracking(session: ISession, endpoint: IEndPoint) {
        try {
            // Example: tracking on with level 3 sends 18, level 7 sends 10 like level 2, and
            // tracking off sends 0 whatever the level.
            val mode = if (isTerrainTracking()) {
                when (getTerrainTrackingLevel()) {
                    1 -> 6 // 0x06
                    2 -> 10 // 0x0A
                    3 -> 18 // 0x12
                    4 -> 130 // 0x82
                    else -> 10
                }
            } else {
                0
            }
            val cmd = CommandManager.fcCommand.setSwitches(SetSwitchesData(mode))
            val r1 = session.call(cmd).setTo(endpoint).retry(5).execute().result
            if (r1 != true) {
                throw FailureException()
            }
        } catch (e: Exception) {
            throw RuntimeException(Res.getString(R.string.uav_op_takeoff_error1), e)
        }
    }

    /**
     * 智能避障
     */
    private fun setupXsense(session: ISession, endpoint: IEndPoint) {
        // 是否开启智能避障
        try {
            val setXSenseCommand = CommandManager.fcCommand.setXSenseObstacleAvoid(SetXSenseObstacleAvoidData(isAutoObstacleAvoid()))
            val r1 = session.call(setXSenseCommand).setTo(endpoint).retry(5).execute().result
            if (r1 != true) {
                throw FailureException()
            }
        } catch (e: Exception) {
            throw RuntimeException(Res.getString(R.string.uav_op_takeoff_error2), e)
        }
        // A separate try block gives a parameter-upload failure its own message, apart from a
        // failure to set the flag above.
        try {
            // 设置智能避障相关的参数
            val uav = uav
            // The upload runs only when avoidance is on, the UAV is set and module 21 is online;
            // otherwise it is skipped without error.
            if (isAutoObstacleAvoid() && uav != null && uav.moduleManager.isOnline(21)) {
                // The profile uses the tracking level only while terrain tracking is on and 0
                // otherwise, matching the choice made for the switch mode.
                val profile: XSenseProfile = XSenseProfileFactory.getProfile(uav, if (isTerrainTracking()) getTerrainTrackingLevel() else 0)
                val setParamsInfo =
                    CommandManager.xSenseCommand.setParamsInfo(SetParamsInfoData().setSearch_width(profile.searchWidth).setView_angle(profile.viewAngle).setUpper_bound(profile.upperBound).setLower_bound(profile.lowerBound).setPoint_weight(profile.pointWeight).setDamping_factor(profile.dampingFactor))
                val r2 = session.call(setParamsInfo).setTo(endpoint).retry(5).execute().result
                if (r2 != true) {
                    throw FailureException()
                }
            }
        } catch (e: Exception) {
            throw RuntimeException(Res.getString(R.string.uav_op_takeoff_error4), e)
        }
    }

}
