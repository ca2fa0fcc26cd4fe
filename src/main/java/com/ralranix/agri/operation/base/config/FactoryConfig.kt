/*
 * Holds a single factory-test switch, bound to factory.config through @ConfigFile, labelled for
 * motor consistency and vibration checks, and off by default.
 */
package com.ralranix.agri.operation.base.config

import com.ralranix.agri.operation.base.config.annotations.ConfigDescription
import com.ralranix.agri.operation.base.config.annotations.ConfigFile
import com.ralranix.agri.operation.base.config.annotations.ConfigName

@ConfigFile("factory.config")
class FactoryConfig {

    @JvmField
    @ConfigName("电机一致性检测")
    @ConfigDescription("震动检测，电机一致性等检测")
    var MOTOR_CHECK = false
}
