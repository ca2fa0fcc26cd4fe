/*
 * Turns raw numeric codes from the aircraft, such as UAV index, signal strength, GNSS fix mode,
 * status bit fields and module type codes, into localized strings, drawable ids and colours for
 * the UI. init must run before any member that reads resources or context, because both are
 * lateinit and throw UninitializedPropertyAccessException when read unset. Some methods read
 * strings through this object's own resources, while others go through Res.getString from the xdk
 * library, which has its own setup. Most lookups give an unknown code a fallback label with the
 * raw value appended, but the format (hex with or without "0x", or decimal in parentheses) differs
 * per method.
 */
package com.ralranix.agri.operation.base.util

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.xa.xdk.common.Res
import com.ralranix.agri.operation.R
import java.lang.ref.WeakReference

object OperationRes {
    /**
     * Comes from the application context, so it does not hold on to an activity; every string,
     * density and drawable lookup here reads it.
     */
    private lateinit var resources: Resources
    /**
     * Held weakly; getColor dereferences it with !!, so it throws NullPointerException once the
     * referenced context has been collected.
     */
    private lateinit var context: WeakReference<Context>

    /**
     * Calling init again replaces both fields; resources always come from the application context,
     * while the weak reference keeps the context exactly as passed.
     */
    fun init(context: Context) {
        resources = context.applicationContext.resources
        this.context = WeakReference(context)
    }


    /**
     * When online, indexes 1 to 7 pick a numbered icon and any other index falls back to icon 1;
     * when offline, the index is ignored and the offline icon is returned.
     */
    fun getMapUavResId(index: Int, online: Boolean): Int {
        return if (online) {
            when (index) {
                1 -> R.mipmap.map_ic_uav_1
                2 -> R.mipmap.map_ic_uav_2
                3 -> R.mipmap.map_ic_uav_3
                4 -> R.mipmap.map_ic_uav_4
                5 -> R.mipmap.map_ic_uav_5
                6 -> R.mipmap.map_ic_uav_6
                7 -> R.mipmap.map_ic_uav_7
                else -> R.mipmap.map_ic_uav_1
            }
        } else {
            R.mipmap.map_ic_uav_offline
        }
    }

    /**
     * The result depends only on online; index does not affect which icon is chosen.
     */
    fun getMapUavResIdV2(index: Int, online: Boolean): Int {
        return if (online) {
            R.mipmap.ic_map_uav
        } else {
            R.mipmap.ic_map_uav_offline
        }
    }

    /**
     * The branches are checked top down, so rssi 0 or below gives 0 bars, 1 to 4 gives 1 bar, 5 to
     * 9 gives 2, 10 to 14 gives 3 and 15 or more gives 4. For example, 5 gives ic_rssi_2, while
     * getRssiDrawable maps 5 to ic_rssi_1.
     */
    fun getUavLinkLocalDrawableId(rssi: Int): Int {
        return when {
            rssi <=0 -> R.mipmap.ic_rssi_0
            rssi < 5 -> R.mipmap.ic_rssi_1
            rssi < 10 -> R.mipmap.ic_rssi_2
            rssi < 15 -> R.mipmap.ic_rssi_3
            else -> R.mipmap.ic_rssi_4
        }
    }

    /**
     * rssi转图标
     */
    fun getRssiDrawable(rssi: Int): Int {
        // The ranges are inclusive (1..5, 6..10, 11..15); the else branch then splits anything
        // above 15 to four bars and anything at or below 0 to zero bars. For example, 15 gives
        // ic_rssi_3 and 16 gives ic_rssi_4.
        return when (rssi) {
            in 1..5 -> R.mipmap.ic_rssi_1
            in 6..10 -> R.mipmap.ic_rssi_2
            in 11..15 -> R.mipmap.ic_rssi_3
            else -> {
                if (rssi > 15) {
                    R.mipmap.ic_rssi_4
                } else {
                    R.mipmap.ic_rssi_0
                }
            }
        }
    }

