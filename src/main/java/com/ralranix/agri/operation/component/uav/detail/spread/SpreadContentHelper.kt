/*
 * Turns numeric spreader system-mode codes into display strings loaded through Res.getString,
 * using two separate code tables. Any code a table does not list falls back to a generic unknown
 * string that carries the code in hex.
 */
package com.ralranix.agri.operation.component.uav.detail.spread

import com.xa.xdk.common.Res
import com.ralranix.agri.operation.R

object SpreadContentHelper {

    /**
     * Codes 0x00 to 0x06 map one-to-one onto the spray mode strings. An unlisted code such as 26
     * shows as "1a", because Integer.toHexString gives lowercase hex without padding.
     */
    fun systemModeToString(mode: Int): String {
        return when (mode) {
            0x00 -> Res.getString(R.string.spray_system_mode_00)
            0x01 -> Res.getString(R.string.spray_system_mode_01)
            0x02 -> Res.getString(R.string.spray_system_mode_02)
            0x03 -> Res.getString(R.string.spray_system_mode_03)
            0x04 -> Res.getString(R.string.spray_system_mode_04)
            0x05 -> Res.getString(R.string.spray_system_mode_05)
            0x06 -> Res.getString(R.string.spray_system_mode_06)
            else -> Res.getString(R.string.common_unknown_0x, Integer.toHexString(mode))
        }
    }

    /**
     * Uses a different code set. 0x04 shows the spray mode 03 text and 0x05 a spread-specific
     * string, while 0x02, 0x03 and 0x06 fall through to the unknown text.
     */
    fun systemModeToStringV2(mode: Int): String {
        return when (mode) {
            0x00 -> Res.getString(R.string.spray_system_mode_00)
            0x01 -> Res.getString(R.string.spray_system_mode_01)
            0x04 -> Res.getString(R.string.spray_system_mode_03)
            0x05 -> Res.getString(R.string.spread_system_mode_05)
            0x07 -> Res.getString(R.string.spread_system_mode_07)
            0x08 -> Res.getString(R.string.spread_system_mode_08)
            else -> Res.getString(R.string.common_unknown_0x, Integer.toHexString(mode))
        }
    }
}
