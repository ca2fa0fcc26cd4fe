/*
 * Holds regional flavor switches that have no @ConfigFile name. Both start false, and
 * AppConfig.load sets KOREA when the default locale's language is Korean.
 */
package com.ralranix.agri.operation.base.config

import com.ralranix.agri.operation.base.config.annotations.ConfigDescription
import com.ralranix.agri.operation.base.config.annotations.ConfigName

class FlavorsConfig {

    @JvmField
    @ConfigName("日本轨道模式")
    @ConfigDescription("日本地区用")
    var JAPAN = false

    @JvmField
    @ConfigName("韩国版本")
    @ConfigDescription("通道数等功能有所不同")
    var KOREA = false
}
