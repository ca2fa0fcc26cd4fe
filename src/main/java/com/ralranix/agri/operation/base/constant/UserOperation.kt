/*
 * Pairs an operation code with a time value, and turns the hover, go-home and land codes into
 * localized description text.
 */
package com.ralranix.agri.operation.base.constant

import com.xa.xdk.common.Res
import com.ralranix.agri.operation.R

class UserOperation(var id: Int, var time: Long) {
    companion object {
        val NONE = 0
        val OP_HOVER = 1001
        val OP_RESUME = 1002
        val OP_GOHOME = 1003
        val OP_LAND = 1004
        val OP_TAPANDGO = 1005
        /**
         * 获取操作描述
         */
        fun getName(userOperation: Int): String {
            // Only three codes have descriptions, and OP_LAND maps to the crash-landing string;
            // NONE, OP_RESUME, OP_TAPANDGO and unknown codes return an empty string.
            return if (userOperation == OP_HOVER) {
                Res.getString(R.string.uav_op_hover)
            } else if (userOperation == OP_GOHOME) {
                Res.getString( R.string.uav_op_gohome)
            } else if (userOperation == OP_LAND) {
                Res.getString( R.string.uav_op_crash_landing)
            } else {
                ""
            }
        }

    }
}
