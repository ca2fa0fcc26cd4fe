/*
 * Turns a numeric calibration status into display text: codes 1, 2, 3, 7 and 8 map to their own
 * strings, and any other code is shown in hex inside a generic unknown message.
 */
package com.ralranix.agri.operation.component.uav.detail.xsense.calibration

import com.xa.xdk.common.Res
import com.ralranix.agri.operation.R

object XSenseContentHelper {

    fun calibrationStatusToString(status: Int): String {
        when (status) {
            1 -> return Res.getString(R.string.xsense_cali_status_01)
            2 -> return Res.getString(R.string.xsense_cali_status_02)
            3 -> return Res.getString(R.string.xsense_cali_status_03)
            7 -> return Res.getString(R.string.xsense_cali_status_07)
            8 -> return Res.getString(R.string.xsense_cali_status_08)
        }
        // E.g. status 26 is formatted as "1a".
        return Res.getString(R.string.common_unknown_0x, Integer.toHexString(status))
    }
}
