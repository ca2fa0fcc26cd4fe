/*
 * Maps the module type a UAV reports to a firmware key, and holds the numeric keys for UAV modules
 * and for XRTK4, ACB, ACS, ACS2, XStation and WG parts. Only the UAV keys can be returned by
 * convertUavModuleTypeToMTKey.
 */
package com.ralranix.agri.operation.session.update

import kotlin.DeprecationLevel

object FirmwareUtil {

    const val MT_KEY_UNKNOWN = 0
    const val MT_KEY_UAV_FC = 1
    const val MT_KEY_UAV_GPS = 3
    const val MT_KEY_UAV_HDLS = 5
    const val MT_KEY_UAV_BATTERY = 12
    const val MT_KEY_UAV_SONAR = 11
    const val MT_KEY_UAV_HUB = 18

    const val MT_KEY_UAV_SPRAY = 10
    const val MT_KEY_UAV_CAMERA = 14
    const val MT_KEY_UAV_P20LED = 16
    const val MT_KEY_UAV_NFC = 17
    const val MT_KEY_UAV_XSENSE = 21
    const val MT_KEY_UAV_FLOW = 22
    const val MT_KEY_UAV_RADAR = 23
    /**
     * Module type 19 converts to this key, so the key value 20 differs from its module type.
     * Module type 20 itself falls through to MT_KEY_UNKNOWN.
     */
    const val MT_KEY_UAV_ESC1 = 20
    const val MT_KEY_UAV_SPREAD = 25
    /**
     * None of the HDLS2, radar or XLINK keys from here down has a case in
     * convertUavModuleTypeToMTKey, so that function never returns them.
     */
    const val MT_KEY_UAV_HDLS2 = 260
    const val MT_KEY_UAV_HDLS2_RADAR = 177
    const val MT_KEY_UAV_HDLS_XLINK = 257
    const val MT_KEY_UAV_HDLS2_XLINK = 259
    const val MT_KEY_UAV_HDLS2_NAV = 261
    const val MT_KEY_XRTK4_MAIN = 112
    const val MT_KEY_XRTK4_4G = 114
    const val MT_KEY_XRTK4_XLINK = 116
    const val MT_KEY_ACB_XLINK = 130
    const val MT_KEY_ACB_MAIN = 131
    const val MT_KEY_ACB_KEYBOARD = 132
    const val MT_KEY_XSTATION_XLINK = 136
    /**
     * Shares the value 130 with MT_KEY_ACB_XLINK, so a key of 130 alone does not say which of the
     * two is meant.
     */
    const val MT_KEY_ACS_XLINK = 130
    const val MT_KEY_ACS_MAIN = 133
    const val MT_KEY_ACS_KEYBOARD = 134
    const val MT_KEY_ACS2_MAIN = 137
    const val MT_KEY_ACS2_KEYBOARD = 138
    const val MT_KEY_ACS2_RTK = 140
    const val MT_KEY_ACS2_XLINK = 141

    /**
     * The WG keys sit far above the other key ranges and are deprecated at warning level, so any
     * use still compiles but is flagged.
     */
    @Deprecated("缺少WG固件编号", level = DeprecationLevel.WARNING)
    const val MT_KEY_WG_MAIN = 1000000
    @Deprecated("缺少WG固件编号", level = DeprecationLevel.WARNING)
    const val MT_KEY_WG_XLINK = 1000001

    /**
     * Returns the key for a known UAV module type and MT_KEY_UNKNOWN (0) for any other value,
     * including negatives. For example, 12 gives MT_KEY_UAV_BATTERY and 20 gives 0.
     */
    fun convertUavModuleTypeToMTKey(moduleType: Int): Int {
        return when (moduleType) {
            1 -> MT_KEY_UAV_FC
            3 -> MT_KEY_UAV_GPS
            5 -> MT_KEY_UAV_HDLS
            10 -> MT_KEY_UAV_SPRAY
            11 -> MT_KEY_UAV_SONAR
            12 -> MT_KEY_UAV_BATTERY
            14 -> MT_KEY_UAV_CAMERA
            16 -> MT_KEY_UAV_P20LED
            17 -> MT_KEY_UAV_NFC
            18 -> MT_KEY_UAV_HUB
            19 -> MT_KEY_UAV_ESC1
            21 -> MT_KEY_UAV_XSENSE
            22 -> MT_KEY_UAV_FLOW
            23 -> MT_KEY_UAV_RADAR
            25 -> MT_KEY_UAV_SPREAD
            else -> MT_KEY_UNKNOWN
        }
    }
}
