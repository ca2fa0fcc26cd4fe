package com.ralranix.agri.operation.session.protocol.fc.spread.v2

/**
 * These codes differ from v1 SetSpreadControl, where 3 is ROUTE and 6 is CALIBRATION.
 */
object SpreadSystemModeV2 {
    // 停止
    const val STOP = 0

    //  控制模式 - 手动
    const val MODE1_MANUAL = 1

    //  控制模式 - 颗粒式校准
    const val MODE2_CALIBRATION_GRANULE = 2

    //  控制模式 - 电机式校准
    const val MODE3_CALIBRATION_ROLLER = 3

    //  控制模式 - 任务
    const val MODE4_TASK = 4

    //  控制模式 - 距离校准
    const val MODE5_DISTANCE = 5
}
