/*
 * Produces the list of upgradable firmware records, which may be null.
 */
package com.ralranix.agri.operation.component.upgrade.v2

interface IUpgradeChecker {
    fun checkUpdate(): List<FirmwareUpgradeInfo>?
}
