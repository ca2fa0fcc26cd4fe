package com.ralranix.nofly.model

/**
 * A whitelist entry: area areaId may be flown from startDate to endDate (unix seconds).
 */
class NoFlyWhite {
    var areaId: Long = 0
    var startDate: Long = 0
    var endDate: Long = 0
}
