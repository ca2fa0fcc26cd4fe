/*
 * Turns raw status codes from the optical flow, xsense and radar units into localized text through
 * Res.getString, and any code without its own string falls back to the shared common_unknown_0x
 * string with the raw value filled in. The object keeps no state, so its functions can be called
 * in any order.
 */
package com.ralranix.agri.operation.component.uav.detail.senses

import com.xa.xdk.common.Res
import com.ralranix.agri.operation.R

object SensesContentHelper {
    /**
     * Codes 1 to 13 each have their own string, while 0 and anything above 13 take the fallback
     * with the code in hex, so 26 is shown as "1a".
     */
    fun flowStatusToString(status: Int): String {
        return when (status) {
            1 -> Res.getString(R.string.opticalflow_status_01)
            2 -> Res.getString(R.string.opticalflow_status_02)
            3 -> Res.getString(R.string.opticalflow_status_03)
            4 -> Res.getString(R.string.opticalflow_status_04)
            5 -> Res.getString(R.string.opticalflow_status_05)
            6 -> Res.getString(R.string.opticalflow_status_06)
            7 -> Res.getString(R.string.opticalflow_status_07)
            8 -> Res.getString(R.string.opticalflow_status_08)
            9 -> Res.getString(R.string.opticalflow_status_09)
            10 -> Res.getString(R.string.opticalflow_status_0A)
            11 -> Res.getString(R.string.opticalflow_status_0B)
            12 -> Res.getString(R.string.opticalflow_status_0C)
            13 -> Res.getString(R.string.opticalflow_status_0D)
            else -> Res.getString(R.string.common_unknown_0x, Integer.toHexString(status))
        }
    }

    /**
     * Only code 1 counts as healthy, and every other value, including 0, returns false.
     */
    fun isFlowStatusOK(status: Int): Boolean {
        return status == 0x01
    }

    /**
     * Codes 1 to 11 have their own string, and the fallback here receives decimal text, so 26 is
     * shown as "26".
     */
    fun xsenseStatusToString(status: Int): String {
        return when (status) {
            1 -> Res.getString(R.string.xsense_status_01)
            2 -> Res.getString(R.string.xsense_status_02)
            3 -> Res.getString(R.string.xsense_status_03)
            4 -> Res.getString(R.string.xsense_status_04)
            5 -> Res.getString(R.string.xsense_status_05)
            6 -> Res.getString(R.string.xsense_status_06)
            7 -> Res.getString(R.string.xsense_status_07)
            8 -> Res.getString(R.string.xsense_status_08)
            9 -> Res.getString(R.string.xsense_status_09)
            10 -> Res.getString(R.string.xsense_status_0A)
            11 -> Res.getString(R.string.xsense_status_0B)
            else -> Res.getString(R.string.common_unknown_0x, status.toString())
        }
    }

    fun radarStatusToString(status: Int): String {
        return when {
            // Only bits 4 to 7 decide the result, and the low nibble is ignored. So 0x13 masks to
            // 0x10 and reads as OK, 0x05 masks to 0x00 and reads as error, and 0x35 masks to 0x30
            // and falls back to "53".
            status and 0xF0 == 0x00 -> Res.getString(R.string.common_status_error)
            status and 0xF0 == 0x10 -> Res.getString(R.string.common_status_ok)
            status and 0xF0 == 0x20 -> Res.getString(R.string.common_status_ok)
            else -> Res.getString(R.string.common_unknown_0x, status.toString())
        }
    }
}
