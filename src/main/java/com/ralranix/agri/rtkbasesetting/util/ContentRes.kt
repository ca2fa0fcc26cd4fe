package com.ralranix.agri.rtkbasesetting.util

import com.ralranix.agri.rtkbasesetting.R
import com.xa.xdk.common.Res

/**
 * Texts of the base station's reported values.
 */
object ContentRes {
    /**
     * The station's battery: type 18 is its built-in pack (no current or temperature reported),
     * 0 none, any other type a smart battery named by its type number.
     */
    fun batteryTypeToString(type: Int): String = when (type) {
        0 -> Res.getString(R.string.rtkbasesetting_battery_none)
        18 -> Res.getString(R.string.rtkbasesetting_battery_builtin)
        else -> Res.getString(R.string.rtkbasesetting_battery_smart, type)
    }
}
