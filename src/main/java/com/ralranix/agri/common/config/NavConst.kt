/*
 * Holds shared string constants. Values starting with "/" are paths grouped by their first
 * segment, and values without a slash are flat keys.
 */
package com.ralranix.agri.common.config

class NavConst {

    /**
     * These are const vals, so each value is copied into its callers at compile time; changing one
     * means recompiling every module that uses it.
     */
    companion object {
        /**
         * This key's value is the same text as its name.
         */
        const val ENDPOINT = "ENDPOINT"

        /**
         * Only the string value is matched, so its last segment must stay exactly as written, even
         * though it reads differently from the constant name.
         */
        const val DOWNLOAD_MAP_TILE_ACTIVITY = "/lib_download_map_tile/DownloadMapTitleActivity"
        const val DOWNLOAD_MAP_TILE_MAP_MAX_LEVEL = "lib_download_map_tile_map_max_level"
        const val DOWNLOAD_MAP_TILE_MAP_MIN_LEVEL = "lib_download_map_tile_map_min_level"
        const val DOWNLOAD_MAP_TILE_USER_GUID = "lib_download_map_tile_user_guid"

        const val MAPPING_EDIT_LAND = "/mapping/land/edit"
        const val MAPPING_LANDS = "/mapping/lands"
        const val MAPPING_LAND_CHOOSER = "/mapping/choose/lands"
        const val MAPPING_GET_LAND = "/mapping/getLand"

        const val AUTH_TEAM_MANAGER = "/auth/teamManage"

        //统计分析
        const val STATISTICS_HOME = "/statistics/home"
        /**
         * This path starts with the STATISTICS_HOME path but is a separate string, so the two are
         * distinct values.
         */
        const val STATISTICS_HOME_NEW = "/statistics/home/new"

        //作业操作
        const val OPERATION = "/operation/home"
        const val OPERATION_DISCOVERY = "/operation/discovery"
        //debug
        const val OPERATION_DEBUG = "/operation/debug"
        //设备记录页
        const val OPERATION_RECORDS = "/operation/record"
        //设置页
        const val OPERATION_SETTING = "/operation/setting"
        //作业记录提供
        const val OPERATION_RECORDS_PROVIDER = "/operation/record/provider"


        /**
         * These provider paths use different first segments (/operation, /device, and
         * DEVICES_PROVIDER's /devices), so they are not interchangeable.
         */
        const val SESSION_PROVIDER = "/operation/session"
        const val DEVICE_PROVIDER = "/operation/device"
        const val UAV_DEVICE_PROVIDER = "/device/uav"
        const val PROVIDER_MAP_DSM_POINT = "/operation/map/dsm/point"

        const val OPERATION_LINK_UPGRADE = "/operation/link/upgrade"

        //设备管理
        const val DEVICES_HOME = "/devices/home"
        const val DEVICES_PROVIDER = "/devices/device/provider"


        //巡田
        const val ROVER_HOME = "/rover/home"
        const val ROVER_SETTINGS = "/rover/settings"

        //用户
        const val AUTH_SPLASH = "/auth/splash"
        const val AUTH_LOGIN = "/auth/login"
        const val AUTH_RELOGIN = "/auth/reLogin"


        //调试
        const val logPostMan = "/log_postman/main"

        const val xstationHome = "/xstation/home"
        const val MOD_RTKBASESETTING = "/rtkbasesetting/home"
        const val FACTORY_HOME = "/factory/home"

        //ModRTKBaseSetting
        const val PARAM_RTKBASESETTING_DEVICE_ADDRESS = "device_address"
        const val PARAM_RTKBASESETTING_DEVICE_SN = "device_sn"
        const val PARAM_RTKBASESETTING_DEVICE_TYPE = "device_type"


        const val PARAM_FC_DEVICE_SN = "fc_device_sn"
        const val PARAM_FC_DEVICE_ID = "fc_device_id"
    }
}