    fun getTerrainLevelString(sonarEnabled: Boolean, sonarLevel: Int): String {
        // With sonar disabled, the RTK height mode label is returned and sonarLevel is ignored.
        if (!sonarEnabled) {
            return Res.getString(R.string.uav_height_mode_rtk)
        }
        // Levels 1 to 4 append the level text in parentheses to the terrain label, so level 2
        // gives terrain + "(" + level-2 text + ")"; any other level gives the bare terrain label.
        return when (sonarLevel) {
            1 -> Res.getString(R.string.route_option_terrain) + "(" + Res.getString(R.string.route_option_terrain_level_1) + ")"
            2 -> Res.getString(R.string.route_option_terrain) + "(" + Res.getString(R.string.route_option_terrain_level_2) + ")"
            3 -> Res.getString(R.string.route_option_terrain) + "(" + Res.getString(R.string.route_option_terrain_level_3) + ")"
            4 -> Res.getString(R.string.route_option_terrain) + "(" + Res.getString(R.string.route_option_terrain_level_4) + ")"
            else -> Res.getString(R.string.route_option_terrain)
        }
    }

    fun getDensity(): Float {
        return resources.displayMetrics.density
    }

    fun dp2px(dp: Float): Float {
        // The result is not rounded; for example, 10 dp at density 2.0 gives 20.0 px.
        return dp * resources.displayMetrics.density
    }

    fun getFixModeString(fixMode: Int): String {
        return when (fixMode) {
            0 -> getString(R.string.gnss_mode_0)
            1 -> getString(R.string.gnss_mode_1)
            2 -> getString(R.string.gnss_mode_2)
            3 -> getString(R.string.gnss_mode_3)
            4 -> getString(R.string.gnss_mode_4)
            5 -> getString(R.string.gnss_mode_5)
            6 -> getString(R.string.gnss_mode_6)
            else -> getString(R.string.common_unknown) + Integer.toHexString(fixMode)
        }
    }

    /**
     * Each set bit adds one message, prefixed with "M" and the unit number. Bit 0 adds status_01
     * and bit 1 adds status_02, and higher bits are ignored. For example, unit 2 with status 3
     * yields two entries that both start with "M2".
     */
    fun getSprayPumpErrors(unit: Int, status: Int): List<String> {
        val errors = ArrayList<String>()
        // A status of 0 returns the empty list before any bit is tested.
        if (status == 0) return errors
        if ((status and 0b00000001) == 1) {
            errors.add(("M" + unit + getString(R.string.spray_pump_status_01)))
        }
        // The binary literal here is the shift count 1, so this tests bit 1.
        if (((status shr 0b00000001) and 0b00000001) == 1) {
            errors.add(
                "M" + unit + getString(R.string.spray_pump_status_02)
            )
        }
        return errors
    }

    /**
     * Bits 0, 1 and 2 map to atomizer strings 01, 02 and 04. For example, status 5 (binary 101)
     * yields the 01 and 04 messages, and bits above 2 are ignored.
     */
    fun getSprayAtomizerErrors(unit: Int, status: Int): List<String> {
        val errors = ArrayList<String>()
        if (status == 0) return errors
        if ((status and 0b00000001) == 1) {
            errors.add(
                "M" + unit + getString(R.string.spray_atomizer_status_01)
            )
        }
        if (((status shr 0b00000001) and 0b00000001) == 1) {
            errors.add(
                "M" + unit + getString(R.string.spray_atomizer_status_02)
            )
        }
        if (((status shr 0b00000010) and 0b00000001) == 1) {
            errors.add(
                "M" + unit + getString(R.string.spray_atomizer_status_04)
            )
        }
        return errors
    }

    fun getSprayTestStatusString(status: Int): String {
        return when (status) {
            0 -> getString(R.string.spray_test_status_00)
            1 -> getString(R.string.spray_test_status_01)
            2 -> getString(R.string.spray_test_status_02)
            3 -> getString(R.string.spray_test_status_03)
            4 -> getString(R.string.spray_test_status_04)
            5 -> getString(R.string.spray_test_status_05)
            6 -> getString(R.string.spray_test_status_06)
            else -> getString(
                R.string.common_unknown_0x,
                Integer.toHexString(status)
            )
        }
    }

    /**
     * The codes are matched exactly; an unmatched code appends "0x" and its hex value to the
     * unknown-module label, so 0x20 ends in "0x20".
     */
    fun getModuleName(type: Int): String {
        return when (type) {
            0x01 -> getString(R.string.uav_detail_module_fc)
            0x03 -> getString(R.string.uav_gnss)
            0x05 -> getString(R.string.uav_detail_module_xlink)
            0x0A -> getString(R.string.uav_detail_module_spray)
            0x0B -> getString(R.string.uav_detail_module_sonar)
            0x0C -> getString(R.string.module_name_battery)
            0x0E -> getString(R.string.uav_detail_module_camera)
            0x0F -> getString(R.string.uav_detail_module_debugger)
            0x11 -> getString(R.string.uav_detail_module_nfc)
            0x12 -> getString(R.string.uav_detail_module_hub)
            0x13 -> getString(R.string.module_name_0x13)
            0x15 -> getString(R.string.module_name_0x15)
            0x16 -> getString(R.string.module_name_0x16)
            0x17 -> getString(R.string.module_name_0x17)
            0x19 -> getString(R.string.uav_detail_module_spread)
            else -> getString(R.string.uav_detail_module_unknown) + "0x" + Integer.toHexString(type)
        }
    }

