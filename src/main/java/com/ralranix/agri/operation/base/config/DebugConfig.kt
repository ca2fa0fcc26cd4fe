/*
 * Declares developer switches tied to the debug.config name through @ConfigFile. Every Boolean
 * switch starts false and is a mutable @JvmField, so it is exposed as a plain Java field. Each
 * switch carries a display name and a description through @ConfigName and @ConfigDescription.
 * Callers reach an instance through AppConfig.DEBUG, which AppConfig.load leaves at its
 * constructed defaults.
 */
package com.ralranix.agri.operation.base.config

import com.ralranix.agri.operation.base.config.annotations.ConfigDescription
import com.ralranix.agri.operation.base.config.annotations.ConfigFile
import com.ralranix.agri.operation.base.config.annotations.ConfigName
import com.ralranix.agri.operation.base.config.annotations.PostReboot

@ConfigFile("debug.config")
class DebugConfig {

    @JvmField
    @ConfigName("读取喷洒配置文件")
    @ConfigDescription("自定义喷洒系统配置")
    var CUSTOM_SPRAY_PROFILE = false

    @JvmField
    @ConfigName("无视模块版本")
    @ConfigDescription("出现奇怪的问题，我可帮不了你~")
    var IGNORE_MODULE_CHECK = false

    @JvmField
    @ConfigName("无视禁飞区")
    @ConfigDescription("别做犯法的事情~")
    var IGNORE_NOFLY_AREA = false

    @JvmField
    @ConfigName("航线不避障")
    @ConfigDescription("大哥，小心使用！")
    var DISABLE_OBSTACLE_AVOID = false

    @JvmField
    @ConfigName("关闭数传通信")
    @ConfigDescription("假关闭，但跟真的一样~")
    var DISABLE_LOCAL_LINK = false

    @JvmField
    @ConfigName("不停怠速")
    @ConfigDescription("测试用")
    var NO_STOP_POWER_TEST = false

    var FOR_QA_MAX_RC_DISTANCE: Int = 1000

    @JvmField
    @ConfigName("万能配")
    @ConfigDescription("什么飞机都能配对")
    var LINK_EVERYWHERE = false

    /**
     * Its label says it skips the battery level check for in-place takeoff and route work, for
     * tethered testing.
     */
    @JvmField
    @ConfigName("忽略电池电量检查")
    @ConfigDescription("原地起飞、航线作业不检查电量，可用于系留测试")
    var DEV_TETHERED = false

    @JvmField
    @ConfigName("上传航线不上传喷洒参数")
    @ConfigDescription("[!!!] 赶快用我 [!!!]")
    var NO_SPRAY = false

    @JvmField
    @ConfigName("航线边走边对头")
    @ConfigDescription("航线边走边对头")
    var ENABLED_HEAD_TYPE_X = false

    @JvmField
    @ConfigName("植保无人机质量评价技术规范")
    @ConfigDescription("预祝评价成功")
    var FOR_NYT = false

    @JvmField
    @ConfigName("资格认证检测 - 遥控电子围栏限制")
    @ConfigDescription("电子围栏！！！！！")
    var FOR_QA_TEST_RC_OBSTACLE = false

    @JvmField
    @ConfigName("资格认证检测")
    @ConfigDescription("马到功成！")
    var FOR_QA_TEST = false

    @JvmField
    @ConfigName("Overlay显示航点编号")
    @ConfigDescription("便于调试")
    var OVERLAY_POSITION = false

    @JvmField
    @ConfigName("工具：定位")
    @ConfigDescription("输入经纬度进行定位")
    var TOOL_LOCATE = false

    @JvmField
    @ConfigName("研发：虚拟遥控")
    @ConfigDescription("遥控")
    var DEV_RC = false

    @JvmField
    @ConfigName("研发： 处方图")
    @ConfigDescription("开启处方图功能")
    var DEV_PRESCRIPTION = false

    @JvmField
    @ConfigName("物流开发")
    @ConfigDescription("送餐")
    var DEV_EXPRESS = false

    /**
     * This switch and DEV_DSM share the same description string, so only their names and labels
     * tell them apart.
     */
    @JvmField
    @ConfigName("研发：3D航线")
    @ConfigDescription("开启DSM相关测试用的功能")
    var DEV_ROUTE_3D = false

    @JvmField
    @ConfigName("研发： DSM")
    @ConfigDescription("开启DSM相关测试用的功能")
    var DEV_DSM = false

    @JvmField
    @ConfigName("研发：TPS")
    @ConfigDescription("TPS上传航线")
    var DEV_TPS = false

    @JvmField
    @ConfigName("待机航线")
    @ConfigDescription("多机航线待机，统一启动")
    var DEV_MULTI_UAV_ROUTE_READY = false

    @JvmField
    @ConfigName("启用固件测试服务器）")
    @ConfigDescription("启用固件测试服务器")
    @PostReboot
    var ENABLED_DEBUG_FIRMWARE_SERVER = false

    /**
     * 正式版测试
     *
     */
    @JvmField
    @ConfigName("正式版测试")
    @ConfigDescription("如果当前为DEBUG版本，则大部分功能切换到正式版（RELEASE）")
    @PostReboot
    var RELEASE_MODE = false

    /**
     * This and the next two heading switches are independent Booleans, so nothing in this class
     * keeps them from being true at the same time.
     */
    @JvmField
    @ConfigName("效率测试 - 头朝前")
    @ConfigDescription("小强啊")
    var ROUTE_ALWAYS_HEAD_FORWARD = false

    @JvmField
    @ConfigName("效率测试 - 边走朝前")
    @ConfigDescription("小强啊~啊~")
    var ROUTE_ALWAYS_HEAD_FORWARD_X = false

    @JvmField
    @ConfigName("效率测试 - 保持航向")
    @ConfigDescription("小强啊~啊~啊~")
    var ROUTE_ALWAYS_HEAD_HOLD = false

}
