/*
 * Turns raw cellular link fields (mcc, mnc, mode, status bit flags and RSSI level) into display
 * text and icon resource ids. Each function is a stateless lookup. The three-argument mode mapping
 * reuses the mnc groups that networkNameToString matches under mcc 460. The status text and
 * isNetworkStatusOK both test the same bit 6 of status.
 */
package com.ralranix.agri.operation.component.uav.detail

import com.xa.xdk.common.Res
import com.ralranix.agri.operation.R

object XLinkContentHelper {

    /**
     * Only mcc 460 is matched against names; any other pair is shown raw, e.g. mcc 234 with mnc 15
     * gives "234/15". Under 460, an unlisted mnc falls to the else text.
     */
    fun networkNameToString(mcc: Int, mnc: Int): String {
        return if (mcc == 460) {
            when (mnc) {
                0, 2, 7 -> "中国移动"
                1, 6 -> "中国联通"
                20 -> "中国铁通"
                3, 5, 11 -> "中国电信"
                else -> "未知运营商"
            }
        } else {
            "$mcc/$mnc"
        }
    }

    /**
     * Modes 8 and 16 both yield "4G", and any unlisted mode returns its number as text, e.g. 17
     * gives "17".
     */
    fun networkModeToString(mode: Int): String {
        return when (mode) {
            0 -> "NO-SERVICE"
            1 -> "GSM"
            2 -> "GPRS"
            3 -> "EDGE"
            4 -> "WCDMA"
            5 -> "HSDPA"
            6 -> "HSUPA"
            7 -> "HSPA"
            8 -> "4G"
            9 -> "3G"
            10 -> "TDS-HSDPA"
            11 -> "TDS-HSUPA"
            12 -> "TDS-HSPA"
            13 -> "CDMA"
            14 -> "EVDO"
            15 -> "HYBRID"
            16 -> "4G"
            else -> "$mode"
        }
    }

    /**
     * Uses the same mode table as the one-argument overload but relabels some modes by carrier
     * group. The local checks repeat the mnc sets of networkNameToString, so both must be changed
     * together.
     */
    fun networkModeToString(mcc: Int, mnc: Int, mode: Int): String {

        fun isChinaTelecom(): Boolean {
            return mcc == 460 && (mnc == 3 || mnc == 5 || mnc == 11)
        }

        fun isChinaMobile(): Boolean {
            return mcc == 460 && (mnc == 0 || mnc == 2 || mnc == 7)
        }

        fun isChinaUnicom(): Boolean {
            return mcc == 460 && (mnc == 1 || mnc == 6)
        }

        return when (mode) {
            0 -> "NO-SERVICE"
            1 -> "GSM"
            2 -> "GPRS"
            3 -> "EDGE"
            4 -> "WCDMA"
            5 -> "HSDPA"
            6 -> "HSUPA"
            // This branch gives "3G" for Unicom and "HSPA" otherwise.
            7 -> if (isChinaUnicom()) "3G" else "HSPA"
            // Mode 8 gives "4G" only for the isChinaUnicom or isChinaMobile groups, so the
            // isChinaTelecom group and every non-460 network get "LTE".
            8 -> if (isChinaUnicom() || isChinaMobile()) "4G" else "LTE"
            9 -> if (isChinaMobile()) "3G" else "TDS-CDMA"
            10 -> "TDS-HSDPA"
            11 -> "TDS-HSUPA"
            12 -> "TDS-HSPA"
            13 -> if (isChinaTelecom()) "2G" else "CDMA"
            14 -> if (isChinaTelecom()) "3G" else "EVDO"
            15 -> if (isChinaTelecom()) "3G" else "HYBRID"
            16 -> if (isChinaTelecom()) "4G" else "1XLTE"
            else -> "$mode"
        }
    }

    fun networkStatusToString(status: Int): String {
        // bit6 set means ok; otherwise bit3 selects which error text is shown
        return when {
            ((status shr 6) and 1) == 1 -> Res.getString(R.string.xlink_network_status_ok)// ok
            ((status shr 3) and 1) == 1 -> Res.getString(R.string.xlink_network_status_error1)// error1
            else -> Res.getString(R.string.xlink_network_status_error2) // error2
        }
    }

    /**
     * mcc=0 and mnc=0 : Unknown
     */
    fun isNetworkNoService(mcc: Int, mnc: Int): Boolean {
        // Both values must be zero; mcc 0 with any other mnc returns false.
        return mcc == 0 && mnc == 0
    }

    fun isNetworkStatusOK(status: Int): Boolean {
        // Uses the same bit test that networkStatusToString uses for its ok text, so status 72
        // (bits 6 and 3 set) counts as OK, because bit 3 only matters when bit 6 is clear.
        return (status shr 6) and 1 == 1
    }

    fun rssiIcon(rssiLevel: Int): Int {
        // Bands are: 0 or below gives ic_rssi_0, 1–7 gives ic_rssi_1, 8–15 gives ic_rssi_2, 16–24
        // gives ic_rssi_3 (the only inclusive upper bound), 25–31 gives ic_rssi_4, and 32 or more
        // gives ic_signal_err.
        return when {
            rssiLevel <= 0 -> R.mipmap.ic_rssi_0
            rssiLevel < 8 -> R.mipmap.ic_rssi_1
            rssiLevel < 16 -> R.mipmap.ic_rssi_2
            rssiLevel <= 24 -> R.mipmap.ic_rssi_3
            rssiLevel < 32 -> R.mipmap.ic_rssi_4
            else -> R.mipmap.ic_signal_err
        }
    }

}