    /**
     * Forwards the format arguments to Resources.getString(int, Object...), which formats them
     * into the string resource.
     */
    private fun getString(resId: Int, vararg formatArgs: Any?): String {
        return resources.getString(resId, *formatArgs)
    }

    private fun getString(resId: Int): String {
        return resources.getString(resId)
    }

    /**
     * This is the only member that reads the weak context instead of resources, which lets
     * ContextCompat resolve the colour against that context.
     */
    fun getColor(colorResId: Int): Int {
        return ContextCompat.getColor(context.get()!!, colorResId)
    }

    fun getDrawable(resId: Int): Drawable? {
        // Passing a null theme means theme attributes inside the drawable are not resolved; the
        // result is nullable.
        return ResourcesCompat.getDrawable(resources, resId, null)
    }

    fun getRTKDeviceWorkModeString(workMode: Int): String {
        return when (workMode) {
            1 -> Res.getString(R.string.operation_0228_54)
            2 -> Res.getString(R.string.operation_0228_55)
            3 -> Res.getString(R.string.operation_0228_56)
            else -> Res.getString(R.string.operation_0228_57) + "(" + workMode + ")"
        }
    }

    /**
     * RTK基站 RSSI
     */
    fun getRTKStationRSSIString(rssi: Int): String {
        // A negative rssi is shown only as the raw number in parentheses, for example "(-3)".
        // Otherwise, 0 to 7, 8 to 15 and 16 to 23 each have their own label, and 24 or more gets
        // the last label.
        return when {
            rssi < 0 -> "($rssi)"
            rssi <= 7 -> Res.getString(R.string.operation_0228_58)
            rssi <= 15 -> Res.getString(R.string.operation_0228_59)
            rssi <= 23 -> Res.getString(R.string.operation_0228_60)
            else -> Res.getString(R.string.operation_0228_61)
        }
    }

    fun getStartGuideHeightModeString(guideHeightMode: Int): String {
        return when (guideHeightMode) {
            0 -> Res.getString(R.string.operation_0228_51)
            1 -> Res.getString(R.string.operation_0228_52)
            else -> Res.getString(R.string.operation_0228_53) + "(" + guideHeightMode + ")"
        }
    }

    /**
     * Uses the same mapping and strings as getStartGuideHeightModeString, but changing one does
     * not change the other.
     */
    fun getGoHomeGuideHeightModeString(guideHeightMode: Int): String {
        return when (guideHeightMode) {
            0 -> Res.getString(R.string.operation_0228_51)
            1 -> Res.getString(R.string.operation_0228_52)
            else -> Res.getString(R.string.operation_0228_53) + "(" + guideHeightMode + ")"
        }
    }

    /**
     * Unlike the sonar overload, this returns only the level text, with no terrain prefix. An
     * unknown level becomes just the number in parentheses, for example "(0)".
     */
    fun getTerrainLevelString(level: Int): String {
        return when (level) {
            1 -> getString(R.string.route_option_terrain_level_1)
            2 -> getString(R.string.route_option_terrain_level_2)
            3 -> getString(R.string.route_option_terrain_level_3)
            4 -> getString(R.string.route_option_terrain_level_4)
            else -> "($level)"
        }
    }

