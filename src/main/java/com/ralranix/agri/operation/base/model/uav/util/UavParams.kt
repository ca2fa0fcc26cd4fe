/*
 * Answers capability and limit questions for a drone and its route settings: whether flow use,
 * obstacle avoidance or terrain tracing apply, and which speed and height bounds to use. Speed
 * caps start from ROUTE_OPTION constants and may be narrowed by an enabled RouteOptionLimit.
 * Height bounds are chosen by terrain mode, and mode 2 takes the DSM pair regardless of other
 * flags. Several methods read the uav's module manager and flight-controller output, so their
 * answers change as modules go online or offline.
 */
package com.ralranix.agri.operation.base.model.uav.util

import com.ralranix.agri.operation.base.constant.AppProfileConst.ROUTE_OPTION
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.component.route.model.RouteOption
import com.ralranix.agri.operation.component.route.model.build.RouteOptionLimit

object UavParams {
    fun isUseFlow(uav: Uav?): Boolean {
        if (uav == null) return false
        // True only while airborne with flightError exactly 8; in that case getMaxSpeed(uav) drops
        // to 2.0.
        return (uav.isOnTheAir() && uav.fcData.flightError == 8)
    }

    fun isAutoObstacleAvoidAvailable(uav: Uav?): Boolean {
        if (uav == null) return false
        // Module 21 being online is enough on its own; otherwise the code falls back to the module
        // 23 checks below.
        if (uav.moduleManager.isOnline(21)) {
            return true
        }
        val isContain = uav.moduleManager.contain(23)
        var firstOnline = false
        var secondOnline = false

        // both obstacle radars (index 1 and 2) must be online
        val firstRadar = uav.moduleManager.getModule(23, 1)
        val secondRadar = uav.moduleManager.getModule(23, 2)
        // A radar absent from the manager counts as offline, so one missing unit makes the result
        // false.
        if (firstRadar != null) {
            firstOnline = firstRadar.isOnline()
        }
        if (secondRadar != null) {
            secondOnline = secondRadar.isOnline()
        }

        var available = false
        if (isContain && firstOnline && secondOnline) {
            available = true
        }
        return available
    }

    /**
     * Requires availability plus oaMode 0 or 1; any other mode reports disabled even with both
     * radars online.
     */
    fun isAutoObstacleAvoidEnabled(uav: Uav): Boolean {
        return UavParams.isAutoObstacleAvoidAvailable(uav)
                && (uav.fcOutput5.oaMode == 1
                || uav.fcOutput5.oaMode == 0)
    }

    fun isTerrainTracingAvailable(uav: Uav?): Boolean {
        if (uav == null) return false
        return (uav.moduleManager.isOnline(11) || uav.moduleManager.isOnline(22))
    }

    fun getMaxSpeed(uav: Uav): Double {
        return if (isUseFlow(uav)) {
            2.0
        } else {
            ROUTE_OPTION.MAX_SPEED
        }
    }

    fun getMaxSpeed(option: RouteOption): Double {
        return if (option.autoObstacleAvoid) ROUTE_OPTION.MAX_SPEED_OBSTACLE_AVOID else ROUTE_OPTION.MAX_SPEED
    }

    fun getMaxSpeed(option: RouteOption, limit: RouteOptionLimit?): Double {
        var maxSpeed = if (option.autoObstacleAvoid) ROUTE_OPTION.MAX_SPEED_OBSTACLE_AVOID else ROUTE_OPTION.MAX_SPEED
        // The limit can only lower the cap, and only when it is enabled with a positive
        // speedLimitMax; a max of 0 is ignored.
        if (limit?.isEnabled == true) {
            if (limit.speedLimitMax > 0) {
                maxSpeed = Math.min(limit.speedLimitMax, maxSpeed)
            }
        }
        return maxSpeed
    }

    fun getMinSpeed(limit: RouteOptionLimit? = null): Double {
        var minSpeed = ROUTE_OPTION.MIN_SPEED
        // Mirrors the max case: an enabled, positive speedLimitMin can only raise the floor above
        // ROUTE_OPTION.MIN_SPEED.
        if (limit?.isEnabled == true) {
            if (limit.speedLimitMin > 0) {
                minSpeed = Math.max(limit.speedLimitMin, minSpeed)
            }
        }
        return minSpeed
    }

    fun getMaxSpeed(obstacleAvoid: Boolean): Double {
        return if (obstacleAvoid) ROUTE_OPTION.MAX_SPEED_OBSTACLE_AVOID else ROUTE_OPTION.MAX_SPEED
    }

    fun getMaxHeight(uav: Uav, terrainMode: Int, terrainEnabled: Boolean): Double {
        // Mode 2 ignores terrainEnabled. Any other mode, including unknown values, uses the flag
        // to choose between the radar height and the profile's RTK height.
        return when (terrainMode) {
            2 -> {
                ROUTE_OPTION.MAX_HEIGHT_DSM
            }
            else -> {
                if (terrainEnabled) {
                    ROUTE_OPTION.MAX_HEIGHT_RADAR
                } else {
                    uav.flightProfile.maxRTKHeight
                }
            }
        }
    }

    fun getMinHeight(terrainMode: Int, terrainEnabled: Boolean): Double {
        return when (terrainMode) {
            2 -> {
                ROUTE_OPTION.MIN_HEIGHT_DSM
            }
            else -> {
                if (terrainEnabled) {
                    ROUTE_OPTION.MIN_HEIGHT_RADAR
                } else {
                    ROUTE_OPTION.MIN_HEIGHT_RTK
                }
            }
        }
    }

    fun getMaxHeight(uav: Uav, terrainMode: Int): Double {
        // Unknown modes fall back to the same RTK value as mode 0.
        return when (terrainMode) {
            0 -> {
                uav.flightProfile.maxRTKHeight
            }
            1 -> {
                ROUTE_OPTION.MAX_HEIGHT_RADAR
            }
            2 -> {
                ROUTE_OPTION.MAX_HEIGHT_DSM
            }
            else -> {
                uav.flightProfile.maxRTKHeight
            }
        }
    }

    fun getMinHeight(terrainMode: Int): Double {
        return when (terrainMode) {
            0 -> {
                ROUTE_OPTION.MIN_HEIGHT_RTK
            }
            1 -> {
                ROUTE_OPTION.MIN_HEIGHT_RADAR
            }
            2 -> {
                ROUTE_OPTION.MIN_HEIGHT_DSM
            }
            else -> {
                ROUTE_OPTION.MIN_HEIGHT_RTK
            }
        }
    }

    fun getStartMaxSpeed(uav: Uav, option: RouteOption): Double {
        return if (option.autoObstacleAvoid) ROUTE_OPTION.MAX_SPEED_OBSTACLE_AVOID
        else ROUTE_OPTION.MAX_SPEED
    }

    fun getGoHomeMaxSpeed(uav: Uav): Double {
        // Repeats the isAutoObstacleAvoidEnabled test inline, so the two must change together.
        val maxSpeed = if (UavParams.isAutoObstacleAvoidAvailable(uav)
                && (uav.fcOutput5.oaMode == 1
                        || uav.fcOutput5.oaMode == 0)
        ) {
            ROUTE_OPTION.MAX_SPEED_OBSTACLE_AVOID
        } else {
            ROUTE_OPTION.MAX_SPEED
        }
        return maxSpeed
    }

    fun getGoHomeMaxSpeed(uav: Uav, option: RouteOption): Double {
        return if (option.autoObstacleAvoid) ROUTE_OPTION.MAX_SPEED_OBSTACLE_AVOID else ROUTE_OPTION.MAX_SPEED
    }
}
