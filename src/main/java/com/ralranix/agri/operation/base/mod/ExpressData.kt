/*
 * Turns a raw pwm value into one of four state codes by comparing it against the ExpressUtil
 * constants.
 */
package com.ralranix.agri.operation.base.mod

import com.ralranix.agri.operation.component.etc.express.ExpressUtil

class ExpressData {
    var pwm = 0

    companion object {
        //未知状态
        const val STATE_UNKNOWN = 0

        //全开
        const val STATE_OPENED = 1

        //半开
        const val STATE_HALF = 2

        //关闭
        const val STATE_CLOSED = 3
    }

    /**
     * Checks closed, then half, then opened, so if two constants were equal the earlier check
     * wins; a pwm matching none gives STATE_UNKNOWN.
     */
    val state: Int
        get() {

            if (pwm == ExpressUtil.CLOSED) {
                return STATE_CLOSED
            } else if (pwm == ExpressUtil.HALF) {
                return STATE_HALF
            }
            return if (pwm == ExpressUtil.OPENED) {
                STATE_OPENED
            } else STATE_UNKNOWN
        }
}
