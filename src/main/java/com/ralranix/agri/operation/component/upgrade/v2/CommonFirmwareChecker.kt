package com.ralranix.agri.operation.component.upgrade.v2

import com.ralranix.cloud.firmware.model.FirmwareQuery

/**
 * Checks one firmware (mtkey and hardware) against the firmware center in a single call: the query
 * and the comparison of [FirmwareCenterChecker] together.
 */
class CommonFirmwareChecker {

    private val centerChecker = FirmwareCenterChecker()

    /**
     * Info when the center holds a newer version than [firmwareVersion], else null. A failed
     * request throws.
     */
    fun check(key: Int, firmwareVersion: Long, hardwareVersion: String): FirmwareUpgradeInfo? {
        centerChecker.update(listOf(FirmwareQuery(key, hardwareVersion)))
        return centerChecker.check(key, firmwareVersion, hardwareVersion)
    }
}
