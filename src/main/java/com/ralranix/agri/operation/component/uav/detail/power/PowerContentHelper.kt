/*
 * Turns a power status code into a localized label: codes 1 to 9 each have their own string, and
 * any other code is shown through common_unknown_0x with its value in hex.
 */
package com.ralranix.agri.operation.component.uav.detail.power

import com.xa.xdk.common.Res
import com.ralranix.agri.operation.R

object PowerContentHelper {
    /**
     * For example, 12 is shown as "c", and -1 is shown as "ffffffff" because toHexString prints it
     * as unsigned.
     */
    fun getStatusString(powerStatus: Int): String {
        return when (powerStatus) {
            1 -> Res.getString(R.string.power_status_1)
            2 -> Res.getString(R.string.power_status_2)
            3 -> Res.getString(R.string.power_status_3)
            4 -> Res.getString(R.string.power_status_4)
            5 -> Res.getString(R.string.power_status_5)
            6 -> Res.getString(R.string.power_status_6)
            7 -> Res.getString(R.string.power_status_7)
            8 -> Res.getString(R.string.power_status_8)
            9 -> Res.getString(R.string.power_status_9)
            else -> Res.getString(R.string.common_unknown_0x, Integer.toHexString(powerStatus))
        }
    }
}
