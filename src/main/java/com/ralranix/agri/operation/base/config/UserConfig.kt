/*
 * Declares user settings bound to user.config, with the spray options nested in SprayGlobalConfig.
 * AppConfig.load replaces USER with an instance that ConfigHelper produces.
 */
package com.ralranix.agri.operation.base.config

import com.ralranix.agri.operation.base.config.annotations.ConfigDescription
import com.ralranix.agri.operation.base.config.annotations.ConfigFile
import com.ralranix.agri.operation.base.config.annotations.ConfigName

@ConfigFile("user.config")
class UserConfig {

    /**
     * 继续作业配置项
     *  true:开启  false:关闭
     */
    var CONTINUED_MISSION=false

    @JvmField
    @ConfigName("限高")
    @ConfigDescription("限高")
    var ETC_HEIGHT_MAX = false

    @ConfigName("喷洒")
    @ConfigDescription("喷洒系统相关设置")
    var SPRAY_CONFIG = SprayGlobalConfig()

    class SprayGlobalConfig {

        @JvmField
        @ConfigName("缺药返航")
        var ENABLED_CONTAINER_EMPTY_GOHOME = false

        // This is the only switch in this file that starts true.
        @JvmField
        @ConfigName("关闭智能药箱异常警告")
        var ALARM_CONTAINER_ERROR_01 = true
    }
}
