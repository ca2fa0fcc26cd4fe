/*
 * Integer task status codes. Codes 1 to 9 carry their own labels, and the four FAULT codes occupy
 * 11 to 14, so 10 is unused.
 */
package com.xa.xdk.emu.device.uav.xp.util

object TaskStatus {
    const val UN_DEFINE = 0
    /**
     * 未开始
     */
    const val UN_RUN = 1

    /**
     * 运行中
     */
    const val RUNNING = 2

    /**
     * 停止
     */
    const val STOPPED = 3

    /**
     * 暂停
     */
    const val PAUSED = 4

    /**
     * 任务结束
     */
    const val DONE = 5

    /**
     * 任务异常
     */
    const val FAULT = 6

    /**
     * 返航
     */
    const val RTH = 7

    /**
     * 就地降落
     */
    const val RTB = 8

    /**
     * 延时
     */
    const val DELAY = 9

    const val FAULT1 = 11
    const val FAULT2 = 12
    const val FAULT3 = 13
    const val FAULT4 = 14
}
