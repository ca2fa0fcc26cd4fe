/*
 * Holds the mutable status of one AI obstacle recognition task: a numeric state from the companion
 * constants, a progress value, the recognized obstacles and an error code string. reset returns
 * state, name, progress and result to their starting values so the same object can be reused, and
 * leaves errorCode as it was.
 */
package com.ralranix.agri.mapping.mapping.model

import com.xa.xdk.core.XLogcat
import com.ralranix.agri.mapping.model.SurveyLand

class AIObstacleTaskStatus {

    var state: Int = STATE_NULL
    var name: String? = null
    var progress: Double = 0.0
    var result = mutableListOf<SurveyLand.Obstacle>()
    var errorCode: String? = ""

    fun reset() {
        state = STATE_NULL
        name = null
        progress = 0.0
        result.clear()
        XLogcat.i("reset->" + this.name + ',' + 0 + ',' + 0)
    }

    companion object {
        /**
         * State codes are not contiguous: 2 is unused and STATE_PROCESSING jumps to 99, so compare
         * against these names rather than ranges.
         */
        const val STATE_ERROR = -1
        const val STATE_NULL = 0
        const val STATE_WAITING = 1
        const val STATE_RUNNING = 3
        const val STATE_COMPLETED = 4
        const val STATE_PROCESSING = 99
        /**
         * Error codes are strings meant for errorCode, not ints like the state values.
         */
        const val ERROR_UNKNOWN = "x002011001"
        const val ERROR_SOURCE_DATA_DOWNLOAD_FAIL = "x002011002"
        const val ERROR_COMPUTATION_TEMPLATE_NOT_FOUND = "x002011003"
        const val ERROR_COMPUTATION_TEMPLATE_PARSE_ABNORMAL = "x002011004"
        const val ERROR_COMPUTATION_ENGINE_ABNORMAL = "x002011005"
        const val ERROR_COMPUTATION_INFO_REQUEST_FAILED = "x002011006"
        const val ERROR_COMPUTATION_PRETREATMENT_FAILED = "x002011007"
        const val ERROR_SOURCE_DATA_NOT_FOUND = "x002012001"
        const val ERROR_COMPUTATION_RANGE_EXCEEDED = "x002012002"
    }
}