    /**
     * When matches the codes in the order written, and every code appears once. 0x14 maps to the
     * module_name_0x13 string, whereas getModuleName maps code 0x13 to it, and 0xB1 shares its
     * label with 0x17. Unknown codes put the hex value in parentheses with no "0x" prefix.
     */
    fun getMtKeyName(type: Int): String {
        return when (type) {
            0x01 -> getString(R.string.uav_detail_module_fc)
            0x03 -> getString(R.string.uav_gnss)
            0x05 -> getString(R.string.uav_detail_module_xlink)
            0x0E -> getString(R.string.uav_detail_module_camera)
            0x19 -> getString(R.string.uav_detail_module_spread)
            0x70 -> Res.getString(R.string.operation_0228_65)
            0x72 -> Res.getString(R.string.operation_0228_66)
            0x74 -> Res.getString(R.string.operation_0228_67)
            0xB1 -> Res.getString(R.string.module_name_0x17)
            0x101 -> Res.getString(R.string.operation_0228_62)
            0x11 -> getString(R.string.uav_detail_module_nfc)
            0x12 -> getString(R.string.uav_detail_module_hub)
            0x8C -> Res.getString(R.string.operation_0228_76)
            0x8D -> Res.getString(R.string.operation_0228_75)
            0x0A -> getString(R.string.uav_detail_module_spray)
            0x0B -> getString(R.string.uav_detail_module_sonar)
            0x0C -> getString(R.string.module_name_battery)
            0x14 -> getString(R.string.module_name_0x13)
            0x15 -> getString(R.string.module_name_0x15)
            0x16 -> getString(R.string.module_name_0x16)
            0x17 -> getString(R.string.module_name_0x17)
            0x82 -> Res.getString(R.string.operation_0228_70)
            0x83 -> Res.getString(R.string.operation_0228_68)
            0x84 -> Res.getString(R.string.operation_0228_69)
            0x85 -> Res.getString(R.string.operation_0228_71)
            0x86 -> Res.getString(R.string.operation_0228_72)
            0x88 -> Res.getString(R.string.operation_0228_79)
            0x89 -> Res.getString(R.string.operation_0228_73)
            0x8A -> Res.getString(R.string.operation_0228_74)
            0x0103 -> Res.getString(R.string.operation_module_hdls2_xlink)
            0x104 -> Res.getString(R.string.operation_0228_63)
            0x105 -> Res.getString(R.string.operation_0228_64)
            0xf4240 -> Res.getString(R.string.operation_0228_77)
            0xf4241 -> Res.getString(R.string.operation_0228_78)
            else -> getString(R.string.uav_detail_module_unknown) + "(" + Integer.toHexString(type) + ")"
        }
    }


    /**
     * 等待网络连接
     */
    fun getAwaitNetWorkConnect(): String {
        // This and the next two getters read through the private getString and so depend on init.
        return getString(R.string.operation_wait_network_connect)
    }

    /**
     * 检测通讯状态
     */
    fun getDetectingCommStatus(): String {
        return getString(R.string.operation_detecting_comm_status)
    }

    /**
     * 初始化通讯网络
     */
    fun getInitializingNetwork(): String {
        return getString(R.string.operation_initializing_network)
    }

    fun getPairing(): String {
        // This and the following getters read resources directly, which gives the same result as
        // the private getString.
        return resources.getString(R.string.uav_manager_btn_pairing)
    }

    fun getSearching() : String {
        return resources.getString(R.string.operation_searching)
    }

    fun getSearchCompleted() : String {
        return resources.getString(R.string.operation_search_completed)
    }

    fun getSwipeDownDevice() : String {
        return resources.getString(R.string.operation_swipe_down_device)
    }

    fun getPairingTiles() : String {
        return resources.getString(R.string.operation_pairing_tiles)
    }

    fun getInspectionFailed() : String {
        return resources.getString(R.string.operation_inspection_failed)
    }

    fun getEditDeviceName() : String {
        return resources.getString(R.string.operation_edit_device_name)
    }

    fun getExceedMaximumChar() : String {
        return resources.getString(R.string.operation_exceed_maximum_char)
    }
    fun getCheckForUpdate() : String {
        return resources.getString(R.string.operation_device_btn_checkupdate)
    }

    fun getDisableString() : String {
        return resources.getString(R.string.operation_dissable)
    }

    fun getOfflineString() : String {
        return resources.getString(R.string.operation_offline)
    }

    val TFString: String
        get() = resources.getString(R.string.operation_tf)

    /**
     * Indexes 1 to 7 map to fixed colours, and any other index gives black.
     */
    fun getUavColor(index: Int): Int {
        return when(index){
            1 -> Color.RED
            2 -> Color.GREEN
            3 -> Color.BLUE
            4 -> Color.YELLOW
            // The hex literal is a Long because it exceeds Int's range, so toInt keeps the same 32
            // bits as an ARGB int with full alpha.
            5 -> 0xFF9900FF.toInt()
            6 -> Color.CYAN
            7 -> Color.WHITE
            else -> Color.BLACK
        }
    }
}
