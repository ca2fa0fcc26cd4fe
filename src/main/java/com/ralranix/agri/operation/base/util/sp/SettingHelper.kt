/*
 * Gives typed getters and setters for app settings kept in one named preferences file through
 * SPUtils. init must be called first with the file name. Every accessor goes through getInstance,
 * which throws NullPointerException until then. Some keys are literals or constants declared here,
 * and others are the text of string resources, resolved on each call.
 */
package com.ralranix.agri.operation.base.util.sp

import android.content.Context
import com.xa.xdk.common.Res
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.constant.SettingConstant

object SettingHelper {

    private var spUtils: SPUtils? = null

    /**
     * Not guarded: each call replaces the file in use, so a later call with another name redirects
     * every accessor.
     */
    fun init(context: Context, name: String) {
        spUtils = SPUtils.getInstance(context.applicationContext, name)
    }

    fun getInstance(): SPUtils {
        return spUtils ?: throw NullPointerException("SettingHelper 没有初始化")
    }

    const val OPEN_NOTIFY_LOG = "open_notify_log"

    fun setOpenNotifyLog(isOpen: Boolean) {
        // Stored under a plain constant key, unlike the link settings below, whose keys are
        // resource text.
        getInstance().put(OPEN_NOTIFY_LOG, isOpen)
    }

    fun isOpenNotifyLog(defaultValue: Boolean): Boolean {
        return getInstance().getBoolean(OPEN_NOTIFY_LOG, defaultValue)
    }

    fun setDTLocalAddress(address: String) {
        // The key is the resource's text, so the setter and the getter must keep naming the same
        // resource.
        getInstance().put(Res.getString(R.string.key_setting_link_dt_local_address), address)
    }

    fun getDTLocalAddress(default: String) : String {
        return getInstance().getString(Res.getString(R.string.key_setting_link_dt_local_address), default)
    }

    fun setRCLocalAddress(address: String) {
        // Literal key with no getter in this object, so any reader must use the same string.
        getInstance().put("key_rc_local_address", address)
    }

    fun setDTChannel(channel: String) {
        getInstance().put(Res.getString(R.string.key_setting_link_dt_channel), channel)
    }

    fun getDTChannel(default: String) : String{
        return getInstance().getString(Res.getString(R.string.key_setting_link_dt_channel), default)
    }

    fun setDTNetworkId(networkId: String) {
        getInstance().put(Res.getString(R.string.key_setting_link_dt_network_id), networkId)
    }

    fun getDTNetworkId(default: String) : String{
        return getInstance().getString(Res.getString(R.string.key_setting_link_dt_network_id), default)
    }

    fun isDeveloperCustomEnable() : Boolean{
        // Developer flags default to false when they were never stored.
        return getInstance().getBoolean(Res.getString(R.string.key_setting_developer_link_custom_enabled), false)
    }

    fun isDeveloperDebugEnable() : Boolean{
        return getInstance().getBoolean(Res.getString(R.string.key_setting_developer_link_debug_enabled), false)
    }

    fun isDeveloperUsbEnable() : Boolean{
        return getInstance().getBoolean(Res.getString(R.string.key_setting_developer_link_usb_enabled), false)
    }

    fun getDeveloperLinkTimeout(default: String) : String{
        // The timeout is kept as a String, not a number, so any conversion is left to the caller.
        return getInstance().getString(Res.getString(R.string.key_setting_developer_link_timeout), default)
    }

    fun getDeveloperLinkCustomChannel(default: String) : String{
        return getInstance().getString(Res.getString(R.string.key_setting_developer_link_custom_channel), default)
    }

    fun getDeveloperLinkCustomLocalAddress(default: String) : String{
        return getInstance().getString(Res.getString(R.string.key_setting_developer_link_custom_local_address), default)
    }

    const val JAPAN_SPRAY_MODE_2 = "JAPAN_SPRAY_MODE_2"

    fun setJapanSprayMode2(isJapanMode: Boolean){
        getInstance().put(JAPAN_SPRAY_MODE_2, isJapanMode)
    }

    fun isJapanSprayMode2(defaultValue: Boolean): Boolean{
        return getInstance().getBoolean(JAPAN_SPRAY_MODE_2,defaultValue)
    }

    fun setSprayManualDosage(dosage: Int){
        // The key constants are declared further down; a function in an object can use a const
        // declared later.
        getInstance().put(SPRAY_MANUAL_DOSAGE, dosage)
    }

    fun getSprayManualDosage(defaultValue: Int): Int{
        return getInstance().getInt(SPRAY_MANUAL_DOSAGE,defaultValue)
    }

    fun setSprayManualLivel(dosage: Int){
        getInstance().put(SPRAY_MANUAL_ATOMLEVEL, dosage)
    }

    fun getSprayManualLivel(defaultValue: Int): Int{
        return getInstance().getInt(SPRAY_MANUAL_ATOMLEVEL,defaultValue)
    }

    fun setSprayManualFlow(dosage: Int){
        getInstance().put(SPRAY_MANUAL_FLOW, dosage)
    }

    fun getSprayManualFlow(defaultValue: Int): Int{
        return getInstance().getInt(SPRAY_MANUAL_FLOW,defaultValue)
    }

    const val SPRAY_MANUAL_DOSAGE = "SPRAY_MANUAL_DOSAGE"
    const val SPRAY_MANUAL_ATOMLEVEL = "SPRAY_MANUAL_ATOMLEVEL"
    const val SPRAY_MANUAL_FLOW = "SPRAY_MANUAL_FLOW"

    /**
     * Declared as a key name only; no accessor in this object reads or writes it.
     */
    const val MAP_VISIBLE_DSM_TILE = "MAP_VISIBLE_DSM_TILE"

    const val MAP_VISIBLE_DSM_TILE_STROKE = "MAP_VISIBLE_DSM_TILE_STROKE"

    fun setSearchLightBrightness(light: Int){
        // The key comes from SettingConstant rather than this object, and only a setter is
        // provided here.
        getInstance().put(SettingConstant.SEARCH_LIGHT_BRIGHTNESS, light)
    }

    const val CONTRACT_GUID = "CONTRACT_GUID"

    /**
     * 获取 合同GUID
     */
    fun getContractGuid(default: String): String{
        // Returns default until setContractGuid has stored a value.
        return getInstance().getString(CONTRACT_GUID, default)
    }

    fun setContractGuid(guid: String){
        getInstance().put(CONTRACT_GUID, guid)
    }

    /**
     * A key name with no accessor in this object, like MAP_VISIBLE_DSM_TILE above.
     */
    const val OPEN_STREET_NAME = "open_street_name"

    /**
     * 自定义通道
     */
    fun getCustomLinkChannelEnabled(defaultValue: Boolean): Boolean{
        // The getter and setter repeat the same literal key, so both must change together.
        return getInstance().getBoolean("CUSTOM_LINK_CHANNEL_ENABLED", defaultValue)
    }

    fun setCustomLinkChannelEnabled(isEnabled: Boolean) {
        getInstance().put("CUSTOM_LINK_CHANNEL_ENABLED", isEnabled)
    }

    /**
     * 飞行禁区
     */
    const val OPEN_NO_FLY = "open_no_fly"
}
