package com.ralranix.agri.operation.base.constant

/**
 * Every value is the same as its constant name. Changing a value loses settings saved under the
 * old string. SPRAY_CALIBRATION_RPM and its V2 form are separate keys.
 */
object SettingConstant {
    //作业偏好设置 - 默认速度
    val TASK_OPTION_SPEED = "TASK_OPTION_SPEED"
    //作业偏好设置 - 默认飞行高度
    val TASK_OPTION_HEIGHT = "TASK_OPTION_HEIGHT"
    //作业偏好设置 - 喷洒剂量
    val TASK_OPTION_SPRAY_DOSE = "TASK_OPTION_SPRAY_DOSE"
    //作业偏好设置 - 喷洒级别
    val TASK_OPTION_SPRAY_LEVEL = "TASK_OPTION_SPRAY_LEVEL"
    //作业偏好设置 - 绕障安全间隔
    val TASK_OPTION_ROUND_SAFETY_OFFSET = "TASK_OPTION_ROUND_SAFETY_OFFSET"
    //作业偏好设置 - 探照灯模式
    val TASK_OPTION_LIGHT_MODE = "TASK_OPTION_LIGHT_MODE"
    //作业偏好设置 - 返航
    val TASK_OPTION_ENABLE_GOHOME = "TASK_OPTION_ENABLE_GOHOME"
    //作业偏好设置 - 定高模式
    val TASK_OPTION_ENABLE_SONAR = "TASK_OPTION_ENABLE_SONAR"
    //作业偏好设置 - 喷洒开关
    val TASK_OPTION_ENABLE_SPRAY = "TASK_OPTION_ENABLE_SPRAY"
    //作业偏好设置 - 绕障避障
    val TASK_OPTION_ENABLE_AVOID = "TASK_OPTION_ENABLE_AVOID"
    //作业偏好设置 - 螺旋圈数
    val TASK_OPTION_SPIRAL_ROUNDS = "TASK_OPTION_SPIRAL_ROUNDS"
    //作业偏好设置 - 螺旋速度
    val TASK_OPTION_SPIRAL_SPEED = "TASK_OPTION_SPIRAL_SPEED"
    //药泵转速 - 记录
    val SPRAY_CALIBRATION_RPM = "SPRAY_CALIBRATION_RPM"
    //药泵转速 - 记录
    val SPRAY_CALIBRATION_RPM_V2 = "SPRAY_CALIBRATION_RPM_V2"
    //探照灯亮度 - 记录
    val SEARCH_LIGHT_BRIGHTNESS = "SEARCH_LIGHT_BRIGHTNESS"
}
