/*
 * Maps raw numeric status codes to display text or drawable resource ids. Each function is a
 * standalone lookup table with a fallback. Unknown codes are echoed as numbers, shown as an
 * "mcc/mnc" pair, or formatted by unknown() as a localized word plus a hex value. Functions that
 * take a Context or call Res resolve string resources at call time.
 */
package com.xa.kit.widget.xrtk.util

import android.content.Context

import com.xa.xdk.R
import com.xa.xdk.common.Res

object ResUtil {

    /**
     * Level bands: 0 or below gives level 0, 1–5 gives 1, 6–11 gives 2, 12–18 gives 3, 19–24 gives
     * 4, 25–31 gives 5, and 32 or more gives the offline icon; for example 18 gives level 3 and 19
     * gives level 4.
     */
    fun rssiIcon(rssiLevel: Int): Int {
        return when {
            rssiLevel <= 0 -> R.drawable.kit_ic_link_status_0
            rssiLevel < 6 -> R.drawable.kit_ic_link_status_1
            rssiLevel < 12 -> R.drawable.kit_ic_link_status_2
            rssiLevel <= 18 -> R.drawable.kit_ic_link_status_3
            rssiLevel <= 24 -> R.drawable.kit_ic_link_status_4
            rssiLevel < 32 -> R.drawable.kit_ic_link_status_5
            else -> R.drawable.kit_ic_link_status_offline
        }
    }

    /**
     * Only mcc 460 is looked up by mnc, with a fixed fallback name for an unlisted mnc; any other
     * mcc gives the raw pair, so 310 and 260 yield "310/260".
     */
    fun networkNameToString(mcc: Int, mnc: Int) = if (mcc == 460) {
        when (mnc) {
            0, 2, 7 -> "中国移动"
            3, 5, 11 -> "中国电信"
            1, 6 -> "中国联通"
            20 -> "中国铁通"
            else -> "未知运营商"
        }
    } else {
        "$mcc/$mnc"
    }

    /**
     * Codes 8 and 16 both map to 4G; an unlisted code such as 17 returns "17".
     */
    fun networkModeToString(mode: Int) = when (mode) {
        0 -> "NO-SERVICE"
        1 -> "GSM"
        2 -> "GPRS"
        3 -> "EDGE"
        4 -> "WCDMA"
        5 -> "HSDPA"
        6 -> "HSUPA"
        7 -> "HSPA"
        9 -> "3G"
        13 -> "CDMA"
        10 -> "TDS-HSDPA"
        11 -> "TDS-HSUPA"
        12 -> "TDS-HSPA"
        14 -> "EVDO"
        15 -> "HYBRID"
        8, 16 -> "4G"
        else -> "$mode"
    }

    /**
     * Bit 5 selects which bit means online: bit 0 when bit 5 is clear, bit 6 when it is set. If
     * that bit is off, bit 3 set means connect failure, otherwise no network. For example, 0x48
     * (bits 3 and 6) has bits 5 and 0 clear, so it reports connect failure, while 0x60 reports OK.
     */
    fun networkStatusToString(context: Context, status: Int) = if (status shr 5 and 1 == 0) {
        if (status and 1 == 1) {
            context.getString(R.string.xdk_data_link_network_status_ok)
        } else {
            if (status shr 3 and 1 == 1) {
                context.getString(R.string.xdk_data_link_network_status_connect_fail)
            } else {
                context.getString(R.string.xdl_data_link_network_status_no_net)
            }
        }
    } else {
        if (status shr 6 and 1 == 1) {
            context.getString(R.string.xdk_data_link_network_status_ok)
        } else {
            if (status shr 3 and 1 == 1) {
                context.getString(R.string.xdk_data_link_network_status_connect_fail)
            } else {
                context.getString(R.string.xdl_data_link_network_status_no_net)
            }
        }
    }

    fun workModeToString(mode: Int) = when (mode) {
        3 -> "测绘器"
        2 -> "移动基站"
        1 -> "固定基站"
        else -> unknown(mode)
    }

    /**
     * time is appended only for the RTK and FLOAT states.
     */
    fun fixModeToString(mode: Int, time: Int) = when (mode) {
        0 -> "NONE"
        4 -> "FIX"
        3 -> "RTK($time)"
        2 -> "FLOAT($time)"
        1 -> "SINGLE"
        else -> unknown(mode)
    }

    fun collectTypeToString(collectType: Int, sourceType: Int) = when (collectType) {
        0 -> "--"
        1 -> Res.getString(R.string.xdk_collect_type_01)
        // For collect type 2, bit 0x0100 of sourceType swaps the resource string for "CORS", so
        // sourceType 0x0103 gives CORS and 0x0003 gives the resource string.
        2 -> if ((sourceType and 0x0100) == 0x0100) "CORS"
        else Res.getString(R.string.xdk_collect_type_02)
        3 -> Res.getString(R.string.xdk_collect_type_03)
        5 -> Res.getString(R.string.xdk_collect_type_05)
        6 -> Res.getString(R.string.xdk_collect_type_06)
        else -> unknown(collectType)
    }

    /**
     * Appends the value in lowercase hex after the localized unknown word, so 255 ends in
     * "(0xff)".
     */
    private fun unknown(value: Int) = "${Res.getString(R.string.xdk_unknown)}(0x${value.toString(16)})"

}
