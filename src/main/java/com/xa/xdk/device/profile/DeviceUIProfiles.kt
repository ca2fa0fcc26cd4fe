/*
 * Maps integer device type codes to the display data a device list needs: a localized model name
 * plus large and small drawable resource ids, each in an online and an offline variant. build
 * gathers these lookups into one DeviceUIProfile, and profiles calls build for seven of the codes
 * so a caller can look a profile up by code. Each lookup is a plain switch on the code with no
 * state kept between calls, and codes outside a lookup's branches get a fallback name or a
 * resource id of 0.
 */
package com.xa.xdk.device.profile

import com.xa.xdk.R
import com.xa.xdk.common.Res

object DeviceUIProfiles {
    // Device type codes
    private const val RTK = 8
    private const val DT = 16
    private const val WG1 = 32
    private const val SERIES_P = 256
    private const val C = 512
    private const val ACB = 4100
    private const val ACS = 4101
    private const val ACS2 = 4102
    private const val RTK_BT = 65544

    /**
     * Builds a new map on every read, so repeated reads give separate instances; C and RTK_BT have
     * no entry here, though build still accepts them when called directly.
     */
    val profiles: HashMap<Int, DeviceUIProfile>
        get() {
            val data = HashMap<Int, DeviceUIProfile>()
            data[SERIES_P] = build(SERIES_P)
            data[ACB] = build(ACB)
            data[ACS] = build(ACS)
            data[ACS2] = build(ACS2)
            data[RTK] = build(RTK)
            data[DT] = build(DT)
            data[WG1] = build(WG1)
            return data
        }

    /**
     * Argument order follows the DeviceUIProfile constructor: code, model name, online icon,
     * offline icon, online small icon, offline small icon.
     */
    fun build(deviceType: Int): DeviceUIProfile {
        return DeviceUIProfile(
            deviceType,
            getModelString(deviceType),
            getIcon(deviceType, true),
            getIcon(deviceType, false),
            getSmallIcon(deviceType, true),
            getSmallIcon(deviceType, false)
        )
    }

    /**
     * This is the only lookup that recognizes C; an unrecognized code yields the unknown-type
     * string with the number appended, so 99 gives that string followed by 99.
     */
    fun getModelString(deviceType: Int): String {
        when (deviceType) {
            SERIES_P -> return Res.getString(R.string.xdk_device_type_series_p)
            C -> return Res.getString(R.string.xdk_device_type_c)
            ACB -> return Res.getString(R.string.xdk_device_type_acb)
            ACS -> return Res.getString(R.string.xdk_device_type_acs)
            ACS2 -> return Res.getString(R.string.xdk_device_type_acs2)
            RTK -> return Res.getString(R.string.xdk_device_type_rtk)
            RTK_BT -> return Res.getString(R.string.xdk_device_type_rtk_bt)
            DT -> return Res.getString(R.string.xdk_device_type_dt)
            WG1 -> return Res.getString(R.string.xdk_device_type_wg1)
            else -> return Res.getString(R.string.xdk_device_type_unknown) + deviceType
        }
    }

    /**
     * The online flag picks the normal or the disabled drawable, and RTK and RTK_BT share the same
     * images.
     */
    fun getIcon(deviceType: Int, isOnline: Boolean): Int {
        if (isOnline) {
            when (deviceType) {
                SERIES_P -> return R.drawable.xdk_ic_device_uav_xp
                ACB -> return R.drawable.xdk_ic_device_acb
                ACS -> return R.drawable.xdk_ic_device_acs1
                ACS2 -> return R.drawable.xdk_ic_device_acs2
                RTK -> return R.drawable.xdk_ic_device_xrtk
                RTK_BT -> return R.drawable.xdk_ic_device_xrtk
                DT -> return R.drawable.xdk_ic_device_dt
                WG1 -> return R.drawable.xdk_ic_device_wg1
            }
        } else {
            when (deviceType) {
                SERIES_P -> return R.drawable.xdk_ic_device_uav_xp_disabled
                ACB -> return R.drawable.xdk_ic_device_acb_disabled
                ACS -> return R.drawable.xdk_ic_device_acs1_disabled
                ACS2 -> return R.drawable.xdk_ic_device_acs2_disabled
                RTK -> return R.drawable.xdk_ic_device_xrtk_disabled
                RTK_BT -> return R.drawable.xdk_ic_device_xrtk_disabled
                DT -> return R.drawable.xdk_ic_device_dt_disabled
                WG1 -> return R.drawable.xdk_ic_device_wg1_disabled
            }
        }
        // Reached by any code without a branch, including C, so callers get 0 instead of a
        // drawable id.
        return 0
    }

    /**
     * Same table as getIcon but with the small drawables, returning 0 for unhandled codes in the
     * same way.
     */
    fun getSmallIcon(deviceType: Int, isOnline: Boolean): Int {
        if (isOnline) {
            when (deviceType) {
                SERIES_P -> return R.drawable.xdk_ic_device_uav_xp_small
                ACB -> return R.drawable.xdk_ic_device_acb_small
                ACS -> return R.drawable.xdk_ic_device_acs1_small
                ACS2 -> return R.drawable.xdk_ic_device_acs2_small
                RTK -> return R.drawable.xdk_ic_device_xrtk_small
                RTK_BT -> return R.drawable.xdk_ic_device_xrtk_small
                DT -> return R.drawable.xdk_ic_device_dt_small
                WG1 -> return R.drawable.xdk_ic_device_wg1_small
            }
        } else {
            when (deviceType) {
                SERIES_P -> return R.drawable.xdk_ic_device_uav_xp_small_disabled
                ACB -> return R.drawable.xdk_ic_device_acb_small_disabled
                ACS -> return R.drawable.xdk_ic_device_acs1_small_disabled
                ACS2 -> return R.drawable.xdk_ic_device_acs2_small_disabled
                RTK -> return R.drawable.xdk_ic_device_xrtk_small_disabled
                RTK_BT -> return R.drawable.xdk_ic_device_xrtk_small_disabled
                DT -> return R.drawable.xdk_ic_device_dt_small_disabled
                WG1 -> return R.drawable.xdk_ic_device_wg1_small_disabled
            }
        }
        return 0
    }
}
