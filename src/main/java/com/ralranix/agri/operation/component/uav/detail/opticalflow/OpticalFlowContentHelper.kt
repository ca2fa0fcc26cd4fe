/*
 * Maps optical flow status codes to display strings and tells whether a code means normal
 * operation.
 */
package com.ralranix.agri.operation.component.uav.detail.opticalflow

import com.xa.xdk.common.Res
import com.ralranix.agri.operation.R

object OpticalFlowContentHelper {
    fun statusToString(status: Int): String {
        // The unknown resource is both the default and the marker checked below for whether a
        // format argument is needed.
        var id = R.string.common_unknown_0x
        when (status) {
            0x01 -> id = R.string.opticalflow_status_01
            0x02 -> id = R.string.opticalflow_status_02
            0x03 -> id = R.string.opticalflow_status_03
            0x04 -> id = R.string.opticalflow_status_04
            0x05 -> id = R.string.opticalflow_status_05
            0x06 -> id = R.string.opticalflow_status_06
            0x07 -> id = R.string.opticalflow_status_07
            0x08 -> id = R.string.opticalflow_status_08
            0x09 -> id = R.string.opticalflow_status_09
            0x0A -> id = R.string.opticalflow_status_0A
            0x0B -> id = R.string.opticalflow_status_0B
            0x0C -> id = R.string.opticalflow_status_0C
            0x0D -> id = R.string.opticalflow_status_0D
        }
        // Codes 0x01 to 0x0D get their own string. Any other code fills the unknown template with
        // its lowercase hex, so 31 gives "1f".
        return if (id == R.string.common_unknown_0x) Res.getString(id, Integer.toHexString(status)) else Res.getString(id)
    }

    /**
     * Only 0x01 counts as OK.
     */
    fun isStatusOK(status: Int): Boolean {
        return status == 0x01
    }
}
