/*
 * Formats GNSS and RTK values for display and looks up the name of the RTK reference station from
 * the cloud. The code-to-text functions map known codes to fixed or resource strings and fall back
 * to an unknown resource that shows the code in hex. dispatchUpdateStationInfo keeps one
 * background task in this object, cancels one that is still running before starting the next, and
 * writes the result into uav.rtkData.remoteName.
 */
package com.ralranix.agri.operation.component.uav.detail.gnss

import com.xa.xdk.common.Res
import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.util.executor.SimpleTask
import com.ralranix.cloud.Cloud
import com.ralranix.cloud.rtk.model.RTKStationInfo
import java.net.HttpURLConnection

object GNSSContentHelper {

    /**
     * Converts millivolts to volts before formatting, e.g. 12345 becomes 12.345, which is passed
     * to FloatFormat.f1 and given a V suffix.
     */
    fun rtkVoltageString(voltageMV: Int): String {
        return FloatFormat.f1(voltageMV / 1000.0) + "V"
    }

    /**
     * Codes 0 to 6 map to resource strings; any other code is shown in hex, e.g. 10 as "a".
     */
    fun rtkCollectTypeToString(device: Int): String = when (device) {
        0 -> Res.getString(R.string.gnss_collect_type_0)
        1 -> Res.getString(R.string.gnss_collect_type_1)
        2 -> Res.getString(R.string.gnss_collect_type_2)
        3 -> Res.getString(R.string.gnss_collect_type_3)
        4 -> Res.getString(R.string.gnss_collect_type_4)
        5 -> Res.getString(R.string.gnss_collect_type_5)
        6 -> Res.getString(R.string.gnss_collect_type_6)
        else -> Res.getString(R.string.common_unknown_0x, Integer.toHexString(device))
    }

    /**
     * Each label carries its code in parentheses so the raw value stays visible.
     */
    fun rtkDeviceToString(device: Int): String {
        return when (device) {
            0 -> "(0) UNKNOWN"
            1 -> "(1) NovAtel OEM617D"
            2 -> "(2) 司南"
            3 -> "(3) 和芯星通"
            4 -> "(4) Trimble"
            5 -> "(5) NovAtel OEM718D"
            6 -> "(6) 北云"
            else -> Res.getString(R.string.common_unknown_0x, Integer.toHexString(device))
        }
    }

    /**
     * This field is shared by all calls, so only the most recently started lookup is held.
     */
    private var stationInfoUpdateTask: SimpleTask<RTKStationInfo>? = null

    fun dispatchUpdateStationInfo(uav: Uav, stationId: Int) {

        // A non-positive id means no station, so the name is cleared without a network call.
        if (stationId <= 0) {
            uav.rtkData.remoteName = ""
            return
        }

        // Cancels a lookup that is still running before a new one replaces it in the field.
        if (stationInfoUpdateTask?.isRunning == true) {
            stationInfoUpdateTask?.cancel()
        }
        stationInfoUpdateTask = object : SimpleTask<RTKStationInfo>() {
            override fun run(): RTKStationInfo? {
                val response = Cloud.RTK.getStationInfo("RTK_ACCESS_KEY_PLACEHOLDER", stationId, uav.fcData.latitude, uav.fcData.longitude).execute()
                        .body() ?: throw NullPointerException()
                val bodyString = response.status
                // Only a status in 200..299 is accepted; any other status returns null and leaves
                // the name as it was.
                if (HttpURLConnection.HTTP_OK > bodyString || HttpURLConnection.HTTP_MULT_CHOICE <= bodyString) {
                    return null
                }
                // The UAV may have switched stations while the request ran, so the name is written
                // only if its current id still matches.
                if ((uav.fcData.rtkStationId == stationId)) {
                    // Trailing NUL characters are stripped, and a missing name becomes an empty
                    // string.
                    uav.rtkData.remoteName = response.data?.name?.trimEnd('\u0000') ?: ""
                } else {
                    uav.rtkData.remoteName = ""
                }
                return response.data!!
            }

            override fun onSuccess(result: RTKStationInfo) {
                stationInfoUpdateTask = null
            }

            override fun onError(error: Throwable) {
                uav.rtkData.remoteName = ""
                stationInfoUpdateTask = null
            }

        }
        stationInfoUpdateTask!!.start()
    }

    fun cloudRTKStatusToString(status: Int): String {
        return when (status) {
            0 -> Res.getString(R.string.gnss_net_status_0)
            1 -> Res.getString(R.string.gnss_net_status_1)
            200 -> Res.getString(R.string.gnss_net_status_200)
            404 -> Res.getString(R.string.gnss_net_status_404)
            500 -> Res.getString(R.string.gnss_net_status_500)
            504 -> Res.getString(R.string.gnss_net_status_504)
            505 -> Res.getString(R.string.gnss_net_status_505)
            800 -> Res.getString(R.string.gnss_net_status_800)
            801 -> Res.getString(R.string.gnss_net_status_801)
            802 -> Res.getString(R.string.gnss_net_status_802)
            804 -> Res.getString(R.string.gnss_net_status_804)
            805 -> Res.getString(R.string.gnss_net_status_805)
            806 -> Res.getString(R.string.gnss_net_status_806)
            807 -> Res.getString(R.string.gnss_net_status_807)
            810 -> Res.getString(R.string.gnss_net_status_810)
            else -> Res.getString(R.string.common_unknown_0x, Integer.toHexString(status))
        }
    }

    fun getStringWithNumber(status: Int): String {
        // For example, status 404 gives its resource text followed by "(404)".
        return "${cloudRTKStatusToString(status)}(${status})"
    }

    fun getSatellites(rawSatellites: Int): Int {
        // Values of 100 or more have 100 removed, e.g. 112 gives 12; smaller values pass through.
        return if (rawSatellites >= 100) rawSatellites - 100 else rawSatellites
    }
}
