/*
 * Turns the spray system mode and the container status bits into localized text through
 * Res.getString, using the common_unknown_0x fallback in hex.
 */
package com.ralranix.agri.operation.component.uav.detail.spray

import com.xa.xdk.common.Res
import com.ralranix.agri.operation.R

object SprayContentHelper {
    /**
     * Modes 0 to 6 have their own string, and 7 or more, or any negative, take the hex fallback.
     */
    fun systemModeToString(mode: Int): String {
        return when (mode) {
            0 -> Res.getString(R.string.spray_system_mode_00)
            1 -> Res.getString(R.string.spray_system_mode_01)
            2 -> Res.getString(R.string.spray_system_mode_02)
            3 -> Res.getString(R.string.spray_system_mode_03)
            4 -> Res.getString(R.string.spray_system_mode_04)
            5 -> Res.getString(R.string.spray_system_mode_05)
            6 -> Res.getString(R.string.spray_system_mode_06)
            else -> Res.getString(R.string.common_unknown_0x, Integer.toHexString(mode))
        }
    }

    fun containerStatusToString(status: Int): String {
        return when {
            // Zero is matched exactly, then bits 0x01, 0x02 and 0x04 are tested in that order, so
            // only the first set bit is reported. For example, 0x06 gives the 0x02 text, and 0x08
            // falls back to "8".
            status == 0 -> Res.getString(R.string.spray_container_status_00)
            (status and 0x01) == 0x01 -> Res.getString(R.string.spray_container_status_01)
            (status and 0x02) == 0x02 -> Res.getString(R.string.spray_container_status_02)
            (status and 0x04) == 0x04 -> Res.getString(R.string.spray_container_status_04)
            else -> Res.getString(R.string.common_unknown_0x, Integer.toHexString(status))
        }
    }
}
