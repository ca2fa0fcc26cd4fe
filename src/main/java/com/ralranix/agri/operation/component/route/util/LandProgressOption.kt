package com.ralranix.agri.operation.component.route.util

import com.ralranix.agri.operation.base.util.UnixTime

/**
 * The date window of the land work progress: today only, or from [startDateTime] (seconds, local
 * midnight) up to today.
 */
class LandProgressOption {
    var todayOnly: Boolean = true
    var startDateTime: Long = UnixTime.getDate()

    override fun toString(): String {
        return "LandProgressOption(todayOnly=$todayOnly, startDateTime=$startDateTime)"
    }
}
